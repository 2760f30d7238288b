/*
 * Registers three notice-group routes in the router's map. The friend path points to an activity
 * from the user package, so a route's group comes from its path and group string, not from the
 * package of its activity class.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.welretra.radella.ui.notice.NoticeActivity;
import com.welretra.radella.ui.notice.RewardsActivity;
import com.welretra.radella.ui.user.PeopleMessageActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$notice implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/notice/friend", RouteMeta.build(RouteType.ACTIVITY, PeopleMessageActivity.class, "/notice/friend", "notice", new HashMap<String, Integer>() {{put("tabname", 8); put("followercount", 3); }}, -1, Integer.MIN_VALUE));
    // The notice route gives at, like and comment code 3 and tab code 8, so the first three are
    // handled alike and tab is handled differently.
    atlas.put("/notice/notice", RouteMeta.build(RouteType.ACTIVITY, NoticeActivity.class, "/notice/notice", "notice", new HashMap<String, Integer>() {{put("at", 3); put("tab", 8); put("like", 3); put("comment", 3); }}, -1, Integer.MIN_VALUE));
    atlas.put("/notice/rewardsactivity", RouteMeta.build(RouteType.ACTIVITY, RewardsActivity.class, "/notice/rewardsactivity", "notice", null, -1, Integer.MIN_VALUE));
  }
}
