/*
 * Copies the voice call's launch extras from the VoiceCallActivity intent into its public fields
 * when ARouter injection runs. The long and boolean extras fall back to the field's current value
 * when absent, while the string extras "channelId" and "token" are read without a default.
 */
package com.welretra.radella.im.chat.facechat;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class VoiceCallActivity$$ARouter$$Autowired implements ISyringe {

    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        VoiceCallActivity substitute = (VoiceCallActivity)target;
        substitute.chatUserId = substitute.getIntent().getLongExtra("toChatUserId", substitute.chatUserId);
        substitute.recCall = substitute.getIntent().getBooleanExtra("isRecCall", substitute.recCall);
        substitute.channelId = substitute.getIntent().getStringExtra("channelId");
        substitute.conversationId = substitute.getIntent().getLongExtra("conversationId", substitute.conversationId);
        substitute.token = substitute.getIntent().getStringExtra("token");
    }
}
