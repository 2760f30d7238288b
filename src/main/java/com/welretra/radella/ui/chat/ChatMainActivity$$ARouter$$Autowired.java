/*
 * Sets ChatMainActivity.message from the message string extra when ARouter injects the activity,
 * after looking up ARouter's serialization service.
 */
package com.welretra.radella.ui.chat;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ChatMainActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ChatMainActivity substitute = (ChatMainActivity)target;
    substitute.message = substitute.getIntent().getStringExtra("message");
  }
}
