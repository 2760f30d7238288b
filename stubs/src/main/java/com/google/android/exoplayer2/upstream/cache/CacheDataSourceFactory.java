/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2), which is not served; not the real
 * library: the members that the app calls. Makes CacheDataSources over the cache and an upstream factory.
 */
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSource;

public final class CacheDataSourceFactory implements DataSource.Factory {
    private final Cache cache;
    private final DataSource.Factory upstreamFactory;
    private final long maxCacheFileSize;

    public CacheDataSourceFactory(Cache cache, DataSource.Factory upstreamFactory, int flags, long maxCacheFileSize) {
        this.cache = cache;
        this.upstreamFactory = upstreamFactory;
        this.maxCacheFileSize = maxCacheFileSize;
    }

    @Override
    public CacheDataSource createDataSource() {
        return new CacheDataSource(cache, upstreamFactory.createDataSource(), maxCacheFileSize);
    }
}
