package com.welretra.radella.im.easeui.provider;

import android.content.Context;
import android.content.Intent;

import com.hyphenate.chat.EMMessage;

/** What the app provides to the chat UI kit. */
public final class EaseProviders {
    /** The texts, ids and tap intent of new-message notifications, and their unread counts. */
    public interface EaseNotificationProvider {
        String getTitle(EMMessage message);

        int getIconResId(EMMessage message);

        String getContent(EMMessage message);

        String getTicker(EMMessage message);

        Intent getIntent(Context context, EMMessage message);

        int getNotifyId(EMMessage message);

        boolean shouldNotify(EMMessage message);

        void recordUnread(EMMessage message);

        void clearUnread();

        int toNotifyId(long userId);

        void removeUnread(int notifyId);
    }

    private EaseProviders() {
    }
}
