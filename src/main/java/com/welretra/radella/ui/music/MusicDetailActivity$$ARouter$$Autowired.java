/*
 * Fills MusicDetailActivity's musicId and showFloatingButton from the intent extras with the same
 * names when ARouter injects the activity. Each field's current value is the default, so a missing
 * extra leaves musicId at 0 and the button flag at false.
 */
package com.welretra.radella.ui.music;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class MusicDetailActivity$$ARouter$$Autowired implements ISyringe{
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        MusicDetailActivity substitute = (MusicDetailActivity)target;
        substitute.musicId = substitute.getIntent().getLongExtra("musicId", substitute.musicId);
        substitute.showFloatingButton = substitute.getIntent().getBooleanExtra("showFloatingButton", substitute.showFloatingButton);
    }
}
