/*
 * Robolectric tests of the full-screen post browser, started from a cell of the home follow feed
 * and built from the captured intent. The first test seeds a video by one user, rewarded and then
 * shared to followers by a followed friend, plus the friend's two-picture post. It walks through
 * the guide, the video page's names and reward count, following, liking, the comment, share and
 * reward dialogs, paging to the pictures, and the guide not showing a second time. The second test
 * saves an image served by the stub server through the long-press menu. page and dialog both read
 * the browser field.
 */
package com.welretra.radella.ui.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.R;
import com.silkroadpk.meelan.stubs.server.Posts;
import com.sytavik.accountkit.KitFlow;
import com.welretra.radella.ui.home.FollowFragment;
import com.welretra.radella.widget.OverScrollPager;
import com.welretra.radella.widget.OverScrollViewPager;

import android.os.Environment;

import com.silkroadpk.meelan.stubs.server.ReplacementServers;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The full-screen browser, opened from a cell of the follow feed. */
@RunWith(RobolectricTestRunner.class)
public class PostBrowserTest {
    /**
     * Set by each test once the activity is built; page and dialog read it.
     */
    private PostBrowserActivity browser;

    private PostBrowserFragment page() {
        // The id names an OverScrollViewPager wrapper; the pages belong to the OverScrollPager
        // that getOverscrollView returns.
        OverScrollPager pager = (OverScrollPager) ((OverScrollViewPager) browser.findViewById(R.id.viewpager)).getOverscrollView();
        // The page at the current item is read as a PostBrowserFragment.
        return (PostBrowserFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    private Fragment dialog(Class<?> type) {
        // The looper runs first, so a dialog just opened is attached before the lookup by its
        // simple class name.
        PostScreens.idle();
        return browser.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    @Test
    public void pagesActionsRewardsAndTheGuideOnce() throws Exception {
        AppFlow app = new AppFlow();
        app.api.reset();
        app.start();
        long me = PostScreens.login(app, "3001000401");
        app.api.addUser(5554001, "Friend");
        app.api.addUser(5554002, "Maker").put("givecoin", 0);
        app.api.addUser(5554003, "Giver").put("givecoin", 50);
        app.api.follow(me, 5554001);
        Posts posts = app.api.posts();
        posts.addImages(5554001, "two pictures", "/img/a.png", "/img/b.png");
        Posts.Post video = posts.addVideo(5554002, "a video", "/v/1.mp4", "/v/1.jpg");
        // The single 7-coin reward is what the video page's action_menu must show.
        posts.reward(5554003, video.id, 7);
        // The friend's share of the video puts the video in the follow feed next to the friend's
        // own pictures, so the feed is expected to hold two posts, with the video first.
        posts.shareToFollowers(5554001, video.id);

        FollowFragment follow = (FollowFragment) PostScreens.feed(app, 0);
        RecyclerView list = PostScreens.list(follow.getView());
        PostScreens.refresh(follow);
        KitFlow.waitFor(() -> PostScreens.texts(list).size() == 2);
        // Earlier starts are dropped, so started returns the intent from this cell click.
        PostScreens.clearStarted(app);
        PostScreens.item(list, 0).performClick();
        Intent open = PostScreens.started(app);
        assertEquals(PostBrowserActivity.class.getName(), open.getComponent().getClassName());
        // The browser is built by hand from the captured intent, and the browser field is set for
        // page and dialog.
        browser = Robolectric.buildActivity(PostBrowserActivity.class, open).setup().get();

        // the guide shows the first time
        KitFlow.waitFor(() -> shadowOf(browser).peekNextStartedActivity() != null);
        Intent guide = shadowOf(browser).getNextStartedActivity();
        assertEquals(PostBrowserGuideActivity.class.getName(), guide.getComponent().getClassName());
        Robolectric.buildActivity(PostBrowserGuideActivity.class, guide).setup();

        // the shared video: its maker, the sharer, the rewards
        KitFlow.waitFor(() -> page().getView() != null && PostScreens.shown(page().getView()).contains("a video"));
        View root = page().getView();
        String shown = PostScreens.shown(root);
        // The message is the whole shown text; both the video's maker and the friend who shared it
        // must appear.
        assertTrue(shown, shown.contains("Maker") && shown.contains("Friend"));
        assertEquals("7", ((TextView) root.findViewById(R.id.action_menu)).getText().toString());
        // The video page hosts a PostVideoFragment in its content container.
        assertTrue(page().getChildFragmentManager().findFragmentById(R.id.content) instanceof PostVideoFragment);

        // follow the maker
        KitFlow.waitFor(() -> root.findViewById(R.id.follow).getVisibility() == View.VISIBLE);
        root.findViewById(R.id.follow).performClick();
        KitFlow.waitFor(() -> app.api.following(me).contains(5554002L));
        // Once the maker is followed, the follow button must stop being visible.
        KitFlow.waitFor(() -> root.findViewById(R.id.follow).getVisibility() != View.VISIBLE);

        // like
        root.findViewById(R.id.praise_btn).performClick();
        // likes is keyed by user id, so the like must be stored under the user.
        KitFlow.waitFor(() -> video.likes.containsKey(me));
        KitFlow.waitFor(() -> ((TextView) root.findViewById(R.id.praise_btn).findViewById(R.id.tip_txtview)).getText().toString().equals("1"));

        // comments, share menu, rewards
        root.findViewById(R.id.comment_btn).performClick();
        assertNotNull(dialog(CommentListDialogFragment.class));
        ((CommentListDialogFragment) dialog(CommentListDialogFragment.class)).dismiss();
        root.findViewById(R.id.share_btn).performClick();
        PostScreens.idle();
        // The share menu is a PopupWindow read from the application's shadow; fb_item shows that
        // it is that menu.
        PopupWindow menu = shadowOf(app.app).getLatestPopupWindow();
        assertTrue(menu.isShowing() && menu.getContentView().findViewById(R.id.fb_item) != null);
        menu.dismiss();
        root.findViewById(R.id.action_menu).performClick();
        Fragment rewards = dialog(RewardCoinListFragment.class);
        assertNotNull(rewards);
        KitFlow.waitFor(() -> PostScreens.shown(rewards.getView()).contains("Giver"));
        ((RewardCoinListFragment) rewards).dismiss();

        // the next page: the friend's pictures
        OverScrollPager pager = (OverScrollPager) ((OverScrollViewPager) browser.findViewById(R.id.viewpager)).getOverscrollView();
        // Page 1, without animation, must be the friend's picture post, which uses a
        // PostImageFragment.
        pager.setCurrentItem(1, false);
        KitFlow.waitFor(() -> page().getView() != null && PostScreens.shown(page().getView()).contains("two pictures"));
        KitFlow.waitFor(() -> page().getChildFragmentManager().findFragmentById(R.id.content) instanceof PostImageFragment);
        // image_idx is checked only once it has text, so the picture page has filled in its index.
        KitFlow.waitFor(() -> ((TextView) page().getView().findViewById(R.id.image_idx)).getText().length() > 0);

        // the guide does not show again
        browser.finish();
        // The same cell is clicked again after finish; this second browser must start no activity,
        // since the guide was already seen.
        PostScreens.item(list, 0).performClick();
        PostBrowserActivity again = Robolectric.buildActivity(PostBrowserActivity.class, PostScreens.started(app)).setup().get();
        // One tick passes before the check, so a start made just after setup would still be
        // caught.
        KitFlow.tick(1);
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void anImageIsSavedFromItsPage() throws Exception {
        AppFlow app = new AppFlow();
        app.api.reset();
        // Write permission is granted so the save can reach external storage.
        shadowOf(app.app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // These bytes are served as the image, and the saved file must match them byte for byte.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};
        // The upload server serves them at the path the seeded post uses.
        ReplacementServers.start().uploads().putFile("/img/saved.png", png);
        app.start();
        long me = PostScreens.login(app, "3001000402");
        app.api.addUser(5554011, "Friend");
        app.api.follow(me, 5554011);
        app.api.posts().addImages(5554011, "keep this", "/img/saved.png");

        FollowFragment follow = (FollowFragment) PostScreens.feed(app, 0);
        RecyclerView list = PostScreens.list(follow.getView());
        PostScreens.refresh(follow);
        KitFlow.waitFor(() -> PostScreens.texts(list).size() == 1);
        PostScreens.clearStarted(app);
        PostScreens.item(list, 0).performClick();
        browser = Robolectric.buildActivity(PostBrowserActivity.class, PostScreens.started(app)).setup().get();
        // The picture page is ready once its detail_imageview exists.
        KitFlow.waitFor(() -> page().getView() != null && page().getView().findViewById(R.id.detail_imageview) != null);

        // a long press on the picture offers to save it
        View picture = page().getView().findViewById(R.id.detail_imageview);
        long now = android.os.SystemClock.uptimeMillis();
        // Only an ACTION_DOWN at the picture's centre is sent, with no matching up; after a tick,
        // the save popup must be showing.
        picture.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN,
                picture.getWidth() / 2f, picture.getHeight() / 2f, 0));
        KitFlow.tick(1);
        PostScreens.idle();
        PopupWindow save = shadowOf(app.app).getLatestPopupWindow();
        save.getContentView().findViewById(R.id.saveimg).performClick();
        // The image is expected in a "sampleapp" folder placed in the parent directory of the
        // public DCIM folder.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParent(), "sampleapp");
        // Exactly one file must appear in that folder.
        KitFlow.waitFor(() -> folder.listFiles() != null && folder.listFiles().length == 1);
        File saved = folder.listFiles()[0];
        assertTrue(saved.getName().endsWith(".png"));
        KitFlow.waitFor(() -> app.app.getString(R.string.save_photo_successed).equals(ShadowToast.getTextOfLatestToast()));
        // The saved bytes must equal the served array.
        assertTrue(java.util.Arrays.equals(png, java.nio.file.Files.readAllBytes(saved.toPath())));
    }
}
