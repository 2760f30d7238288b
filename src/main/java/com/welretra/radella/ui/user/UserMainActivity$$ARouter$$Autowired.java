/*
 * Copies the launching intent's long extra "uid" into the target UserMainActivity's userId field
 * when ARouter injects into that activity.
 */
package com.welretra.radella.ui.user;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class UserMainActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    UserMainActivity substitute = (UserMainActivity)target;
    // If the intent has no "uid" extra, the field's current value (0 unless already set) is kept
    // as the default.
    substitute.userId = substitute.getIntent().getLongExtra("uid", substitute.userId);
  }
}
