/*
 * Adds the choose and detail routes of the music group to the router's path map. Choose declares
 * one parameter, forwardStartFaceActivity, with code 0. Detail declares showFloatingButton with
 * the same code 0 and musicId with code 4.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.welretra.radella.ui.music.MusicChooseActivity;
import com.welretra.radella.ui.music.MusicDetailActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$music implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/music/choose", RouteMeta.build(RouteType.ACTIVITY, MusicChooseActivity.class, "/music/choose", "music", new HashMap<String, Integer>() {{put("forwardStartFaceActivity", 0); }}, -1, Integer.MIN_VALUE));
    atlas.put("/music/detail", RouteMeta.build(RouteType.ACTIVITY, MusicDetailActivity.class, "/music/detail", "music", new HashMap<String, Integer>() {{put("showFloatingButton", 0); put("musicId", 4); }}, -1, Integer.MIN_VALUE));
  }
}
