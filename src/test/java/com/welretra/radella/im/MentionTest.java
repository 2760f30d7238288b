/*
 * Checks that a group message counts as a mention only when its mention list holds the logged-in
 * user's id, and that the group chat then names the sender. Two groups with the same members each
 * get one message, and the test waits for both to arrive before it checks either.
 */
package com.welretra.radella.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.hyphenate.chat.EMClient;
import com.silkroadpk.meelan.stubs.im.ImServer;
import com.sytavik.accountkit.KitFlow;
import com.welretra.radella.im.chat.ChatActivity;
import com.welretra.radella.im.designate.MentionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The mention rule: a group message whose mention list names the user is kept as a mention of
 * that group, and the group chat then tells who mentioned him; a mention of someone else is not.
 */
@RunWith(RobolectricTestRunner.class)
public class MentionTest {

    @Test
    public void aMentionOfTheUserIsKeptAndShown() {
        ImFlow flow = new ImFlow();
        long me = flow.login();
        long omar = flow.otherUser(900501, "Omar"), nadia = flow.otherUser(900502, "Nadia");
        // Both groups have the same owner and the same two other members, so only the mention
        // lists tell them apart.
        long friends = flow.api.addGroup(omar, "Friends", 0, me, nadia), family = flow.api.addGroup(omar, "Family", 0, me, nadia);

        flow.im.sendAs(String.valueOf(omar), ImServer.groupText(String.valueOf(family), "@Nadia lunch?",
                "MENA_SUB_TYPE", 8L, "userIds", String.valueOf(nadia), "message_attr_nickname", "Omar"));
        // The user's id comes second in this comma-joined list, so matching on the first id alone
        // would not find it.
        flow.im.sendAs(String.valueOf(omar), ImServer.groupText(String.valueOf(friends), "@me see this",
                "MENA_SUB_TYPE", 8L, "userIds", nadia + "," + me, "message_attr_nickname", "Omar"));
        KitFlow.waitFor(() -> MentionHelper.isDesignated(friends));
        // Waiting for the other group's conversation proves its message has arrived, so the
        // negative check below cannot pass just because nothing came yet.
        KitFlow.waitFor(() -> EMClient.getInstance().chatManager().getConversation(String.valueOf(family)) != null);
        assertFalse(MentionHelper.isDesignated(family));
        // The mention text is the sender's nickname, taken from the message's nickname attribute.
        assertEquals("Omar", MentionHelper.getDesignatedText(friends,
                EMClient.getInstance().chatManager().getConversation(String.valueOf(friends))));

        Intent open = new Intent(flow.app, ChatActivity.class).putExtra("userId", friends).putExtra("chatType", 1);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        KitFlow.waitFor(() -> KitFlow.findText(chat.getWindow().getDecorView(), "Omar mentioned you") != null);
        assertNotNull(KitFlow.findText(chat.getWindow().getDecorView(), "@me see this"));
    }
}
