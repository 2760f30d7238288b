package com.welretra.radella.ui.chat;

import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.welretra.radella.im.chat.ConversationListActivity;

/**
 * The chat main screen (route "/chat/main"): the conversation list. The "message" extra is copied
 * into message by the injector.
 */
public class ChatMainActivity extends ConversationListActivity {

    public String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ARouter.getInstance().inject(this);
        super.onCreate(savedInstanceState);
    }
}
