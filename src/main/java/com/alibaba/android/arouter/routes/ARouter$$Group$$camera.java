/*
 * Registers one activity route in the camera group: when the router fills its map, the path
 * /camera/pictureselector points to the picture selector activity, with no declared parameters, a
 * priority of -1 and Integer.MIN_VALUE as the extra value.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.welretra.radella.WelretraPictureSelector.WelretraPictureSelectorActivity;

import java.util.Map;

public class ARouter$$Group$$camera implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/camera/pictureselector", RouteMeta.build(RouteType.ACTIVITY, WelretraPictureSelectorActivity.class, "/camera/pictureselector", "camera", null, -1, Integer.MIN_VALUE));
  }
}
