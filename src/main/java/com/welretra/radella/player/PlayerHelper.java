package com.welretra.radella.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.exoplayer2.j.d.j;
import com.google.android.exoplayer2.j.i;
import com.google.android.exoplayer2.j.l;
import com.google.android.exoplayer2.j_2;
import com.google.android.exoplayer2.m.a.p;
import com.google.android.exoplayer2.m.a.q;
import com.google.android.exoplayer2.m.k;
import com.google.android.exoplayer2.m.o;
import com.google.android.exoplayer2.m.v;
import com.google.android.exoplayer2.n.af;

import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.cache.UserPrefs;
import com.sytavik.welretra.network.HttpClients;
import com.sytavik.welretra.util.UrlUtils;

import io.b.n;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Static helpers for player creation and preloading. All of them share one disk cache and one
 * bandwidth meter.
 */
public class PlayerHelper {


    private static com.google.android.exoplayer2.m.a.a_2 cache = null;
    private static final k bandwidthMeter = new k();


    /**
     * Synchronized so that concurrent first calls cannot create two cache instances on the same
     * "exo" directory.
     */
    private synchronized static com.google.android.exoplayer2.m.a.a_2 getCache(Context context) {
        if (null == cache) {
            File file = new File(context.getApplicationContext().getCacheDir(), "exo");
            // The cache size passed is 50 MiB (52 428 800 bytes).
            cache = new q(file, new p(50 * 1024 * 1024));
        }
        return cache;
    }

    public static com.google.android.exoplayer2.j.k createMediaSource(Context context,
            Uri uri,
            v transferListener,
            String fileExt,
            Handler handler,
            l listener) {

        com.google.android.exoplayer2.m.f_2.a_2 dataSourceFactory = createDataSourceFactory(context, transferListener);
        // With no extension the type is taken from the URI. Otherwise a dot is prefixed, so "mp4"
        // is looked up as ".mp4".
        int contentType = TextUtils.isEmpty(fileExt) ?
                af.b(uri) : af.k("." + fileExt);
        switch (contentType) {
            case 0:
                // Only the factory wrapped in the first argument reports to transferListener. The
                // second factory is built without a listener, so its reads are not counted.
                return new com.google.android.exoplayer2.j.c.d_2.c_2(
                        new com.google.android.exoplayer2.j.c.g.a_2(dataSourceFactory),
                        createDataSourceFactory(context, null))
                        .a(uri, handler, listener);
            case 1:
                return new com.google.android.exoplayer2.j.e.d_2.a_2(
                        new com.google.android.exoplayer2.j.e.a_2.a_3(dataSourceFactory),
                        createDataSourceFactory(context, null)
                ).a(uri, handler, listener);
            case 2:
                return new j.a_2(dataSourceFactory).a(uri, handler, listener);
            case 3:
                return new i.a_2(dataSourceFactory).a(uri, handler, listener);
            default:
                // Any other type throws, so callers must expect IllegalStateException for
                // unrecognised URIs.
                throw new IllegalStateException("Unsupported type: " + contentType);
        }
    }

    private static com.google.android.exoplayer2.m.f_2.a_2 createDataSourceFactory(Context context, v listener) {
        return new com.google.android.exoplayer2.m.a.e_2(
                getCache(context), createHttpDataSourceFactory(context, listener),
                3,
                5 * 1024 * 1024);
    }

    public static n<com.google.android.exoplayer2.m.a.i.a_2> preloadVideo(final Context context, final String url, final AtomicBoolean cancelFlag) {
        // Emits one cache-stat item and then completes, or fails with the caught exception.
        return n.a((io.b.q<com.google.android.exoplayer2.m.a.i.a_2>) emitter -> preloadInto(url, context, cancelFlag, emitter))
                .b(io.b.h.a_2.b())
                .a(io.b.h.a_2.b());
    }

    private static void preloadInto(String url, Context context, AtomicBoolean cancelFlag, io.b.p emitter) {
        try {
            com.google.android.exoplayer2.m.a.i.a_2 cacheStat = new com.google.android.exoplayer2.m.a.i.a_2();
            com.google.android.exoplayer2.m.a.i.a(
                    new com.google.android.exoplayer2.m.i(Uri.parse(UrlUtils.resolveUrl(url)), 0, 1024 * 100, null),
                    getCache(context.getApplicationContext()),
                    createHttpDataSourceFactory(context, null).b(),
                    cacheStat,
                    cancelFlag
            );
            // Nothing is emitted once the subscriber has gone.
            if (!emitter.b()) {
                emitter.a(cacheStat);
                emitter.d();
            }

        } catch (Exception e) {
            e.printStackTrace();
            emitter.b(e);
        }
    }

    /**
     * Inserts "h265_" before the last path segment, so "a/b.mp4" becomes "a/h265_b.mp4". Null,
     * URLs without a slash, and URLs already containing the marker are returned unchanged.
     */
    public static String toHevcUrl(String url) {
        try {
            if (null != url && !url.contains("h265_")) {
                int ix = url.lastIndexOf("/");
                if (ix >= 0) {
                    url = url.substring(0, ix + 1) + "h265_" + url.substring(ix + 1, url.length());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    public static void preloadUrl(Context context, String url) {
        // Fire and forget: the result is ignored, and failures are swallowed inside warmCache.
        n.c(() -> warmCache(context, url))
                .b(io.b.h.a_2.b())
                .a(io.b.h.a_2.b())
                .a(
                        io.b.e.b.a_2.b(),
                        io.b.e.b.a_2.b());
    }

    /**
     * Cache errors are ignored. A shared non-null object is returned as the stream item.
     */
    private static Object warmCache(Context context, String url) {
        try {
            com.google.android.exoplayer2.m.a.i.a(
                    getCache(context.getApplicationContext()),
                    com.google.android.exoplayer2.m.a.i.a(Uri.parse(UrlUtils.resolveUrl(url))));
        } catch (Exception e) {
            //NO-OP
        }
        return SharedInstance.INSTANCE;
    }

    public static long getHevcPref(Context context) {
        // Returns -1 when unset. PlaybackTracker treats only 0 as "off".
        return UserPrefs.getLongPref(context.getApplicationContext(), Long.MAX_VALUE, "common_config", "video_hevc", -1);
    }

    public static void setHevcPref(Context context, long hevc) {
        UserPrefs.putLongPref(context.getApplicationContext(), Long.MAX_VALUE, "common_config", "video_hevc", hevc);
    }

    private static o.b_2 createHttpDataSourceFactory(Context context, v listener) {
        return new com.google.android.exoplayer2.e.a.b_2(HttpClients.getShortTimeoutClient(),
                af.a(context, "com.example.player"),
                listener);
    }

    /**
     * Each call builds a new player, but every player shares the static bandwidthMeter.
     */
    public static com.google.android.exoplayer2.af createPlayer(Context context) {
        com.google.android.exoplayer2.l.a_2.a_3 videoTrackSelectionFactory =
                new com.google.android.exoplayer2.l.a_2.a_3(bandwidthMeter);
        com.google.android.exoplayer2.af exoPlayer = j_2.a(
                context,
                new com.google.android.exoplayer2.l.c_2(videoTrackSelectionFactory));
        exoPlayer.a(true);
        return exoPlayer;
    }
}
