/*
 * Replacement server for tests and the start command, not the real service: the app API server's
 * actions of feeds and posts, computed from its post store (Posts) and its users and follows.
 * Actions: 12 following feed, 18 recommended posts, 13 posts by ids, 6 post detail, 14 a user's
 * posts, 74 the posts a user liked, 27 delete, 31 report, 46 share to followers (48's hiding of a
 * post is in CallActions, which records every object action), 64 favorite, 16 post events (likes, comment likes, shares, plays), 7
 * publish a comment, 8 comments, 17 delete a comment, 45 likers, 77 rewards, 78 reward coins.
 */
package com.silkroadpk.meelan.stubs.server;

import java.util.ArrayList;
import java.util.Collections;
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
        api.action(14, "post", c -> userPage(c, false));
        api.action(74, "post", c -> userPage(c, true));
        api.action(27, "post", this::delete);
        api.action(31, "post", this::report);
        api.action(46, "post", this::share);
        api.action(64, "me", this::favorite);
        api.action(16, "event", this::event);
        api.action(7, "comment", this::publishComment);
        api.action(8, "comment", this::comments);
        api.action(17, "comment", this::deleteComment);
        api.action(45, "comment", this::likers);
        api.action(77, "coin", this::rewards);
        api.action(78, "coin", this::reward);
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

    /**
     * Actions 14 and 74: a page of the posts of "userid", or of the posts that user liked, newest
     * first; 14001 when the user is private and the caller neither is him nor follows him.
     */
    private Object userPage(ApiServer.Call c, boolean liked) {
        long me = viewer(c), uid = c.in().optLong("userid");
        JSONObject user = api.user(uid);
        if (user != null && user.optBoolean("isprivate") && uid != me && !api.following(me).contains(uid)) {
            throw new ApiServer.Fail(PRIVATE_POSTS, "This account is private");
        }
        List<Posts.Post> list = new ArrayList<>();
        for (Posts.Post p : liked ? posts.likedBy(uid) : posts.byUser(uid)) {
            if (posts.visible(p, me)) {
                list.add(p);
            }
        }
        return posts.page(list, c.in());
    }

    /** Action 27: the poster deletes his post. */
    private Object delete(ApiServer.Call c) {
        Posts.Post p = posts.live(c.in().optLong("postid"));
        if (p.poster != c.me()) {
            throw new ApiServer.Fail(27000 + ApiServer.NOT_ALLOWED, "Only the poster can delete a post");
        }
        p.deleted = true;
        return null;
    }

    /** Action 31: a report {reportreasonid, reportreasonvalue} of the caller, kept with the post. */
    private Object report(ApiServer.Call c) throws JSONException {
        Posts.Post p = posts.live(c.in().optLong("postid"));
        p.reports.add(new JSONObject().put("userid", c.me()).put("reportreasonid", c.in().optInt("reportreasonid"))
                .put("reportreasonvalue", c.in().optString("reportreasonvalue")));
        return null;
    }

    /** Action 46: the caller shares the post to his followers (it comes into their follow feeds). */
    private Object share(ApiServer.Call c) {
        posts.shareToFollowers(c.me(), c.in().optLong("postid"));
        return null;
    }

    /** Action 64: type 1 keeps the post as the caller's favorite, -1 drops it. */
    private Object favorite(ApiServer.Call c) {
        int type = c.in().optInt("type");
        if (type != 1 && type != -1) {
            throw new ApiServer.Fail(ApiServer.BAD_REQUEST, "Bad type");
        }
        posts.favorite(c.me(), c.in().optLong("postid"), type == 1);
        return null;
    }

    /**
     * Action 16, PostEventParam: 0 like and 10 unlike of targetpostid, 7 and 8 of
     * targetcommentid, 3 and 34 to 40 shares (the share count grows), 30 a first play; the other
     * events (comments, favorites, rewards, reports) only tell of acts that other actions did.
     */
    private Object event(ApiServer.Call c) {
        long me = c.me();
        JSONObject in = c.in();
        int type = in.optInt("eventtype");
        Posts.Post p = posts.live(in.optLong("targetpostid"));
        p.events.add(type);
        if (type == 0 || type == 10) {
            posts.like(me, p.id, type == 0);
        } else if (type == 7 || type == 8) {
            Posts.Comment comment = posts.comment(in.optLong("targetcommentid"));
            if (comment == null || comment.deleted || comment.post != p.id) {
                throw new ApiServer.Fail(ApiServer.BAD_REQUEST, "No such comment");
            }
            if (type == 7) {
                comment.likes.add(me);
            } else {
                comment.likes.remove(me);
            }
        } else if (type == 3 || (type >= 34 && type <= 40 && type != 36 && type != 37)) {
            p.shareCount++;
        } else if (type == 30) {
            p.plays++;
        }
        return null;
    }

    /**
     * Action 7, PublishCommentParam: the caller's comment on postid, a reply when recommentid
     * names a comment of that post; its @ quotes (atnicknamelist) kept. Answers the comment.
     */
    private Object publishComment(ApiServer.Call c) {
        JSONObject in = c.in();
        String text = in.optString("content").trim();
        if (text.isEmpty()) {
            throw new ApiServer.Fail(ApiServer.BAD_REQUEST, "The comment is empty");
        }
        Posts.Comment comment = posts.comment(c.me(), in.optLong("postid"), text, in.optLong("recommentid"));
        JSONArray quotes = in.optJSONArray("atnicknamelist");
        for (int i = 0; quotes != null && i < quotes.length(); i++) {
            comment.users.put(quotes.opt(i));
        }
        return posts.json(comment);
    }

    /** Action 8: a page of the post's comments, newest first. */
    private Object comments(ApiServer.Call c) {
        List<Posts.Comment> list = posts.live(c.in().optLong("postid")).liveComments();
        Collections.reverse(list);
        List<Object> rows = new ArrayList<>();
        for (Posts.Comment comment : Posts.pageOf(list, c.in())) {
            rows.add(posts.json(comment));
        }
        return Posts.pageData(rows, Posts.end(list, c.in()));
    }

    /** Action 17: the comment's writer or the post's poster deletes the comment. */
    private Object deleteComment(ApiServer.Call c) {
        Posts.Comment comment = posts.comment(c.in().optLong("commentid"));
        if (comment == null || comment.deleted) {
            throw new ApiServer.Fail(17000 + ApiServer.NO_GROUP, "No such comment");
        }
        if (comment.user != c.me() && posts.get(comment.post).poster != c.me()) {
            throw new ApiServer.Fail(17000 + ApiServer.NOT_ALLOWED, "Only the writer or the poster can delete a comment");
        }
        comment.deleted = true;
        return null;
    }

    /** Action 45: a page of the users who liked the post, LikeDetail, the latest first. */
    private Object likers(ApiServer.Call c) throws JSONException {
        List<Map.Entry<Long, Long>> list = new ArrayList<>(posts.live(c.in().optLong("postid")).likes.entrySet());
        Collections.reverse(list);
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<Long, Long> like : Posts.pageOf(list, c.in())) {
            rows.add(userRow(like.getKey()).put("createtime", like.getValue()));
        }
        return Posts.pageData(rows, Posts.end(list, c.in()));
    }

    /** Action 77: a page of the post's rewards, RewardDetail, the latest first. */
    private Object rewards(ApiServer.Call c) throws JSONException {
        List<JSONObject> list = new ArrayList<>(posts.live(c.in().optLong("postid")).rewards);
        Collections.reverse(list);
        List<Object> rows = new ArrayList<>();
        for (JSONObject r : Posts.pageOf(list, c.in())) {
            rows.add(userRow(r.getLong("userid")).put("rewardgivecoin", r.get("rewardgivecoin"))
                    .put("createtime", r.get("createtime")));
        }
        return Posts.pageData(rows, Posts.end(list, c.in()));
    }

    private JSONObject userRow(long uid) throws JSONException {
        JSONObject u = api.user(uid);
        return new JSONObject().put("userid", uid).put("nickname", u == null ? "" : u.optString("nickname"))
                .put("headicon", u == null ? "" : u.optString("thumbavatarurl")).put("viplevel", u == null ? 0 : u.optInt("viplevel"));
    }

    /** Action 78, RewardCoinParam: the caller gives rewardcoin coins to postid; {rewardcoincount, givecoin}. */
    private Object reward(ApiServer.Call c) throws JSONException {
        long me = c.me(), postId = c.in().optLong("postid");
        posts.reward(me, postId, c.in().optLong("rewardcoin"));
        return new JSONObject().put("rewardcoincount", posts.get(postId).coins).put("givecoin", api.user(me).optLong("givecoin"));
    }
}
