/*
 * Adds the message settings and daily sign-in routes to the setting group's map, both without
 * declared parameters. The group string passed to RouteMeta matches the name under which the root
 * maps this class.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.welretra.radella.ui.setting.MessageSettingActivity;
import com.welretra.radella.ui.setting.SignedActivity;

import java.util.Map;

public class ARouter$$Group$$setting implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/setting/message", RouteMeta.build(RouteType.ACTIVITY, MessageSettingActivity.class, "/setting/message", "setting", null, -1, Integer.MIN_VALUE));
    atlas.put("/setting/signeddaily", RouteMeta.build(RouteType.ACTIVITY, SignedActivity.class, "/setting/signeddaily", "setting", null, -1, Integer.MIN_VALUE));
  }
}
