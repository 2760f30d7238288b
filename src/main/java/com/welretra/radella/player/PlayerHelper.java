/*
 * Static helpers that build ExoPlayer media sources and players over one shared disk cache, run
 * small cache tasks and store the HEVC preference. Media sources read through a
 * CacheDataSourceFactory layered over OkHttp, with the caller's transfer listener attached to
 * media requests. preloadVideo fills the cache with a URL's first 100 KiB on an RxJava io thread,
 * while preloadUrl removes a URL's cached data there in the background. toHevcUrl inserts an
 * "h265_" prefix into the file name of a URL.
 */
package com.welretra.radella.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;

import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.cache.UserPrefs;
import com.sytavik.welretra.network.HttpClients;
import com.sytavik.welretra.util.UrlUtils;

import io.reactivex.Observable;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class PlayerHelper {


    /**
     * Created on first use and kept for the life of the process.
     */
    private static com.google.android.exoplayer2.upstream.cache.Cache cache = null;
    /**
     * Shared by every player's adaptive track selection; separate from the per-tracker
     * BandwidthEstimator.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();


    /**
     * Synchronized so concurrent first calls still create a single cache.
     */
    private synchronized static com.google.android.exoplayer2.upstream.cache.Cache getCache(Context context) {
        if (null == cache) {
            File file = new File(context.getApplicationContext().getCacheDir(), "exo");
            // Kept in "exo" under the app's cache directory, evicting least recently used data
            // beyond 50 MiB.
            cache = new SimpleCache(file, new LeastRecentlyUsedCacheEvictor(50 * 1024 * 1024));
        }
        return cache;
    }

    public static com.google.android.exoplayer2.source.MediaSource createMediaSource(Context context,
            Uri uri,
            TransferListener transferListener,
            String fileExt,
            Handler handler,
            MediaSourceEventListener listener) {

        com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory = createDataSourceFactory(context, transferListener);
        // An explicit extension takes priority over the URI; the dot is prepended so it is read
        // like a file name.
        int contentType = TextUtils.isEmpty(fileExt) ?
                Util.inferContentType(uri) : Util.inferContentType("." + fileExt);
        switch (contentType) {
            // Util.inferContentType returns 0 for DASH, 1 for SmoothStreaming, 2 for HLS and 3 for
            // other progressive media.
            case 0:
                // Manifests load through a second factory without the transfer listener, so only
                // media bytes reach the bandwidth estimate.
                return new com.google.android.exoplayer2.source.dash.DashMediaSource.Factory(
                        new com.google.android.exoplayer2.source.dash.DefaultDashChunkSource.Factory(dataSourceFactory),
                        createDataSourceFactory(context, null))
                        .createMediaSource(uri, handler, listener);
            case 1:
                return new com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource.Factory(
                        new com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource.Factory(dataSourceFactory),
                        createDataSourceFactory(context, null)
                ).createMediaSource(uri, handler, listener);
            case 2:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri, handler, listener);
            case 3:
                return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri, handler, listener);
            default:
                throw new IllegalStateException("Unsupported type: " + contentType);
        }
    }

    private static com.google.android.exoplayer2.upstream.DataSource.Factory createDataSourceFactory(Context context, TransferListener listener) {
        // Flags 3 combine blocking on a locked cache entry with bypassing the cache after a cache
        // error; cached files are split at 5 MiB.
        return new com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory(
                getCache(context), createHttpDataSourceFactory(context, listener),
                3,
                5 * 1024 * 1024);
    }

    public static Observable<com.google.android.exoplayer2.upstream.cache.CacheUtil.CachingCounters> preloadVideo(final Context context, final String url, final AtomicBoolean cancelFlag) {
        // The cast selects the ObservableOnSubscribe overload for the lambda; the work runs on an
        // io thread.
        return Observable.create((io.reactivex.ObservableOnSubscribe<com.google.android.exoplayer2.upstream.cache.CacheUtil.CachingCounters>) emitter -> preloadInto(url, context, cancelFlag, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io());
    }

    private static void preloadInto(String url, Context context, AtomicBoolean cancelFlag, io.reactivex.ObservableEmitter emitter) {
        try {
            com.google.android.exoplayer2.upstream.cache.CacheUtil.CachingCounters cacheStat = new com.google.android.exoplayer2.upstream.cache.CacheUtil.CachingCounters();
            // Downloads bytes 0 to 102,399 through the cache; setting cancelFlag to true stops it.
            com.google.android.exoplayer2.upstream.cache.CacheUtil.cache(
                    new com.google.android.exoplayer2.upstream.DataSpec(Uri.parse(UrlUtils.resolveUrl(url)), 0, 1024 * 100, null),
                    getCache(context.getApplicationContext()),
                    createHttpDataSourceFactory(context, null).createDataSource(),
                    cacheStat,
                    cancelFlag
            );
            // Nothing is emitted after disposal; otherwise one counters value, then completion.
            if (!emitter.isDisposed()) {
                emitter.onNext(cacheStat);
                emitter.onComplete();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // tryOnError does not throw when the subscriber is already gone.
            emitter.tryOnError(e);
        }
    }

    public static String toHevcUrl(String url) {
        try {
            // A null URL or one already containing the prefix passes through unchanged.
            if (null != url && !url.contains("h265_")) {
                int ix = url.lastIndexOf("/");
                if (ix >= 0) {
                    // Inserts the prefix before the last path segment: "media/v.mp4" becomes
                    // "media/h265_v.mp4"; with no slash the URL is returned unchanged.
                    url = url.substring(0, ix + 1) + "h265_" + url.substring(ix + 1, url.length());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    public static void preloadUrl(Context context, String url) {
        // Fire and forget: both the result and any error are discarded.
        Observable.fromCallable(() -> warmCache(context, url))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(
                        io.reactivex.internal.functions.Functions.emptyConsumer(),
                        io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    private static Object warmCache(Context context, String url) {
        try {
            // Removes the cached spans stored under the key generated from the resolved URL; any
            // failure is ignored.
            com.google.android.exoplayer2.upstream.cache.CacheUtil.remove(
                    getCache(context.getApplicationContext()),
                    com.google.android.exoplayer2.upstream.cache.CacheUtil.generateKey(Uri.parse(UrlUtils.resolveUrl(url))));
        } catch (Exception e) {
            //NO-OP
        }
        // fromCallable cannot emit null, so a non-null placeholder is returned.
        return SharedInstance.instance;
    }

    public static long getHevcPref(Context context) {
        // Returns -1 when the preference is unset.
        return UserPrefs.getLongPref(context.getApplicationContext(), Long.MAX_VALUE, "common_config", "video_hevc", -1);
    }

    public static void setHevcPref(Context context, long hevc) {
        UserPrefs.putLongPref(context.getApplicationContext(), Long.MAX_VALUE, "common_config", "video_hevc", hevc);
    }

    private static HttpDataSource.Factory createHttpDataSourceFactory(Context context, TransferListener listener) {
        // Builds on HttpClients.getShortTimeoutClient() with the listener attached; a null
        // listener means transfers are not measured.
        return new com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory(HttpClients.getShortTimeoutClient(),
                Util.getUserAgent(context, "com.example.player"),
                listener);
    }

    public static com.google.android.exoplayer2.SimpleExoPlayer createPlayer(Context context) {
        // Adaptive selection reads the shared bandwidthMeter, not a tracker's estimator.
        com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory(bandwidthMeter);
        com.google.android.exoplayer2.SimpleExoPlayer exoPlayer = ExoPlayerFactory.newSimpleInstance(
                context,
                new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(videoTrackSelectionFactory));
        // Starts with play-when-ready on; PlayerController turns it off right after creating the
        // player.
        exoPlayer.setPlayWhenReady(true);
        return exoPlayer;
    }
}
