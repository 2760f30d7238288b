/*
 * Copies the launching intent's "uid" long extra into UserPostListActivity.userId when ARouter
 * injection runs, and keeps the field's existing value when the extra is absent.
 */
package com.welretra.radella.ui.user;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class UserPostListActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    UserPostListActivity substitute = (UserPostListActivity)target;
    // The current field value is used as the default for getLongExtra.
    substitute.userId = substitute.getIntent().getLongExtra("uid", substitute.userId);
  }
}
