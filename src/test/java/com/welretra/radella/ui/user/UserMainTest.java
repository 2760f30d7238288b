/*
 * Drives another user's profile screen, reached through the /user/main route with a uid, against
 * stub servers. The main test seeds a user with two followees, one fan, a post, a liked post and a
 * group. It checks the header, the follow-all strip and both post tabs. It then walks through
 * follow and confirmed unfollow, follow all, a report, block and unblock, and starting a chat,
 * verifying each step on the stub server. A second test opens the portrait viewer, recreates it,
 * and checks that back still finishes it.
 */
package com.welretra.radella.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.R;
import com.silkroadpk.meelan.stubs.server.Posts;
import com.sytavik.accountkit.KitFlow;
import com.welretra.radella.im.chat.ChatActivity;
import com.welretra.radella.ui.post.PostScreens;
import com.welretra.radella.ui.widget.ImagesActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** A user's page from its route: info, follow, follow all, report, block, message, posts and likes. */
@RunWith(RobolectricTestRunner.class)
public class UserMainTest {

    /** Presses the positive button of the confirmation (ConfirmDialogFragment) on the screen. */
    static void confirm(android.support.v4.app.FragmentActivity screen) {
        // The first idle lets the confirmation fragment be added before the lookup by tag. The
        // second lets the click's work run before callers check its results.
        PostScreens.idle();
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(com.sytavik.welretra.lib.ui.ConfirmDialogFragment.class.getSimpleName());
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PostScreens.idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void aUsersPage() throws Exception {
        AppFlow app = new AppFlow();
        app.api.reset();
        long me = UserScreens.account(app, "3001001201");
        // The follow-all title is checked below against the female form, which this gender value
        // is expected to select.
        JSONObject star = app.api.addUser(5561201, "Star").put("synopsis", "sings").put("gender", 2);
        app.api.addUser(5561202, "Friend A");
        app.api.addUser(5561203, "Friend B");
        // Star follows both friends, giving a follow count of two and two faces in the follow-all
        // strip. Friend A following Star gives the single fan.
        app.api.follow(5561201, 5561202);
        app.api.follow(5561201, 5561203);
        app.api.follow(5561202, 5561201);
        Posts posts = app.api.posts();
        posts.addImages(5561201, "my song", "/img/s.png");
        Posts.Post liked = posts.addImages(5561202, "a friend's picture", "/img/f.png");
        // Star liking a friend's post is what fills the page's likes tab.
        posts.like(5561201, liked.id, true);
        app.api.addGroup(5561201, "Star fans", 0);
        UserScreens.login(app, "3001001201", me);

        ARouter.getInstance().build("/user/main").withLong("uid", 5561201).navigation(app.main);
        UserMainActivity page = AppFlow.next(UserMainActivity.class);
        View root = page.getWindow().getDecorView();
        KitFlow.waitFor(() -> text(root, R.id.user_nick_name).equals("Star"));
        assertEquals("sings", text(root, R.id.user_desc));
        // The counts are shown inside longer text, so only containment is checked.
        assertTrue(text(root, R.id.follow_count).contains("2") && text(root, R.id.fan_count).contains("1"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.follow_all_group).getVisibility());
        assertEquals(app.app.getString(R.string.follow_all_female_title), text(root, R.id.follow_all_title));
        // With two followees, the strip shows its second face and keeps the third slot invisible
        // rather than gone.
        assertEquals(View.VISIBLE, root.findViewById(R.id.ui2_follow_all_u2).getVisibility());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.ui2_follow_all_u3).getVisibility());

        // the posts and likes tabs
        ViewPager pager = page.findViewById(R.id.viewpager);
        KitFlow.waitFor(() -> PostScreens.shown(pager).contains("my song"));
        // Page 1 of the pager is the likes tab.
        pager.setCurrentItem(1);
        KitFlow.waitFor(() -> PostScreens.shown(pager).contains("a friend's picture"));

        // follow, then unfollow after the confirmation
        KitFlow.waitFor(() -> text(root, R.id.follow).equals(app.app.getString(R.string.search_user_follow)));
        // Following applies at once, without a confirmation.
        root.findViewById(R.id.follow).performClick();
        KitFlow.waitFor(() -> app.api.following(me).contains(5561201L));
        KitFlow.waitFor(() -> text(root, R.id.follow).equals(app.app.getString(R.string.search_user_no_follow)));
        // Unlike following, unfollowing raises the confirmation first.
        root.findViewById(R.id.follow).performClick();
        confirm(page);
        KitFlow.waitFor(() -> !app.api.following(me).contains(5561201L));
        KitFlow.waitFor(() -> text(root, R.id.follow).equals(app.app.getString(R.string.search_user_follow)));

        // follow all of the strip
        assertEquals(View.VISIBLE, root.findViewById(R.id.follow_all).getVisibility());
        root.findViewById(R.id.follow_all).performClick();
        // Follow all must add each user in the strip to the account's followings.
        KitFlow.waitFor(() -> app.api.following(me).containsAll(java.util.Arrays.asList(5561202L, 5561203L)));

        // report the background with the config's first reason
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_report));
        PostScreens.idle();
        UserMainActivity.UserMainReportDialog menu = (UserMainActivity.UserMainReportDialog)
                page.getSupportFragmentManager().findFragmentByTag(UserMainActivity.UserMainReportDialog.class.getSimpleName());
        menu.getView().findViewById(R.id.report_background).performClick();
        // The reason dialog is a plain AlertDialog, not the confirmation fragment, so it is found
        // through ShadowDialog.
        KitFlow.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Exactly one report must reach the server; its fields are checked below.
        KitFlow.waitFor(() -> app.api.users().userReports().size() == 1);
        JSONObject report = app.api.users().userReports().get(0);
        assertEquals(5561201, report.getLong("userid"));
        assertEquals(1, report.getInt("type"));
        assertEquals("Spam", report.getString("reportreasonvalue"));

        // block, then unblock from the page's button
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_report));
        PostScreens.idle();
        menu = (UserMainActivity.UserMainReportDialog)
                page.getSupportFragmentManager().findFragmentByTag(UserMainActivity.UserMainReportDialog.class.getSimpleName());
        menu.getView().findViewById(R.id.block).performClick();
        confirm(page);
        // While blocked, the page's follow button becomes the unblock button, which is why the
        // unblock below clicks it.
        KitFlow.waitFor(() -> text(root, R.id.follow).equals(app.app.getString(R.string.unblock_btn)));
        assertTrue(app.api.userRecord(5561201) != null && isBlocked(app, me));
        root.findViewById(R.id.follow).performClick();
        confirm(page);
        KitFlow.waitFor(() -> text(root, R.id.follow).equals(app.app.getString(R.string.search_user_follow)));
        assertFalse(isBlocked(app, me));

        // message: the chat with this user
        root.findViewById(com.sytavik.accountkit.R.id.message).performClick();
        Intent chat = AppFlow.started(ChatActivity.class);
        assertEquals(5561201, chat.getLongExtra("userId", 0));
        // The chat is started with this user's uid. Defaulting to -1 tells an absent type extra
        // apart from the expected 0.
        assertEquals(0, chat.getIntExtra("chatType", -1));
    }

    @Test
    public void thePortraitViewerClosesAfterATurn() throws Exception {
        AppFlow app = new AppFlow();
        app.api.reset();
        long me = UserScreens.account(app, "3001001202");
        app.api.addUser(5561204, "Face").put("avatarurl", "/img/face.png");
        UserScreens.login(app, "3001001202", me);
        ARouter.getInstance().build("/user/main").withLong("uid", 5561204).navigation(app.main);
        UserMainActivity page = AppFlow.next(UserMainActivity.class);
        KitFlow.waitFor(() -> text(page.getWindow().getDecorView(), R.id.user_nick_name).equals("Face"));

        // Under Robolectric the click only records the viewer's intent, so the viewer is built
        // from that intent to drive its lifecycle.
        page.findViewById(R.id.user_portrait).performClick();
        ActivityController<ImagesActivity> viewer = Robolectric.buildActivity(ImagesActivity.class,
                AppFlow.started(ImagesActivity.class)).setup();
        // Recreating simulates a configuration change; the new instance must still finish on back.
        viewer.recreate();
        viewer.get().onBackPressed();
        assertTrue(viewer.get().isFinishing());
    }

    /**
     * Blocked state is read from the server's block list for the account, looking for Star's uid.
     */
    private static boolean isBlocked(AppFlow app, long me) {
        return app.api.users().blocked(me).contains(5561201L);
    }
}
