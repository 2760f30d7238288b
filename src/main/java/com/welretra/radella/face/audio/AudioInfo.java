/*
 * Holds one audio file's metadata as filled by AudioMetadataLoader, with the duration in
 * milliseconds.
 */
package com.welretra.radella.face.audio;

import android.graphics.Bitmap;

public class AudioInfo {
    public long duration;
    public String title;
    public String artist;
    public String album;
    public Bitmap cover;
    public String extra;
}
