/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2), which is not served; not the real
 * library: the members that the app calls. The estimate is the bit rate of all bytes over all time of the transfers it was told about.
 */
package com.google.android.exoplayer2.upstream;

import android.os.Handler;
import android.os.SystemClock;

public class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
    private long bytes, elapsedMs, startMs;
    private int active;

    @Override
    public synchronized long getBitrateEstimate() {
        return elapsedMs > 0 ? bytes * 8000 / elapsedMs : 0;
    }

    @Override
    public void addEventListener(Handler eventHandler, EventListener eventListener) {
    }

    @Override
    public void removeEventListener(EventListener eventListener) {
    }

    @Override
    public TransferListener getTransferListener() {
        return this;
    }

    @Override
    public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {
    }

    @Override
    public synchronized void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        if (active++ == 0) startMs = SystemClock.elapsedRealtime();
    }

    @Override
    public synchronized void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int count) {
        bytes += count;
    }

    @Override
    public synchronized void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        if (--active == 0) elapsedMs += SystemClock.elapsedRealtime() - startMs;
    }
}
