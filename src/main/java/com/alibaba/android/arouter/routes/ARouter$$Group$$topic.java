/*
 * Adds the topic detail and special topic routes to the router's map. Detail declares two topic
 * keys with different codes, topicId with 4 and topic with 8. Special declares only
 * specialTopicId, with code 4.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.welretra.radella.ui.topic.SpecialTopicActivity;
import com.welretra.radella.ui.topic.TopicDetailActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$topic implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/topic/detail", RouteMeta.build(RouteType.ACTIVITY, TopicDetailActivity.class, "/topic/detail", "topic", new HashMap<String, Integer>() {{put("topicId", 4); put("topic", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/topic/special", RouteMeta.build(RouteType.ACTIVITY, SpecialTopicActivity.class, "/topic/special", "topic", new HashMap<String, Integer>() {{put("specialTopicId", 4); }}, -1, Integer.MIN_VALUE));
  }
}
