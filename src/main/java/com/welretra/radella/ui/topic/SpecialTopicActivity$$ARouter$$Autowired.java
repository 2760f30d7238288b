package com.welretra.radella.ui.topic;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Injector of SpecialTopicActivity's @Autowired fields, as ARouter's annotation processor writes
 * it: the "specialTopicId" extra, or the field's current value when the extra is absent.
 */
public class SpecialTopicActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        SpecialTopicActivity substitute = (SpecialTopicActivity) target;
        substitute.specialTopicId = substitute.getIntent().getLongExtra("specialTopicId", substitute.specialTopicId);
    }
}
