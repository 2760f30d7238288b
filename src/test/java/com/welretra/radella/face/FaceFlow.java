package com.welretra.radella.face;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.opengl.GLSurfaceView;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.R;
import com.sytavik.accountkit.KitFlow;
import com.welretra.radella.ui.music.MusicChooseActivity;
import com.welretra.radella.ui.music.MusicChooseTest;
import com.welretra.radella.ui.post.publishpost.PublishFlow;

import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

/**
 * The face camera for tests: the device's cameras, and the GL thread's part that Robolectric's
 * GLSurfaceView does not play (it runs queued events, but never gets a surface to draw on).
 */
public final class FaceFlow {
    private FaceFlow() {
    }

    /** The device's back and front cameras, and what they record at 480p. */
    public static void cameras() {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
            ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_480P,
                    ShadowCamcorderProfile.createProfile(10, 2, 1500000, 30, 640, 480, 2, 3, 96000, 2, 44100, 1));
        }
    }

    /** The window gives the camera view its surface: the renderer opens the camera on it. */
    public static GLSurfaceView.Renderer surface(FaceActivity face) {
        GLSurfaceView view = face.findViewById(R.id.glsv);
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 72, 128);
        return renderer;
    }

    /** The device's media framework knows the file at path as media of this length. */
    public static void length(String path, long ms) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
    }

    /** A PNG photo of this size (noise, so that it is as large as a photo of its size). */
    public static byte[] png(int width, int height) {
        int[] pixels = new int[width * height];
        java.util.Random random = new java.util.Random(width);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(pixels, width, height, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** An AAC song of seconds (ADTS frames of 1024 samples at 44.1 kHz, mono, silent payload). */
    public static byte[] aac(int seconds) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        int length = 7 + 16;
        byte[] frame = {(byte) 0xFF, (byte) 0xF1, 0x50, (byte) (0x40 | (length >> 11)), (byte) (length >> 3),
            (byte) (((length & 7) << 5) | 0x1F), (byte) 0xFC};
        for (int i = 0; i < seconds * 44100 / 1024; i++) {
            out.write(frame, 0, frame.length);
            out.write(new byte[length - 7], 0, length - 7);
        }
        return out.toByteArray();
    }

    /**
     * What the camera recorded at path (Robolectric's recorder writes nothing): an MP4 whose video
     * track has 30 frames a second for ms, and the media framework knows its length.
     */
    public static void recording(String path, long ms) throws java.io.IOException {
        int frames = (int) (ms * 30 / 1000);
        List<Sample> samples = new ArrayList<>();
        for (int i = 0; i < frames; i++) {
            samples.add(new SampleImpl(ByteBuffer.wrap(new byte[64])));
        }
        SampleDescriptionBox description = new SampleDescriptionBox();
        VisualSampleEntry avc = new VisualSampleEntry("avc1");
        avc.setWidth(640);
        avc.setHeight(480);
        description.addBox(avc);
        TrackMetaData meta = new TrackMetaData();
        meta.setTimescale(30);
        meta.setWidth(640);
        meta.setHeight(480);
        long[] durations = new long[frames];
        Arrays.fill(durations, 1);
        Movie movie = new Movie();
        movie.addTrack(new AbstractTrack("camera") {
            public SampleDescriptionBox getSampleDescriptionBox() {
                return description;
            }

            public long[] getSampleDurations() {
                return durations;
            }

            public TrackMetaData getTrackMetaData() {
                return meta;
            }

            public String getHandler() {
                return "vide";
            }

            public List<Sample> getSamples() {
                return samples;
            }

            public void close() {
            }
        });
        try (FileOutputStream out = new FileOutputStream(path)) {
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
        length(path, ms);
    }

    /** The "+" to the music chooser (the first of three times). */
    public static MusicChooseActivity chooser(AppFlow app) {
        int taps = PreferenceManager.getDefaultSharedPreferences(app.app).getInt("FaceActivityCount", 0);
        app.tab(2);
        if (taps == 0) {
            PublishFlow.grant(app, app.main);
        }
        return PublishFlow.open(app.main, MusicChooseActivity.class);
    }

    /** A track previewed and chosen in the chooser's original tab: on to the camera with it. */
    public static FaceActivity choose(MusicChooseActivity chooser, String title) {
        RecyclerView list = MusicChooseTest.tab(chooser, 0);
        MusicChooseTest.row(list, title).performClick();
        KitFlow.waitFor(() -> MusicChooseTest.row(list, title).findViewById(R.id.music_choose).getVisibility() == View.VISIBLE);
        MusicChooseTest.row(list, title).findViewById(R.id.music_choose).performClick();
        return PublishFlow.open(chooser, FaceActivity.class);
    }
}
