/*
 * Registers the lottery and op web routes. Both declare title and url with code 8, so the same
 * pair of extras can be sent to either path, and the two routes differ only in their target
 * activity.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.welretra.radella.ui.web.WebLotteryActivity;
import com.welretra.radella.ui.web.WebOpActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$web implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/web/lottery", RouteMeta.build(RouteType.ACTIVITY, WebLotteryActivity.class, "/web/lottery", "web", new HashMap<String, Integer>() {{put("title", 8); put("url", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/web/op", RouteMeta.build(RouteType.ACTIVITY, WebOpActivity.class, "/web/op", "web", new HashMap<String, Integer>() {{put("title", 8); put("url", 8); }}, -1, Integer.MIN_VALUE));
  }
}
