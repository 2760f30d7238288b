/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2), which is not served; not the real
 * library: the members that the app calls. The player hands playback on to
 * android.media.MediaPlayer; from Android 6 on, MediaPlayer reads the media through the
 * source's DataSource.Factory (so through the cache and the transfer listener), before that it
 * plays the URI itself. A MediaPlayer error after the video format is known becomes a renderer
 * error naming that format.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaDataSource;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.Surface;

import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer, Player.VideoComponent {
    private final Context context;
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private int state = STATE_IDLE;
    private boolean playWhenReady, prepared;
    private int repeatMode;
    private long pendingSeekMs = -1;
    private int bufferedPercent;
    private String videoMime;

    SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        // The cast means that any MediaSource other than ExtractorMediaSource throws
        // ClassCastException here. ExoPlayer accepts any MediaSource.
        ExtractorMediaSource source = (ExtractorMediaSource) mediaSource;
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> onPrepared());
        mediaPlayer.setOnCompletionListener(mp -> onCompletion());
        mediaPlayer.setOnSeekCompleteListener(mp -> {
            for (EventListener l : listeners) l.onSeekProcessed();
        });
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> bufferedPercent = percent);
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            // The rotation is always 0 and the pixel ratio is always 1 in this stub, whereas
            // ExoPlayer reports the stream's own values.
            for (VideoListener l : videoListeners) l.onVideoSizeChanged(width, height, 0, 1f);
        });
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                for (VideoListener l : videoListeners) l.onRenderedFirstFrame();
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                setState(STATE_BUFFERING);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                setState(STATE_READY);
            }
            return false;
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            onError(what, extra);
            return true;
        });
        try {
            if (Build.VERSION.SDK_INT >= 23 && source.dataSourceFactory != null) {
                mediaPlayer.setDataSource(new Reader(source.dataSourceFactory.createDataSource(), source));
            } else {
                mediaPlayer.setDataSource(context, source.uri);
            }
            if (surface != null) mediaPlayer.setSurface(surface);
            mediaPlayer.prepareAsync();
            setState(STATE_BUFFERING);
        } catch (IOException | RuntimeException e) {
            notifyError(new ExoPlaybackException(ExoPlaybackException.TYPE_SOURCE, e));
        }
    }

    private void onPrepared() {
        prepared = true;
        try {
            for (MediaPlayer.TrackInfo track : mediaPlayer.getTrackInfo()) {
                MediaFormat format = track.getFormat();
                if (track.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO && format != null) {
                    videoMime = format.getString(MediaFormat.KEY_MIME);
                }
            }
        } catch (RuntimeException e) {
            videoMime = null;
        }
        if (pendingSeekMs >= 0) {
            mediaPlayer.seekTo((int) pendingSeekMs);
            pendingSeekMs = -1;
        }
        setState(STATE_READY);
        if (playWhenReady) mediaPlayer.start();
    }

    private void onCompletion() {
        if (repeatMode == REPEAT_MODE_ONE) {
            // Only REPEAT_MODE_ONE loops here. ExoPlayer's REPEAT_MODE_ALL also repeats a single
            // source, but this stub moves to STATE_ENDED instead.
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        } else {
            setState(STATE_ENDED);
        }
    }

    private void onError(int what, int extra) {
        boolean decoder = videoMime != null && (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED
                || extra == MediaPlayer.MEDIA_ERROR_MALFORMED);
        Exception cause = decoder ? new MediaCodecRenderer.DecoderInitializationException(videoMime, null)
                : new IOException("MediaPlayer error " + what + "/" + extra);
        prepared = false;
        setState(STATE_IDLE);
        notifyError(new ExoPlaybackException(decoder ? ExoPlaybackException.TYPE_RENDERER
                : ExoPlaybackException.TYPE_SOURCE, cause));
    }

    private void notifyError(ExoPlaybackException error) {
        for (EventListener l : listeners) l.onPlayerError(error);
    }

    private void setState(int newState) {
        state = newState;
        for (EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, state);
    }

    @Override
    public VideoComponent getVideoComponent() {
        return this;
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    @Override
    public void removeVideoListener(VideoListener listener) {
        videoListeners.remove(listener);
    }

    @Override
    public void setVideoSurface(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) mediaPlayer.setSurface(surface);
    }

    @Override
    public void clearVideoSurface(Surface surface) {
        if (this.surface == surface) setVideoSurface(null);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (prepared) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        setState(state);
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    @Override
    public void seekTo(long positionMs) {
        if (prepared) {
            mediaPlayer.seekTo((int) positionMs);
        } else {
            pendingSeekMs = positionMs;
        }
    }

    @Override
    public void stop(boolean reset) {
        // The reset argument is ignored. The MediaPlayer is released either way, so
        // getCurrentPosition then gives the pending seek or 0. ExoPlayer keeps the position unless
        // reset is true.
        releasePlayer();
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        releasePlayer();
        listeners.clear();
        videoListeners.clear();
    }

    private void releasePlayer() {
        prepared = false;
        videoMime = null;
        bufferedPercent = 0;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : C.TIME_UNSET;
    }

    @Override
    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : Math.max(0, pendingSeekMs);
    }

    @Override
    public long getBufferedPosition() {
        return prepared ? mediaPlayer.getDuration() * bufferedPercent / 100 : 0;
    }

    /** Feeds MediaPlayer from a DataSource, reopening it when MediaPlayer reads elsewhere. */
    private static final class Reader extends MediaDataSource {
        private final DataSource dataSource;
        private final ExtractorMediaSource source;
        private long position = -1, size = -1;

        Reader(DataSource dataSource, ExtractorMediaSource source) {
            this.dataSource = dataSource;
            this.source = source;
        }

        private void openAt(long at) throws IOException {
            dataSource.close();
            long length = dataSource.open(new DataSpec(source.uri, at, C.LENGTH_UNSET, null));
            if (length != C.LENGTH_UNSET) size = at + length;
            position = at;
        }

        @Override
        public synchronized int readAt(long at, byte[] buffer, int offset, int count) throws IOException {
            if (size >= 0 && at >= size) return -1;
            if (at != position) openAt(at);
            int read = dataSource.read(buffer, offset, count);
            if (read > 0) position += read;
            return read;
        }

        @Override
        public synchronized long getSize() throws IOException {
            if (position < 0) openAt(0);
            return size;
        }

        @Override
        public synchronized void close() throws IOException {
            dataSource.close();
            position = -1;
        }
    }
}
