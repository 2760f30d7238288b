/*
 * Replacement server for tests and the start command, not the real service: the app API server's
 * actions of feeds and posts, computed from its post store (Posts) and its users and follows.
 * Actions: 12 following feed, 18 recommended posts, 13 posts by ids, 6 post detail.
 */
package com.silkroadpk.meelan.stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FeedActions {
    /** Result codes the app branches on: a deleted post, a private account, private posts; a short balance. */
    static final int DELETED = 4001, PRIVATE_ACCOUNT = 6020, PRIVATE_POSTS = 14001, NO_COINS = 78005;

    private final ApiServer api;
    private final Posts posts;

    FeedActions(ApiServer api) {
        this.api = api;
        this.posts = api.posts();
        api.action(12, "post", this::followingFeed);
        api.action(18, "post", this::recommended);
        api.action(13, "post", this::postsByIds);
        api.action(6, "post", this::detail);
    }

    /** The caller's uid, 0 for a guest. */
    private static long viewer(ApiServer.Call c) {
        return c.uid == null ? 0 : c.uid;
    }

    /**
     * Action 12: FollowingPostList. Each entry {postid, createtime, shareuserid, shareusernickname}
     * is a post of the caller or of a user he follows (shareuserid 0), or a post that a user he
     * follows shared to his followers (at the time of the share). Entries of VIP users (viplevel
     * above 0) come in viptimelinelist, the others in usertimelinelist; hidden posts are left out.
     * A guest follows nobody.
     */
    private Object followingFeed(ApiServer.Call c) throws JSONException {
        long me = viewer(c);
        Set<Long> follows = api.following(me), hidden = posts.hiddenBy(me);
        JSONArray vip = new JSONArray(), others = new JSONArray();
        for (Posts.Post p : posts.all()) {
            if (hidden.contains(p.id) || !posts.visible(p, me)) {
                continue;
            }
            if (me != 0 && (p.poster == me || follows.contains(p.poster))) {
                (isVip(p.poster) ? vip : others).put(brief(p.id, p.createAt, 0, ""));
            }
            for (Map.Entry<Long, Long> share : p.sharedBy.entrySet()) {
                long sharer = share.getKey();
                if (follows.contains(sharer)) {
                    JSONObject u = api.user(sharer);
                    (isVip(sharer) ? vip : others).put(brief(p.id, share.getValue(), sharer, u.optString("nickname")));
                }
            }
        }
        return new JSONObject().put("viptimelinelist", vip).put("usertimelinelist", others);
    }

    private boolean isVip(long uid) {
        JSONObject u = api.user(uid);
        return u != null && u.optInt("viplevel") > 0;
    }

    private static JSONObject brief(long postId, long time, long sharer, String sharerName) throws JSONException {
        return new JSONObject().put("postid", postId).put("createtime", time).put("shareuserid", sharer)
                .put("shareusernickname", sharerName);
    }

    /**
     * Action 18: the ids {postid} of the posts recommended to the caller (a guest too): the posts
     * of the asked type (1 video, 0 images) by others that he may see and has not hidden, newest
     * first.
     */
    private Object recommended(ApiServer.Call c) throws JSONException {
        long me = viewer(c);
        int type = c.in().optInt("type", Posts.VIDEO);
        Set<Long> hidden = posts.hiddenBy(me);
        JSONArray out = new JSONArray();
        for (Posts.Post p : posts.all()) {
            if (p.type == type && p.poster != me && !hidden.contains(p.id) && posts.visible(p, me)) {
                out.put(new JSONObject().put("postid", p.id));
            }
        }
        return out;
    }

    /** Action 13: the posts of "postids" ("5,12,") that the caller may see, in that order. */
    private Object postsByIds(ApiServer.Call c) {
        long me = viewer(c);
        List<Object> out = new ArrayList<>();
        for (String s : c.in().optString("postids").split(",")) {
            Posts.Post p = posts.get(ApiServer.parseLong(s));
            if (p != null && posts.visible(p, me)) {
                out.add(posts.json(p));
            }
        }
        return new JSONArray(out);
    }

    /** Action 6: one post; 4001 when it is deleted or unknown, 6020 when its private poster hides it. */
    private Object detail(ApiServer.Call c) {
        Posts.Post p = posts.live(c.in().optLong("postid"));
        if (!posts.visible(p, viewer(c))) {
            throw new ApiServer.Fail(PRIVATE_ACCOUNT, "This account is private");
        }
        return posts.json(p);
    }
}
