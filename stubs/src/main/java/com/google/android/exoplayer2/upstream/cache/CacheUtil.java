/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2), which is not served; not the real
 * library: the members that the app calls. Cache keys, filling the cache with a range, removing a key.
 */
package com.google.android.exoplayer2.upstream.cache;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CacheUtil {
    public static class CachingCounters {
        public volatile long alreadyCachedBytes;
        public volatile long newlyCachedBytes;
        public volatile long contentLength = C.LENGTH_UNSET;

        public long totalCachedBytes() {
            return alreadyCachedBytes + newlyCachedBytes;
        }
    }

    private CacheUtil() {
    }

    public static String generateKey(Uri uri) {
        return uri.toString();
    }

    /** Reads the range through the cache, so that afterwards the cache holds it. */
    public static void cache(DataSpec dataSpec, Cache cache, DataSource upstream, CachingCounters counters,
                             AtomicBoolean isCanceled) throws IOException, InterruptedException {
        String key = dataSpec.key != null ? dataSpec.key : generateKey(dataSpec.uri);
        long before = cache.getCachedLength(key);
        CacheDataSource source = new CacheDataSource(cache, upstream, Long.MAX_VALUE);
        try {
            counters.contentLength = source.open(dataSpec);
            byte[] buffer = new byte[16 * 1024];
            while (source.read(buffer, 0, buffer.length) > 0) {
                if (isCanceled != null && isCanceled.get()) throw new InterruptedException();
            }
        } finally {
            source.close();
        }
        long after = cache.getCachedLength(key);
        counters.alreadyCachedBytes = Math.max(0, before - dataSpec.position);
        counters.newlyCachedBytes = after - Math.max(before, dataSpec.position);
    }

    public static void remove(Cache cache, String key) {
        cache.removeResource(key);
    }
}
