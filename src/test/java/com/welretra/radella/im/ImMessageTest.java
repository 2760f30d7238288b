/*
 * Follows a message from another user through filtering, unread counting, notification and the
 * chat page. A listener on the IM client's chat manager records every message the client receives
 * into arrived, whether or not the app keeps it. The test, subscribed on EventBus, collects
 * NotifyCode codes in unreadConversations. The role flag is switched off and refetched before the
 * first text, and the sender is followed before the second, so the order of these steps decides
 * which message is kept. Finally the notification's saved intent is fed to LinkActivity and the
 * ChatActivity it starts is checked.
 */
package com.welretra.radella.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.stubs.im.ImServer;
import com.sytavik.accountkit.KitFlow;
import com.sytavik.welretra.lib.ui.LinkActivity;
import com.sytavik.welretra.protocol.model.FollowParam;
import com.sytavik.welretra.response.ApiResponse;
import com.welretra.radella.im.chat.ChatActivity;
import com.welretra.radella.im.notify.NotifyCode;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A message from another user comes through the IM server: a stranger's is dropped when the
 * user takes none, a contact's counts as unread, raises a notification whose tap opens /im/chat,
 * and the chat page shows it and reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class ImMessageTest {
    /**
     * Codes of the NotifyCode events received; the test waits for a 1 after the contact's message.
     */
    private final List<Integer> unreadConversations = new ArrayList<>();
    /**
     * Every message the IM client hands to the listener, so the test can wait for delivery even
     * when the app then drops the message.
     */
    private final List<EMMessage> arrived = new ArrayList<>();

    @Subscribe
    public void onUnread(NotifyCode code) {
        unreadConversations.add(code.getCode());
    }

    @Test
    public void strangersAreFilteredAndAContactsMessageIsNotifiedAndRead() throws Exception {
        ImFlow flow = new ImFlow();
        long me = flow.login();
        String other = String.valueOf(flow.otherUser(900101, "Zara"));
        EMClient.getInstance().chatManager().addMessageListener(recorder());
        EventBus.getDefault().register(this);

        // the user takes no messages from strangers (role flag, fetched again)
        flow.api.userRecord(me).put("isreceivestrangeusersendmessage", false);
        refreshRole(flow);
        flow.im.sendAs(other, ImServer.text(String.valueOf(me), "hi from a stranger"));
        // arrived reaching 1 shows the message got to the client; the null conversation that
        // follows shows it was not kept.
        KitFlow.waitFor(() -> arrived.size() == 1);
        KitFlow.waitFor(() -> EMClient.getInstance().chatManager().getConversation(other) == null);

        // once followed, the same user is a contact: the message stays, unread, and is notified
        ApiResponse<?> follow = ContactManager.getInstance().follow(FollowParam.follow(Long.parseLong(other))).blockingFirst();
        assertEquals(0, follow.getCode());
        assertTrue(ContactManager.getInstance().isMyContact(Long.parseLong(other)));
        flow.im.sendAs(other, ImServer.text(String.valueOf(me), "hello"));
        KitFlow.waitFor(() -> arrived.size() == 2);
        NotificationManager nm = (NotificationManager) flow.app.getSystemService(Context.NOTIFICATION_SERVICE);
        KitFlow.waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(other);
        // Exactly one unread message: the stranger's earlier text was not stored in this
        // conversation.
        assertEquals(1, conversation.getUnreadMsgCount());
        KitFlow.waitFor(() -> unreadConversations.contains(1));

        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Zara", shadowOf(notification).getContentTitle().toString());
        assertEquals("Zara: hello", shadowOf(notification).getContentText().toString());
        // The PendingIntent is read back as the intent it wraps; its data URI carries the /im/chat
        // path and the userId and chatType query parameters.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Uri link = tap.getData();
        assertEquals("/im/chat", link.getPath());
        // Both parameters are checked with contains, so they only need to include the expected
        // value.
        assertTrue(link.getQueryParameter("userId").contains(other));
        assertTrue(link.getQueryParameter("chatType").contains("0"));

        // the tap opens the link, which routes to the chat
        Robolectric.buildActivity(LinkActivity.class, tap).setup();
        ChatActivity chat = AppFlow.next(ChatActivity.class);
        assertEquals(Long.parseLong(other), chat.getIntent().getLongExtra("userId", 0));
        KitFlow.waitFor(() -> KitFlow.findText(chat.getWindow().getDecorView(), "hello") != null);
        // Opening the chat marks the conversation read, so the unread count falls to 0.
        KitFlow.waitFor(() -> conversation.getUnreadMsgCount() == 0);
        assertNotNull(KitFlow.findText(chat.getWindow().getDecorView(), "Zara"));
        EventBus.getDefault().unregister(this);
    }

    /**
     * Refetches the session, requires a response code of 0, then waits until the role's
     * allowStrangerMessage is false, so the filter is in place before the stranger's message is
     * sent.
     */
    private void refreshRole(ImFlow flow) {
        ApiResponse<?> r = flow.sessions.fetchSession(flow.app, true).blockingFirst();
        assertEquals(0, r.getCode());
        KitFlow.waitFor(() -> !flow.sessions.getSession().role.allowStrangerMessage);
    }

    /**
     * Only onMessageReceived records anything; the other callbacks stay empty because the test
     * checks plain messages only.
     */
    private EMMessageListener recorder() {
        return new EMMessageListener() {
            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                arrived.addAll(messages);
            }

            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {
            }

            @Override
            public void onMessageRead(List<EMMessage> messages) {
            }

            @Override
            public void onMessageDelivered(List<EMMessage> messages) {
            }

            @Override
            public void onMessageRecalled(List<EMMessage> messages) {
            }

            @Override
            public void onMessageChanged(EMMessage message, Object change) {
            }
        };
    }
}
