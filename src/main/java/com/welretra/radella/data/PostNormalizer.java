/*
 * Corrects post fields in place: a post the user liked never shows zero likes, and a location that
 * only restates the latitude is removed.
 */
package com.welretra.radella.data;

import android.text.TextUtils;

import com.sytavik.welretra.protocol.model.Post;

public class PostNormalizer {

    /**
     * 修复点赞数
     * 本地缓存了用户喜欢过的post的时候 要保证likeCount大于0
     */
    public static void fixLikeCount(Post post) {
        if (LikeManager.getInstance().isPostLikedById(post.postId) && post.likeCount == 0L) {
            post.likeCount = 1L;
        }
    }

    /**
     * 清除发帖地点
     * location以纬度开头时不是地址
     */
    public static void clearDegreeLocation(Post post) {
        if (!TextUtils.isEmpty(post.location)) {
            // The cast truncates toward zero, so latitude 39.9 gives "39°" and a location
            // "39°54′N" is cleared.
            String placehodler = String.valueOf((int)post.latitude) + "°";
            if (post.location.startsWith(placehodler)) {
                // location填充的不是地址，而是纬度,直接清掉
                post.location = null;
            }
        }
    }
}
