package com.welretra.radella.im.chat.facechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.hyphenate.chat.EMTextMessageBody;
import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.R;
import com.silkroadpk.meelan.stubs.im.ImServer;
import com.silkroadpk.meelan.stubs.server.CallActions;
import com.sytavik.accountkit.KitFlow;
import com.welretra.radella.im.chat.ChatActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.lang.reflect.Field;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The signalling rules of calls: a busy answer, a rejected and a refused incoming call, the time
 * limits, the report of a failed join.
 */
@RunWith(RobolectricTestRunner.class)
public class CallRulesTest {

    private static String summary(long peer) {
        return ((EMTextMessageBody) CallTest.lastMessage(peer).getBody()).getMessage();
    }

    @Test
    public void aBusyPeerEndsTheCallWhoseSummaryCallsAgainByTheSameKind() throws Exception {
        AppFlow app = new AppFlow();
        long me = CallTest.loggedIn(app, "3001300201");
        app.api.addUser(900141, "Huda");
        CallPeer huda = new CallPeer(900141, me);
        ImServer.get().sendAs("900141", ImServer.text(String.valueOf(me), "hello"));
        ChatActivity chat = CallTest.openChat(app, "Huda");
        KitFlow.tick(1);
        KitFlow.findText(chat.getWindow().getDecorView(), "Video call").performClick();
        VideoCallActivity call = CallTest.started(app, VideoCallActivity.class);
        String channel = huda.await(1, 4).getString("channelID");

        // she is in another call (busy ack 2, 1): the screen closes with a video call summary
        huda.send(2, 1, channel);
        KitFlow.waitFor(call::isFinishing);
        KitFlow.waitFor(() -> CallTest.lastMessage(900141).getBooleanAttribute("is_video_call", false));
        assertEquals("The other side is in a call", summary(900141));

        // back in the chat, a tap on that summary calls her again by video
        ChatActivity again = Robolectric.buildActivity(ChatActivity.class, chat.getIntent()).setup().get();
        KitFlow.waitFor(() -> KitFlow.findText(again.getWindow().getDecorView(), "The other side is in a call") != null);
        View row = KitFlow.findText(again.getWindow().getDecorView(), "The other side is in a call");
        while (row.getId() != R.id.bubble) {
            row = (View) row.getParent();
        }
        KitFlow.tick(1);
        row.performClick();
        VideoCallActivity second = CallTest.started(app, VideoCallActivity.class);
        String channel2 = huda.await(1, 4).getString("channelID");
        assertNotEquals(channel, channel2);
        assertEquals(4, CallActions.of(app.api).conversation(Long.parseLong(channel2)).getInt("chattype"));
        KitFlow.tick(1);
        second.findViewById(R.id.wait_connecting_hang_up).performClick();
        huda.await(3, 1);
    }

    @Test
    public void anIncomingCallIsRejectedAndOneOnAChannelThatIsNoNumberIsRefused() throws Exception {
        AppFlow app = new AppFlow();
        long me = CallTest.loggedIn(app, "3001300202");
        app.api.addUser(900142, "Sami");
        CallPeer sami = new CallPeer(900142, me);
        String channel = CallActions.of(app.api).permitCall(900142, me, 3).getString("conversationid");
        sami.send(1, 3, channel);
        sami.await(2, 3);
        sami.send(4, 3, channel);
        VoiceCallActivity call = CallTest.started(app, VoiceCallActivity.class);
        KitFlow.waitFor(() -> call.findViewById(R.id.incoming_action_layout).isShown());

        // the user does not answer: Sami gets the hang-up, a voice call summary says so
        KitFlow.tick(1);
        call.findViewById(R.id.incoming_wait_connecting_hang_up).performClick();
        sami.await(3, 1);
        assertTrue(call.isFinishing());
        KitFlow.waitFor(() -> CallTest.lastMessage(900142).getBooleanAttribute("is_voice_call", false));
        assertEquals("Hung up", summary(900142));

        // a call on a channel that is no conversation id: the screen opens and refuses it (3, 3)
        sami.send(1, 3, "x7");
        sami.await(2, 3);
        sami.send(4, 3, "x7");
        VoiceCallActivity refused = CallTest.started(app, VoiceCallActivity.class);
        sami.await(3, 3);
        assertTrue(refused.isFinishing());
        sami.send(1, 4, "x8");
        sami.await(2, 3);
        sami.send(4, 3, "x8");
        VideoCallActivity refusedVideo = CallTest.started(app, VideoCallActivity.class);
        sami.await(3, 3);
        assertTrue(refusedVideo.isFinishing());

        // a voice call screen opened with no channel at all refuses it the same way, and closes
        // (a device skips the resume of a screen that finishes in its create)
        VoiceCallActivity.navigateToRecCall(900142, "");
        ActivityController<VoiceCallActivity> noChannel =
                Robolectric.buildActivity(VoiceCallActivity.class, CallTest.startedIntent(app, VoiceCallActivity.class)).create();
        sami.await(3, 3);
        assertTrue(noChannel.get().isFinishing());
        noChannel.destroy();
    }

    @Test
    public void aCallEndsAtTheTimeLimitOfItsKind() throws Exception {
        AppFlow app = new AppFlow();
        app.api.setConfig("commonconfig", "intellijvoicetime", 1);
        app.api.setConfig("commonconfig", "intellijvideotime", 2);
        TestScheduler clock = new TestScheduler();
        FaceChatManager calls = null;
        try {
            app.start();
            RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
            calls = FaceChatManager.getInstance();
            AtomicInteger ended = new AtomicInteger();
            calls.setTimeoutListener(ended::incrementAndGet);

            // a voice call (3) ends after the voice limit, 1 minute
            start(calls, 3);
            clock.advanceTimeBy(61, TimeUnit.SECONDS);
            KitFlow.waitFor(() -> ended.get() == 1);
            calls.cleanSession();

            // a video call (4) goes on past it, and ends after the video limit, 2 minutes
            start(calls, 4);
            clock.advanceTimeBy(61, TimeUnit.SECONDS);
            Thread.sleep(500);
            assertEquals(1, ended.get());
            clock.advanceTimeBy(60, TimeUnit.SECONDS);
            KitFlow.waitFor(() -> ended.get() == 2);
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null);
            app.api.setConfig("commonconfig", "intellijvoicetime", 10);
            app.api.setConfig("commonconfig", "intellijvideotime", 10);
            if (calls != null) {
                calls.cleanSession();
            }
        }
    }

    @Test
    public void aJoinFailureIsReportedWithoutAnErrorText() {
        AppFlow app = new AppFlow();
        // what a call screen reports when joining the channel fails: the engine's code, no text
        new FaceChatEventRecorder().reportSessionEvent(app.app, "7000001", 900144, 3, -2, null, 101006L);
        KitFlow.waitFor(() -> CompletableFuture.supplyAsync(() -> app.app.getDatabase().getCommonDb().analyticsDao()
                .getEntityList(50)).join().stream().anyMatch(e -> e.getType() == 101006L && e.getExtinfo().contains("\"errcode\":-2")));
    }

    /** Starts a call of type and waits until its session has set its time limit (from the config it loads). */
    private static void start(FaceChatManager calls, int type) throws Exception {
        Field limit = FaceChatManager.class.getDeclaredField("timeoutSubscription");
        limit.setAccessible(true);
        Object before = limit.get(calls);
        calls.sendRequest(900143, type);
        KitFlow.waitFor(() -> {
            try {
                return limit.get(calls) != null && limit.get(calls) != before;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        Thread.sleep(500); // the limit's timer is subscribed on an io thread
    }
}
