/*
 * Drives one post cell of the follow feed (tab 0) end to end against the stub server's api. Each
 * test logs in with its own mobile number and builds a feed holding one image post by user
 * 5553001, with a mention and a topic. It then clicks the cell's buttons, menus, spans and images.
 * The assertions check both the server-side records (likes, favorites, reports, hidden posts) and
 * what the UI shows: counters, dialogs found by fragment tag, popup windows and started intents.
 * Each step fetches the current cell through cell() instead of holding one view, and asynchronous
 * results are polled with KitFlow.waitFor.
 */
package com.welretra.radella.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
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
import com.welretra.radella.ui.post.CommentListDialogFragment;
import com.welretra.radella.ui.post.LikeListFragment;
import com.welretra.radella.ui.post.PostBrowserActivity;
import com.welretra.radella.ui.post.PostScreens;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;

import com.welretra.radella.ui.topic.TopicDetailActivity;
import com.welretra.radella.ui.user.UserMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The actions of a post cell in the follow feed. */
@RunWith(RobolectricTestRunner.class)
public class PostCellTest {
    /**
     * Set by feedWithOnePost, which every test calls first, so the helpers below can use it
     * without a null check.
     */
    private AppFlow app;
    /**
     * The feed's RecyclerView. cell() and the menu test read their items through it by position.
     */
    private RecyclerView list;

    /** Logs in as a user who follows 5553001, whose post is the feed's only one. */
    private Posts.Post feedWithOnePost(String mobile) {
        // A new AppFlow and a reset api for each test, so users, follows and posts from an earlier
        // test do not carry over.
        app = new AppFlow();
        app.api.reset();
        app.start();
        long me = PostScreens.login(app, mobile);
        app.api.addUser(5553001, "Poster");
        app.api.follow(me, 5553001);
        // The mention and topic ids attached here, 5553002 and 61, are the values
        // avatarSpansAndImagesOpenTheirPages later reads back from the intents that the spans
        // start.
        Posts.Post post = app.api.posts().addImages(5553001, "look at this @Anna #fun", "/img/a.png", "/img/b.png")
                .mention(5553002, "Anna").topic(61, "fun");
        FollowFragment follow = (FollowFragment) PostScreens.feed(app, 0);
        list = PostScreens.list(follow.getView());
        // The refresh runs after the post exists, then waitFor polls until position 0 has been
        // bound as a UIPostCell.
        PostScreens.refresh(follow);
        KitFlow.waitFor(() -> cell() != null);
        return post;
    }

    private UIPostCell cell() {
        View item = PostScreens.item(list, 0);
        // Returns null instead of failing a cast, so that waitFor can keep polling while position
        // 0 is missing or holds another kind of view.
        return item instanceof UIPostCell ? (UIPostCell) item : null;
    }

    private String count(int button) {
        // Each action button is a compound view, and its count is the text of its tip_txtview
        // child, for example "1" after one like.
        return ((TextView) cell().findViewById(button).findViewById(R.id.tip_txtview)).getText().toString();
    }

    private Fragment dialog(Class<?> type) {
        // Lets pending work run first so a DialogFragment that was just shown has been committed.
        // The fragment is looked up by its simple class name, which is the tag the cell must use.
        PostScreens.idle();
        return app.main.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    @Test
    public void likeCommentsLikersAndShare() {
        Posts.Post post = feedWithOnePost("3001000301");
        long me = app.sessions.getCurrentUid();

        // The first click likes the post: the server records the uid, the count becomes "1" and
        // the icon is selected. The second click undoes both.
        cell().findViewById(R.id.praise_btn).performClick();
        KitFlow.waitFor(() -> post.likes.containsKey(me));
        KitFlow.waitFor(() -> count(R.id.praise_btn).equals("1"));
        assertTrue(cell().findViewById(R.id.praise_btn).findViewById(R.id.icon_imgview).isSelected());
        cell().findViewById(R.id.praise_btn).performClick();
        KitFlow.waitFor(() -> !post.likes.containsKey(me));
        KitFlow.waitFor(() -> count(R.id.praise_btn).equals("0"));

        cell().findViewById(R.id.comment_btn).performClick();
        assertNotNull("the comment button opens the comments", dialog(CommentListDialogFragment.class));
        ((CommentListDialogFragment) dialog(CommentListDialogFragment.class)).dismiss();

        // The post is liked again so that the likers list has an entry, namely "User" followed by
        // the current uid.
        cell().findViewById(R.id.praise_btn).performClick();
        KitFlow.waitFor(() -> post.likes.containsKey(me));
        cell().findViewById(R.id.praise_btn).performLongClick();
        Fragment likers = dialog(LikeListFragment.class);
        assertNotNull("a long press on like opens the likers", likers);
        KitFlow.waitFor(() -> PostScreens.shown(likers.getView()).contains("User" + me));
        ((LikeListFragment) likers).dismiss();

        cell().findViewById(R.id.share_btn).performClick();
        // Robolectric's shadow of the Application keeps the latest PopupWindow. The fb_item child
        // shows that this window is the share menu and not the more menu.
        PopupWindow menu = shadowOf(app.app).getLatestPopupWindow();
        assertTrue("the share button opens the share menu", menu != null && menu.isShowing()
                && menu.getContentView().findViewById(R.id.fb_item) != null);
    }

    private PopupWindow popup() {
        PostScreens.idle();
        PopupWindow popup = shadowOf(app.app).getLatestPopupWindow();
        // Asserts at once instead of polling, so the menu must already be showing once the looper
        // is idle after the click.
        assertTrue(popup != null && popup.isShowing());
        return popup;
    }

    @Test
    public void moreMenuFavoritesReportsWithTheConfigsReasonsAndBlocks() {
        Posts.Post post = feedWithOnePost("3001000302");
        long me = app.sessions.getCurrentUid();

        cell().findViewById(R.id.more_menu).performClick();
        // collect stores the current uid in post.favorites, and the success toast is then awaited.
        popup().getContentView().findViewById(R.id.collect).performClick();
        KitFlow.waitFor(() -> post.favorites.containsKey(me));
        KitFlow.waitFor(() -> app.app.getString(R.string.cell_collect_success).equals(ShadowToast.getTextOfLatestToast()));

        cell().findViewById(R.id.more_menu).performClick();
        popup().getContentView().findViewById(R.id.report).performClick();
        KitFlow.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = reasons.getListView();
        // The report reasons come from the app's configuration. Three are listed, and the row at
        // index 1 is sent as reason id 2 together with its text.
        assertEquals(3, choices.getCount());
        assertEquals("Offensive content", choices.getItemAtPosition(1));
        // The row is chosen first and then confirmed with the positive button. After that, reports
        // must hold exactly one entry.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        reasons.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        KitFlow.waitFor(() -> post.reports.size() == 1);
        assertEquals(2, post.reports.get(0).optInt("reportreasonid"));
        assertEquals("Offensive content", post.reports.get(0).optString("reportreasonvalue"));

        cell().findViewById(R.id.more_menu).performClick();
        popup().getContentView().findViewById(R.id.block).performClick();
        // Blocking empties this feed and records the post as hidden for the current user on the
        // server.
        KitFlow.waitFor(() -> list.getAdapter().getItemCount() == 0);
        KitFlow.waitFor(() -> app.api.posts().hiddenBy(me).contains(post.id));
    }

    @Test
    public void avatarSpansAndImagesOpenTheirPages() {
        Posts.Post post = feedWithOnePost("3001000303");
        // Clears the record of started activities so the started() calls below see only intents
        // from this test's clicks.
        PostScreens.clearStarted(app);

        cell().findViewById(R.id.portrait_imgview).performClick();
        Intent user = PostScreens.started(app);
        assertEquals(UserMainActivity.class.getName(), user.getComponent().getClassName());
        // The avatar opens the poster's page, uid 5553001, not the page of the logged-in user.
        assertEquals(5553001, user.getLongExtra("uid", 0));

        Spanned text = (Spanned) ((TextView) cell().findViewById(R.id.content_view)).getText();
        // The test relies on spans[0] being the @Anna mention and spans[1] being the #fun topic.
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        spans[0].onClick(cell().findViewById(R.id.content_view));
        Intent mentioned = PostScreens.started(app);
        assertEquals(UserMainActivity.class.getName(), mentioned.getComponent().getClassName());
        assertEquals(5553002, mentioned.getLongExtra("uid", 0));
        spans[1].onClick(cell().findViewById(R.id.content_view));
        Intent topic = PostScreens.started(app);
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        // A topic intent carries both the name under "topic" and the id under "topicId".
        assertEquals("fun", topic.getStringExtra("topic"));
        assertEquals(61, topic.getLongExtra("topicId", 0));

        // an image opens the full-screen browser
        ((View) cell().imageViews.get(1)).performClick();
        // The second image of the post is clicked, so a click on any image, not only the first,
        // must open the browser.
        assertEquals(PostBrowserActivity.class.getName(), PostScreens.started(app).getComponent().getClassName());
    }

    private boolean shows(PopupWindow menu, int item) {
        return menu.getContentView().findViewById(item).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theMenusOfferWhatFitsThePost() {
        // The returned post is not needed here. The test adds the user's own post, and after the
        // refresh that post sits at position 0, above the followed user's post.
        feedWithOnePost("3001000304");
        long me = app.sessions.getCurrentUid();
        app.api.posts().addImages(me, "my own", "/img/mine.png");
        PostScreens.refresh(PostScreens.feed(app, 0));
        // Waits for both items to be bound before their views are taken by position.
        KitFlow.waitFor(() -> PostScreens.texts(list).size() == 2);

        // another's post: followers, favorite, hide and report in the share menu; collect, report and block in more
        View other = PostScreens.item(list, 1);
        other.findViewById(R.id.share_btn).performClick();
        PopupWindow share = popup();
        // copy_item is checked too, alongside the four items named in the comment above.
        for (int item : new int[]{R.id.followers_item, R.id.favorite_item, R.id.hide_item, R.id.report_item, R.id.copy_item}) {
            assertTrue(shows(share, item));
        }
        share.dismiss();
        other.findViewById(R.id.more_menu).performClick();
        PopupWindow more = popup();
        for (int item : new int[]{R.id.collect, R.id.report, R.id.block}) {
            assertTrue(shows(more, item));
        }
        more.dismiss();

        // one's own post is not shared to one's followers
        View mine = PostScreens.item(list, 0);
        assertEquals("my own", ((TextView) mine.findViewById(R.id.content_view)).getText().toString());
        mine.findViewById(R.id.share_btn).performClick();
        // Only the followers entry is checked for the user's own post. The other entries of that
        // menu are not asserted.
        assertFalse(shows(popup(), R.id.followers_item));
    }
}
