/*
 * Copies the "name" and "id" launch extras, the keys that JoinGroupApplyActivity.start writes,
 * into a JoinGroupApplyActivity's public fields when inject is called for it. An absent id leaves
 * groupId at its current value.
 */
package com.welretra.radella.im.chat;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class JoinGroupApplyActivity$$ARouter$$Autowired implements ISyringe {

    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(SerializationService.class);
        JoinGroupApplyActivity substitute = (JoinGroupApplyActivity)target;
        substitute.groupName = substitute.getIntent().getStringExtra("name");
        substitute.groupId = substitute.getIntent().getLongExtra("id", substitute.groupId);

    }
}
