/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2), which is not served; not the real
 * library: the members that the app calls. A range of a URI (length C.LENGTH_UNSET: to the end) and its cache key.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

public final class DataSpec {
    public final Uri uri;
    public final long position;
    public final long length;
    public final String key;

    public DataSpec(Uri uri, long position, long length, String key) {
        this.uri = uri;
        this.position = position;
        this.length = length;
        this.key = key;
    }
}
