/*
 * Values copied from Compressor after a successful run and passed to onSuccess.
 */
package com.welretra.compress;

public class CompressResult {
    public boolean compressed;
    public long outputSize;
    public long sourceSize;
    public long targetSize;
    public long elapsedTime;

}
