/*
 * Registers the post detail and post queue routes. Both have null parameter maps, so the router
 * declares no typed extras for either. Their activities come from two different packages but share
 * the post group.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.welretra.radella.ui.post.postdetail.PostDetailActivity;
import com.welretra.radella.ui.post.publishpost.PostQueueActivity;

import java.util.Map;

public class ARouter$$Group$$post implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/post/detail", RouteMeta.build(RouteType.ACTIVITY, PostDetailActivity.class, "/post/detail", "post", null, -1, Integer.MIN_VALUE));
    atlas.put("/post/postqueue", RouteMeta.build(RouteType.ACTIVITY, PostQueueActivity.class, "/post/postqueue", "post", null, -1, Integer.MIN_VALUE));
  }
}
