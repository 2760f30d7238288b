/*
 * Registers the single main-group route, which maps /main/main to the main activity with no
 * declared parameters, a priority of -1 and Integer.MIN_VALUE as the extra value.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.welretra.radella.WelretraActivity;

import java.util.Map;

public class ARouter$$Group$$main implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/main/main", RouteMeta.build(RouteType.ACTIVITY, WelretraActivity.class, "/main/main", "main", null, -1, Integer.MIN_VALUE));
  }
}
