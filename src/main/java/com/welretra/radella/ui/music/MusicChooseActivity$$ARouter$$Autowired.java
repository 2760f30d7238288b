/*
 * Copies the boolean intent extra "forwardStartFaceActivity" into the matching public field of a
 * MusicChooseActivity when ARouter injects it. If the extra is absent, the field keeps its current
 * value.
 */
package com.welretra.radella.ui.music;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class MusicChooseActivity$$ARouter$$Autowired implements ISyringe{
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        MusicChooseActivity substitute = (MusicChooseActivity)target;
        // The field's own value is passed as the default, so a missing extra leaves it false
        // unless something set it earlier.
        substitute.forwardStartFaceActivity = substitute.getIntent().getBooleanExtra("forwardStartFaceActivity", substitute.forwardStartFaceActivity);
    }
}
