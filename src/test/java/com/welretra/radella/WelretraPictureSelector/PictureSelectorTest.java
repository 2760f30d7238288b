/*
 * Drives the post page's picture selector under Robolectric, from seeded device media to a
 * published post. It seeds one PNG and three videos, registers a device camera app, logs in, and
 * reaches the post page through tab 2 and a dismissed music chooser. The page, its grid of chosen
 * items and a picker that is opened three times carry state from step to step. A video is rejected
 * twice and accepted once, then dropped and replaced by a face-camera photo and one device
 * picture, and the post that reaches the server is checked.
 */
package com.welretra.radella.WelretraPictureSelector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.opengl.GLSurfaceView;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.R;
import com.silkroadpk.meelan.stubs.server.Posts;
import com.sytavik.accountkit.KitFlow;
import com.welretra.radella.face.FaceActivity;
import com.welretra.radella.face.FaceFlow;
import com.welretra.radella.ui.music.MusicChooseActivity;
import com.welretra.radella.ui.post.PostScreens;
import com.welretra.radella.ui.post.publishpost.PublishFlow;
import com.welretra.radella.ui.post.publishpost.PublishPostActivity;

import java.io.RandomAccessFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The picture selector from the post page: the video rules (mp4 and QuickTime only, at most
 * 100 MB), a video picked and dropped, the camera cell to the face camera's photo, one more picture.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureSelectorTest {
    @Rule
    public final TestRule spinners = PublishFlow.realSpinners();

    /**
     * Looks up the picker's grid and blocks until its adapter holds exactly count cells, so
     * callers index cells only after the media query has filled the grid.
     */
    private static RecyclerView grid(WelretraPictureSelectorActivity picker, int count) {
        RecyclerView grid = picker.findViewById(R.id.picture_recycler);
        KitFlow.waitFor(() -> grid.getAdapter().getItemCount() == count);
        return grid;
    }

    @Test
    public void videoRulesCameraAndPictures() throws Exception {
        AppFlow app = new AppFlow();
        DeviceMedia media = DeviceMedia.install();
        media.add("wide.png", "image/png", 0, FaceFlow.png(300, 200));
        media.add("ok.mp4", "video/mp4", 9000, new byte[4096]);
        // The path that add returns is kept because the file is grown afterwards; it starts with
        // no bytes.
        String huge = media.add("huge.mp4", "video/mp4", 9000, new byte[0]);
        try (RandomAccessFile file = new RandomAccessFile(huge, "rw")) {
            // 101 × 1024 × 1024 = 105,906,176 bytes is just over the 100 MB named in the too-large
            // toast, and no bytes have to be written out.
            file.setLength(101L * 1024 * 1024);
        }
        media.add("clip.3gp", "video/3gpp", 9000, new byte[4096]);
        // Registers a back and a front camera, each with a 480p recording profile, for the face
        // camera.
        FaceFlow.cameras();
        // the device's camera app (the picker's camera cell asks for one before it opens the face camera)
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // An implicit intent only resolves to an activity whose filter carries CATEGORY_DEFAULT,
        // so without it the camera cell would find no camera app.
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        shadowOf(app.app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        // The returned user id later selects this user's posts on the server.
        long me = PostScreens.login(app, "3001106001");

        // "+": the chooser, then the post page's video picker, newest first
        app.tab(2);
        PublishFlow.grant(app, app.main);
        // Tab 2 starts the music chooser first, and backing out of it is what leads on to the post
        // page.
        AppFlow.next(MusicChooseActivity.class).onBackPressed();
        PublishPostActivity page = AppFlow.next(PublishPostActivity.class);
        WelretraPictureSelectorActivity picker = PublishFlow.open(page, WelretraPictureSelectorActivity.class);
        // Only the three videos are listed, newest first: clip.3gp at 0, huge.mp4 at 1, ok.mp4 at
        // 2. The PNG is not in this grid.
        RecyclerView videos = grid(picker, 3);
        PostScreens.item(videos, 0).performClick();
        assertEquals(app.app.getString(R.string.post_video_type_not_support), ShadowToast.getTextOfLatestToast());
        PostScreens.item(videos, 1).performClick();
        assertEquals(app.app.getString(R.string.post_video_too_large, 100), ShadowToast.getTextOfLatestToast());
        // Both rejections leave the picker open, so the third tap still reaches it.
        assertFalse(picker.isFinishing());
        PostScreens.item(videos, 2).performClick();
        PublishFlow.back(page, picker);
        RecyclerView chosen = page.findViewById(R.id.recycler);
        // One cell: the video alone, with no add tile beside it.
        assertEquals(1, chosen.getAdapter().getItemCount());

        // the video dropped: the add tile opens the picker for pictures and videos, camera first
        PostScreens.item(chosen, 0).findViewById(R.id.ll_del).performClick();
        KitFlow.waitFor(() -> true);
        Thread.sleep(800);
        // With the video deleted, the add tile is the only cell, at index 0.
        PostScreens.item(chosen, 0).findViewById(R.id.fiv).performClick();
        picker = PublishFlow.open(page, WelretraPictureSelectorActivity.class);
        // Five cells: the camera cell at 0, wide.png, and the three videos. Tapping index 0 leads
        // to the face camera.
        PostScreens.item(grid(picker, 1 + 1 + 3), 0).performClick();
        FaceActivity face = PublishFlow.open(picker, FaceActivity.class);
        // Creates the surface and sizes it 72 × 128 through the renderer, which Robolectric's
        // GLSurfaceView never drives. The frame after the shutter tap is then drawn here by hand.
        GLSurfaceView.Renderer gl = FaceFlow.surface(face);
        face.findViewById(R.id.iv_photo).performClick();
        gl.onDrawFrame(null);
        KitFlow.waitFor(() -> face.findViewById(R.id.ok).isShown());
        face.findViewById(R.id.ok).performClick();
        PublishFlow.back(picker, face);
        PublishFlow.back(page, picker);
        // Two cells now: the photo and the add tile.
        KitFlow.waitFor(() -> chosen.getAdapter().getItemCount() == 2);

        // one more: the add tile now opens the picture picker, which keeps the photo picked
        Thread.sleep(800);
        // The add tile has moved to index 1, behind the photo.
        PostScreens.item(chosen, 1).findViewById(R.id.fiv).performClick();
        picker = PublishFlow.open(page, WelretraPictureSelectorActivity.class);
        // Two cells: the camera cell at 0 and wide.png at 1, which is the one picked.
        PostScreens.item(grid(picker, 1 + 1), 1).performClick();
        picker.findViewById(R.id.picture_tv_ok).performClick();
        PublishFlow.back(page, picker);
        // Three cells: the photo, the picture and the add tile.
        KitFlow.waitFor(() -> chosen.getAdapter().getItemCount() == 3);
        page.<EditText>findViewById(R.id.post_content_text).append("photo and picture");
        page.findViewById(R.id.btnRight).performClick();
        Posts posts = app.api.posts();
        KitFlow.waitFor(() -> posts.byUser(me).size() == 1);
        // Two images reach the server, the photo and wide.png; the add tile counted in the grid is
        // not sent.
        assertEquals(2, posts.byUser(me).get(0).images.length());
        assertEquals(Posts.IMAGE, posts.byUser(me).get(0).type);
    }
}
