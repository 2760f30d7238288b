/*
 * Copies the video track of an MP4 file into a new MP4 at the output path and leaves every other
 * track out. remuxVideoTrack keeps the last track whose handler is "vide" and builds the container
 * with DefaultMp4Builder; the output stream and the source data source are closed in finally
 * blocks.
 */
package com.welretra.radella.face.audio;

import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.Track;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoRemuxer {
    private static List<com.googlecode.mp4parser.authoring.Movie> movies;
    private static List<Track> sourceTracks;
    private static List<Track> outputTracks;

    static {
        movies = new ArrayList<>();
        sourceTracks = new ArrayList<>();
        outputTracks = new ArrayList<>();
    }

    /**
     * Nothing is returned and failures are only printed, so a caller cannot learn from this method
     * whether the output was written, and a partly written file may remain after an error.
     */
    public static void remuxVideoTrack(String videoFile, String outputFile) {
        Track videoTrack = null;
        com.googlecode.mp4parser.DataSource webFile = null;

        try {
            webFile = new com.googlecode.mp4parser.FileDataSourceImpl(new File(videoFile));
            List<Track> tracks = com.googlecode.mp4parser.authoring.container.mp4.MovieCreator.build(webFile).getTracks();
            for (Track track : tracks) {
                if ("vide".equals(track.getHandler())) {
                    videoTrack = track;
                }
            }
            com.googlecode.mp4parser.authoring.Movie output = new com.googlecode.mp4parser.authoring.Movie();
            output.addTrack(videoTrack);

            com.coremedia.iso.boxes.Container out = new DefaultMp4Builder().build(output);
            FileOutputStream fos = new FileOutputStream(new File(outputFile));
            try {
                out.writeContainer(fos.getChannel());
            } finally {
                fos.close();
            }
        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            try {
                if (webFile != null) {
                    webFile.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }
}
