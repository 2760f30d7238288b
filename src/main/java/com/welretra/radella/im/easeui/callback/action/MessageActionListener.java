package com.welretra.radella.im.easeui.callback.action;

import com.hyphenate.chat.EMMessage;

/** What a message row passes on that the list's item listener left unhandled. */
public interface MessageActionListener {
    /** The bubble was tapped and the list's listener did not handle it. */
    void onBubbleClick(EMMessage message);
}
