/*
 * Builds an MP4 that pairs the video track of one MP4 file with audio taken from a time range of
 * an audio file. mergeAudioIntoVideo reads the audio MIME type and lets cutAudioFile pre-cut MP3
 * input into a temporary file. createAudioTrack then wraps the chosen file as an mp4parser track:
 * it crops non-MP3 formats with cutTrack, and for MP3 it strips the ID3 tags into a second file.
 * Both tracks are written to the output path, and the temporary files are deleted afterwards.
 * Times arrive in milliseconds and become seconds only for cropping.
 */
package com.welretra.radella.face.audio;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;

import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.NotSupportedException;
import com.mpatric.mp3agic.UnsupportedTagException;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.DTSTrackImpl;
import com.googlecode.mp4parser.authoring.tracks.h264.H264TrackImpl;
import com.googlecode.mp4parser.authoring.tracks.MP3TrackImpl;
import com.googlecode.mp4parser.authoring.Track;
import com.welretra.radella.helper.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class AudioVideoMerger {
    /**
     * Returns true only when the output was written; any exception, including an unrecognized
     * audio format, is printed and becomes false. The finally block runs on both paths, so the
     * track and data source are closed and the stripped MP3 copy is removed even after a failure.
     */
    public static boolean mergeAudioIntoVideo(Context context, String audioFile, long startTime, long endTime, String videoFile, String outputFile) {
        com.googlecode.mp4parser.DataSource inMovie = null;
        Track videoTrack = null;
        Track audioTrack = null;

        String cutPath = null;

        try {
            String mimeType = getMimeType(audioFile);
            // Only MP3 input yields a cut path; other formats get null here and the original file
            // is cropped later by createAudioTrack.
            cutPath = cutAudioFile(context, startTime, endTime, audioFile, mimeType);
            if (!TextUtils.isEmpty(cutPath)) {
                audioTrack = createAudioTrack(startTime, endTime, cutPath, mimeType);
            } else {
                audioTrack = createAudioTrack(startTime, endTime, audioFile, mimeType);
            }

            // createAudioTrack returns null for an unrecognized extension and MIME type; throwing
            // sends that case to the catch block, which returns false.
            if (audioTrack == null) {
                throw new Exception("getAudioTrack is null");
            }
            inMovie = new com.googlecode.mp4parser.FileDataSourceImpl(new File(videoFile));
            List<Track> tracks = com.googlecode.mp4parser.authoring.container.mp4.MovieCreator.build(inMovie).getTracks();
            // The loop does not stop at the first match, so when several tracks use the "vide"
            // handler the last one is kept.
            for (Track track : tracks) {
                if ("vide".equals(track.getHandler())) {
                    videoTrack = track;
                }
            }
            com.googlecode.mp4parser.authoring.Movie outMovie = new com.googlecode.mp4parser.authoring.Movie();
            outMovie.addTrack(videoTrack);
            outMovie.addTrack(audioTrack);

            com.coremedia.iso.boxes.Container out = new DefaultMp4Builder().build(outMovie);
            FileOutputStream fos = new FileOutputStream(new File(outputFile));
            try {
                out.writeContainer(fos.getChannel());
            } finally {
                fos.close();
            }

            if (!TextUtils.isEmpty(cutPath)) {
                FileUtils.deleteRecursively(new File(cutPath));
            }
            Log.i("update_tag", "merge finish");
        } catch (Exception error) {
            error.printStackTrace();
            if (!TextUtils.isEmpty(cutPath)) {
                FileUtils.deleteRecursively(new File(cutPath));
            }
            return false;
        } finally {
            try {
                if (audioTrack != null) {
                    audioTrack.close();
                }
                if (inMovie != null) {
                    inMovie.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // strippedPath needs ".mp3" in the path or its substring call throws, so this check
            // guards it; the named file is the ID3-free copy from stripId3Tags.
            if (!TextUtils.isEmpty(cutPath) && cutPath.toLowerCase().contains(".mp3")) {
                new File(strippedPath(cutPath)).delete();
            }
        }
        return true;
    }

    /**
     * For /music/song.mp3 this gives <face dir>/temp/<current millis>_cut_song.mp3, so cuts made
     * at different milliseconds get different names. Returns null when the input path or the
     * external directory path is empty.
     */
    private static String createCutPath(Context context, String audioFile) {
        if (TextUtils.isEmpty(audioFile)) {
            return null;
        }
        String fileName = audioFile.substring(audioFile.lastIndexOf(File.separator) + 1);
        String musicPath = FileUtils.getExternalDirPath(context, "face");
        if (TextUtils.isEmpty(musicPath)) {
            return null;
        }
        StringBuilder cutBuilder = new StringBuilder();
        cutBuilder.append(musicPath)
                .append(File.separator)
                .append("temp")
                .append(File.separator);
        cutBuilder.append(System.currentTimeMillis())
                .append("_cut_")
                .append(fileName);
        return cutBuilder.toString();
    }

    /**
     * Only MP3, by extension or the audio/mpeg type, is cut to a separate file whose path is
     * returned; every other branch returns null so the caller uses the original file. AAC is
     * tested first, so a .aac file is never handled as MP3. Throwing when no cut path can be built
     * makes the merge fail.
     */
    private static String cutAudioFile(Context context, long startTime, long endTime, String audioFile, String mimeType) throws Exception {
        final String lowerAudioFile = audioFile.toLowerCase();
        if (lowerAudioFile.endsWith(".aac") || isAacAudio(mimeType)) {
            return null;
        }

        if (lowerAudioFile.endsWith(".mp3") || isMpegAudio(mimeType)) {
            String cutPath = createCutPath(context, audioFile);
            if (!TextUtils.isEmpty(cutPath)) {
                AudioExtractor.extractAudioSegment(audioFile, cutPath, startTime, endTime);
                return cutPath;
            }
            throw new Exception("cut audio path is null");
        }

        if (lowerAudioFile.endsWith(".ac3") || "audio/ac3".equalsIgnoreCase(mimeType)) {
            return null;
        }

        if (lowerAudioFile.endsWith(".ec3")) {
            return null;
        }

        if (lowerAudioFile.endsWith(".h264")) {
            return null;
        }

        if (lowerAudioFile.endsWith(".dtshd")) {
            return null;
        }
        return null;
    }

    /**
     * Picks the track class from the extension, and for AAC, MP3 and AC-3 also from the MIME type,
     * returning null for anything else. Every format but MP3 is cropped by cutTrack after dividing
     * the bounds by 1000, e.g. 15000 and 45000 ms become 15.0 and 45.0 s.
     */
    private static Track createAudioTrack(long startTime, long endTime, String audioFile, String mimeType) throws IOException {
        com.googlecode.mp4parser.authoring.AbstractTrack audioTrack;

        final String lowerAudioFile = audioFile.toLowerCase();
        if (lowerAudioFile.endsWith(".aac") || isAacAudio(mimeType)) {
            audioTrack = new com.googlecode.mp4parser.authoring.tracks.AACTrackImpl(new com.googlecode.mp4parser.FileDataSourceImpl(audioFile));
        } else if (lowerAudioFile.endsWith(".mp3") || isMpegAudio(mimeType)) {
            // mp3 input has already been cut to the selected range, so it is used uncropped
            audioFile = stripId3Tags(audioFile);
            // stripId3Tags returns null on any tag or I/O error; the IOException turns that into a
            // false result instead of a track built from a null path.
            if (audioFile == null) {
                throw new IOException("stripping id3 tags failed");
            }
            return new MP3TrackImpl(new com.googlecode.mp4parser.FileDataSourceImpl(new File(audioFile)));
        } else if (lowerAudioFile.endsWith(".ac3") || "audio/ac3".equalsIgnoreCase(mimeType)) {
            audioTrack = new com.googlecode.mp4parser.authoring.tracks.AC3TrackImpl(new com.googlecode.mp4parser.FileDataSourceImpl(audioFile));
        } else if (lowerAudioFile.endsWith(".ec3")) {
            audioTrack = new com.googlecode.mp4parser.authoring.tracks.EC3TrackImpl(new com.googlecode.mp4parser.FileDataSourceImpl(audioFile));
        } else if (lowerAudioFile.endsWith(".h264")) {
            audioTrack = new H264TrackImpl(new com.googlecode.mp4parser.FileDataSourceImpl(audioFile));
        } else if (lowerAudioFile.endsWith(".dtshd")) {
            audioTrack = new DTSTrackImpl(new com.googlecode.mp4parser.FileDataSourceImpl(audioFile));
        } else {
            return null;
        }

        double startTime1 = startTime;
        double endTime1 = endTime;
        return cutTrack(audioTrack, startTime1 / 1000, endTime1 / 1000);
    }

    private static boolean isAacAudio(String mimeType) {
        // A null or empty type never matches, leaving the decision to the extension; plain and
        // ADTS AAC types both match, ignoring case.
        return !TextUtils.isEmpty(mimeType) && (mimeType.equalsIgnoreCase("audio/aac") || mimeType.equalsIgnoreCase("audio/aac-adts"));
    }

    private static boolean isMpegAudio(String mimeType) {
        return !TextUtils.isEmpty(mimeType) && mimeType.equalsIgnoreCase("audio/mpeg");
    }

    /**
     * The retriever may report no MIME type, giving null; an exception from setDataSource reaches
     * mergeAudioIntoVideo's catch, while one from release is only printed.
     */
    private static String getMimeType(String audioPath) {
        MediaMetadataRetriever mMediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mMediaMetadataRetriever.setDataSource(audioPath);
            return mMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
        } finally {
            try {
                mMediaMetadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works on the lower-cased path, so /tmp/A.MP3 gives /tmp/a_1.mp3. The path must contain .mp3,
     * since a lastIndexOf of -1 makes substring throw.
     */
    private static String strippedPath(String audioFile) {
        String lowerAudioFile = audioFile.toLowerCase();
        return lowerAudioFile.substring(0, lowerAudioFile.lastIndexOf(".mp3")) + "_1.mp3";
    }

    // Finds the sample range covering [startTime, endTime] (seconds) and crops the track to it
    private static com.googlecode.mp4parser.authoring.tracks.CroppedTrack cutTrack(com.googlecode.mp4parser.authoring.AbstractTrack track, double startTime, double endTime) {
        double currentTime = 0;
        double lastTime = 0;
        long startSample1 = 0;
        long endSample1 = -1;
        long currentSample = 0;

        for (int i = 0; i < track.getSampleDurations().length; i++) {
            long delta = track.getSampleDurations()[i];
            // currentTime > lastTime is false for the first sample (both 0) and after zero-length
            // samples, so sample 0 is chosen only through the default of startSample1, which is 0.
            if (currentTime > lastTime && currentTime <= startTime) {
                startSample1 = currentSample;
            }
            // endSample1 ends as the last sample starting at or before endTime, and is passed on
            // as the exclusive end. Example: if every step adds 0.5, the range 1.0 to 2.0 picks
            // samples 2 and 4, giving 2 to 4 (exclusive).
            if (currentTime > lastTime && currentTime <= endTime) {
                endSample1 = currentSample;
            }
            currentSample++;
            lastTime = currentTime;
            // currentTime becomes the start of the next sample in seconds; a 1024-unit sample at
            // timescale 44100 adds about 0.0232 s.
            currentTime += delta / (double) track.getTrackMetaData().getTimescale();
        }
        return new com.googlecode.mp4parser.authoring.tracks.CroppedTrack(track, startSample1, endSample1);
    }

    private static String stripId3Tags(String audioFile) {
        try {
            Mp3File mp3file = new Mp3File(audioFile);
            if (mp3file.hasId3v1Tag()) {
                mp3file.removeId3v1Tag();
                Log.d("Mp3agic", "removeId3v1Tag");
            }
            if (mp3file.hasId3v2Tag()) {
                mp3file.removeId3v2Tag();
                Log.d("Mp3agic", "removeId3v2Tag");
            }
            if (mp3file.hasCustomTag()) {
                mp3file.removeCustomTag();
                Log.d("Mp3agic", "removeCustomTag");
            }

            String dstPath = strippedPath(audioFile);
            // save writes the frames left after tag removal to a new file at strippedPath, which
            // createAudioTrack then reads.
            mp3file.save(dstPath);
            return dstPath;
        } catch (UnsupportedTagException e) {
            e.printStackTrace();
        } catch (InvalidDataException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NotSupportedException e) {
            e.printStackTrace();
        }
        // Reached only after one of the four caught exceptions; null tells createAudioTrack that
        // stripping failed.
        return null;
    }
}
