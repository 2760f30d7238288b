/*
 * Replacement server for tests and the start command, not the real service: the post store of the
 * app API server (ApiServer.posts()). It keeps posts with their comments, likes, favorites, shares
 * to followers, coin rewards, plays, reports and the posts each user hid, and writes them in the
 * app's JSON (protocol.model.Post, PostCommentInfo). Every public method holds the API server's
 * lock, the one its actions run under. The actions that serve it are in FeedActions; other
 * actions (publishing, user pages, topics, search, favorites) add and read posts through it.
 */
package com.silkroadpk.meelan.stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Posts {
    /** Post.type: an image post (1 to 9 images) or a video post (the video, with its cover as thumbnail). */
    public static final int IMAGE = 0, VIDEO = 1;

    /** One post. Lists of images and quotes are the app's JSON ({w, h, url} and {name, id}). */
    public static final class Post {
        public final long id, poster, createAt;
        public final int type;
        public String content = "", location = "";
        public double latitude, longitude;
        public boolean hideLocation, deleted;
        public int category;
        public long musicId;
        public final JSONArray images = new JSONArray(), thumbs = new JSONArray();
        public final JSONArray users = new JSONArray(), topics = new JSONArray();
        /** uid -> time, oldest first. */
        public final Map<Long, Long> likes = new LinkedHashMap<>(), favorites = new LinkedHashMap<>(),
                sharedBy = new LinkedHashMap<>();
        public final List<Comment> comments = new ArrayList<>();
        /** {userid, rewardgivecoin, createtime}, oldest first. */
        public final List<JSONObject> rewards = new ArrayList<>();
        /** {userid, reportreasonid, reportreasonvalue}. */
        public final List<JSONObject> reports = new ArrayList<>();
        public long shareCount, plays, coins;
        /** The types of the post events (action 16) received for the post, in order. */
        public final List<Integer> events = new ArrayList<>();

        Post(long id, long poster, long createAt, int type) {
            this.id = id;
            this.poster = poster;
            this.createAt = createAt;
            this.type = type;
        }

        /** Quotes a user (an @name in the text). */
        public Post mention(long uid, String name) {
            users.put(quote(name, uid));
            return this;
        }

        /** Tags the post with a topic (a #name in the text). */
        public Post topic(long topicId, String name) {
            topics.put(quote(name, topicId));
            return this;
        }

        /** The topic ids the post is tagged with. */
        public List<Long> topicIds() {
            List<Long> out = new ArrayList<>();
            for (int i = 0; i < topics.length(); i++) {
                out.add(topics.optJSONObject(i).optLong("id"));
            }
            return out;
        }

        /** The live comments, oldest first. */
        public List<Comment> liveComments() {
            List<Comment> out = new ArrayList<>();
            for (Comment c : comments.toArray(new Comment[0])) { // a test reads while the server adds
                if (!c.deleted) {
                    out.add(c);
                }
            }
            return out;
        }
    }

    /** One comment; a reply names the comment it answers (replyTo, 0 for none). */
    public static final class Comment {
        public final long id, post, user, createAt, replyTo;
        public final String content;
        public final JSONArray users = new JSONArray();
        public final Set<Long> likes = new LinkedHashSet<>();
        public boolean deleted;

        Comment(long id, long post, long user, long createAt, long replyTo, String content) {
            this.id = id;
            this.post = post;
            this.user = user;
            this.createAt = createAt;
            this.replyTo = replyTo;
            this.content = content;
        }
    }

    private final ApiServer api;
    private final Map<Long, Post> posts = new LinkedHashMap<>();
    private final Map<Long, Comment> comments = new LinkedHashMap<>();
    /** uid -> the posts that user hid from his feeds (blocked). */
    private final Map<Long, Set<Long>> hidden = new LinkedHashMap<>();
    private long nextPost = 700001, nextComment = 800001, lastTime;

    Posts(ApiServer api) {
        this.api = api;
    }

    /** Forgets every post, comment and hidden post. */
    public void reset() {
        synchronized (api) {
            posts.clear();
            comments.clear();
            hidden.clear();
        }
    }

    // ---- adding ----

    /**
     * A new post of uid from the app's PublishPostParam keys: content, type, sourceimgurllist,
     * thumbimgurllist ({w, h, url}), atnicknamelist, topicnamelist ({name, id}), categoryid,
     * location, latitude, longitude, ishidelocation, musicid.
     */
    public Post add(long uid, JSONObject param) {
        synchronized (api) {
            Post p = new Post(nextPost++, uid, now(), param.optInt("type") == VIDEO ? VIDEO : IMAGE);
            p.content = param.optString("content");
            p.location = param.optString("location");
            p.latitude = param.optDouble("latitude", 0);
            p.longitude = param.optDouble("longitude", 0);
            p.hideLocation = ApiServer.flag(param, "ishidelocation");
            p.category = param.optInt("categoryid");
            p.musicId = param.optLong("musicid");
            copyInto(param.optJSONArray("sourceimgurllist"), p.images);
            copyInto(param.optJSONArray("thumbimgurllist"), p.thumbs);
            copyInto(param.optJSONArray("atnicknamelist"), p.users);
            copyInto(param.optJSONArray("topicnamelist"), p.topics);
            posts.put(p.id, p);
            return p;
        }
    }

    /** A new image post of uid with these image urls (shown 400x400, thumbnails the same). */
    public Post addImages(long uid, String text, String... urls) {
        JSONArray images = new JSONArray();
        for (String url : urls) {
            images.put(image(url, 400, 400));
        }
        return add(uid, param(text, IMAGE, images, images));
    }

    /** A new video post of uid: the video's url and its cover image (720x1280). */
    public Post addVideo(long uid, String text, String videoUrl, String coverUrl) {
        return add(uid, param(text, VIDEO, new JSONArray().put(image(videoUrl, 720, 1280)),
                new JSONArray().put(image(coverUrl, 720, 1280))));
    }

    private static JSONObject param(String text, int type, JSONArray images, JSONArray thumbs) {
        try {
            return new JSONObject().put("content", text).put("type", type).put("sourceimgurllist", images)
                    .put("thumbimgurllist", thumbs);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- finding ----

    /** The post with this id, deleted ones included; null when there is none. */
    public Post get(long id) {
        synchronized (api) {
            return posts.get(id);
        }
    }

    /** The comment with this id, deleted ones included; null when there is none. */
    public Comment comment(long id) {
        synchronized (api) {
            return comments.get(id);
        }
    }

    /** Every post that is not deleted, newest first. */
    public List<Post> all() {
        synchronized (api) {
            List<Post> out = new ArrayList<>();
            for (Post p : posts.values()) {
                if (!p.deleted) {
                    out.add(p);
                }
            }
            Collections.reverse(out);
            return out;
        }
    }

    /** uid's posts, newest first. */
    public List<Post> byUser(long uid) {
        synchronized (api) {
            List<Post> out = new ArrayList<>();
            for (Post p : all()) {
                if (p.poster == uid) {
                    out.add(p);
                }
            }
            return out;
        }
    }

    /** The posts tagged with this topic, newest first. */
    public List<Post> byTopic(long topicId) {
        synchronized (api) {
            List<Post> out = new ArrayList<>();
            for (Post p : all()) {
                if (p.topicIds().contains(topicId)) {
                    out.add(p);
                }
            }
            return out;
        }
    }

    /** The posts uid liked, the latest like first. */
    public List<Post> likedBy(long uid) {
        return marked(uid, true);
    }

    /** The posts uid keeps as favorites, the latest first. */
    public List<Post> favoritesOf(long uid) {
        return marked(uid, false);
    }

    private List<Post> marked(long uid, boolean likes) {
        synchronized (api) {
            List<Post> out = new ArrayList<>();
            for (Post p : all()) {
                if ((likes ? p.likes : p.favorites).containsKey(uid)) {
                    out.add(p);
                }
            }
            out.sort((a, b) -> Long.compare(time(b, uid, likes), time(a, uid, likes)));
            return out;
        }
    }

    private static long time(Post p, long uid, boolean likes) {
        return (likes ? p.likes : p.favorites).get(uid);
    }

    /**
     * Whether viewer may see the post: it is not deleted, and its poster is not private or is the
     * viewer or someone the viewer follows.
     */
    public boolean visible(Post p, long viewer) {
        synchronized (api) {
            JSONObject poster = api.user(p.poster);
            return !p.deleted && (poster == null || !poster.optBoolean("isprivate") || p.poster == viewer
                    || api.following(viewer).contains(p.poster));
        }
    }

    /** The posts uid hid from his feeds. */
    public Set<Long> hiddenBy(long uid) {
        synchronized (api) {
            return new LinkedHashSet<>(hidden.getOrDefault(uid, Collections.emptySet()));
        }
    }

    // ---- acting ----

    /** uid likes (or unlikes) the post; false when nothing changed. */
    public boolean like(long uid, long postId, boolean like) {
        synchronized (api) {
            Post p = live(postId);
            return like ? p.likes.putIfAbsent(uid, now()) == null : p.likes.remove(uid) != null;
        }
    }

    /** uid keeps (or drops) the post as a favorite; false when nothing changed. */
    public boolean favorite(long uid, long postId, boolean favorite) {
        synchronized (api) {
            Post p = live(postId);
            return favorite ? p.favorites.putIfAbsent(uid, now()) == null : p.favorites.remove(uid) != null;
        }
    }

    /** uid comments on the post, answering the comment replyTo (0 for none). */
    public Comment comment(long uid, long postId, String text, long replyTo) {
        synchronized (api) {
            Post p = live(postId);
            Comment answered = replyTo == 0 ? null : comments.get(replyTo);
            if (replyTo != 0 && (answered == null || answered.deleted || answered.post != postId)) {
                throw new ApiServer.Fail(ApiServer.BAD_REQUEST, "No such comment");
            }
            Comment c = new Comment(nextComment++, postId, uid, now(), replyTo, text);
            p.comments.add(c);
            comments.put(c.id, c);
            return c;
        }
    }

    /** uid shares the post to his followers: it comes into their follow feeds as shared by uid. */
    public void shareToFollowers(long uid, long postId) {
        synchronized (api) {
            live(postId).sharedBy.put(uid, now());
        }
    }

    /** uid hides the post from his feeds. */
    public void hide(long uid, long postId) {
        synchronized (api) {
            hidden.computeIfAbsent(uid, k -> new LinkedHashSet<>()).add(postId);
        }
    }

    /**
     * uid gives coins to the post from his balance (the user's givecoin); the post's reward count
     * grows by them. Fails with FeedActions.NO_COINS when the balance is short.
     */
    public void reward(long uid, long postId, long coins) {
        synchronized (api) {
            Post p = live(postId);
            JSONObject giver = api.user(uid);
            long balance = giver.optLong("givecoin");
            if (coins <= 0) {
                throw new ApiServer.Fail(ApiServer.BAD_REQUEST, "Give at least one coin");
            }
            if (balance < coins) {
                throw new ApiServer.Fail(FeedActions.NO_COINS, "Not enough coins");
            }
            try {
                giver.put("givecoin", balance - coins);
                p.rewards.add(new JSONObject().put("userid", uid).put("rewardgivecoin", coins).put("createtime", now()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            p.coins += coins;
        }
    }

    /** The post, unless it is unknown or deleted (FeedActions.DELETED). */
    Post live(long postId) {
        Post p = posts.get(postId);
        if (p == null || p.deleted) {
            throw new ApiServer.Fail(FeedActions.DELETED, "This post has been deleted");
        }
        return p;
    }

    // ---- the app's JSON ----

    /** The post as the app reads it (protocol.model.Post), with its poster's current name and icon. */
    public JSONObject json(Post p) {
        synchronized (api) {
            try {
                JSONObject poster = api.user(p.poster);
                return new JSONObject().put("postid", p.id).put("posteruserid", p.poster)
                        .put("posternickname", poster == null ? "" : poster.optString("nickname"))
                        .put("posterheadicon", poster == null ? "" : poster.optString("thumbavatarurl"))
                        .put("createat", p.createAt).put("content", p.content).put("type", p.type)
                        .put("likecount", p.likes.size()).put("commentcount", p.liveComments().size())
                        .put("sharecount", p.shareCount).put("rewardcoincount", p.coins)
                        .put("location", p.location).put("latitude", p.latitude).put("longitude", p.longitude)
                        .put("ishidelocation", p.hideLocation).put("musicid", p.musicId)
                        .put("sourceimgurllist", p.images).put("thumbimgurllist", p.thumbs)
                        .put("atnicknamelist", p.users).put("topicnamelist", p.topics);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The comment as the app reads it (protocol.model.PostCommentInfo). */
    public JSONObject json(Comment c) {
        synchronized (api) {
            try {
                JSONObject user = api.user(c.user);
                JSONObject out = new JSONObject().put("commentid", c.id).put("userid", c.user)
                        .put("nickname", user == null ? "" : user.optString("nickname"))
                        .put("headicon", user == null ? "" : user.optString("thumbavatarurl"))
                        .put("createtime", c.createAt).put("content", c.content).put("atnicknamelist", c.users)
                        .put("likecount", c.likes.size());
                Comment answered = comments.get(c.replyTo);
                if (answered != null) {
                    JSONObject who = api.user(answered.user);
                    out.put("recommentid", answered.id).put("recommentuserid", answered.user)
                            .put("recontent", answered.deleted ? "" : answered.content)
                            .put("recommentusernickname", who == null ? "" : who.optString("nickname"));
                }
                return out;
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The posts as one page of PageData<Post> (pageindex from 1, pagesize 20 by default). */
    public JSONObject page(List<Post> list, JSONObject pageParam) {
        List<Object> rows = new ArrayList<>();
        for (Post p : pageOf(list, pageParam)) {
            rows.add(json(p));
        }
        return pageData(rows, end(list, pageParam));
    }

    /** The slice of list that pageParam's pageindex (from 1) and pagesize name. */
    public static <T> List<T> pageOf(List<T> list, JSONObject pageParam) {
        int size = Math.max(1, pageParam.optInt("pagesize", 20)), index = Math.max(1, pageParam.optInt("pageindex", 1));
        int from = Math.min(list.size(), (index - 1) * size);
        return list.subList(from, Math.min(list.size(), from + size));
    }

    /** Whether the page that pageParam names is the last one of list. */
    public static boolean end(List<?> list, JSONObject pageParam) {
        int size = Math.max(1, pageParam.optInt("pagesize", 20)), index = Math.max(1, pageParam.optInt("pageindex", 1));
        return index * size >= list.size();
    }

    /** PageData {list, isend}. */
    public static JSONObject pageData(List<?> rows, boolean end) {
        try {
            return new JSONObject().put("list", new JSONArray(rows)).put("isend", end ? 1 : 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** {w, h, url}, the app's UrlImgInfo. */
    public static JSONObject image(String url, int width, int height) {
        try {
            return new JSONObject().put("url", url).put("w", width).put("h", height);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject quote(String name, long id) {
        try {
            return new JSONObject().put("name", name).put("id", id);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void copyInto(JSONArray from, JSONArray to) {
        for (int i = 0; from != null && i < from.length(); i++) {
            to.put(from.opt(i));
        }
    }

    /** Milliseconds, strictly growing so that the order of acts is the order of their times. */
    private long now() {
        lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
        return lastTime;
    }
}
