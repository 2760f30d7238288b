/*
 * Sets ChatGroupIconActivity.groupId from the groupId long extra when ARouter injects the
 * activity, keeping the current value if the extra is absent.
 */
package com.welretra.radella.ui.chat;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ChatGroupIconActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ChatGroupIconActivity substitute = (ChatGroupIconActivity)target;
    substitute.groupId = substitute.getIntent().getLongExtra("groupId", substitute.groupId);
  }
}
