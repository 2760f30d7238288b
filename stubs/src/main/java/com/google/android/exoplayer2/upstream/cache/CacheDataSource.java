/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2), which is not served; not the real
 * library: the members that the app calls. Reads a range from the cache where it holds the bytes and from upstream after that, adding the upstream bytes that continue the cached ones (up to maxCacheFileSize).
 */
package com.google.android.exoplayer2.upstream.cache;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class CacheDataSource implements DataSource {
    private final Cache cache;
    private final DataSource upstream;
    private final long maxCacheFileSize;
    private DataSpec spec;
    private String key;
    private long position, remaining;
    private RandomAccessFile cached;
    private boolean upstreamOpen;

    public CacheDataSource(Cache cache, DataSource upstream, long maxCacheFileSize) {
        this.cache = cache;
        this.upstream = upstream;
        this.maxCacheFileSize = maxCacheFileSize;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        spec = dataSpec;
        key = dataSpec.key != null ? dataSpec.key : CacheUtil.generateKey(dataSpec.uri);
        position = dataSpec.position;
        remaining = dataSpec.length;
        long length = C.LENGTH_UNSET;
        if (position < cache.getCachedLength(key)) {
            cached = new RandomAccessFile(cache.getCacheFile(key), "r");
            cached.seek(position);
        } else {
            length = openUpstream();
        }
        return remaining != C.LENGTH_UNSET ? remaining : length;
    }

    private long openUpstream() throws IOException {
        long length = upstream.open(new DataSpec(spec.uri, position, remaining, key));
        upstreamOpen = true;
        return length;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (remaining == 0) return -1;
        if (remaining != C.LENGTH_UNSET) readLength = (int) Math.min(readLength, remaining);
        int count;
        if (cached != null) {
            count = (int) Math.min(readLength, cache.getCachedLength(key) - position);
            count = count > 0 ? cached.read(buffer, offset, count) : -1;
            if (count <= 0) {
                cached.close();
                cached = null;
                openUpstream();
                return read(buffer, offset, readLength);
            }
        } else {
            count = upstream.read(buffer, offset, readLength);
            // Here maxCacheFileSize caps a key's cached bytes, so bytes beyond it are read but not
            // stored; in ExoPlayer it only limits each cache file, and further bytes go into new
            // files.
            if (count > 0 && position == cache.getCachedLength(key) && position + count <= maxCacheFileSize) {
                cache.append(key, buffer, offset, count);
            }
        }
        if (count > 0) {
            position += count;
            if (remaining != C.LENGTH_UNSET) remaining -= count;
        }
        return count;
    }

    @Override
    public Uri getUri() {
        return spec == null ? null : spec.uri;
    }

    @Override
    public void close() throws IOException {
        if (cached != null) {
            cached.close();
            cached = null;
        }
        if (upstreamOpen) {
            upstreamOpen = false;
            upstream.close();
        }
    }
}
