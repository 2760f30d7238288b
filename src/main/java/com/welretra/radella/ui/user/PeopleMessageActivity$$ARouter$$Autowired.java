/*
 * Copies routed intent extras into a PeopleMessageActivity when ARouter.inject runs on it:
 * "followercount" goes to followerCount, which keeps its current value if the extra is absent, and
 * "tabname" goes to tabName, which becomes null if absent.
 */
package com.welretra.radella.ui.user;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class PeopleMessageActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    PeopleMessageActivity substitute = (PeopleMessageActivity)target;
    substitute.followerCount = substitute.getIntent().getIntExtra("followercount", substitute.followerCount);
    substitute.tabName = substitute.getIntent().getStringExtra("tabname");
  }
}
