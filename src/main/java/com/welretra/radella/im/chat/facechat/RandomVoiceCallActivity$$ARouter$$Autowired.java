/*
 * Fills the call screen's three routed fields from its launch intent when ARouter injects it: the
 * two long extras fall back to the field's current value when missing, while channelId is read
 * with no fallback, so a missing extra makes it null.
 */
package com.welretra.radella.im.chat.facechat;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class RandomVoiceCallActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    RandomVoiceCallActivity substitute = (RandomVoiceCallActivity)target;
    substitute.toChatUserId = substitute.getIntent().getLongExtra("toChatUserId", substitute.toChatUserId);
    substitute.channelId = substitute.getIntent().getStringExtra("channelId");
    substitute.conversationId = substitute.getIntent().getLongExtra("conversationId", substitute.conversationId);
    }
}
