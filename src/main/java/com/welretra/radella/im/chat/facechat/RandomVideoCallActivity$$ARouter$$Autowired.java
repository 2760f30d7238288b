/*
 * Copies the routed launch extras into a RandomVideoCallActivity's public fields. The two long
 * fields use their current values as defaults, so a missing extra leaves them unchanged. channelId
 * takes whatever the intent holds, which can be null.
 */
package com.welretra.radella.im.chat.facechat;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class RandomVideoCallActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    RandomVideoCallActivity substitute = (RandomVideoCallActivity)target;
    substitute.toChatUserId = substitute.getIntent().getLongExtra("toChatUserId", substitute.toChatUserId);
    substitute.channelId = substitute.getIntent().getStringExtra("channelId");
    substitute.conversationId = substitute.getIntent().getLongExtra("conversationId", substitute.conversationId);
  }
}
