package com.welretra.radella.ui.user;

import com.alibaba.android.arouter.facade.service.SerializationService;

public class UserFolloweeActivity$$ARouter$$Autowired implements com.alibaba.android.arouter.facade.template.g {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = com.alibaba.android.arouter.c.a_2.a().a(SerializationService.class);
    UserFolloweeActivity substitute = (UserFolloweeActivity)target;
    // Current field values act as defaults, so a missing extra leaves userId 0 and showPost false.
    substitute.userId = substitute.getIntent().getLongExtra("userid", substitute.userId);
    substitute.showPost = substitute.getIntent().getBooleanExtra("showPost", substitute.showPost);
  }
}
