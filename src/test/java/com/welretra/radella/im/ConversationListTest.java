/*
 * Drives the messages tab of a logged-in ImFlow through the stub IM server. One other user is
 * followed and so becomes a contact, the other stays a stranger, and each sends one text. The test
 * finds rows by their text with row(), taps them, checks the intents AppFlow recorded, and builds
 * the strangers list from the captured intent. It then deletes a chat through the long-press popup
 * and its confirmation dialog. The steps share the tab's view and the IM client's conversations,
 * so they depend on the order they run in.
 */
package com.welretra.radella.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.hyphenate.chat.EMClient;
import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.stubs.im.ImServer;
import com.sytavik.accountkit.KitFlow;
import com.sytavik.welretra.protocol.model.FollowParam;
import com.welretra.radella.im.chat.ChatActivity;
import com.welretra.radella.im.chat.ConversationListActivity;
import com.welretra.radella.im.chat.conversation.WelretraConversationList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * The conversation list of the messages tab: contacts' chats with the synthetic rows (strangers, random chat,
 * chat room) in mode 0, a chat opened from it, a chat deleted by a long press; the strangers
 * mode (2) with read all and delete all.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationListTest {

    @Test
    public void showsOpensDeletesAndReadsAll() {
        ImFlow flow = new ImFlow();
        long me = flow.login();
        String amal = String.valueOf(flow.otherUser(900301, "Amal")), basma = String.valueOf(flow.otherUser(900302, "Basma"));
        // The follow completes before either message is sent, so whether a sender is a contact
        // decides which of them gets a row of its own.
        ContactManager.getInstance().follow(FollowParam.follow(Long.parseLong(amal))).blockingFirst();
        flow.im.sendAs(amal, ImServer.text(String.valueOf(me), "hi from Amal"));
        flow.im.sendAs(basma, ImServer.text(String.valueOf(me), "hi from Basma"));
        // Both conversations must exist in the IM client before the tab is read.
        KitFlow.waitFor(() -> EMClient.getInstance().chatManager().getConversation(amal) != null
                && EMClient.getInstance().chatManager().getConversation(basma) != null);

        // the messages tab
        View root = flow.flow.tab(1).getView();
        KitFlow.waitFor(() -> KitFlow.findText(root, "hi from Amal") != null);
        assertNotNull(KitFlow.findText(root, "Amal"));
        assertNotNull(KitFlow.findText(root, "Strangers"));
        assertNotNull(KitFlow.findText(root, "Random chat"));
        assertNotNull(KitFlow.findText(root, "Chat room"));
        // Basma, a stranger, has no row of her own: the strangers row shows her message
        WelretraConversationList list = root.findViewById(R.id.list);
        // row() gives a child index, which works only while the rows are on screen; the strangers
        // row must show the stranger's latest text.
        assertNotNull(KitFlow.findText(list.getChildAt(row(list, "Strangers")), "hi from Basma"));

        // a tap opens the chat
        int amalRow = row(list, "Amal");
        // The child index is passed as position and id, which matches the adapter position only
        // while the list is not scrolled.
        list.performItemClick(list.getChildAt(amalRow), amalRow, amalRow);
        Intent chat = AppFlow.started(ChatActivity.class);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(Long.parseLong(amal), chat.getLongExtra("userId", 0));

        // the strangers row opens the list in mode 2
        int strangersRow = row(list, "Strangers");
        KitFlow.tick(1);
        list.performItemClick(list.getChildAt(strangersRow), strangersRow, strangersRow);
        // The same intent the strangers row started is used to build ConversationListActivity, so
        // it opens in mode 2.
        Intent strangersIntent = AppFlow.started(ConversationListActivity.class);
        assertEquals(2, strangersIntent.getIntExtra("CustomConversationType", 0));
        ConversationListActivity strangers = Robolectric.buildActivity(ConversationListActivity.class, strangersIntent).setup().get();
        View strangersRoot = strangers.getWindow().getDecorView();
        KitFlow.waitFor(() -> KitFlow.findText(strangersRoot, "hi from Basma") != null);
        // One unread message before read all; the menu actions are checked without waiting, so
        // they must act on the IM client right away.
        assertEquals(1, EMClient.getInstance().chatManager().getConversation(basma).getUnreadMsgCount());
        shadowOf(strangers).clickMenuItem(R.id.action_stranger_conversation_read_all);
        assertEquals(0, EMClient.getInstance().chatManager().getConversation(basma).getUnreadMsgCount());
        shadowOf(strangers).clickMenuItem(R.id.action_stranger_conversation_delete_all);
        // Delete all removes the conversation from the IM client, so getConversation returns null
        // rather than an empty conversation.
        assertNull(EMClient.getInstance().chatManager().getConversation(basma));

        // a long press deletes a chat after the confirmation
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(amalRow), amalRow, amalRow);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.delete));
        KitFlow.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion is waited for in the IM client first, then in the tab's view, which updates
        // afterwards.
        KitFlow.waitFor(() -> EMClient.getInstance().chatManager().getConversation(amal) == null);
        KitFlow.waitFor(() -> KitFlow.findText(root, "hi from Amal") == null);
    }

    /**
     * Returns the index of the first visible child that contains the text, not an adapter
     * position, and fails the test with an AssertionError when no such row is on screen.
     */
    private static int row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (KitFlow.findText(list.getChildAt(i), text) != null) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }
}
