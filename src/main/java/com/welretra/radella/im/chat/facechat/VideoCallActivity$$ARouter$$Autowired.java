/*
 * Copies the intent extras of a VideoCallActivity into its public fields when ARouter injects that
 * activity, after first looking up ARouter's SerializationService.
 */
package com.welretra.radella.im.chat.facechat;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class VideoCallActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        VideoCallActivity substitute = (VideoCallActivity)target;
        // Missing long and boolean extras keep the field's current value as the default, while
        // missing string extras leave channelId and token null.
        substitute.toChatUserId = substitute.getIntent().getLongExtra("toChatUserId", substitute.toChatUserId);
        substitute.isRecCall = substitute.getIntent().getBooleanExtra("isRecCall", substitute.isRecCall);
        substitute.channelId = substitute.getIntent().getStringExtra("channelId");
        substitute.conversationId = substitute.getIntent().getLongExtra("conversationId", substitute.conversationId);
        substitute.token = substitute.getIntent().getStringExtra("token");
    }
}
