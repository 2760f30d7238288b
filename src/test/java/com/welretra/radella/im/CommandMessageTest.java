/*
 * Exercises command messages end to end against the stub IM and API servers. The test logs in,
 * follows one user, and registers itself on the default EventBus so that onFriend collects
 * CountedValue events into friends. Each step sends a command through ImServer, either as user "0"
 * or as another user, then polls with KitFlow.waitFor until the app's state changes, so later
 * steps rely on earlier ones. The recall is tested both ways: an incoming RevokeMessage command
 * replaces a received text, and RevokeHelper sends one for the user's own message.
 */
package com.welretra.radella.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.silkroadpk.meelan.stubs.im.ImServer;
import com.silkroadpk.meelan.stubs.server.ReplacementServers;
import com.sytavik.accountkit.KitFlow;
import com.sytavik.welretra.event.CountedValue;
import com.sytavik.welretra.protocol.model.FollowParam;
import com.welretra.radella.im.chat.message.RevokeHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Command messages from the server and from other users: a new friend (acttype 1), contacts
 * to reload (2), the IM log to upload (3), and a message recalled (RevokeMessage), both ways.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandMessageTest {
    /**
     * Filled by onFriend on the EventBus posting thread and polled by the test; only its first
     * entry is checked.
     */
    private final List<CountedValue> friends = new ArrayList<>();

    @Subscribe
    public void onFriend(CountedValue value) {
        friends.add(value);
    }

    @Test
    public void actsOnCommands() throws Exception {
        ImFlow flow = new ImFlow();
        long me = flow.login();
        String to = String.valueOf(me);
        long amal = flow.otherUser(900401, "Amal"), basma = flow.otherUser(900402, "Basma");
        // Following first makes the user a contact, so the acttype 1 command has a contact whose
        // relationtype can change to 2.
        ContactManager.getInstance().follow(FollowParam.follow(amal)).blockingFirst();
        // Registration must come before the first command, since a plain EventBus post is not
        // delivered to a subscriber that registers afterwards.
        EventBus.getDefault().register(this);

        // 1: Amal followed back, the contact is now a friend
        flow.im.sendAs("0", ImServer.command(to, new JSONObject().put("acttype", 1).put("content", String.valueOf(amal)).toString()));
        KitFlow.waitFor(() -> !friends.isEmpty());
        assertEquals(amal, friends.get(0).value);
        assertEquals(2, ContactManager.getInstance().getContact(amal).relationtype);

        // 2: contacts changed elsewhere; the list is fetched again
        flow.api.follow(me, basma);
        flow.im.sendAs("0", ImServer.command(to, new JSONObject().put("acttype", 2).toString()));
        KitFlow.waitFor(() -> ContactManager.getInstance().isMyContact(basma));

        // 3: the IM log goes up to the file server and is reported (action 95)
        flow.im.sendAs("0", ImServer.command(to, new JSONObject().put("acttype", 3).toString()));
        KitFlow.waitFor(() -> !flow.api.actionLog().isEmpty());
        // Reads the first action log entry; its extend value must be one of the paths the
        // replacement upload server received.
        JSONObject log = flow.api.actionLog().get(0);
        assertEquals("Get IM Log by CMD Message", log.getString("type"));
        assertTrue(ReplacementServers.start().uploads().uploadedPaths().contains(log.getString("extend")));

        // Amal recalls a message: it gives way to a tip in its place
        JSONObject oops = ImServer.text(to, "oops");
        flow.im.sendAs(String.valueOf(amal), oops);
        // Waiting for exactly one message makes sure the text is stored before the recall that
        // refers to its id.
        EMConversation chat = waitForConversation(String.valueOf(amal), 1);
        flow.im.sendAs(String.valueOf(amal), ImServer.command(to, "RevokeMessage",
                "RevokeMessageId", oops.getString("id"), "message_attr_nickname", "Amal"));
        KitFlow.waitFor(() -> chat.getLastMessage() != null
                && chat.getLastMessage().getBooleanAttribute("message_attr_is_tips_message", false));
        // Still one message with the original id: the recalled text is turned into the tip in
        // place rather than a tip being added.
        assertEquals(1, chat.getAllMsgCount());
        assertEquals(oops.getString("id"), chat.getLastMessage().getMsgId());
        assertEquals("Amal recalled a message", ((EMTextMessageBody) chat.getLastMessage().getBody()).getMessage());

        // the user recalls his own message: Amal gets the command, the chat keeps a tip
        EMMessage mine = EMMessage.createTxtSendMessage("sorry", String.valueOf(amal));
        EMClient.getInstance().chatManager().sendMessage(mine);
        // The message has to be sent successfully before RevokeHelper revokes it.
        KitFlow.waitFor(() -> mine.status() == EMMessage.Status.SUCCESS);
        RevokeHelper.revokeMessage(flow.app, chat, mine);
        // The revoke command goes out asynchronously; the newest message the stub server routed
        // for the user's id must be a RevokeMessage carrying the sent message's id.
        KitFlow.waitFor(() -> lastRoutedAction(flow, to).equals("RevokeMessage"));
        List<JSONObject> sent = flow.im.routed(to);
        assertEquals(mine.getMsgId(), sent.get(sent.size() - 1).getJSONObject("ext").getString("RevokeMessageId"));
        EMMessage tip = chat.getMessage(mine.getMsgId(), false);
        assertEquals("You recalled a message", ((EMTextMessageBody) tip.getBody()).getMessage());
        // Two messages now: the tip from the incoming recall and this tip, which keeps the revoked
        // message's id.
        assertEquals(2, chat.getAllMsgCount());
        EventBus.getDefault().unregister(this);
    }

    /**
     * Polls until the conversation exists and holds exactly the given number of messages, then
     * returns it; getConversation is called on each poll because it is null until the first
     * message arrives.
     */
    private static EMConversation waitForConversation(String id, int messages) {
        KitFlow.waitFor(() -> EMClient.getInstance().chatManager().getConversation(id) != null
                && EMClient.getInstance().chatManager().getConversation(id).getAllMsgCount() == messages);
        return EMClient.getInstance().chatManager().getConversation(id);
    }

    private static String lastRoutedAction(ImFlow flow, String from) {
        List<JSONObject> sent = flow.im.routed(from);
        // Returns "" when nothing was routed, otherwise the action from the body of the newest
        // routed message.
        return sent.isEmpty() ? "" : sent.get(sent.size() - 1).optJSONObject("body").optString("action");
    }
}
