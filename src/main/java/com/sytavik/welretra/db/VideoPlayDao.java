/*
 * Hands VideoPlayEntity.class to LimitTimestampDao and declares a query returning VideoPlayEntity
 * rows for a URL.
 */
package com.sytavik.welretra.db;

import java.util.List;

public abstract class VideoPlayDao extends LimitTimestampDao<VideoPlayEntity> implements BaseDao<VideoPlayEntity> {

    public VideoPlayDao() {
        super(VideoPlayEntity.class);
    }

    public abstract List<VideoPlayEntity> queryByUrl(String url);
}
