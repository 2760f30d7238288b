/*
 * Paths, size and quality settings, and the listener that CompressManager replaces with its
 * wrapper.
 */
package com.welretra.compress;

public class CompressRequest {
    public String inputPath;
    public String outputPath;
    public int width;
    public int height;
    public int quality;
    public int maxSize;
    public CompressListener listener;
}
