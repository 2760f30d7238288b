package com.welretra.radella.face;

import android.hardware.Camera;
import android.media.CamcorderProfile;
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

import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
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
