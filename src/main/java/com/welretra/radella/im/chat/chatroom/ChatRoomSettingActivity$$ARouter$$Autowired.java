/*
 * Sets ChatRoomSettingActivity.chatRoomId from the "chatRoomId" long extra that start() writes,
 * keeping the field's current value when the extra is absent. It also looks up the router's
 * SerializationService into a field.
 */
package com.welretra.radella.im.chat.chatroom;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ChatRoomSettingActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ChatRoomSettingActivity substitute = (ChatRoomSettingActivity)target;
    substitute.chatRoomId = substitute.getIntent().getLongExtra("chatRoomId", substitute.chatRoomId);
  }
}
