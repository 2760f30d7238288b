/*
 * Tests publishing limits that depend on the account: how many topics a post may carry, whether a
 * video is sent as it is or compressed first, and the gap kept between two posts. Accounts come
 * from PublishFlow.login with a given VIP level and fan count. Each test reaches the post page
 * with PublishFlow.pickVideo, and each test sets the app field before any helper uses it.
 * topicsTaken adds topics one at a time until the page's limit toast appears.
 */
package com.welretra.radella.ui.post.publishpost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;
import android.widget.EditText;

import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.R;
import com.silkroadpk.meelan.stubs.server.Posts;
import com.silkroadpk.meelan.stubs.server.PublishActions;
import com.sytavik.accountkit.KitFlow;
import com.welretra.radella.WelretraPictureSelector.DeviceMedia;
import com.welretra.radella.ui.post.PostScreens;
import com.welretra.radella.ui.topic.TopicPickerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** The rules publishing rests on: topics per post, video settings by tier, posts too close together. */
@RunWith(RobolectricTestRunner.class)
public class PublishRulesTest {
    @Rule
    public final TestRule spinners = PublishFlow.realSpinners();

    /**
     * Shared with the helpers below, so each test assigns it first.
     */
    private AppFlow app;

    /**
     * Appends the text and taps btnRight to publish. Nothing is awaited here, so callers wait on
     * the server or on the queue.
     */
    private void publish(PublishPostActivity page, String text) {
        page.<EditText>findViewById(R.id.post_content_text).append(text);
        page.findViewById(R.id.btnRight).performClick();
    }

    /** Picks the hot topic name in the page's topic picker. */
    private void topic(PublishPostActivity page, String name) {
        // Opens the topic picker, taps the hot topic row "#name", and hands the result back to the
        // page.
        page.findViewById(R.id.add_topic).performClick();
        TopicPickerActivity picker = PublishFlow.open(page, TopicPickerActivity.class);
        AppFlow.tap(picker.getWindow().getDecorView(), "#" + name);
        PublishFlow.back(page, picker);
    }

    /** Topics until the page refuses one more: how many it took. */
    private int topicsTaken(PublishPostActivity page) {
        // Each round adds topic tn, then taps add once more. If that tap raises a new toast equal
        // to the max-topics tip formatted with n, then n topics was the limit. For example, a
        // limit of 2 means the tap after t1 raises no tip and the tap after t2 does, so 2 is
        // returned. If six rounds pass with no refusal, the result is -1.
        for (int n = 1; n <= 6; n++) {
            topic(page, "t" + n);
            // The count is taken before the tap, so an older toast with the same text is not
            // mistaken for a new refusal.
            int toasts = ShadowToast.shownToastCount();
            page.findViewById(R.id.add_topic).performClick();
            // The tip is formatted with n, so a refusal at a different count would not match.
            String refused = app.app.getString(R.string.post_publish_topics_max_tips, n);
            if (ShadowToast.shownToastCount() > toasts && refused.equals(ShadowToast.getTextOfLatestToast())) {
                return n;
            }
        }
        return -1;
    }

    @Test
    public void twoTopicsAPostFiveForVipLevelOne() throws Exception {
        app = new AppFlow();
        DeviceMedia.install().add("a.mp4", "video/mp4", 9000, new byte[4096]);
        app.api.addUser(7718001, "Tagger");
        // Six tagged posts by one user give topics t1 to t6. That is more topics than the largest
        // limit tested, 5.
        for (int n = 1; n <= 6; n++) {
            app.api.posts().addImages(7718001, "tagged", "/img/t.png").topic(880100 + n, "t" + n);
        }
        // Level 0 with no fans is expected to stop at 2 topics, and level 1 at 5.
        PublishFlow.login(app, "3001108001", 0, 0);
        assertEquals(2, topicsTaken(PublishFlow.pickVideo(app, 0)));

        // Logs out before the second account logs in with VIP level 1.
        app.logout();
        PublishFlow.login(app, "3001108002", 1, 0);
        assertEquals(5, topicsTaken(PublishFlow.pickVideo(app, 0)));
    }

    @Test
    public void videoSettingsByTier() throws Exception {
        app = new AppFlow();
        String video = DeviceMedia.install().add("big.mp4", "video/mp4", 9000, new byte[4096]);
        // the device reads a 1080p video at 3 Mbit/s
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4");
        // The metadata is registered for the file's path, so the app reads these values instead of
        // parsing the 4096 placeholder bytes.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1080");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1920");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_BITRATE, "3000000");
        Posts posts = app.api.posts();

        // tier 0 (up to 720p, 2 Mbit/s): it goes to the compressor, which finds no codec on
        // Robolectric, so the post stops as "compression failed"
        long plain = PublishFlow.login(app, "3001108101", 0, 0);
        publish(PublishFlow.pickVideo(app, 0), "plain");
        app.main.findViewById(R.id.float_button).performClick();
        PostQueueActivity queue = AppFlow.next(PostQueueActivity.class);
        KitFlow.waitFor(() -> PostScreens.shown(queue.getWindow().getDecorView()).contains(app.app.getString(R.string.post_compress_fail)));
        assertTrue(posts.byUser(plain).isEmpty());
        // Tapping the failed row opens its popup menu. Delete removes the row, and the wait checks
        // that the row count reaches 0 before the queue is closed.
        PostScreens.item(queue.<com.welretra.radella.recyclerview.MNRecyclerView>findViewById(R.id.recyclerView).getInternalRecyclerView(), 0)
                .performClick();
        org.robolectric.Shadows.shadowOf(app.app).getLatestPopupWindow().getContentView().findViewById(R.id.delete).performClick();
        KitFlow.waitFor(() -> queue.<com.welretra.radella.recyclerview.MNRecyclerView>findViewById(R.id.recyclerView)
                .getInternalRecyclerView().getAdapter().getItemCount() == 0);
        queue.finish();

        // VIP (tier 1: up to 1080p, 4 Mbit/s) and 1000 fans (tier 2: 1080p, 3.5 Mbit/s): sent as it is
        app.logout();
        // Neither of these accounts' posts is compressed: 3 Mbit/s is under the 4 Mbit/s VIP cap
        // and under the 3.5 Mbit/s cap for 1000 fans. So each post reaching the server shows that
        // it was sent without compression.
        long vip = PublishFlow.login(app, "3001108102", 1, 0);
        publish(PublishFlow.pickVideo(app, 0), "vip");
        KitFlow.waitFor(() -> posts.byUser(vip).size() == 1);
        app.logout();
        long famous = PublishFlow.login(app, "3001108103", 0, 1000);
        publish(PublishFlow.pickVideo(app, 0), "famous");
        KitFlow.waitFor(() -> posts.byUser(famous).size() == 1);
    }

    @Test
    public void aPostTooSoonAfterTheLastIsSentAgainLater() throws Exception {
        app = new AppFlow();
        DeviceMedia media = DeviceMedia.install();
        media.add("a.mp4", "video/mp4", 9000, new byte[4096]);
        media.add("b.mp4", "video/mp4", 9000, new byte[4096]);
        long me = PostScreens.login(app, "3001108201");
        // Two posts are published back to back. The second should go to the server only after the
        // spacing has passed.
        publish(PublishFlow.pickVideo(app, 0), "first");
        publish(PublishFlow.pickVideo(app, 1), "second");
        Posts posts = app.api.posts();
        KitFlow.waitFor(() -> posts.byUser(me).size() == 2);
        // The newer post is listed first: index 0 is "second" and index 1 is "first". The
        // difference of their createAt values is therefore the gap, and it must be at least
        // PUBLISH_SPACING.
        long gap = posts.byUser(me).get(0).createAt - posts.byUser(me).get(1).createAt;
        assertTrue(gap >= PublishActions.PUBLISH_SPACING);
        assertEquals("second", posts.byUser(me).get(0).content);
    }
}
