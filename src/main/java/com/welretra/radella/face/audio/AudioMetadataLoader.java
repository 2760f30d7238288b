/*
 * Reads an audio file's title, artist, album, duration, embedded cover and MIME type with
 * MediaMetadataRetriever and delivers them as one AudioInfo through an RxJava Observable. The
 * title falls back to the file name and the duration to 0 when they are missing. It also formats
 * millisecond durations as text.
 */
package com.welretra.radella.face.audio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;

public class AudioMetadataLoader {
    /**
     * The Observable is cold: nothing is read until subscription, and reading runs on the
     * subscribing thread unless a scheduler is applied.
     */
    public static Observable<AudioInfo> loadMetadata(String path) {
        return Observable.create(new ObservableOnSubscribe<AudioInfo>() {
            @Override
            public void subscribe(ObservableEmitter<AudioInfo> emitter) {
                readMetadata(path, emitter);
            }
        });
    }

    /**
     * An exception from setDataSource or from parsing the duration leaves subscribe, and
     * Observable.create forwards it to onError; the retriever is still released by the finally
     * block.
     */
    private static void readMetadata(String path, ObservableEmitter emitter) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
        mediaMetadataRetriever.setDataSource(path);

        String title = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        if(TextUtils.isEmpty(title)) {
            title = new File(path).getName();
        }

        String artist = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        String album = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        String time = mediaMetadataRetriever.extractMetadata (MediaMetadataRetriever.METADATA_KEY_DURATION);

        long duration = 0;
        if(!TextUtils.isEmpty(time)) {
            // Long.parseLong throws on a non-numeric value, which fails the whole load.
            duration = Long.parseLong(time);
        }

        Bitmap bitmap = null;
        // A cover that cannot be read or decoded is only printed, which leaves cover null while
        // the rest of the info is still emitted.
        try {
            byte[] data = mediaMetadataRetriever.getEmbeddedPicture();
            if (data != null && data.length > 0) {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        String extra = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);

        final AudioInfo info = new AudioInfo();
        info.title = title;
        info.artist = artist;
        info.album = album;
        info.duration = duration;
        info.cover = bitmap;
        info.extra = extra;

        // Nothing is emitted after the subscriber has disposed.
        if(!emitter.isDisposed()) {
            emitter.onNext(info);
            emitter.onComplete();
        }
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Formats a duration in milliseconds as "mm:ss".
    public static String formatDuration(long duration){
        long minute = duration / 60000;
        String seconds_string = minute + "";
        // Remainder in milliseconds; e.g. 83,456 ms gives minute 1 and remainder 23456.
        long second = duration % 60000;
        String miao_string = second + "";
        String minute_string = "";
        minute_string = seconds_string;
        if (seconds_string.length() < 2) {
            minute_string = "0" + seconds_string;

        }
        // Left-padding to five digits and keeping the first two yields whole seconds. For example,
        // 23456 gives "23", and 5004 becomes "05004" and gives "05", so 65,004 ms prints as
        // "01:05".
        if (miao_string.length() == 4) {
            miao_string = "0" + second;
        } else if (miao_string.length() == 3) {
            miao_string = "00" + second;
        } else if (miao_string.length() == 2) {
            miao_string = "000" + second;
        } else if (miao_string.length() == 1) {
            miao_string = "0000" + second;
        }
        return minute_string + ":" + miao_string.trim().substring(0, 2);
    }
}
