/*
 * Copies launch-intent extras into QunCreatingActivity's fields when ARouter injects it: "title"
 * goes into title and "isFansQun" into isFansQun.
 */
package com.welretra.radella.ui.chat;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class QunCreatingActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    QunCreatingActivity substitute = (QunCreatingActivity)target;
    substitute.title = substitute.getIntent().getStringExtra("title");
    // A missing isFansQun extra leaves the field at its current value, which is false unless
    // something set it earlier.
    substitute.isFansQun = substitute.getIntent().getBooleanExtra("isFansQun", substitute.isFansQun);
  }
}
