/*
 * Adds the four friend-group routes to the router's path map. The fans and followee routes declare
 * the same parameter names with the same type codes, so one set of extras fits either screen.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.welretra.radella.ui.user.NearbyUserActivity;
import com.welretra.radella.ui.user.PeopleRecommendUserActivity;
import com.welretra.radella.ui.user.UserFansListActivity;
import com.welretra.radella.ui.user.UserFolloweeActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$friend implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/friend/fans", RouteMeta.build(RouteType.ACTIVITY, UserFansListActivity.class, "/friend/fans", "friend", new HashMap<String, Integer>() {{put("showPost", 0); put("userid", 4); }}, -1, Integer.MIN_VALUE));
    atlas.put("/friend/followee", RouteMeta.build(RouteType.ACTIVITY, UserFolloweeActivity.class, "/friend/followee", "friend", new HashMap<String, Integer>() {{put("showPost", 0); put("userid", 4); }}, -1, Integer.MIN_VALUE));
    // Nearby declares no parameters. On the next line, name and type get different codes, 8 and 3,
    // so they are handled as different kinds of value.
    atlas.put("/friend/nearby", RouteMeta.build(RouteType.ACTIVITY, NearbyUserActivity.class, "/friend/nearby", "friend", null, -1, Integer.MIN_VALUE));
    atlas.put("/friend/recommenduser", RouteMeta.build(RouteType.ACTIVITY, PeopleRecommendUserActivity.class, "/friend/recommenduser", "friend", new HashMap<String, Integer>() {{put("name", 8); put("type", 3); }}, -1, Integer.MIN_VALUE));
  }
}
