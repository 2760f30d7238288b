/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2), which is not served; not the real
 * library: the members that the app calls. Makes OkHttpDataSources.
 */
package com.google.android.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import okhttp3.Call;

public final class OkHttpDataSourceFactory implements HttpDataSource.Factory {
    private final Call.Factory callFactory;
    private final String userAgent;
    private final TransferListener listener;

    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent, TransferListener listener) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    public OkHttpDataSource createDataSource() {
        return new OkHttpDataSource(callFactory, userAgent, listener);
    }
}
