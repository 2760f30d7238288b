package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * Root table of the IM module (the module of ARouter$$Providers$$muperim): its one group, "im".
 */
public class ARouter$$Root$$muperim implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("im", ARouter$$Group$$im.class);
  }
}
