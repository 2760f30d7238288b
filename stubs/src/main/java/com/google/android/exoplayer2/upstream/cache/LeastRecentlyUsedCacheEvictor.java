/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2), which is not served; not the real
 * library: the members that the app calls. Deletes the least recently used files while the cache is over its size.
 */
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;
import java.util.Arrays;

public class LeastRecentlyUsedCacheEvictor {
    private final long maxBytes;

    public LeastRecentlyUsedCacheEvictor(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    void evict(File dir, File keep) {
        File[] files = dir.listFiles();
        if (files == null) return;
        long total = 0;
        for (File file : files) total += file.length();
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (File file : files) {
            if (total <= maxBytes) break;
            if (file.equals(keep)) continue;
            total -= file.length();
            file.delete();
        }
    }
}
