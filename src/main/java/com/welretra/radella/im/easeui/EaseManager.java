package com.welretra.radella.im.easeui;

import android.content.Context;
import android.view.View;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.sytavik.welretra.protocol.model.WelretraContactUser;
import com.welretra.radella.im.easeui.menu.EaseEmojiconPagerView;
import com.welretra.radella.im.easeui.model.BigExpressionBean;
import com.welretra.radella.im.easeui.model.EaseEmoticonSet;

import java.util.List;
import java.util.Map;

/**
 * The chat UI kit's entry: it starts the IM client and holds what the app provides to the kit
 * (settings, contacts, expressions) and the notifier of new messages.
 */
public final class EaseManager {
    /** The user's message settings. */
    public interface EaseSettingsProvider {
        boolean allowMessageNotification(EMMessage message);

        boolean beepOnMessage(EMMessage message);

        boolean vibrateOnMessage(EMMessage message);

        boolean allowStrangerMessage();

        boolean showMessageDetail();

        /** Whether strangers may be written to (the per-peer permission then decides). */
        boolean isEnabled();
    }

    /** The app's expression sets, for the input menu and for showing big expressions. */
    public interface EaseEmojiconProvider {
        BigExpressionBean findEmojicon(String text);

        /** The pages of a set that draws itself (null: the kit pages its items in a grid). */
        List<View> createEmojiViews(Context context, EaseEmoticonSet set, EaseEmojiconPagerView.EaseEmojiconPagerViewListener listener);

        Map<String, Object> getExtras();
    }

    public interface EaseContactProvider {
        WelretraContactUser getContactUser(String username);
    }

    private static final EaseManager INSTANCE = new EaseManager();

    private final EaseNotifier notifier = new EaseNotifier();
    private Context context;
    private EaseSettingsProvider settingsProvider;
    private EaseEmojiconProvider emojiProvider;
    private EaseContactProvider contactProvider;

    private EaseManager() {
    }

    public static EaseManager getInstance() {
        return INSTANCE;
    }

    /** Starts the IM client with options (once); true when the kit is ready. */
    public synchronized boolean init(Context context, EMOptions options) {
        if (this.context != null) {
            return true;
        }
        this.context = context.getApplicationContext();
        EMClient.getInstance().init(this.context, options);
        notifier.init(this.context);
        return true;
    }

    public Context getContext() {
        return context;
    }

    public EaseSettingsProvider getSettingsProvider() {
        return settingsProvider;
    }

    public void setSettingsProvider(EaseSettingsProvider settingsProvider) {
        this.settingsProvider = settingsProvider;
    }

    public EaseNotifier getNotifier() {
        return notifier;
    }

    public EaseContactProvider getContactProvider() {
        return contactProvider;
    }

    public void setUserProvider(EaseContactProvider contactProvider) {
        this.contactProvider = contactProvider;
    }

    public EaseEmojiconProvider getEmojiProvider() {
        return emojiProvider;
    }

    public void setEmojiProvider(EaseEmojiconProvider emojiProvider) {
        this.emojiProvider = emojiProvider;
    }
}
