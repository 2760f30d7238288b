/*
 * Robolectric tests for the notice screen and the rewards screen, each opened through an ARouter
 * path against a reset stub server. The first test seeds one like, one comment and one mention for
 * the user's post. It then checks the three tab bubbles, the red-to-gray portrait border, replying
 * to a comment from its row, the quote tab, and that the read marks survive reopening the screen.
 * The second test seeds two rewards and checks the total, the row order and the giver's remaining
 * coins. bubble, list and border read a tab's badge, a page's list and a portrait's private
 * colour.
 */
package com.welretra.radella.ui.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.R;
import com.silkroadpk.meelan.stubs.server.Posts;
import com.sytavik.accountkit.KitFlow;
import com.welretra.radella.widget.BaseDialogFragment;
import com.welretra.radella.ui.post.PostScreens;
import com.welretra.radella.ui.user.UserScreens;
import com.welretra.radella.widget.CircleUrlImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The notices (praise, comments with a reply, quotes; read marks) and the rewards from their links. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    private static String bubble(TabLayout tabs, int position) {
        TextView count = tabs.getTabAt(position).getCustomView().findViewById(R.id.bubble_txtview);
        // A hidden bubble reads as "", so an empty result means no unread count is shown, not a
        // count of zero.
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    private static RecyclerView list(ViewPager pager, int position) {
        // The pager's pages must be NoticeListFragment, or the cast fails; the list is the inner
        // RecyclerView of that fragment's recyclerView field.
        return ((NoticeListFragment) pager.getAdapter().instantiateItem(pager, position)).recyclerView.getInternalRecyclerView();
    }

    /** The border colour of a notice's portrait: red while unread, gray once read. */
    private static int border(RecyclerView list, int row) throws Exception {
        // borderColor is a private field of CircleUrlImageView, so it is read by reflection;
        // renaming that field makes this helper throw NoSuchFieldException.
        java.lang.reflect.Field color = CircleUrlImageView.class.getDeclaredField("borderColor");
        color.setAccessible(true);
        return color.getInt(PostScreens.item(list, row).findViewById(R.id.portrait_imgview));
    }

    @Test
    public void noticesFromTheirLink() throws Exception {
        AppFlow app = new AppFlow();
        // The reset leaves only what this test seeds, so each tab is expected to count exactly one
        // notice.
        app.api.reset();
        long me = UserScreens.account(app, "3001002201");
        app.api.addUser(5562201, "Liker");
        app.api.addUser(5562202, "Talker");
        app.api.addUser(5562203, "Quoter");
        Posts posts = app.api.posts();
        Posts.Post mine = posts.addImages(me, "my picture", "/img/m.png");
        posts.like(5562201, mine.id, true);
        Posts.Comment said = posts.comment(5562202, mine.id, "nice one", 0);
        // The mention of the user in "look @me" is what gives the quote tab its single entry.
        posts.addImages(5562203, "look @me", "/img/q.png").mention(me, "me");
        // Users, posts and notices are seeded between creating the account and logging in, so they
        // already exist when the app logs in.
        UserScreens.login(app, "3001002201", me);

        // The route carries the tab extra "like", and the test reads the praise list at position 0
        // first.
        ARouter.getInstance().build("/notice/notice").withString("tab", "like").navigation(app.main);
        NoticeActivity notices = AppFlow.next(NoticeActivity.class);
        TabLayout tabs = notices.findViewById(R.id.tablayout);
        ViewPager pager = notices.findViewById(R.id.viewpager);
        // Each of the three tabs must show a bubble of "1": one like, one comment and one mention
        // were seeded.
        KitFlow.waitFor(() -> bubble(tabs, 0).equals("1") && bubble(tabs, 1).equals("1") && bubble(tabs, 2).equals("1"));

        // praise: the like of my post, unread
        RecyclerView praise = list(pager, 0);
        KitFlow.waitFor(() -> PostScreens.shown(praise).contains("Liker"));
        assertTrue(PostScreens.shown(praise).contains(app.app.getString(R.string.notice_praise_mypost)));
        // An opaque red border marks the like as unread while the praise tab is open.
        assertEquals(0xFFFF0000, border(praise, 0));

        // comments: leaving the praise tab marks it read; a comment taps into a reply
        tabs.getTabAt(1).select();
        // The main looper runs its pending work before the border and the bubble are read, so the
        // change made by leaving the tab is visible.
        PostScreens.idle();
        assertEquals(0xFFEEEEEE, border(praise, 0));
        assertEquals("", bubble(tabs, 0));
        RecyclerView comments = list(pager, 1);
        KitFlow.waitFor(() -> PostScreens.shown(comments).contains("nice one"));
        // Tapping a comment notice opens the composer as a BaseDialogFragment, which is then found
        // by its full class name tag.
        PostScreens.item(comments, 0).performClick();
        PostScreens.idle();
        Fragment composer = notices.getSupportFragmentManager().findFragmentByTag(BaseDialogFragment.class.getName());
        ((EditText) composer.getView().findViewById(R.id.comment_edit)).append("thanks");
        composer.getView().findViewById(R.id.publishcomment).performClick();
        // The post then holds two comments, the original and the reply, and the reply is the
        // second one.
        KitFlow.waitFor(() -> mine.liveComments().size() == 2);
        Posts.Comment reply = mine.liveComments().get(1);
        // replyTo must point at the comment that the tapped notice came from.
        assertEquals(said.id, reply.replyTo);
        assertEquals("thanks", reply.content);
        KitFlow.waitFor(() -> app.app.getString(R.string.comment_post_success).equals(ShadowToast.getTextOfLatestToast()));

        // quotes
        tabs.getTabAt(2).select();
        RecyclerView quotes = list(pager, 2);
        KitFlow.waitFor(() -> PostScreens.shown(quotes).contains("Quoter"));
        assertTrue(PostScreens.shown(quotes).contains("look @me"));

        // the read marks stay with the user; the server counts nothing new
        notices.finish();
        // startAgain runs before AppFlow.next is called, so the route has already started when
        // next looks for the activity. The reopened screen must still show the like with the gray
        // border, and no tab may show a bubble.
        NoticeActivity again = AppFlow.next(startAgain(app));
        TabLayout tabsAgain = again.findViewById(R.id.tablayout);
        ViewPager pagerAgain = again.findViewById(R.id.viewpager);
        KitFlow.waitFor(() -> PostScreens.shown(list(pagerAgain, 0)).contains("Liker"));
        assertEquals(0xFFEEEEEE, border(list(pagerAgain, 0), 0));
        assertEquals("", bubble(tabsAgain, 0) + bubble(tabsAgain, 1) + bubble(tabsAgain, 2));
    }

    /**
     * Starts the notice route without a tab extra and returns the class that AppFlow.next waits
     * for.
     */
    private static Class<NoticeActivity> startAgain(AppFlow app) {
        ARouter.getInstance().build("/notice/notice").navigation(app.main);
        return NoticeActivity.class;
    }

    @Test
    public void rewardsFromTheirLink() throws Exception {
        AppFlow app = new AppFlow();
        app.api.reset();
        long me = UserScreens.account(app, "3001002202");
        // The giver starts with 100 coins; the object addUser returned is kept so its givecoin can
        // be read at the end.
        JSONObject giver = app.api.addUser(5562211, "Giver").put("givecoin", 100);
        Posts.Post mine = app.api.posts().addImages(me, "worth it", "/img/w.png");
        app.api.posts().reward(5562211, mine.id, 30);
        // Two rewards, 30 then 12, so the screen's total must be 30 + 12 = 42 and the giver must
        // keep 100 - 42 = 58.
        app.api.posts().reward(5562211, mine.id, 12);
        UserScreens.login(app, "3001002202", me);

        ARouter.getInstance().build("/notice/rewardsactivity").navigation(app.main);
        RewardsActivity rewards = AppFlow.next(RewardsActivity.class);
        TextView total = rewards.findViewById(R.id.coincount);
        // The total is checked only once its view is visible and reads "42".
        KitFlow.waitFor(() -> total.getVisibility() == View.VISIBLE && total.getText().toString().equals("42"));
        RecyclerView list = PostScreens.list(rewards.getWindow().getDecorView());
        KitFlow.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Row 0 must be the 12-coin reward, the later of the two, so the list shows the newest
        // first.
        assertTrue(PostScreens.shown(PostScreens.item(list, 0)).contains("Giver"));
        assertTrue(PostScreens.shown(PostScreens.item(list, 0)).contains("12"));
        assertEquals(58, giver.getLong("givecoin"));
    }
}
