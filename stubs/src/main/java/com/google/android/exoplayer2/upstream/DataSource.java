/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2), which is not served; not the real
 * library: the members that the app calls. Reads the bytes of a DataSpec.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {
    interface Factory {
        DataSource createDataSource();
    }

    /** Returns the length to read, or C.LENGTH_UNSET when unknown. */
    long open(DataSpec dataSpec) throws IOException;

    /** Returns the bytes read, or -1 at the end. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    Uri getUri();

    void close() throws IOException;
}
