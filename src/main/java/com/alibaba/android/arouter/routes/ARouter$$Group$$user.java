/*
 * Registers four user-group routes in the router's path map. The main and post list routes both
 * declare uid with code 4, while the fans group route names its key userId with the same code. The
 * spelling therefore differs between screens and must match what each activity reads.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.welretra.radella.ui.setting.FavoritesActivity;
import com.welretra.radella.ui.user.FansGroupListActivity;
import com.welretra.radella.ui.user.UserMainActivity;
import com.welretra.radella.ui.user.UserPostListActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$user implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/user/fansgroup", RouteMeta.build(RouteType.ACTIVITY, FansGroupListActivity.class, "/user/fansgroup", "user", new HashMap<String, Integer>() {{put("userId", 4); }}, -1, Integer.MIN_VALUE));
    // Favorites passes null and declares no parameters. Its activity comes from the setting
    // package but is reached through the user group.
    atlas.put("/user/favorites", RouteMeta.build(RouteType.ACTIVITY, FavoritesActivity.class, "/user/favorites", "user", null, -1, Integer.MIN_VALUE));
    atlas.put("/user/main", RouteMeta.build(RouteType.ACTIVITY, UserMainActivity.class, "/user/main", "user", new HashMap<String, Integer>() {{put("uid", 4); }}, -1, Integer.MIN_VALUE));
    atlas.put("/user/post/list", RouteMeta.build(RouteType.ACTIVITY, UserPostListActivity.class, "/user/post/list", "user", new HashMap<String, Integer>() {{put("uid", 4); }}, -1, Integer.MIN_VALUE));
  }
}
