package com.welretra.radella.face.audio;

import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.h;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Rewrites an MP4 keeping only its video track, so audio and any other tracks are dropped.
 */
public class VideoRemuxer {
    private static List<com.googlecode.mp4parser.authoring.d_2> movies;
    private static List<h> sourceTracks;
    private static List<h> outputTracks;

    static {
        movies = new ArrayList<>();
        sourceTracks = new ArrayList<>();
        outputTracks = new ArrayList<>();
    }

    /**
     * Failures are only logged and nothing is returned, so callers cannot tell whether outputFile
     * was written.
     */
    public static void remuxVideoTrack(String videoFile, String outputFile) {
        h videoTrack = null;
        com.googlecode.mp4parser.b_2 webFile = null;

        try {
            webFile = new com.googlecode.mp4parser.c_2(new File(videoFile));
            List<h> tracks = com.googlecode.mp4parser.authoring.a.a.a_2.a(webFile).a();
            // If several tracks have handler "vide", the last one is kept.
            for (h track : tracks) {
                if ("vide".equals(track.o())) {
                    videoTrack = track;
                }
            }
            com.googlecode.mp4parser.authoring.d_2 output = new com.googlecode.mp4parser.authoring.d_2();
            output.a(videoTrack);

            com.coremedia.iso.boxes.b_2 out = new DefaultMp4Builder().a(output);
            FileOutputStream fos = new FileOutputStream(new File(outputFile));
            out.writeContainer(fos.getChannel());
            fos.close();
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
