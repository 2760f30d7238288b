/*
 * Estimates network bitrate for ExoPlayer from the transfers it reports, counting only network
 * transfers. onTransferStart opens a measuring segment, onBytesTransferred adds bytes and closes
 * the segment once 200 ms have passed, and onTransferEnd closes the last one. Each closed segment
 * goes through sampleBandwidth, which feeds a weighted sliding median and posts the result to the
 * optional listener on its handler. The callbacks that change the counters are synchronized, so
 * the segment start time and byte counts stay consistent across loader threads.
 */
package com.welretra.radella.player;

import android.os.Handler;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.SlidingPercentile;

public class BandwidthEstimator implements com.google.android.exoplayer2.upstream.BandwidthMeter, TransferListener {

    /**
     * Handler and listener are either both null or both non-null; the Builder checks this, and
     * with them null no sample is posted.
     */
    private final Handler eventHandler;
    private final com.google.android.exoplayer2.upstream.BandwidthMeter.EventListener eventListener;
    /**
     * Weighted median of per-segment bitrates; once the summed sample weight exceeds maxWeight the
     * oldest samples drop out.
     */
    private final SlidingPercentile percentileEstimator;
    private final com.google.android.exoplayer2.util.Clock clock;

    /**
     * Number of open network transfers; segment timing only carries on while this is above zero.
     */
    private int activeTransferCount;
    /**
     * Bytes received since the current segment started; reset after every sample.
     */
    private long sampleBytes;
    private long transferStartTime;

    /**
     * Running totals that decide when the median may first replace the initial estimate.
     */
    private long totalElapsedMs;
    private long totalBytes;
    private long bitrateEstimate;

    /**
     * No listener, initial estimate 0 and max weight 2000, so getBitrateEstimate returns 0 until
     * enough data has been measured.
     */
    public BandwidthEstimator() {
        this(null, null, 0, 2000, com.google.android.exoplayer2.util.Clock.DEFAULT);
    }

    private BandwidthEstimator(
            Handler eventHandler,
            com.google.android.exoplayer2.upstream.BandwidthMeter.EventListener eventListener,
            long initialBitrateEstimate,
            int maxWeight,
            com.google.android.exoplayer2.util.Clock clock) {
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
        this.percentileEstimator = new SlidingPercentile(maxWeight);
        this.clock = clock;
        this.bitrateEstimate = initialBitrateEstimate;
    }

    @Override
    public synchronized long getBitrateEstimate() {
        return bitrateEstimate;
    }

    @Override
    public void addEventListener(Handler eventHandler, com.google.android.exoplayer2.upstream.BandwidthMeter.EventListener eventListener) {

    }

    @Override
    public void removeEventListener(com.google.android.exoplayer2.upstream.BandwidthMeter.EventListener eventListener) {

    }

    @Override
    public synchronized void onTransferStart(com.google.android.exoplayer2.upstream.DataSource dataSource, DataSpec dataSpec, boolean isNetwork) {
        if (!isNetwork) {
            return;
        }
        long nowMs = clock.elapsedRealtime();
        // Only the first concurrent transfer sets the start time; later ones join the segment
        // already running.
        if (activeTransferCount == 0) {
            transferStartTime = nowMs;
        }
        activeTransferCount++;
        // Flushes a segment of zero length, which adds no sample but resets sampleBytes and posts
        // a zero-length notification.
        if (activeTransferCount == 1) {
            //first transferring file
            sampleBandwidth(nowMs, false);
        }
    }

    @Override
    public synchronized void onBytesTransferred(com.google.android.exoplayer2.upstream.DataSource dataSource, DataSpec dataSpec, boolean isNetwork, int bytes) {
        if (!isNetwork) {
            return;
        }
        sampleBytes += bytes;
        long nowMs = clock.elapsedRealtime();
        // Closes a segment after 200 ms or more of transfer, so a long download yields several
        // samples instead of one.
        if (nowMs - transferStartTime >= 200) {
            sampleBandwidth(nowMs, false);
        }
    }

    @Override
    public void onTransferInitializing(com.google.android.exoplayer2.upstream.DataSource dataSource, DataSpec dataSpec, boolean isNetwork) {
    }

    @Override
    public synchronized void onTransferEnd(com.google.android.exoplayer2.upstream.DataSource dataSource, DataSpec dataSpec, boolean isNetwork) {
        if (!isNetwork) {
            return;
        }
        // Throws IllegalStateException if an end arrives with no open transfer.
        com.google.android.exoplayer2.util.Assertions.checkState(activeTransferCount > 0);
        long now = clock.elapsedRealtime();
        sampleBandwidth(now, true);
    }

    @Override
    public TransferListener getTransferListener() {
     return this;
    }

    private void sampleBandwidth(long transferEndTime, boolean transferEnded) {
        int segmentElapsedMs = (int) (transferEndTime - transferStartTime);
        long segmentBytes = sampleBytes;
        totalElapsedMs += segmentElapsedMs;
        totalBytes += segmentBytes;
        // Zero-length segments add nothing to the median, which also avoids dividing by zero.
        if (segmentElapsedMs > 0) {
            // Integer math runs before the float conversion: 50,000 bytes over 400 ms gives 50,000
            // * 8000 / 400 = 1,000,000 bits per second, weighted by sqrt(50,000), about 223, so
            // larger segments count more.
            float bitsPerSecond = segmentBytes * 8000 / segmentElapsedMs;
            percentileEstimator.addSample((int) Math.sqrt(segmentBytes), bitsPerSecond);
            // The estimate keeps its previous value until at least 1000 ms or 128 KiB (131,072
            // bytes) have been measured in total.
            if (totalElapsedMs >= 1000 || totalBytes >= 1024 * 128) {
                //weighted estimation.
                bitrateEstimate = (long) percentileEstimator.getPercentile(0.5f);
            }
        }
        // Notifies even when no sample was added, reporting the current estimate.
        notifyBandwidthSample(segmentElapsedMs, sampleBytes, bitrateEstimate);

        // The count drops only after sampling, so the final segment of the ending transfer is
        // still measured.
        if (transferEnded) {
            activeTransferCount -= 1;
        }
        // With other transfers still open the next segment starts where this one ended; otherwise
        // the next onTransferStart sets it.
        if (activeTransferCount > 0) {
            transferStartTime = transferEndTime;
        }
        sampleBytes = 0;
    }

    private void notifyBandwidthSample(final int elapsedMs, final long bytes, final long bitrate) {
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onBandwidthSample(elapsedMs, bytes, bitrate);
                }
            });
        }
    }

    /**
     * Only the listener pair can be set; the other fields keep the defaults assigned in the
     * constructor.
     */
    public static final class Builder {
        private Handler eventHandler;
        private com.google.android.exoplayer2.upstream.BandwidthMeter.EventListener eventListener;
        private long initialBitrateEstimate;
        private int maxWeight;
        private com.google.android.exoplayer2.util.Clock clock;

        public Builder() {
            initialBitrateEstimate = 0;
            maxWeight = 2000;
            clock = com.google.android.exoplayer2.util.Clock.DEFAULT;
        }

        public BandwidthEstimator.Builder setEventListener(Handler eventHandler, com.google.android.exoplayer2.upstream.BandwidthMeter.EventListener eventListener) {
            // Rejects a null handler or listener with IllegalArgumentException.
            com.google.android.exoplayer2.util.Assertions.checkArgument(eventHandler != null && eventListener != null);
            this.eventHandler = eventHandler;
            this.eventListener = eventListener;
            return this;
        }

        public BandwidthEstimator build() {
            return new BandwidthEstimator(
                    eventHandler, eventListener, initialBitrateEstimate, maxWeight, clock);
        }
    }
}
