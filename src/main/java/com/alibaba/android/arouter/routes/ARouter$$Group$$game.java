/*
 * Registers the game list and game play routes in the game group. Play declares webGame and
 * canShare with codes 9 and 0, which differ from the code 8 that list uses for url, so each extra
 * must be supplied as the kind its code denotes.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.welretra.radella.ui.setting.GameListActivity;
import com.welretra.radella.ui.setting.WebGameActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$game implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/game/list", RouteMeta.build(RouteType.ACTIVITY, GameListActivity.class, "/game/list", "game", new HashMap<String, Integer>() {{put("url", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/game/play", RouteMeta.build(RouteType.ACTIVITY, WebGameActivity.class, "/game/play", "game", new HashMap<String, Integer>() {{put("webGame", 9); put("canShare", 0); }}, -1, Integer.MIN_VALUE));
  }
}
