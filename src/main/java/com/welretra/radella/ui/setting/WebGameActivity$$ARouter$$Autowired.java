/*
 * Copies launch extras into a WebGameActivity through ARouter's ISyringe hook. inject casts the
 * target and reads the "webGame" parcelable and the "canShare" flag from its intent, so it must
 * run before the activity reads those fields.
 */
package com.welretra.radella.ui.setting;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.sytavik.welretra.protocol.model.WebGame;

public class WebGameActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  // Fills the activity's fields from the launching intent's extras
  @Override public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    WebGameActivity substitute = (WebGameActivity) target;
    // Left null when the intent has no "webGame" extra.
    substitute.webGame =
        substitute.getIntent().getParcelableExtra("webGame");
    substitute.canShare =
        substitute.getIntent().getBooleanExtra("canShare",substitute.canShare);

  }
}
