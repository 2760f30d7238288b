/*
 * Fills GoogleMapMarker's title, latitude and longitude from its intent extras when ARouter.inject
 * is called on it. The two coordinates keep their current field values when an extra is missing.
 */
package com.welretra.radella.ui.chat;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class GoogleMapMarker$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    GoogleMapMarker substitute = (GoogleMapMarker)target;
    substitute.title = substitute.getIntent().getStringExtra("title");
    substitute.latitude = substitute.getIntent().getDoubleExtra("latitude", substitute.latitude);
    substitute.longitude = substitute.getIntent().getDoubleExtra("longitude", substitute.longitude);
  }
}
