package com.welretra.radella.ui.chat;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.g;

public class ChatGroupSettingActivity$$ARouter$$Autowired implements g {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = com.alibaba.android.arouter.c.a_2.a().a(SerializationService.class);
    ChatGroupSettingActivity substitute = (ChatGroupSettingActivity) target;
    // If an extra is absent, the field keeps its current value, which is 0 unless already set.
    substitute.groupId = substitute.getIntent().getLongExtra("groupId", substitute.groupId);
    substitute.uid = substitute.getIntent().getLongExtra("uid", substitute.uid);
  }
}
