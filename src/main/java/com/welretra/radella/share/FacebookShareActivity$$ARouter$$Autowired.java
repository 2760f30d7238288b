package com.welretra.radella.share;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Injector of FacebookShareActivity's @Autowired fields, as ARouter's annotation processor writes
 * it: the "mode", "topic" and "post" extras, or the fields' current values when absent.
 */
public class FacebookShareActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        FacebookShareActivity substitute = (FacebookShareActivity) target;
        substitute.shareMode = substitute.getIntent().getIntExtra("mode", substitute.shareMode);
        substitute.specialTopic = substitute.getIntent().getParcelableExtra("topic");
        substitute.post = substitute.getIntent().getParcelableExtra("post");
    }
}
