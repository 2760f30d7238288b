package com.welretra.radella.ui.post.publishpost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.R;
import com.silkroadpk.meelan.stubs.server.Posts;
import com.silkroadpk.meelan.stubs.server.ReplacementServers;
import com.silkroadpk.meelan.stubs.server.UploadServer;
import com.sytavik.accountkit.KitFlow;
import com.welretra.radella.WelretraPictureSelector.DeviceMedia;
import com.welretra.radella.ui.post.PostScreens;
import com.welretra.radella.ui.setting.SettingActivity;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The publish queue from the main screen's floating button: an upload that fails, its retry
 * from the queue page going on from the slices already sent, the queue kept across the user's
 * close and open, and a post whose file is gone, deleted from the queue.
 */
@RunWith(RobolectricTestRunner.class)
public class PostQueueTest {
    @Rule
    public final TestRule spinners = PublishFlow.realSpinners();

    private AppFlow app;

    @After
    public void forgetUploads() {
        // failures this test set up and did not meet go too
        ReplacementServers.start().uploads().reset();
    }

    private void publish(int position, String text) throws InterruptedException {
        PublishPostActivity page = PublishFlow.pickVideo(app, position);
        page.<EditText>findViewById(R.id.post_content_text).append(text);
        page.findViewById(R.id.btnRight).performClick();
    }

    /** The floating button's look: 0 hidden, 1 uploading, 2 failed. */
    private int fab() {
        FloatingActionButton button = app.main.findViewById(R.id.float_button);
        return button.getVisibility() != View.VISIBLE ? 0
                : shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.publish_fail ? 2 : 1;
    }

    private PostQueueActivity openQueue() {
        app.main.findViewById(R.id.float_button).performClick();
        return AppFlow.next(PostQueueActivity.class);
    }

    /** Taps the queue page's only row and then the menu's item. */
    private void menu(PostQueueActivity queue, int item) {
        RecyclerView rows = queue.<com.welretra.radella.recyclerview.MNRecyclerView>findViewById(R.id.recyclerView).getInternalRecyclerView();
        PostScreens.item(rows, 0).performClick();
        View menu = shadowOf(app.app).getLatestPopupWindow().getContentView();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.retry).getVisibility());
        menu.findViewById(item).performClick();
        KitFlow.waitFor(() -> true);
    }

    @Test
    public void failRetryCloseOpenAndDelete() throws Exception {
        app = new AppFlow();
        DeviceMedia media = DeviceMedia.install();
        String gone = media.add("c.mp4", "video/mp4", 8000, new byte[4096]);
        media.add("b.mp4", "video/mp4", 8000, new byte[4096]);
        media.add("a.mp4", "video/mp4", 20000, new byte[5 * 1024 * 1024 + 1000]);
        String mobile = "3001102001";
        long me = PostScreens.login(app, mobile);
        Posts posts = app.api.posts();
        UploadServer uploads = ReplacementServers.start().uploads();

        // the video's second slice fails as often as the uploader tries: the post fails
        for (int i = 0; i < 4; i++) {
            uploads.failSliceOnce(1);
        }
        int before = uploads.keptSlices().size();
        publish(0, "long road");
        KitFlow.waitFor(() -> fab() == 1);
        KitFlow.waitFor(() -> fab() == 2);
        PostQueueActivity queue = openQueue();
        assertTrue(PostScreens.shown(queue.getWindow().getDecorView()).contains(app.app.getString(R.string.post_upload_fail)));
        menu(queue, R.id.retry);
        KitFlow.waitFor(() -> posts.byUser(me).size() == 1);
        assertEquals("long road", posts.byUser(me).get(0).content);
        // the retry went on from the slice that failed: slice 0 went up once
        List<Integer> kept = uploads.keptSlices();
        assertEquals(Arrays.asList(0, 1, 2), kept.subList(before, kept.size()));
        KitFlow.waitFor(() -> fab() == 0);
        assertEquals(0, queue.<com.welretra.radella.recyclerview.MNRecyclerView>findViewById(R.id.recyclerView)
                .getInternalRecyclerView().getAdapter().getItemCount());
        queue.finish();

        // two more posts fail; the user's queue stays through his close and open
        for (int i = 0; i < 8; i++) {
            uploads.failSliceOnce(0);
        }
        publish(1, "second");
        KitFlow.waitFor(() -> fab() == 2);
        publish(2, "third");
        KitFlow.waitFor(() -> fab() == 1);
        KitFlow.waitFor(() -> fab() == 2);
        // logging out with posts in the queue asks first
        SettingActivity settings = app.openFromMine(R.string.system_setting, SettingActivity.class);
        AppFlow.tap(settings.getWindow().getDecorView(), app.app.getString(R.string.setting_logout));
        DialogFragment ask = (DialogFragment) settings.getSupportFragmentManager()
                .findFragmentByTag(FloatingPublish.ExitPublishDialog.class.getSimpleName());
        ((AlertDialog) ask.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        KitFlow.waitFor(() -> !app.sessions.isLoggedIn());
        // the queue went with the user: the button goes too
        KitFlow.waitFor(() -> fab() == 0);
        assertTrue(new File(gone).delete());
        KitFlow flow = app.openLogin();
        flow.type(com.sytavik.accountkit.R.id.account_name, mobile);
        flow.type(com.sytavik.accountkit.R.id.password, "secret" + mobile);
        flow.click(com.sytavik.accountkit.R.id.login);
        app.loggedIn(flow, String.valueOf(me));
        KitFlow.waitFor(() -> posts.byUser(me).size() == 2);
        assertEquals("second", posts.byUser(me).get(0).content);

        // the third's file is gone: it can only be deleted
        KitFlow.waitFor(() -> fab() == 2);
        queue = openQueue();
        assertTrue(PostScreens.shown(queue.getWindow().getDecorView()).contains(app.app.getString(R.string.post_file_not_exist)));
        menu(queue, R.id.delete);
        KitFlow.waitFor(() -> fab() == 0);
        assertEquals(2, posts.byUser(me).size());
        assertFalse(PostScreens.shown(queue.getWindow().getDecorView()).contains(app.app.getString(R.string.post_file_not_exist)));
    }
}
