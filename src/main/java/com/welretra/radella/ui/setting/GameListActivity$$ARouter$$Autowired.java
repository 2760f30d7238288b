/*
 * ARouter injector for GameListActivity. inject copies the "url" string extra from the target's
 * launch intent into its public url field, and it also looks up ARouter's SerializationService.
 */
package com.welretra.radella.ui.setting;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class GameListActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        GameListActivity substitute = (GameListActivity) target;
        substitute.url = substitute.getIntent().getStringExtra("url");
    }
}
