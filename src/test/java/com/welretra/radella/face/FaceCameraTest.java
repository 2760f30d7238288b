/*
 * Drives the face camera reached from the music chooser through two posts, which are checked on
 * the test servers. A track chosen in the chooser opens FaceActivity, where the beauty panel is
 * opened and closed and a photo is taken on a 72 × 128 surface. The result goes back through the
 * chooser to the post page, which publishes it. A second pass with another track uses the album
 * tab to pick both seeded PNGs, and checks the widths the uploaded images were scaled to.
 */
package com.welretra.radella.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.R;
import com.silkroadpk.meelan.stubs.server.Posts;
import com.silkroadpk.meelan.stubs.server.ReplacementServers;
import com.sytavik.accountkit.KitFlow;
import com.welretra.radella.WelretraPictureSelector.DeviceMedia;
import com.welretra.radella.WelretraPictureSelector.WelretraPictureSelectorActivity;
import com.welretra.radella.ui.music.MusicChooseActivity;
import com.welretra.radella.ui.post.PostScreens;
import com.welretra.radella.ui.post.publishpost.PublishFlow;
import com.welretra.radella.ui.post.publishpost.PublishPostActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The face camera, reached with a track from the music chooser: a photo taken and posted, and
 * two pictures from its album tab posted. Props and beauty stay off (no licence for the face engine).
 */
@RunWith(RobolectricTestRunner.class)
public class FaceCameraTest {
    @Rule
    public final TestRule spinners = PublishFlow.realSpinners();

    /** Publishes the post page that the camera's result opened, with text. */
    static void publish(String text) {
        // The camera's result starts the post page, and AppFlow.next returns that newly started
        // activity.
        PublishPostActivity page = AppFlow.next(PublishPostActivity.class);
        page.<EditText>findViewById(R.id.post_content_text).append(text);
        page.findViewById(R.id.btnRight).performClick();
    }

    @Test
    public void photoAndAlbumPictures() throws Exception {
        AppFlow app = new AppFlow();
        // Robolectric's media player reports a duration of 20 000 ms and no preparation delay for
        // any source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        DeviceMedia media = DeviceMedia.install();
        // At 2600 × 1800 the first picture is large enough to be scaled, while 200 × 300 is left
        // at its size.
        media.add("wide.png", "image/png", 0, FaceFlow.png(2600, 1800));
        media.add("tall.png", "image/png", 0, FaceFlow.png(200, 300));
        FaceFlow.cameras();
        long me = PostScreens.login(app, "3001104001");
        Posts posts = app.api.posts();
        // On the first visit, read from the FaceActivityCount preference, the chooser also goes
        // through the permission grant.
        MusicChooseActivity chooser = FaceFlow.chooser(app);
        // Previews the track, waits for its choose button to show, taps it, and returns the
        // FaceActivity that opens.
        FaceActivity face = FaceFlow.choose(chooser, "Desert Wind");
        assertEquals("Desert Wind", face.<TextView>findViewById(R.id.music_title).getText().toString());

        // the beauty panel, whose slider labels read on the dark camera view, and a tap on the view closes it
        face.findViewById(R.id.beauty).performClick();
        View beauty = face.findViewById(R.id.beauty_tool_content);
        assertEquals(View.VISIBLE, beauty.getVisibility());
        TextView smooth = KitFlow.findText(beauty, app.app.getResources().getStringArray(R.array.face_beauty_items)[0]);
        // A luminance above 0.5 means a light text colour, readable on the dark camera view.
        assertTrue(Color.luminance(smooth.getCurrentTextColor()) > 0.5f);
        face.findViewById(R.id.glsv).performClick();
        assertEquals(View.GONE, beauty.getVisibility());

        // a photo: the camera's frame drawn, taken, kept
        face.findViewById(R.id.tab_photo).performClick();
        // The photo tab hides the track title.
        assertEquals(View.GONE, face.findViewById(R.id.music_title).getVisibility());
        GLSurfaceView.Renderer gl = FaceFlow.surface(face);
        face.findViewById(R.id.iv_photo).performClick();
        // Robolectric's GLSurfaceView never draws, so the frame after the shutter tap is drawn
        // here by hand.
        gl.onDrawFrame(null);
        KitFlow.waitFor(() -> face.findViewById(R.id.picture_show_layout).getVisibility() == View.VISIBLE);
        face.findViewById(R.id.ok).performClick();
        // The result passes back through the chooser, which opens the post page.
        PublishFlow.back(chooser, face);
        publish("snap");
        KitFlow.waitFor(() -> posts.byUser(me).size() == 1);
        Posts.Post photo = posts.byUser(me).get(0);
        assertEquals(Posts.IMAGE, photo.type);
        assertEquals(1, photo.images.length());
        // The URL recorded with the post leads to the bytes that were uploaded.
        byte[] sent = ReplacementServers.start().uploads().file(photo.images.getJSONObject(0).getString("url"));
        Bitmap kept = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        assertEquals(72, kept.getWidth());
        // 72 × 128 is the surface size that FaceFlow.surface gave the renderer, so the photo keeps
        // the camera view's size.
        assertEquals(128, kept.getHeight());
        assertTrue(photo.thumbs.getJSONObject(0).getString("url").length() > 0);

        // the album tab: the device's pictures, two picked
        Thread.sleep(800);
        FaceActivity again = FaceFlow.choose(chooser, "Rain Song");
        again.findViewById(R.id.tab_album).performClick();
        WelretraPictureSelectorActivity album = PublishFlow.open(again, WelretraPictureSelectorActivity.class);
        RecyclerView grid = album.findViewById(R.id.picture_recycler);
        // Two cells, the two PNGs only: unlike the post page's picker, this one lists no camera
        // cell.
        KitFlow.waitFor(() -> grid.getAdapter().getItemCount() == 2);
        PostScreens.item(grid, 0).performClick();
        PostScreens.item(grid, 1).performClick();
        album.findViewById(R.id.picture_tv_ok).performClick();
        PublishFlow.back(again, album);
        PublishFlow.back(chooser, again);
        publish("two");
        KitFlow.waitFor(() -> posts.byUser(me).size() == 2);
        // Index 0 holds the newest post, the second one, as its content shows.
        Posts.Post pictures = posts.byUser(me).get(0);
        assertEquals("two", pictures.content);
        assertEquals(2, pictures.images.length());
        // each compressed: the large one to half its size, so that its longer side is at most 1920
        assertEquals(200, pictures.images.getJSONObject(0).getInt("w"));
        // wide.png's longer side, 2600, exceeds 1920, so it is halved to 1300 × 900. tall.png
        // keeps its 200 width.
        assertEquals(1300, pictures.images.getJSONObject(1).getInt("w"));
        // The compressed picture is sent as JPEG even though the device file was a PNG.
        assertTrue(pictures.images.getJSONObject(1).getString("url").endsWith(".jpg"));
    }
}
