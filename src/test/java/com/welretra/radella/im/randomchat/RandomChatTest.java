package com.welretra.radella.im.randomchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.R;
import com.silkroadpk.meelan.stubs.server.CallActions;
import com.sytavik.accountkit.KitFlow;
import com.welretra.radella.im.ContactManager;
import com.welretra.radella.im.chat.ChatActivity;
import com.welretra.radella.im.chat.facechat.CallPeer;
import com.welretra.radella.im.chat.facechat.CallTest;
import com.welretra.radella.im.chat.facechat.RandomVideoCallActivity;
import com.welretra.radella.im.chat.facechat.RandomVoiceCallActivity;
import com.welretra.radella.im.contacts.ContactsActivity;

import io.agora.rtc.RtcEngine;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Random chat from the messages tab's random-chat row: the chooser (online users, free
 * matches), a voice match (58) polled until another user waiting is found, the random voice
 * call with her (played by the test), who is kept as a random contact; from the contacts page,
 * an auto match's text chat and a video match's call.
 */
@RunWith(RobolectricTestRunner.class)
public class RandomChatTest {

    /** The messages tab's random-chat row opens the chooser. */
    static RandomChatChooseActivity openChooser(AppFlow app) {
        app.tab(1);
        ListView list = app.main.findViewById(R.id.list);
        KitFlow.waitFor(() -> KitFlow.findText(list, "Random chat") != null);
        View row = CallTest.row(list, "Random chat");
        KitFlow.tick(1);
        list.performItemClick(row, list.indexOfChild(row), 0);
        Intent next = shadowOf(app.main).getNextStartedActivity();
        return Robolectric.buildActivity(RandomChatChooseActivity.class, next).setup().get();
    }

    @Test
    public void aVoiceMatchLeadsToACallWithTheUserFound() throws Exception {
        AppFlow app = new AppFlow();
        app.api.reset(); // the random-chat queue holds no one of an earlier test
        long me = CallTest.loggedIn(app, "3001300301");
        app.api.addUser(900151, "Layla");
        CallActions calls = CallActions.of(app.api);
        calls.askMatch(900151, 1);
        CallPeer layla = new CallPeer(900151, me);

        // the chooser shows her among the users to meet, and one free voice match
        RandomChatChooseActivity chooser = openChooser(app);
        View page = chooser.getWindow().getDecorView();
        KitFlow.waitFor(() -> KitFlow.findText(page, "Layla") != null && KitFlow.findText(page, "Voice match (1 left)") != null);
        KitFlow.tick(1);
        KitFlow.findText(page, "Voice match").performClick();

        // matching (a start report, then 58 polled, counting down the seconds) finds her; she is
        // kept as a random contact
        RandomChatMatchActivity matching = Robolectric.buildActivity(RandomChatMatchActivity.class,
                CallTest.startedIntent(app, RandomChatMatchActivity.class)).setup().get();
        KitFlow.waitFor(() -> ((TextView) matching.findViewById(R.id.time)).getText().toString().matches("\\d+ s"));
        ActivityController<RandomVoiceCallActivity> controller =
                Robolectric.buildActivity(RandomVoiceCallActivity.class, CallTest.startedIntent(app, RandomVoiceCallActivity.class)).setup();
        RandomVoiceCallActivity call = controller.get();
        JSONObject hers = calls.askMatch(900151, 1);
        assertEquals(me, hers.getLong("userid"));
        String channel = hers.getString("conversationid");
        assertTrue(ContactManager.getInstance().isRandomUser(900151));
        JSONObject report = calls.objectActions().get(calls.objectActions().size() - 1);
        assertEquals(me, report.getLong("userid"));
        assertEquals("{\"chattype\":1}", report.getString("objectextend"));

        // each side asks the other (1, 1) and acks (2, 3): the app joins, she joins, they talk
        layla.await(1, 1);
        layla.send(1, 1, channel);
        layla.await(2, 3);
        layla.send(2, 3, channel);
        layla.join(channel, false);
        KitFlow.waitFor(() -> call.findViewById(R.id.connected_action_layout).isShown());
        assertTrue(layla.heard.contains("joined " + me));

        // a new token for the channel when the old one is about to expire, and the call goes on
        RtcEngine.tokenWillExpire(channel);
        KitFlow.waitFor(() -> calls.tokens(me, channel).size() == 2);
        long answered = System.currentTimeMillis() + 1000;
        KitFlow.waitFor(() -> System.currentTimeMillis() > answered);
        assertFalse(call.isFinishing());

        // she hangs up: a voice call summary, the end report, the match left once
        layla.send(3, 1, channel);
        layla.leave();
        KitFlow.waitFor(call::isFinishing);
        KitFlow.waitFor(() -> CallTest.lastMessage(900151).getBooleanAttribute("is_voice_call", false));
        KitFlow.waitFor(() -> calls.conversation(Long.parseLong(channel)).optJSONArray("reports").length() == 1);
        assertTrue(calls.conversation(Long.parseLong(channel)).getJSONArray("reports").getJSONObject(0).getBoolean("isend"));
        KitFlow.waitFor(() -> calls.exits().contains(me));
        controller.pause().stop().destroy();
        Thread.sleep(500);
        assertEquals(1, Collections.frequency(calls.exits(), me));
        assertNotNull(calls.conversation(Long.parseLong(channel)).getJSONArray("connected").get(0));
    }

    @Test
    public void anAutoMatchOpensATextChatAndAVideoMatchAVideoCall() throws Exception {
        AppFlow app = new AppFlow();
        app.api.reset(); // the random-chat queue holds no one of an earlier test
        long me = CallTest.loggedIn(app, "3001300302");
        app.api.addUser(900171, "Tariq");
        app.api.addUser(900172, "Yusuf");
        CallActions calls = CallActions.of(app.api);
        // the chooser from the contacts page's random-chat row this time
        app.tab(1);
        app.main.findViewById(R.id.contacts_image).performClick();
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, shadowOf(app.main).getNextStartedActivity()).setup().get();
        KitFlow.waitFor(() -> KitFlow.findText(contacts.getWindow().getDecorView(), "Random chat") != null);
        View row = KitFlow.findText(contacts.getWindow().getDecorView(), "Random chat");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        RandomChatChooseActivity chooser = Robolectric.buildActivity(RandomChatChooseActivity.class,
                shadowOf(contacts).getNextStartedActivity()).setup().get();
        View page = chooser.getWindow().getDecorView();
        KitFlow.waitFor(() -> KitFlow.findText(page, "Video match (1 left)") != null);

        // an auto match (0) with Tariq opens a text chat with him and leaves the queue
        calls.askMatch(900171, 0);
        KitFlow.tick(1);
        chooser.findViewById(R.id.auto_match).performClick();
        Robolectric.buildActivity(RandomChatMatchActivity.class, CallTest.startedIntent(app, RandomChatMatchActivity.class)).setup();
        Intent chat = CallTest.startedIntent(app, ChatActivity.class);
        assertEquals(900171, chat.getLongExtra("userId", 0));
        assertEquals(me, calls.askMatch(900171, 0).getLong("userid"));
        KitFlow.waitFor(() -> calls.exits().contains(me));

        // a video match (2) with Yusuf: a random video call, seen both ways, hung up by the user
        calls.askMatch(900172, 2);
        CallPeer yusuf = new CallPeer(900172, me);
        KitFlow.tick(1);
        KitFlow.findText(page, "Video match").performClick();
        Robolectric.buildActivity(RandomChatMatchActivity.class, CallTest.startedIntent(app, RandomChatMatchActivity.class)).setup();
        RandomVideoCallActivity call = Robolectric.buildActivity(RandomVideoCallActivity.class,
                CallTest.startedIntent(app, RandomVideoCallActivity.class)).setup().get();
        String channel = calls.askMatch(900172, 2).getString("conversationid");
        yusuf.await(1, 2);
        yusuf.send(1, 2, channel);
        yusuf.await(2, 3);
        yusuf.send(2, 3, channel);
        yusuf.join(channel, true);
        KitFlow.waitFor(() -> call.findViewById(R.id.connected_action_layout).isShown() && yusuf.heard.contains("joined " + me));
        KitFlow.tick(1);
        call.findViewById(R.id.change_voice_call).performClick();
        KitFlow.waitFor(() -> yusuf.heard.contains("video " + me + " muted"));
        call.findViewById(R.id.hang_up).performClick();
        yusuf.await(3, 1);
        KitFlow.waitFor(() -> CallTest.lastMessage(900172).getBooleanAttribute("is_video_call", false));

        // a video call screen opened with neither a channel nor a user closes (a device skips the
        // resume of a screen that finishes in its create)
        ActivityController<RandomVideoCallActivity> bare = Robolectric.buildActivity(RandomVideoCallActivity.class).create();
        assertTrue(bare.get().isFinishing());
        bare.destroy();
    }
}
