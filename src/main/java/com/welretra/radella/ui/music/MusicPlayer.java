package com.welretra.radella.ui.music;

import android.media.MediaPlayer;

import com.sytavik.welretra.protocol.model.MusicInfo;
import com.sytavik.welretra.util.AppUrlUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Wraps a single MediaPlayer. initPlayer must run before play; after release the player is null
 * until initPlayer runs again.
 */
public class MusicPlayer {

    private MediaPlayer mediaPlayer;


    public synchronized void initPlayer() {
        mediaPlayer = new MediaPlayer();
        // Looping keeps the track repeating until stop, pause or release.
        mediaPlayer.setLooping(true);
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void play(MusicInfo music) {
        // Preparing blocks, so the work runs on the io scheduler. Any exception thrown inside,
        // including a null player after release, goes to onPlayError and is dropped.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            prepareAndStart(music, emitter);
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(result -> {
            onPlayResult(result);
        }, error -> {
            onPlayError(error);
        });
    }

    private synchronized void prepareAndStart(MusicInfo music, ObservableEmitter<Object> emitter) throws IOException {
        // Stop then reset returns the player to the idle state, the only state in which
        // setDataSource is accepted, so a new track can replace a playing one.
        mediaPlayer.stop();
        mediaPlayer.reset();
        // Reset clears looping, so it is set again for the new track.
        mediaPlayer.setLooping(true);
        if (music.isLocalMusic) {
            File f = new File(music.musicurl);
            FileInputStream iStream = new FileInputStream(f);
            try {
                mediaPlayer.setDataSource(iStream.getFD());
            } finally {
                // The descriptor may be closed as soon as setDataSource returns.
                iStream.close();
            }
        } else {
            mediaPlayer.setDataSource(AppUrlUtils.resolveUrl(music.musicurl));
        }
        mediaPlayer.prepare();
        mediaPlayer.start();
        emitter.onComplete();
    }

    private static void onPlayResult(Object o) {
        // Do nothing
    }

    private static void onPlayError(Throwable error) {
        // Do nothing
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void stop() {
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            stopPlayer(emitter);
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(result -> {
            onStopResult(result);
        }, error -> {
            onStopError(error);
        });
    }

    private synchronized void stopPlayer(ObservableEmitter<Object> emitter) {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.stop();
        }
        emitter.onComplete();
    }

    private static void onStopResult(Object o) {
        // Do nothing
    }

    private static void onStopError(Throwable error) {
        // Do nothing
    }

    public void pause() {
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            pausePlayer(emitter);
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(result -> {
            onPauseResult(result);
        }, error -> {
            onPauseError(error);
        });
    }

    private synchronized void pausePlayer(ObservableEmitter<Object> emitter) {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        emitter.onComplete();
    }

    private static void onPauseResult(Object o) {
        // Do nothing
    }

    private static void onPauseError(Throwable error) {
        // Do nothing
    }

    /**
     * Runs on the calling thread, unlike stop and pause. The null check makes a second call do
     * nothing, and state errors from stop are printed and swallowed.
     */
    public synchronized void release() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
