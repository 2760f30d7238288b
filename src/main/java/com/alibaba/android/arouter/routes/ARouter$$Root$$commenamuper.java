/*
 * Maps each of the fourteen group names to the class that loads that group's routes. The router
 * can then find a group class from a path's group and call its loadInto when it needs that group.
 * Only classes are stored, so no routes are built here. Each key must equal the group string that
 * its class passes to RouteMeta.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$commenamuper implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("camera", ARouter$$Group$$camera.class);
    routes.put("chat", ARouter$$Group$$chat.class);
    routes.put("face", ARouter$$Group$$face.class);
    routes.put("friend", ARouter$$Group$$friend.class);
    routes.put("game", ARouter$$Group$$game.class);
    routes.put("main", ARouter$$Group$$main.class);
    routes.put("music", ARouter$$Group$$music.class);
    routes.put("notice", ARouter$$Group$$notice.class);
    routes.put("post", ARouter$$Group$$post.class);
    routes.put("setting", ARouter$$Group$$setting.class);
    routes.put("share", ARouter$$Group$$share.class);
    routes.put("topic", ARouter$$Group$$topic.class);
    routes.put("user", ARouter$$Group$$user.class);
    routes.put("web", ARouter$$Group$$web.class);
  }
}
