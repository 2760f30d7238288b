package com.welretra.radella.ui.notice;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Copies launch extras into NoticeActivity's fields. A missing int extra keeps the current field
 * value, 0 by default. A missing tab leaves null, which onCreate handles.
 */
public class NoticeActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    NoticeActivity substitute = (NoticeActivity)target;
    substitute.likeCount = substitute.getIntent().getIntExtra("like", substitute.likeCount);
    substitute.commentCount = substitute.getIntent().getIntExtra("comment", substitute.commentCount);
    substitute.atCount = substitute.getIntent().getIntExtra("at", substitute.atCount);
    substitute.tab = substitute.getIntent().getStringExtra("tab");
  }
}
