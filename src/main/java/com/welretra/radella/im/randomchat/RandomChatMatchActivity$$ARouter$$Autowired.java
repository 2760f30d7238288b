/*
 * ARouter injector for RandomChatMatchActivity. It copies the "matchType" int extra into the
 * activity's public field and keeps the field's current value when the extra is absent.
 */
package com.welretra.radella.im.randomchat;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class RandomChatMatchActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(SerializationService.class);
    RandomChatMatchActivity substitute = (RandomChatMatchActivity)target;
    // The field's own value is the default, so a launch without the extra leaves matchType at 0.
    substitute.matchType = substitute.getIntent().getIntExtra("matchType", substitute.matchType);
  }
}
