/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2), which is not served; not the real
 * library: the members that the app calls. A disk cache of the bytes of each key. In this stand-in a key keeps one span: its bytes from position 0 up to the cached length.
 */
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;
import java.io.IOException;

public interface Cache {
    long getCachedLength(String key);

    /** The file holding the key's cached bytes (it may not exist yet). */
    File getCacheFile(String key);

    /** Adds bytes right after the cached ones. */
    void append(String key, byte[] buffer, int offset, int length) throws IOException;

    void removeResource(String key);
}
