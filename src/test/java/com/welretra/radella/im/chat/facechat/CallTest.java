package com.welretra.radella.im.chat.facechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.R;
import com.silkroadpk.meelan.stubs.im.ImServer;
import com.silkroadpk.meelan.stubs.server.CallActions;
import com.sytavik.accountkit.KitFlow;
import com.welretra.radella.im.chat.ChatActivity;
import com.welretra.radella.im.chat.ConversationListActivity;

import io.agora.rtc.RtcEngine;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A voice call from a chat's call button (the permission check, the request, the answer,
 * the hang-up) and an incoming video call answered, with the other side played by the test; the
 * call screens' controls, the token renewal, the reports and the call summaries.
 */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

    /** Logs a new user in from the mine tab and waits for his IM login, with the call permissions granted. */
    public static long loggedIn(AppFlow app, String mobile) {
        long me = app.login(mobile);
        KitFlow.waitFor(() -> EMClient.getInstance().isConnected() && ImServer.get().isOnline(String.valueOf(me)));
        shadowOf(app.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return me;
    }

    /** The next activity of type that the app starts from its application context (ARouter's navigation), created. */
    public static <T extends Activity> T started(AppFlow app, Class<T> type) {
        return Robolectric.buildActivity(type, startedIntent(app, type)).setup().get();
    }

    /** The intent of the next activity of type that the app starts from its application context. */
    public static Intent startedIntent(AppFlow app, Class<? extends Activity> type) {
        Intent[] found = {null};
        KitFlow.waitFor(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(app.app).getNextStartedActivity()) != null; ) {
                found[0] = type.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The row of list that shows text. */
    public static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (KitFlow.findText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Opens the chat with the stranger who wrote: messages tab, the strangers row, his row. */
    static ChatActivity openChat(AppFlow app, String nickname) {
        app.tab(1);
        ListView list = app.main.findViewById(R.id.list);
        KitFlow.waitFor(() -> list.getChildCount() > 0 && KitFlow.findText(list, "Strangers") != null);
        View strangers = row(list, "Strangers");
        list.performItemClick(strangers, list.indexOfChild(strangers), 0);
        Intent next = shadowOf(app.main).getNextStartedActivity();
        ConversationListActivity strangerList = Robolectric.buildActivity(ConversationListActivity.class, next).setup().get();
        ListView rows = strangerList.findViewById(R.id.list);
        KitFlow.waitFor(() -> KitFlow.findText(rows, nickname) != null);
        View his = row(rows, nickname);
        KitFlow.tick(1);
        rows.performItemClick(his, rows.indexOfChild(his), 0);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(strangerList).getNextStartedActivity()).setup().get();
        KitFlow.waitFor(() -> KitFlow.findText(chat.getWindow().getDecorView(), "Voice call") != null);
        return chat;
    }

    public static EMMessage lastMessage(long peer) {
        return EMClient.getInstance().chatManager().getConversation(String.valueOf(peer)).getLastMessage();
    }

    @Test
    public void voiceCallFromAChatIsAnsweredAndHungUpByThePeer() throws Exception {
        AppFlow app = new AppFlow();
        long me = loggedIn(app, "3001300101");
        app.api.addUser(900131, "Zara");
        CallPeer zara = new CallPeer(900131, me);
        CallActions calls = CallActions.of(app.api);
        ImServer.get().sendAs("900131", ImServer.text(String.valueOf(me), "call me"));

        ChatActivity chat = openChat(app, "Zara");
        KitFlow.tick(1);
        KitFlow.findText(chat.getWindow().getDecorView(), "Voice call").performClick();
        VoiceCallActivity call = started(app, VoiceCallActivity.class);
        // the call request goes out, again every 3 s, on the conversation the server opened (103)
        String channel = zara.await(1, 3).getString("channelID");
        JSONObject conversation = calls.conversation(Long.parseLong(channel));
        assertEquals(me, conversation.getLong("caller"));
        assertEquals(3, conversation.getInt("chattype"));
        KitFlow.tick(3);
        zara.await(1, 3);
        assertTrue(call.findViewById(R.id.connecting_layout).isShown());

        // she gets it (received ack): the caller confirms (4) and joins; she joins and is heard
        zara.send(2, 3, channel);
        zara.await(4, 3);
        zara.join(channel, false);
        KitFlow.waitFor(() -> call.findViewById(R.id.connected_action_layout).isShown());
        assertTrue(zara.heard.contains("joined " + me));
        call.findViewById(R.id.mute).performClick();
        assertTrue(call.findViewById(R.id.mute).isSelected());
        call.findViewById(R.id.handsfree).performClick();
        KitFlow.waitFor(() -> calls.conversation(Long.parseLong(channel)).optJSONArray("connected").length() == 1);

        // the token is about to expire: a new one for the channel, and the call goes on
        RtcEngine.tokenWillExpire(channel);
        KitFlow.waitFor(() -> calls.tokens(me, channel).size() == 2);
        long answered = System.currentTimeMillis() + 1000;
        KitFlow.waitFor(() -> System.currentTimeMillis() > answered);
        assertFalse(call.isFinishing());

        // she hangs up: the screen closes, the end is reported, a voice call summary is written
        zara.send(3, 1, channel);
        zara.leave();
        KitFlow.waitFor(call::isFinishing);
        KitFlow.waitFor(() -> lastMessage(900131).getBooleanAttribute("is_voice_call", false));
        assertTrue(((com.hyphenate.chat.EMTextMessageBody) lastMessage(900131).getBody()).getMessage().startsWith("Call length"));
        KitFlow.waitFor(() -> calls.conversation(Long.parseLong(channel)).optJSONArray("reports").length() == 1);
        JSONObject end = calls.conversation(Long.parseLong(channel)).getJSONArray("reports").getJSONObject(0);
        assertEquals(me, end.getLong("userid"));
        assertTrue(end.getBoolean("isend"));
        assertFalse(zara.commands().contains("3,1"));
    }

    @Test
    public void incomingVideoCallIsAnsweredSwitchedToVoiceAndHungUp() throws Exception {
        AppFlow app = new AppFlow();
        long me = loggedIn(app, "3001300102");
        app.api.addUser(900132, "Omar");
        CallPeer omar = new CallPeer(900132, me);
        CallActions calls = CallActions.of(app.api);

        // Omar's app opens a video conversation (103) and asks; the app answers it got it (2, 3)
        JSONObject permit = calls.permitCall(900132, me, 4);
        String channel = permit.getString("conversationid");
        omar.send(1, 4, channel);
        omar.await(2, 3);
        // he confirms (4): the incoming call screen opens, fetches its token (93) and rings
        omar.send(4, 3, channel);
        VideoCallActivity call = started(app, VideoCallActivity.class);
        KitFlow.waitFor(() -> call.findViewById(R.id.incoming_action_layout).isShown());
        assertEquals(1, calls.tokens(me, channel).size());

        KitFlow.tick(1);
        call.findViewById(R.id.incoming_answer).performClick();
        omar.join(channel, true);
        KitFlow.waitFor(() -> call.findViewById(R.id.connected_action_layout).isShown() && omar.heard.contains("joined " + me));
        // meanwhile Lina calls by voice: she is answered busy, once
        app.api.addUser(900133, "Lina");
        CallPeer lina = new CallPeer(900133, me);
        lina.send(1, 3, calls.permitCall(900133, me, 3).getString("conversationid"));
        lina.await(2, 1);
        // "switch to voice" turns the camera off: Omar sees the video muted
        KitFlow.tick(1);
        call.findViewById(R.id.change_voice_call).performClick();
        KitFlow.waitFor(() -> omar.heard.contains("video " + me + " muted"));
        KitFlow.tick(2);
        call.findViewById(R.id.change_camera).performClick();
        RtcEngine.tokenWillExpire(channel);
        KitFlow.waitFor(() -> calls.tokens(me, channel).size() == 2);

        // the user hangs up: Omar gets the hang-up (3, 1), the end is reported, a video summary
        KitFlow.tick(1);
        call.findViewById(R.id.hang_up).performClick();
        omar.await(3, 1);
        assertTrue(call.isFinishing());
        KitFlow.waitFor(() -> lastMessage(900132) != null && lastMessage(900132).getBooleanAttribute("is_video_call", false));
        // and her chat gets a summary of her voice call
        KitFlow.waitFor(() -> lastMessage(900133) != null && lastMessage(900133).getBooleanAttribute("is_voice_call", false));
        assertEquals(Collections.singletonList("2,1"), lina.commands());
        KitFlow.waitFor(() -> calls.conversation(Long.parseLong(channel)).optJSONArray("reports").length() == 1);
        JSONArray reports = calls.conversation(Long.parseLong(channel)).getJSONArray("reports");
        assertTrue(reports.getJSONObject(0).getBoolean("isend"));
        assertNotNull(calls.conversation(Long.parseLong(channel)).getJSONArray("connected").get(0));
    }
}
