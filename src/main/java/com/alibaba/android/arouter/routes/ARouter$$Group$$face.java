/*
 * Registers the two face-group activity routes, camera and preview, in the map the router passes
 * in. The path key and the path given to RouteMeta are the same string, so a lookup by key finds
 * metadata that reports that same path.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.welretra.radella.face.FaceActivity;
import com.welretra.radella.face.VideoPreViewActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$face implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/face/camera", RouteMeta.build(RouteType.ACTIVITY, FaceActivity.class, "/face/camera", "face", null, -1, Integer.MIN_VALUE));
    atlas.put("/face/preview", RouteMeta.build(RouteType.ACTIVITY, VideoPreViewActivity.class, "/face/preview", "face", new HashMap<String, Integer>() {{put("startCutPositionTime", 3); put("video_path", 8); put("outputVideoPath", 8); put("musicInfo", 9); }}, -1, Integer.MIN_VALUE));
  }
}
