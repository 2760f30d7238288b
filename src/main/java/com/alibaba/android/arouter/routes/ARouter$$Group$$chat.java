/*
 * Fills the router's lookup map with the seven activity routes of the chat group, keyed by path.
 * The router calls loadInto with a map to fill. Each entry pairs a path with a RouteMeta that
 * names the target activity, the group, a map from parameter names to type codes, a priority of -1
 * and Integer.MIN_VALUE as the extra value.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.welretra.radella.ui.chat.ChatGroupIconActivity;
import com.welretra.radella.ui.chat.ChatGroupListActivity;
import com.welretra.radella.ui.chat.ChatGroupNotificationActivity;
import com.welretra.radella.ui.chat.ChatGroupSettingActivity;
import com.welretra.radella.ui.chat.ChatMainActivity;
import com.welretra.radella.ui.chat.GoogleMapMarker;
import com.welretra.radella.ui.chat.QunCreatingActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$chat implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Each parameter map is an anonymous HashMap subclass filled in its initializer block. Its
    // keys must match the extra names the target activity reads, and each integer is the library's
    // type code for that value.
    atlas.put("/chat/group/create", RouteMeta.build(RouteType.ACTIVITY, QunCreatingActivity.class, "/chat/group/create", "chat", new HashMap<String, Integer>() {{put("isFansQun", 0); put("title", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/chat/group/map", RouteMeta.build(RouteType.ACTIVITY, GoogleMapMarker.class, "/chat/group/map", "chat", new HashMap<String, Integer>() {{put("latitude", 7); put("title", 8); put("longitude", 7); }}, -1, Integer.MIN_VALUE));
    // A null parameter map declares no typed extras for this route.
    atlas.put("/chat/group/notification", RouteMeta.build(RouteType.ACTIVITY, ChatGroupNotificationActivity.class, "/chat/group/notification", "chat", null, -1, Integer.MIN_VALUE));
    atlas.put("/chat/group/setting", RouteMeta.build(RouteType.ACTIVITY, ChatGroupSettingActivity.class, "/chat/group/setting", "chat", new HashMap<String, Integer>() {{put("uid", 4); put("groupId", 4); }}, -1, Integer.MIN_VALUE));
    atlas.put("/chat/group_icon", RouteMeta.build(RouteType.ACTIVITY, ChatGroupIconActivity.class, "/chat/group_icon", "chat", new HashMap<String, Integer>() {{put("groupId", 4); }}, -1, Integer.MIN_VALUE));
    atlas.put("/chat/grouplist", RouteMeta.build(RouteType.ACTIVITY, ChatGroupListActivity.class, "/chat/grouplist", "chat", null, -1, Integer.MIN_VALUE));
    atlas.put("/chat/main", RouteMeta.build(RouteType.ACTIVITY, ChatMainActivity.class, "/chat/main", "chat", new HashMap<String, Integer>() {{put("message", 8); }}, -1, Integer.MIN_VALUE));
  }
}
