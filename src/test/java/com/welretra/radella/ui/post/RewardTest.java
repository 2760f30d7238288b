/*
 * Drives a reward end to end under Robolectric. A logged-in user with 20 coins opens another
 * user's post through the /post/detail route, which hands on to the post browser, and gives coins
 * from the browser's reward dialogs. The stub server in AppFlow holds the giver's balance and the
 * post's coin count, so the test checks both the server records and the screen. The steps follow
 * the screens in order: the count on the menu, the reward list, the give dialog, then the list
 * again.
 */
package com.welretra.radella.ui.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.R;
import com.silkroadpk.meelan.stubs.server.Posts;
import com.sytavik.accountkit.KitFlow;
import com.welretra.radella.ui.post.postdetail.PostDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Coins to a post from the browser's reward list, within the balance. */
@RunWith(RobolectricTestRunner.class)
public class RewardTest {
    private PostBrowserActivity browser;

    /**
     * Dialog fragments are found by a tag equal to their class's simple name. PostScreens.idle()
     * runs first so that a dialog shown by the click just before is attached. The result is null
     * once the dialog is dismissed, and the wait before the second list relies on that.
     */
    private Fragment dialog(Class<?> type) {
        PostScreens.idle();
        return browser.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    @Test
    public void coinsGoToThePostWithinTheBalance() throws Exception {
        AppFlow app = new AppFlow();
        app.api.reset();
        app.start();
        long me = PostScreens.login(app, "3001000701");
        // A balance of 20 sets up both cases below: 30 is more than it and is refused, while 5
        // fits and leaves 20 - 5 = 15.
        app.api.userRecord(me).put("givecoin", 20);
        app.api.addUser(5557001, "Maker");
        Posts.Post post = app.api.posts().addImages(5557001, "worth a coin", "/img/a.png");

        // the post as its route opens it
        PostScreens.clearStarted(app);
        // Opens the post the way its route does, with the post and its author. The detail screen
        // only hands on, so the intent it starts next is the one the browser is built from.
        ARouter.getInstance().build("/post/detail").withLong("postId", post.id).withLong("postUserId", 5557001).navigation(app.main);
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, PostScreens.started(app)).setup().get();
        KitFlow.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent open = shadowOf(detail).getNextStartedActivity();
        browser = Robolectric.buildActivity(PostBrowserActivity.class, open).setup().get();
        KitFlow.waitFor(() -> PostScreens.shown(browser.getWindow().getDecorView()).contains("worth a coin"));
        TextView total = browser.findViewById(R.id.action_menu);
        // No coins have been given yet, so the reward count on the menu reads 0.
        assertEquals("0", total.getText().toString());

        // The test expects that closing the reward list leaves the give dialog showing.
        total.performClick();
        Fragment list = dialog(RewardCoinListFragment.class);
        list.getView().findViewById(R.id.close).performClick();
        Fragment give = dialog(RewardPostFragment.class);
        // The balance arrives after the dialog opens, so the test waits for the text to read 20
        // before it types an amount.
        KitFlow.waitFor(() -> ((TextView) give.getView().findViewById(R.id.balanceTxt)).getText().toString().equals("20"));
        EditText coins = give.getView().findViewById(R.id.rewardEdit);
        // 30 is more than 20, so the tap gives only the not-enough toast. The later balance of 15
        // shows that nothing was spent here.
        coins.setText("30");
        give.getView().findViewById(R.id.reward).performClick();
        assertEquals(app.app.getString(R.string.reward_not_enough), ShadowToast.getTextOfLatestToast());
        coins.setText("5");
        give.getView().findViewById(R.id.reward).performClick();
        // post.coins is the stub server's record, so this waits for the request to arrive. After
        // that the giver's balance is 15 and the menu count shows 5.
        KitFlow.waitFor(() -> post.coins == 5);
        assertEquals(15, app.api.userRecord(me).getLong("givecoin"));
        KitFlow.waitFor(() -> total.getText().toString().equals("5"));

        // the list shows the new reward
        KitFlow.waitFor(() -> dialog(RewardPostFragment.class) == null);
        // The give dialog must be gone before the count is tapped again, so the list found here is
        // a new RewardCoinListFragment.
        total.performClick();
        Fragment again = dialog(RewardCoinListFragment.class);
        // The giver appears in the list as "User" followed by his id, next to the 5 coins.
        KitFlow.waitFor(() -> PostScreens.shown(again.getView()).contains("User" + me));
        assertTrue(PostScreens.shown(again.getView()).contains("5"));
    }
}
