/*
 * Uses MediaExtractor to write the encoded sample bytes of a media file's first audio track to
 * another file, back to back with no container added. It returns true once the copy loop ends, and
 * false when there is no audio track or an IOException occurs.
 */
package com.welretra.radella.face.audio;

import android.annotation.TargetApi;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioExtractor {
    /**
     * Copies the samples of the first audio track between startMS and endMS into audioPath.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean extractAudioSegment(String videoPath, String audioPath, long startMS, long endMS) {
        BufferedOutputStream bosAudio = null;
        MediaExtractor audioExtractor = null;
        try {
            audioExtractor = new MediaExtractor();
            audioExtractor.setDataSource(videoPath);
            int audioTrack = findAudioTrack(audioExtractor);

            if (audioTrack >= 0) {
                audioExtractor.selectTrack(audioTrack);
                bosAudio = new BufferedOutputStream(new FileOutputStream(audioPath), 200 * 1024);

                int bufferSize = 200 * 1024;
                // MediaExtractor works in microseconds, so 1500 ms becomes 1,500,000 before the
                // seek and the end comparison.
                startMS *= 1000;
                endMS *= 1000;
                // Seeking to the previous sync sample means copying can start somewhat before
                // startMS.
                audioExtractor.seekTo(startMS, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

                while (true) {
                    ByteBuffer byteBuf = ByteBuffer.allocate(bufferSize);
                    int sampleSize = audioExtractor.readSampleData(byteBuf, 0);
                    // The time test follows readSampleData, so the first sample at or past endMS
                    // is read but not written.
                    if(audioExtractor.getSampleTime() >= endMS) {
                        break;
                    }
                    // readSampleData returns a negative size at the end of the track, which ends
                    // the loop even before endMS is reached.
                    if (sampleSize > 0) {
                        byte[] audioBuf = new byte[sampleSize];
                        byteBuf.get(audioBuf, 0, audioBuf.length);
                        bosAudio.write(audioBuf);
                        audioExtractor.advance();
                    } else {
                        break;
                    }
                }

                return true;
            } else {
                // false is returned when the file has no audio track.
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (audioExtractor != null) {
                audioExtractor.release();
            }
            if (bosAudio != null) {
                try {
                    bosAudio.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Returning here overrides an earlier true, so a failed close reports failure.
                    return false;
                }
            }
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static int findAudioTrack(MediaExtractor extractor) {
        for (int index = 0; index < extractor.getTrackCount(); ++index) {
            MediaFormat format = extractor.getTrackFormat(index);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("audio")) {
                return index;
            }
        }
        return -1;
    }
}
