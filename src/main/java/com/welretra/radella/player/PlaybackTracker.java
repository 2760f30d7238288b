/*
 * Tracks playback of one video URL: which URL to play (plain or HEVC variant), position and
 * duration, milestone reports and a delayed check of whether playback is still current. Progress
 * arrives through updateProgress, which clamps the values and calls updatePreload, where the
 * tracker's PlayEventReporter gets the started milestone and, for short videos, the 90 percent
 * one. Media sources built here carry a lazily created BandwidthEstimator whose samples are posted
 * to a static background thread and forwarded to a weakly held PositionListener. OwnerHolder keeps
 * a weak reference to the Releasable that currently owns a resource and releases it when another
 * takes over.
 */
package com.welretra.radella.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.MediaSource;
import com.sytavik.welretra.analytics.AnalyticsLogger;

import java.lang.ref.WeakReference;

public class PlaybackTracker implements com.google.android.exoplayer2.upstream.BandwidthMeter.EventListener {

    /**
     * One HandlerThread started at class load and shared by all trackers; bandwidth callbacks run
     * on it, not on the main thread.
     */
    private static HandlerThread meterThread;
    private static Handler meterHandler;

    private final String url;
    public PlayerController playerController;

    private BandwidthEstimator bandwidthMeter;
    private long pendingPosition = -1;
    private boolean reportProgress;
    private long lastDuration;
    private long preloadPosition;
    private long duration;
    private long position;
    private PlayEventReporter eventReporter;
    /**
     * Wall-clock time of the last play request in milliseconds, or -1 when cleared.
     */
    private long lastPlayTime = -1;
    private String resolvedUrl;
    private boolean cacheEnabled;
    private long postId, userId;
    private boolean shortVideo = false;
    private Handler handler;
    /**
     * The single delayed play check; posting a new one replaces it.
     */
    private Runnable pendingTask;
    private boolean hasStarted = false;
    /**
     * Held weakly so the tracker does not keep its listener alive.
     */
    private WeakReference<PositionListener> positionListener;

    static {
        meterThread = new HandlerThread("exo:BandwidthMeter");
        meterThread.start();
        meterHandler = new Handler(meterThread.getLooper());
    }

    {
        // Binds to the constructing thread's Looper, so a tracker must be created on a thread that
        // has one.
        handler = new Handler();
        pendingTask = null;
    }

    public PlaybackTracker(String uri, boolean cacheEnabled, long postId, long userId) {
        // A null URI becomes the empty string, which createMediaSource and updatePreload treat as
        // nothing to play.
        this.url = null == uri ? "" : uri;
        this.cacheEnabled = cacheEnabled;
        this.postId = postId;
        this.userId = userId;
        eventReporter = new PlayEventReporter(this.url, postId, this.userId);
    }

    public String getPlayUrl(Context context, boolean withHevc) {
        // Falls back to the plain URL unless HEVC is both requested and allowed.
        if (!withHevc || !isHevcEnabled(context)) {
            return url;
        }
        // The HEVC URL is derived once and reused.
        if (null == resolvedUrl) {
            resolvedUrl = PlayerHelper.toHevcUrl(url);
        }
        return resolvedUrl;
    }

    public boolean isNotUrl(String urlTo) {
        return !isSameUrl(urlTo);
    }

    public boolean isSameUrl(String url) {
        // The reference check lets two nulls match before equals is tried.
        return (this.url == url || (null != this.url && null != url && this.url.equals(url)));
    }


    @Override
    public boolean equals(Object obj) {
        // Equality follows the URL alone.
        if (obj instanceof PlaybackTracker) {
            return isSameUrl(((PlaybackTracker) obj).url);
        }
        return false;
    }

    public void setReportProgress(boolean b) {
        this.reportProgress = b;
        // Turning reporting on replays the last value received at once.
        if (b) {
            notifyPosition();
        }
    }

    private void notifyPosition() {
        // A negative value means nothing has arrived since the listener was set.
        if (pendingPosition < 0) {
            return;
        }
        if (null != positionListener) {
            PositionListener l = positionListener.get();
            if (null != l) {
                l.onPosition(pendingPosition);
            }
        }
    }

    public void setPositionListener(PositionListener positionListener) {
        this.positionListener = new WeakReference<>(positionListener);
        // Discards any value received for the previous listener.
        pendingPosition = -1;
    }

    @Override
    public void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate) {
        // The latest bitrate estimate is kept so it can be replayed if reporting is turned on
        // later.
        pendingPosition = bitrateEstimate;
        if (reportProgress) {
            notifyPosition();
        }
    }

    private BandwidthEstimator getOrCreateBandwidthMeter() {
        if (null == bandwidthMeter) {
            BandwidthEstimator.Builder builder = new BandwidthEstimator.Builder();
            // Samples are posted to the shared meter thread with this tracker as listener.
            builder.setEventListener(meterHandler, this);
            bandwidthMeter = builder.build();
        }
        return bandwidthMeter;
    }


    MediaSource createMediaSource(Context context) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Asks for the HEVC variant; getPlayUrl decides whether it is used.
        return PlayerHelper.createMediaSource(context, Uri.parse(getPlayUrl(context, true)),
                getOrCreateBandwidthMeter(), null, null, null);
    }

    private boolean isHevcEnabled(Context context) {

        // Once false, HEVC stays off for this tracker.
        if (!cacheEnabled) {
            return false;
        }
        long hevc = PlayerHelper.getHevcPref(context);
        // A stored preference of 0 latches cacheEnabled to false; any other value, including the
        // unset default of -1, keeps it on.
        if (hevc == 0) {
            cacheEnabled = false;
        }
        return cacheEnabled;
    }

    public void refreshProgress(Context context) {
        long position = this.duration;
        long duration = this.duration;
        updateProgress(position, duration, context);
    }

    public boolean updateProgress(long position, long duration, Context context) {
        // Updates with no known duration are ignored and return false.
        if (duration <= 0) {
            return false;
        }
        // Stays true once any positive position has been seen.
        hasStarted = hasStarted || (position > 0);

        this.position = position <= 0 ? 0 : position;
        this.duration = duration;
        updatePreload(context);
        return true;
    }

    public long getPlayedPosition() {
        return isNearEnd() ? 0 : position;
    }

    public long getPosition() {
        return position;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * <p/>
     * 播放位置是否接近结束位置（相差不超过5）
     */
    public boolean isNearEnd() {
        return (duration) > 0 && ((position + 5) >= (duration));
    }

    public boolean updateProgressPercent(int percent, Context context) {
        // Rejects percentages outside 0 to 100 and an unknown duration.
        if (duration <= 0 || (0 > percent || 100 < percent)) {
            return false;
        }

        long d = duration;
        // Rounds to the nearest unit: 33 percent of 30,000 gives (990,000 + 50) / 100 = 9,900.
        long pos = (percent * d + 50) / 100;
        updateProgress(pos, d, context);
        return true;
    }

    private void updatePreload(Context context) {
        if (duration <= 0 || TextUtils.isEmpty(url)) {
            return;
        }

        // The derived values are recomputed only when the duration changes.
        if (lastDuration != duration) {
            lastDuration = duration;
            // Short means 8 to 60 seconds inclusive, in milliseconds; preloadPosition is 90
            // percent, so a duration of 20,000 gives 18,000.
            shortVideo = 8 * 1000 <= lastDuration && lastDuration <= 60 * 1000;
            preloadPosition = Math.round(0.9 * duration);
        }
        // Called on every update; the reporter drops repeats, so the milestone is posted at most
        // once.
        eventReporter.report(context, 1);
        if (shortVideo && position >= preloadPosition) {
            eventReporter.report(context, 8);
        }
    }

    public void preload(Context context) {
        PlayerHelper.preloadUrl(context.getApplicationContext(), url);
        // Reuses the resolved HEVC URL when known, otherwise derives it.
        PlayerHelper.preloadUrl(context.getApplicationContext(), null == resolvedUrl ? PlayerHelper.toHevcUrl(url) : resolvedUrl);
    }

    public void schedulePlayCheck(PlayCheck def) {
        postPlayCheck(def, false);
    }

    public void postPlayCheck(PlayCheck def, boolean reset) {
        // Cancels the earlier check so only the latest runs.
        if (null != pendingTask) {
            handler.removeCallbacks(pendingTask);
        }
        pendingTask = () -> PlaybackTracker.this.onPlayCheck(def);
        if (reset) {
            lastPlayTime = System.currentTimeMillis();
        }
        // Runs on the handler's thread 600 ms later.
        handler.postDelayed(pendingTask, 600);
    }

    void onPlayCheck(PlayCheck def) {
        pendingTask = null;
        // A check that is no longer current clears lastPlayTime.
        if (!def.isCurrent()) {
            lastPlayTime = -1;
        }
    }

    public PlaybackTracker setPlayState(Context context, int playbackState) {

        // Without a context the state is left unchanged.
        if (null == context) {
            return this;
        }

        // 1 and 2 stamp the current time; 3 clears it and, like 4, returns without further change;
        // any other value clears it.
        switch (playbackState) {
            case 2:
                lastPlayTime = System.currentTimeMillis();
                break;
            case 1:
                lastPlayTime = System.currentTimeMillis();
                break;
            case 3:
                lastPlayTime = -1;
                // falls through
            case 4:
                return this;
            default:
                lastPlayTime = -1;
        }
        return this;
    }

    public void onPlaybackError(Context context, ExoPlaybackException error) {
        lastPlayTime = -1;
        AnalyticsLogger.logEvent(context, "视频", "播放失败", "", 1);
    }

    /**
     * 任务是否处于当前执行状态
     */
    public interface PlayCheck {
        boolean isCurrent();
    }

    public interface PositionListener {
        void onPosition(long position);
    }

    public static class OwnerHolder {
        WeakReference<? extends Releasable> owner;

        public int ownerState = 0;

        /**
         * Same owner: only the state changes. A different live owner is released when the new
         * owner is non-null, or when it is null and the state equals the held one; otherwise
         * nothing changes. With no live owner the new one is stored weakly. Example: with A held
         * in state 2, setOwner(null, 2) releases A and leaves no owner in state 2, while
         * setOwner(null, 3) keeps A.
         */
        void setOwner(Releasable owner, int ownerState) {
            Releasable current = null != this.owner ? this.owner.get() : null;
            if (null != current) {
                if (current == owner) {
                    this.ownerState = ownerState;
                } else if (null != owner || ownerState == this.ownerState) {
                    current.release();
                    this.owner = null;
                    current = null;
                    this.ownerState = 0;
                }
            }
            if (null == current) {
                this.owner = null == owner ? null : new WeakReference<>(owner);
                this.ownerState = ownerState;
            }
        }

        void clearOwner(Releasable owner) {
            Releasable current = null != this.owner ? this.owner.get() : null;
            // Only the current owner can clear itself; other callers are ignored.
            if (current == owner) {
                this.owner = null;
                this.ownerState = 0;
            }
        }

        public void setState(Context context, int playbackState) {
            // Passes a null owner, so a live owner is released only when playbackState matches its
            // stored state.
            setOwner((Releasable) null, playbackState);
        }
    }
}
