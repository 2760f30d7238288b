/*
 * Sends a list of post ids as one comma-joined string built by setPostIdList or withList.
 */
package com.sytavik.welretra.protocol.model;

import java.util.List;

public class PostIdsParam {

    public String postids;

    public void setPostIdList(List<Long> postids) {
        // A null or empty list leaves postids unchanged, which is null for a fresh instance.
        if (postids == null || postids.isEmpty()) {
            return;
        }
        // Each id gets a trailing comma, so [3, 17] becomes "3,17,".
        StringBuilder stringBuilder = new StringBuilder(postids.size() * 4);
        for (Long id : postids) {
            stringBuilder.append(id);
            stringBuilder.append(',');
        }
        this.postids = stringBuilder.toString();
    }

    public static PostIdsParam withList(List<Long> postIdList) {
        PostIdsParam target = new PostIdsParam();
        target.setPostIdList(postIdList);
        return target;
    }
}
