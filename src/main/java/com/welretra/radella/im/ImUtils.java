package com.welretra.radella.im;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.sytavik.welretra.AppComponent;
import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.config.IdRegistry;
import com.sytavik.welretra.qun.QunCache;
import com.sytavik.welretra.qun.QunRecord;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.response.RoleSession;
import com.welretra.radella.im.badge.BadgeUtils;
import com.welretra.radella.im.chat.ChatActivity;
import com.welretra.radella.im.chat.message.MessageHelper;
import com.welretra.radella.im.expression.ExpressionSet;
import com.welretra.radella.im.expression.ExpressionSetFactory;
import com.welretra.radella.im.notify.NotifyCode;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Helpers of the IM module: message ids and kinds, the user's state, groups and local tips. */
public class ImUtils {
    /** The VIP level that the gift expression page reads (VipTestActivity sets it). */
    public static int unreadCount;

    private static Context context() {
        return ImManager.getInstance().getContext();
    }

    private static AppComponent app() {
        return (AppComponent) context().getApplicationContext();
    }

    /** The other side of a one-to-one message, or the group or room of a group message. */
    public static String getConversationId(EMMessage message) {
        return message.conversationId();
    }

    public static String getSenderId(EMMessage message) {
        return message.getFrom();
    }

    /**
     * Counts the conversations with unread messages, stores the unread message total for the
     * launcher badge and posts the conversation count (NotifyCode) for the tab badge.
     */
    public static void refreshUnreadCount() {
        int conversations = 0, messages = 0;
        for (EMConversation c : EMClient.getInstance().chatManager().getAllConversations().values()) {
            int unread = c.getUnreadMsgCount();
            conversations += unread > 0 ? 1 : 0;
            messages += unread;
        }
        if (context() != null) {
            BadgeUtils.saveNewMessageCount(context(), messages);
        }
        EventBus.getDefault().post(new NotifyCode(conversations));
    }

    /** Clears the launcher badge and the tab badge. */
    public static void clearUnreadBadge() {
        if (context() != null) {
            BadgeUtils.saveNewMessageCount(context(), 0);
            BadgeUtils.removeBadge(context());
        }
        EventBus.getDefault().post(new NotifyCode(0));
    }

    public static boolean isLoggedIn() {
        return context() != null && app().getUserStore().isLoggedIn();
    }

    /** Whether a user is logged in, so that a chat page can open. */
    public static boolean checkLogin(Activity activity) {
        return ((AppComponent) activity.getApplicationContext()).getUserStore().isLoggedIn();
    }

    /** Whether id is the logged-in user. */
    public static boolean isCurrentUser(long id) {
        return isLoggedIn() && app().getUserStore().getCurrentUid() == id;
    }

    /** Whether the message belongs to the chat that is on screen. */
    public static boolean isCurrentChat(EMMessage message) {
        String id = message.conversationId();
        return ChatActivity.visibleUserId != 0 && String.valueOf(ChatActivity.visibleUserId).equals(id);
    }

    /** Senders whose messages are always kept: the app's own accounts and customer service. */
    public static boolean isAllowedSender(long id) {
        return IdRegistry.isListed(id) || id == IdRegistry.getDefaultId()
                || ContactManager.getInstance().isCustomerUser(id);
    }

    /** Whether the user muted the group. */
    public static boolean isNotDisturb(long groupId) {
        QunRecord qun = QunCache.getInstance().getQun(groupId);
        return qun != null && qun.notDisturb;
    }

    /** Turns off offline push for the groups the user muted. */
    public static void syncNotDisturbSettings() {
        QunCache.getInstance().observeQuns().subscribeOn(Schedulers.io()).subscribe(quns -> {
            List<String> muted = new ArrayList<>();
            for (QunRecord q : quns) {
                if (q.notDisturb) {
                    muted.add(String.valueOf(q.qunid));
                }
            }
            ImManager.getInstance().setGroupPush(muted, true);
        }, Throwable::printStackTrace);
    }

    /** The group as the app server now has it (the cache is updated on the way). */
    public static Observable<List<QunRecord>> observeQunRecords(long groupId) {
        return QunCache.getInstance().observeQun(groupId).map(Collections::singletonList);
    }

    public static Observable<List> syncGroupInfo(long groupId) {
        return QunCache.getInstance().observeQun(groupId).map(qun -> (List) Collections.singletonList(qun));
    }

    /** Reloads the user's groups from the app server (a group left or ended drops out). */
    public static Observable<ApiResponse> fetchQunInfo(long groupId) {
        return QunCache.getInstance().observeQunsFromServer().map(quns -> (ApiResponse) ApiResponse.ofCode(0));
    }

    public static void refreshQun(long groupId) {
        QunCache.getInstance().observeQun(groupId).subscribeOn(Schedulers.io())
                .subscribe(qun -> { }, Throwable::printStackTrace);
    }

    /** Fetches the role again (the IM password with it). */
    public static Observable<ApiResponse<RoleSession>> fetchUserInfo() {
        return app().getUserStore().fetchSession(context(), true);
    }

    /** Logs in to the IM server again with the role's password, fetched afresh. */
    public static void reLogin(Context context) {
        final SessionManager sessions = ((AppComponent) context.getApplicationContext()).getUserStore();
        if (!sessions.isLoggedIn()) {
            return;
        }
        sessions.fetchSession(context, true).subscribeOn(Schedulers.io()).subscribe(response -> {
            RoleSession session = sessions.getSession();
            if (session != null && session.role != null) {
                ImManager.getInstance().sendNotify(session.role.id,
                        session.role.easemobpassword == null ? "" : session.role.easemobpassword, session.role.nickname);
            }
        }, Throwable::printStackTrace);
    }

    /**
     * Sends a card (post, game, business card or group: extendType 1 to 4) as a text message whose
     * text is tip; the card goes as JSON in "txt_messge_extend_CONTENT".
     */
    public static void sendExtendMessage(Object card, String tip, long to, EMMessage.ChatType chatType, int extendType) {
        EMMessage message = EMMessage.createTxtSendMessage(tip, String.valueOf(to));
        message.setChatType(chatType);
        message.setAttribute("txt_messge_extend_type", extendType);
        message.setAttribute("txt_messge_extend_CONTENT", new Gson().toJson(card));
        MessageHelper.attachNickname(message);
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    /** A command message to user with no action for the app, which checks the connection. */
    public static void sendCmdMessage(String user) {
        if (TextUtils.isEmpty(user)) {
            return;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        message.addBody(new EMCmdMessageBody("ping"));
        message.setTo(user);
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    /** Stores a tip in the chat with user that is shown as not sent; nothing goes out. */
    public static void saveFailedTip(String text, long user) {
        EMMessage tip = EMMessage.createTxtSendMessage(text, String.valueOf(user));
        MessageHelper.setTipsMessage(tip);
        tip.setStatus(EMMessage.Status.FAIL);
        EMClient.getInstance().chatManager().saveMessage(tip);
    }

    public static void saveMessage(EMMessage message) {
        EMClient.getInstance().chatManager().saveMessage(message);
    }

    /** A read tip message stored as if received from from in the conversation to. */
    public static EMMessage createTipMessage(String msgId, String content, String from, String to, long time, EMMessage.ChatType chatType) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody(content));
        message.setMsgId(msgId);
        message.setFrom(from);
        message.setTo(to);
        message.setMsgTime(time);
        message.setChatType(chatType);
        message.setUnread(false);
        MessageHelper.setTipsMessage(message);
        return message;
    }

    /** The built-in expression sets, for the input menu's emoji pages. */
    public static ObservableSource<List> loadEmojiconGroups() {
        return Observable.fromCallable(() -> {
            List<ExpressionSet> sets = new ArrayList<>();
            ExpressionSetFactory.addExpressionSets(sets);
            return (List) sets;
        });
    }
}
