/*
 * Fills the router's map with the eight im-group activity routes for chat, chat room settings,
 * group join requests, random matching and calls. Map.put replaces any earlier value for the same
 * key, so repeating a path, here or in another group loaded into the same map, would leave only
 * the last entry.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.welretra.radella.im.chat.ChatActivity;
import com.welretra.radella.im.chat.JoinGroupApplyActivity;
import com.welretra.radella.im.chat.chatroom.ChatRoomSettingActivity;
import com.welretra.radella.im.chat.facechat.RandomVideoCallActivity;
import com.welretra.radella.im.chat.facechat.RandomVoiceCallActivity;
import com.welretra.radella.im.chat.facechat.VideoCallActivity;
import com.welretra.radella.im.chat.facechat.VoiceCallActivity;
import com.welretra.radella.im.randomchat.RandomChatMatchActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$im implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Chat has a null parameter map, so none of its extras are declared to the router.
    atlas.put("/im/chat", RouteMeta.build(RouteType.ACTIVITY, ChatActivity.class, "/im/chat", "im", null, -1, Integer.MIN_VALUE));
    atlas.put("/im/chatroomsetting", RouteMeta.build(RouteType.ACTIVITY, ChatRoomSettingActivity.class, "/im/chatroomsetting", "im", new HashMap<String, Integer>() {{put("chatRoomId", 4); }}, -1, Integer.MIN_VALUE));
    // The video and voice call routes declare the same five parameters with matching codes:
    // conversationId and toChatUserId share code 4, and channelId and token share code 8.
    atlas.put("/im/facetimevideocall", RouteMeta.build(RouteType.ACTIVITY, VideoCallActivity.class, "/im/facetimevideocall", "im", new HashMap<String, Integer>() {{put("isRecCall", 0); put("conversationId", 4); put("toChatUserId", 4); put("channelId", 8); put("token", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/im/facetimevoicecall", RouteMeta.build(RouteType.ACTIVITY, VoiceCallActivity.class, "/im/facetimevoicecall", "im", new HashMap<String, Integer>() {{put("isRecCall", 0); put("conversationId", 4); put("toChatUserId", 4); put("channelId", 8); put("token", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/im/joingroupapply", RouteMeta.build(RouteType.ACTIVITY, JoinGroupApplyActivity.class, "/im/joingroupapply", "im", new HashMap<String, Integer>() {{put("name", 8); put("id", 4); }}, -1, Integer.MIN_VALUE));
    atlas.put("/im/randommatch", RouteMeta.build(RouteType.ACTIVITY, RandomChatMatchActivity.class, "/im/randommatch", "im", new HashMap<String, Integer>() {{put("matchType", 3); }}, -1, Integer.MIN_VALUE));
    // The random call routes declare three of those five keys with the same codes, leaving out
    // isRecCall and token.
    atlas.put("/im/randomvideocall", RouteMeta.build(RouteType.ACTIVITY, RandomVideoCallActivity.class, "/im/randomvideocall", "im", new HashMap<String, Integer>() {{put("conversationId", 4); put("toChatUserId", 4); put("channelId", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/im/randomvoicecall", RouteMeta.build(RouteType.ACTIVITY, RandomVoiceCallActivity.class, "/im/randomvoicecall", "im", new HashMap<String, Integer>() {{put("conversationId", 4); put("toChatUserId", 4); put("channelId", 8); }}, -1, Integer.MIN_VALUE));
  }
}
