/*
 * Drives one chat room through its whole life in a Robolectric test, through the app and the
 * servers that ChatFlow sets up. The room's id is read once from the chat screen that creation
 * starts. Every later check on membership, routed messages, the stored conversation and
 * ChatRoomCache is keyed by that id. The steps must run in this order, because each one relies on
 * the room state the step before left.
 */
package com.welretra.radella.im.chat.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ToggleButton;

import com.hyphenate.chat.EMClient;
import com.silkroadpk.meelan.stubs.im.ImServer;
import com.sytavik.accountkit.KitFlow;
import com.welretra.radella.im.R;
import com.welretra.radella.im.chat.ChatActivity;
import com.welretra.radella.im.chat.ChatFlow;
import com.welretra.radella.im.contacts.ContactsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A chat room created from the contacts' chat room row (81), talked in, opened again from the
 * messages tab's chat room row, and its settings: notifications (and so its pushes) off, messages
 * cleared, the room left (82).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {

    @Test
    public void createTalkSetUpAndLeave() throws Exception {
        ChatFlow flow = new ChatFlow();
        long me = flow.login("3001200301");
        long zara = 900631;
        flow.app.api.addUser(zara, "Zara");

        flow.app.tab(1).getView().findViewById(R.id.contacts_image).performClick();
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, flow.started(ContactsActivity.class)).setup().get();
        ChatFlow.tapText(contacts, "Chat room");
        ChatFlow.confirm();
        ChatActivity room = ChatFlow.open(flow.started(ChatActivity.class));
        // The room's id travels in the "userId" extra; the default 0 is returned only when that
        // extra is absent.
        long roomId = room.getIntent().getLongExtra("userId", 0);
        // Right after creation the creator is the sole member, so the list prints as "[" + me +
        // "]".
        assertEquals("[" + me + "]", flow.app.api.chat().roomMembers(roomId).toString());
        ChatFlow.shows(room, "Welcome to the chat room");

        // Zara joins through the server first, so she is a member when her group text arrives.
        flow.app.api.chat().join(roomId, zara);
        flow.im.sendAs(String.valueOf(zara), ImServer.groupText(String.valueOf(roomId), "hi room", "message_attr_nickname", "Zara"));
        ChatFlow.shows(room, "hi room");
        ChatFlow.send(room, "hello room");
        // The wait needs exactly one routed text from me, so index 0 below is the message just
        // sent.
        KitFlow.waitFor(() -> flow.routed(me, "TXT").size() == 1);
        JSONObject sent = flow.routed(me, "TXT").get(0);
        assertEquals(String.valueOf(roomId), sent.getString("to"));
        // The ext flag marks the outgoing text as a room message rather than a one-to-one one.
        assertTrue(sent.getJSONObject("ext").getBoolean("chat_room_message_type"));
        // Finishing the room here makes the later reopening start a fresh ChatActivity.
        room.finish();

        // with a room, the contacts' chat room row opens it
        ChatFlow.tapText(contacts, "Chat room");
        // Once a room exists, the tap starts the chat with the same id and asks for no
        // confirmation.
        assertEquals(roomId, flow.started(ChatActivity.class).getLongExtra("userId", 0));

        // the messages tab's chat room row opens the room again
        contacts.finish();
        // The messages tab row is found by the room's last message, the text this user sent.
        ChatFlow.tapRow(flow.messagesTab().findViewById(R.id.list), "hello room");
        room = ChatFlow.open(flow.started(ChatActivity.class));
        assertEquals(roomId, room.getIntent().getLongExtra("userId", 0));
        ChatFlow.shows(room, "hello room");

        ChatFlow.tap(room.findViewById(R.id.setting));
        ChatRoomSettingActivity settings = Robolectric.buildActivity(ChatRoomSettingActivity.class,
                ChatFlow.pending(room, ChatRoomSettingActivity.class)).setup().get();
        ToggleButton notify = settings.findViewById(R.id.nodisturb_switch);
        // each row says what it does: the switch's label, the clear and leave rows
        assertEquals(notify.getParent(), KitFlow.findText(settings.getWindow().getDecorView(), settings.getString(R.string.setting_notification)).getParent());
        // A new room starts with notifications on; the click turns them off, and the cache is
        // polled until the change lands.
        assertTrue(notify.isChecked());
        notify.performClick();
        KitFlow.waitFor(() -> !ChatRoomCache.getInstance().isNotifyEnabled(roomId));
        assertTrue("no pushes for a room with notifications off",
                EMClient.getInstance().pushManager().getNoPushGroups().contains(String.valueOf(roomId)));

        ChatFlow.tapText(settings, settings.getString(R.string.chat_group_delete_message));
        ChatFlow.confirm();
        assertTrue(EMClient.getInstance().chatManager().getConversation(String.valueOf(roomId)).getAllMessages().isEmpty());

        ChatFlow.tapText(settings, settings.getString(R.string.im_leave_chatroom));
        ChatFlow.confirm();
        KitFlow.waitFor(() -> !flow.app.api.chat().roomMembers(roomId).contains(me));
        // Handing the settings' result back to the room is what lets the chat close itself.
        ChatFlow.returnResult(room, settings);
        assertTrue("the room's chat closes", room.isFinishing());
        // Leaving also drops the room from ChatRoomCache.
        assertFalse(ChatRoomCache.getInstance().containsRoom(roomId));
    }
}
