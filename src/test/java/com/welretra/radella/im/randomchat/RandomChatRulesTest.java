package com.welretra.radella.im.randomchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.R;
import com.silkroadpk.meelan.stubs.server.CallActions;
import com.sytavik.accountkit.KitFlow;
import com.welretra.radella.im.chat.facechat.CallPeer;
import com.welretra.radella.im.chat.facechat.CallTest;
import com.welretra.radella.im.chat.facechat.RandomVoiceCallActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules of random chat: the coin check of a paid match, matching given up after two minutes and
 * tried again, and a random call that nobody answers, which the user can leave.
 */
@RunWith(RobolectricTestRunner.class)
public class RandomChatRulesTest {

    /** Taps the chooser's voice match, answers the coin dialog with OK and returns its texts. */
    private static String payByCoins(View page) {
        KitFlow.tick(1);
        KitFlow.findText(page, "Voice match").performClick();
        KitFlow.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        String texts = ((TextView) dialog.findViewById(R.id.account)).getText() + ", "
                + ((TextView) dialog.findViewById(R.id.per_count)).getText();
        dialog.findViewById(R.id.ok).performClick();
        return texts;
    }

    /** Lets a second of the timers' clock pass (the timers are subscribed on io threads, so when is not known). */
    private static boolean second(TestScheduler clock) {
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        return true;
    }

    @Test
    public void coinsAreCheckedMatchingEndsAfterTwoMinutesAndAnUnansweredCallCanBeLeft() throws Exception {
        AppFlow app = new AppFlow();
        app.api.reset(); // the random-chat queue holds no one of an earlier test
        app.start();
        app.api.addUser(900161, "Noor");
        CallActions calls = CallActions.of(app.api);
        calls.askMatch(900161, 2);

        // logged out, the messages tab holds the chooser: the users to meet, matching after a login
        app.tab(1);
        View main = app.main.getWindow().getDecorView();
        KitFlow.waitFor(() -> KitFlow.findText(main, "Noor") != null);
        long me = CallTest.loggedIn(app, "3001300401");
        calls.setFreeMatches(me, 0, 0);
        app.api.userRecord(me).put("givecoin", 5);

        // no free voice match left: the dialog shows the price and the coins, 5 are not enough
        app.tab(1);
        KitFlow.waitFor(() -> KitFlow.findText(main, "Voice match (0 left)") != null);
        assertEquals("Coins: 5, 10 coins per voice call", payByCoins(main));
        assertEquals("You do not have enough coins", ShadowToast.getTextOfLatestToast());
        KitFlow.tick(1);
        for (Intent i; (i = shadowOf(app.app).getNextStartedActivity()) != null; ) {
            assertNotEquals(RandomChatMatchActivity.class.getName(), i.getComponent().getClassName());
        }

        TestScheduler clock = new TestScheduler();
        try {
            // with 25 coins the match starts; nobody waits, and after two minutes it gives up
            app.api.userRecord(me).put("givecoin", 25);
            app.tab(0);
            View page = RandomChatTest.openChooser(app).getWindow().getDecorView();
            KitFlow.waitFor(() -> KitFlow.findText(page, "Voice match (0 left)") != null);
            assertEquals("Coins: 25, 10 coins per voice call", payByCoins(page));
            RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
            RandomChatMatchActivity matching = Robolectric.buildActivity(RandomChatMatchActivity.class,
                    CallTest.startedIntent(app, RandomChatMatchActivity.class)).setup().get();
            KitFlow.waitFor(() -> second(clock) && matching.findViewById(R.id.match_btn).isShown());
            assertEquals("No match found, try again", ((TextView) matching.findViewById(R.id.matching_text)).getText().toString());

            // tried again while Rami waits: a match, paid with 10 coins
            app.api.addUser(900162, "Rami");
            CallPeer rami = new CallPeer(900162, me);
            calls.askMatch(900162, 1);
            matching.findViewById(R.id.match_btn).performClick();
            KitFlow.waitFor(() -> second(clock) && shadowOf(app.app).peekNextStartedActivity() != null);
            RandomVoiceCallActivity call = Robolectric.buildActivity(RandomVoiceCallActivity.class,
                    CallTest.startedIntent(app, RandomVoiceCallActivity.class)).setup().get();
            assertEquals(15, app.api.userRecord(me).getLong("givecoin"));
            String channel = calls.askMatch(900162, 1).getString("conversationid");
            rami.await(1, 1);

            // Rami never answers: after the connect check the wait hang-up button shows; it leaves
            KitFlow.waitFor(() -> calls.tokens(me, channel).size() == 1);
            assertFalse(call.findViewById(R.id.wait_connecting_hang_up).isShown());
            KitFlow.waitFor(() -> second(clock) && call.findViewById(R.id.wait_connecting_hang_up).isShown());
            KitFlow.tick(1);
            call.findViewById(R.id.wait_connecting_hang_up).performClick();
            rami.await(3, 1);
            assertTrue(call.isFinishing());
            KitFlow.waitFor(() -> calls.exits().contains(me));
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }
}
