/*
 * Combines progress from one or more transfers into speed and byte-count updates for a
 * ProgressListener. Each start raises the active count, adds any declared size to totalBytes and
 * re-reports the current figures. Byte callbacks only accumulate stepBytes. When the last active
 * transfer ends, the time since the previous estimate turns stepBytes into a bits-per-second
 * sample for a SpeedEstimator, and its weighted median becomes the reported speed. cancel stops
 * further reports.
 */
package com.sytavik.welretra.network;

import android.os.SystemClock;

public class ProgressTracker<S> implements TransferListener<S> {
    /**
     * 最近时间内的下载速度
     */
    private  long currentSpeed ;
    private final boolean logEnabled = false;
    /**
     * 4 MiB window: the estimator weights samples by byte count and keeps only the most recent 4
     * MiB of them.
     */
    private final int sampleWindowBytes = 4 * 1024 * 1024;
    private SpeedEstimator speedEstimator;
    /**
     * Sum of sampled intervals. Together with sampledBytes it decides when the speed is published.
     */
    private long totalTimeMs;
    /**
     * Transfers started but not yet ended. A new estimate is computed only when this drops back to
     * 0.
     */
    private int activeCount = 0;
    /**
     * Start of the current measuring interval, moved to now after each sample.
     */
    private long startTimeMs;
    private long stepBytes;
    private long sampledBytes;
    private long totalBytes;
    /**
     * Once set, no further progress callbacks are made, although transfers are still counted.
     */
    private boolean cancelled = false;
    private ProgressListener listener;

    public ProgressTracker(ProgressListener listener) {
        this.listener = listener;
        startTimeMs = SystemClock.elapsedRealtime();
    }

    public void cancel() {
        this.cancelled = true;
    }

    @Override
    public synchronized void onTransferStart(S source, long size) {
        long nowMs = SystemClock.elapsedRealtime();
        activeCount++;
        // Sizes of 0 or -1 (unknown) are not added, so totalBytes can stay 0 and progress then
        // cannot be computed.
        if (size > 0) {
            totalBytes += size;
        }
        updateEstimate(nowMs, false);
    }

    @Override
    public synchronized void onBytesTransferred(S source, int bytes) {
        // Only accumulates the count; nothing is reported per chunk.
        stepBytes += bytes;
    }

    @Override
    public synchronized void onTransferEnd(S source) {
        // Ignores an end without a matching start so the count never goes negative.
        if (activeCount <= 0) {
            return;
        }
        activeCount--;
        if (activeCount == 0) {
            long nowMs = SystemClock.elapsedRealtime();
            updateEstimate(nowMs, true);
        }
    }

    private void notifyProgress(long currSpeed, long sampledBytes, long totalBytes) {
        if (cancelled) {
            return;
        }
        ProgressListener listener = this.listener;
        if (listener != null) {
            try {
                listener.onProgress(currSpeed, sampledBytes, totalBytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean updateEstimate(long nowMs, boolean endEvent) {
        boolean dataSampled = false;
        // Despite its name, this holds the elapsed milliseconds of the current interval.
        int bitrateEstimate = (int) (nowMs - startTimeMs);
        // Start events and intervals of 0 ms or less only re-report the existing figures without
        // sampling.
        if (!endEvent || bitrateEstimate <= 0) {
            notifyProgress(currentSpeed, sampledBytes, totalBytes);
            return dataSampled;
        }
        totalTimeMs += bitrateEstimate;
        dataSampled = stepBytes > 0;
        sampledBytes += stepBytes;
        // Bits per second is bytes × 8 × 1000 / ms, computed in long integer division before
        // conversion to float. For example, 500000 bytes in 2000 ms gives 2,000,000.
        float currentSample = stepBytes * 1000 * 8 / bitrateEstimate;
        if (speedEstimator == null) {
            speedEstimator = new SpeedEstimator(sampleWindowBytes);
        }
        // The weight is the byte count, so intervals that moved more data count more in the
        // median.
        speedEstimator.addSample((int) stepBytes, currentSample);
        // Speed is published only after at least 1 second of sampled time or 128 KiB of data.
        // Until then currentSpeed keeps its previous value, which starts at 0.
        boolean isConfident = (totalTimeMs >= 1000 || sampledBytes >= 128 * 1024);
        if (isConfident) {
            currentSpeed = (long) speedEstimator.getPercentile(0.5f);
        }
        notifyProgress(currentSpeed, sampledBytes, totalBytes);

        // The next interval starts here, so any idle time before the next start is counted in the
        // next sample.
        startTimeMs = nowMs;
        stepBytes = 0;
        return dataSampled;
    }



    public interface ProgressListener {
        /**
         * 进度回调通知
         *
         * @param currentSpeedBps 估算的当前传输速度，单位bps
         * @param sampledBytes    采样段的采样字节数
         * @param totalBytes      传输总字节数，可能为0，表示无法计算进度
         */
        void onProgress(long currentSpeedBps, long sampledBytes,
                        long totalBytes);
    }
}
