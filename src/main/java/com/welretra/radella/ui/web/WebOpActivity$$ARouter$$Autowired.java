/*
 * Fills the public url and title fields of a WebOpActivity from the matching intent extras.
 * ARouter runs this during the activity's inject call in onCreate; absent extras leave the fields
 * null.
 */
package com.welretra.radella.ui.web;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class WebOpActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        // Only WebOpActivity targets pass this cast.
        WebOpActivity substitute = (WebOpActivity)target;
        substitute.url = substitute.getIntent().getStringExtra("url");
        substitute.title = substitute.getIntent().getStringExtra("title");
    }
}
