/*
 * Registers one share-group route, /share/facebook. Its parameters are mode, with code 3, and post
 * and topic, which both carry code 9 and so are passed as the same kind of value.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.welretra.radella.share.FacebookShareActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$share implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/share/facebook", RouteMeta.build(RouteType.ACTIVITY, FacebookShareActivity.class, "/share/facebook", "share", new HashMap<String, Integer>() {{put("mode", 3); put("post", 9); put("topic", 9); }}, -1, Integer.MIN_VALUE));
  }
}
