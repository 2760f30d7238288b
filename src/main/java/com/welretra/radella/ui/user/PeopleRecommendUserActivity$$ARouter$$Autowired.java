/*
 * Fills PeopleRecommendUserActivity's type and title from its launch intent when ARouter injection
 * runs: type keeps its current value if the "type" extra is missing, while title is always
 * overwritten by the "name" extra, becoming null when it is absent.
 */
package com.welretra.radella.ui.user;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class PeopleRecommendUserActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    PeopleRecommendUserActivity substitute = (PeopleRecommendUserActivity)target;
    substitute.type = substitute.getIntent().getIntExtra("type", substitute.type);
    substitute.title = substitute.getIntent().getStringExtra("name");
  }
}
