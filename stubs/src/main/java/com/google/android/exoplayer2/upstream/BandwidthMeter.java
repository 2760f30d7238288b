/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2), which is not served; not the real
 * library: the members that the app calls. An estimate of the network bit rate.
 */
package com.google.android.exoplayer2.upstream;

import android.os.Handler;

public interface BandwidthMeter {
    interface EventListener {
        void onBandwidthSample(int elapsedMs, long bytes, long bitrate);
    }

    long getBitrateEstimate();

    void addEventListener(Handler eventHandler, EventListener eventListener);

    void removeEventListener(EventListener eventListener);

    TransferListener getTransferListener();
}
