/*
 * When ARouter injects a UserFansListActivity, copies the "userid" and "showPost" intent extras
 * into its fields. Each field keeps its current value when the extra is absent, so a missing
 * userid leaves 0.
 */
package com.welretra.radella.ui.user;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class UserFansListActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    UserFansListActivity substitute = (UserFansListActivity)target;
    substitute.userId = substitute.getIntent().getLongExtra("userid", substitute.userId);
    substitute.showPost = substitute.getIntent().getBooleanExtra("showPost", substitute.showPost);
  }
}
