/*
 * Opens the chat-main deep link through LinkActivity, then builds the ChatMainActivity it started.
 * The test checks that the "message" query argument is decoded, and that the existing conversation
 * row leads to a ChatActivity for its sender.
 */
package com.welretra.radella.ui.chat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.silkroadpk.meelan.stubs.im.ImServer;
import com.sytavik.welretra.lib.ui.LinkActivity;
import com.welretra.radella.im.R;
import com.welretra.radella.im.chat.ChatActivity;
import com.welretra.radella.im.chat.ChatFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The link meelan://link/chat/main opens the chat main screen, the conversations, its "message" argument taken. */
@RunWith(RobolectricTestRunner.class)
public class ChatMainTest {

    @Test
    public void theLinkOpensTheConversations() {
        ChatFlow flow = new ChatFlow();
        long me = flow.login("3001200401");
        long zara = flow.friend(900641, "Zara");
        // The incoming text creates the conversation whose row is tapped below.
        flow.im.sendAs(String.valueOf(zara), ImServer.text(String.valueOf(me), "are you coming"));

        // The JSON argument is percent-encoded so its quotes and braces travel as one query value.
        // The screen keeps the "v" text, "from a link".
        Uri link = Uri.parse("meelan://link/chat/main?message=" + Uri.encode("{\"t\":\"s\",\"v\":\"from a link\"}"));
        Robolectric.buildActivity(LinkActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        // LinkActivity only records the start, so the main screen is built from the intent that
        // ChatFlow captured.
        ChatMainActivity main = Robolectric.buildActivity(ChatMainActivity.class, flow.started(ChatMainActivity.class)).setup().get();
        assertEquals("from a link", main.message);
        ChatFlow.tapRow(main.findViewById(R.id.list), "are you coming");
        // The userId extra must be the sender's id, which shows the row maps back to the right
        // conversation.
        assertEquals(zara, flow.started(ChatActivity.class).getLongExtra("userId", 0));
    }
}
