/*
 * Replacement server for tests and the start command, not the real service: the app API server's
 * actions of users, search, topics, notices and the daily sign-in, computed from its users,
 * follows, blocks, groups and posts (Posts), plus what only these actions keep: favorite topics,
 * accepted follow requests, user reports, searched words, special topics, the notices each user
 * has fetched and the sign-in days.
 * Actions: 50 blocked users, 19 batch follow, 28 fans, 29 followees, 51 follow
 * requests, 61 accept a request, 15 and 30 recommended users, 20 nearby users, 44 report a user,
 * 84 fans groups, 53 favorite posts, 71 and 72 favorite topics, 24 search, 25 suggestions, 26 hot
 * words, 54 topic suggestions, 55 hot topics, 56 topic posts, 63 topic detail, 73 recommended
 * topics, 85 and 86 special topics, 23 notices, 97 real-time counts, 75 and 76 sign-in.
 */
package com.silkroadpk.meelan.stubs.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserActions {
    /** Result code of a second sign-in on one day (SignedActivity). */
    public static final int SIGNED_TODAY = 76001;
    /** The coins of the seven sign-in days in a row; the eighth day starts again at the first. */
    static final int[] SIGN_COINS = {10, 20, 30, 40, 50, 60, 100};
    /** Notice types (NoticeParam). */
    static final int PRAISE = 0, COMMENT = 1, QUOTE = 2, REWARD = 3;
    private static final long DAY = 24L * 3600 * 1000;
    private static final String[] CATEGORIES = {"", "Popular", "From your country", "New posts", "VIP"};

    private final ApiServer api;
    private final Posts posts;
    private final Map<Long, Map<Long, Long>> favoriteTopics = new HashMap<>();
    private final Map<Long, Set<Long>> accepted = new HashMap<>();
    private final Map<Long, Set<Long>> fansSeen = new HashMap<>();
    private final List<JSONObject> reports = new ArrayList<>();
    private final Map<String, Integer> searched = new LinkedHashMap<>();
    private final Map<String, Long> topicIds = new LinkedHashMap<>();
    private final Map<Long, String> topicNames = new LinkedHashMap<>();
    private final Map<Long, JSONObject> specials = new LinkedHashMap<>();
    private final Map<Long, long[]> specialTopics = new HashMap<>();
    private final Map<Long, long[]> noticesSeen = new HashMap<>();
    /** uid -> {the day of the last sign-in, the days in a row}. */
    private final Map<Long, long[]> signs = new HashMap<>();
    private long nextTopic = 900001, nextSpecial = 1, dayShift;

    UserActions(ApiServer api) {
        this.api = api;
        this.posts = api.posts();
        api.action(50, "me", c -> page(users(blockedBy(c.me()), c.me(), false), c.in()));
        api.action(19, "friendship", this::followBatch);
        api.action(28, "friendship", this::fans);
        api.action(29, "friendship", c -> new JSONArray(users(api.following(id(c.in(), "userid", c)), c.me(), false)));
        api.action(51, "me", this::requests);
        api.action(61, "me", this::accept);
        api.action(15, "friendship", this::recommendUsers);
        api.action(30, "friendship", c -> page(users(recommended(c.me(), c.in().optInt("type")), c.me(), true), c.in()));
        api.action(20, "social", this::nearby);
        api.action(44, "social", this::reportUser);
        api.action(84, "group", this::fansGroups);
        api.action(53, "me", c -> posts.page(visible(posts.favoritesOf(c.me()), c.me()), c.in()));
        api.action(71, "me", this::favoriteTopic);
        api.action(72, "me", this::myTopics);
        api.action(24, "search", this::search);
        api.action(25, "search", this::suggestions);
        api.action(26, "search", c -> new JSONArray(hotWords()));
        api.action(54, "search", this::topicSuggestions);
        api.action(55, "search", c -> hotTopics(20));
        api.action(56, "topic", this::topicPosts);
        api.action(63, "topic", this::topicDetail);
        api.action(73, "search", this::recommendTopics);
        api.action(85, "activity", c -> special(c.in().optLong("specialtopicid")));
        api.action(86, "activity", this::specialPosts);
        api.action(23, "common", this::notices);
        api.action(97, "common", this::counts);
        api.action(75, "coin", this::signInfo);
        api.action(76, "coin", this::signIn);
    }

    private static long viewer(ApiServer.Call c) {
        return c.uid == null ? 0 : c.uid;
    }

    /** A user id of the request (a string or a number), the caller's when it names none. */
    private static long id(JSONObject in, String key, ApiServer.Call c) {
        long id = ApiServer.parseLong(in.optString(key));
        return id > 0 ? id : c.me();
    }

    // ---- users ----

    /** The users that uid has blocked. */
    private List<Long> blockedBy(long uid) {
        List<Long> out = new ArrayList<>();
        for (long id : api.userIds()) {
            if (api.blocks(uid, id)) {
                out.add(id);
            }
        }
        return out;
    }

    /** The users that follow uid. */
    private List<Long> fansOf(long uid) {
        List<Long> out = new ArrayList<>();
        for (long id : api.userIds()) {
            if (api.following(id).contains(uid)) {
                out.add(id);
            }
        }
        return out;
    }

    /** BaseUser (UserWithQuickView with quick: up to two snapshots of the posts viewer may see). */
    private JSONObject userRow(long uid, long viewer, boolean quick) throws JSONException {
        JSONObject u = api.user(uid);
        long birthday = u.optLong("birthday");
        int relation = !api.following(viewer).contains(uid) ? 0 : api.following(uid).contains(viewer) ? 2 : 1;
        JSONObject out = new JSONObject().put("userid", uid).put("nickname", u.optString("nickname"))
                .put("headicon", u.optString("thumbavatarurl")).put("synopsis", u.optString("synopsis"))
                .put("age", birthday > 0 ? String.valueOf((System.currentTimeMillis() - birthday) / (DAY * 365)) : "")
                .put("gender", u.optInt("gender")).put("fanscount", fansOf(uid).size())
                .put("country", u.optString("countryname")).put("relationtype", relation);
        if (quick) {
            JSONArray snaps = new JSONArray();
            for (Posts.Post p : visible(posts.byUser(uid), viewer)) {
                if (snaps.length() < 2) {
                    JSONObject thumb = p.thumbs.optJSONObject(0);
                    snaps.put(new JSONObject().put("postid", p.id).put("type", p.type).put("contentnum", p.images.length())
                            .put("thumbimageurl", thumb == null ? "" : thumb.optString("url")));
                }
            }
            out.put("postlist", snaps);
        }
        return out;
    }

    private List<Object> users(Iterable<Long> ids, long viewer, boolean quick) throws JSONException {
        List<Object> out = new ArrayList<>();
        for (long id : ids) {
            if (api.user(id) != null) {
                out.add(userRow(id, viewer, quick));
            }
        }
        return out;
    }

    private static JSONObject page(List<?> rows, JSONObject pageParam) {
        return Posts.pageData(Posts.pageOf(rows, pageParam), Posts.end(rows, pageParam));
    }

    /** Action 19: the caller follows each of "userids" (comma separated); their contacts after it. */
    private Object followBatch(ApiServer.Call c) throws JSONException {
        long me = c.me();
        JSONArray out = new JSONArray();
        for (String s : c.in().optString("userids").split(",")) {
            long id = ApiServer.parseLong(s);
            if (id != me && api.user(id) != null) {
                api.follow(me, id);
                out.put(new JSONObject().put("userid", id).put("nickname", api.user(id).optString("nickname"))
                        .put("headicon", api.user(id).optString("thumbavatarurl"))
                        .put("relationtype", api.following(id).contains(me) ? 2 : 1));
            }
        }
        return out;
    }

    /** Action 28: a page of the users that follow "userid" (the caller when none); the owner's look marks them seen. */
    private Object fans(ApiServer.Call c) throws JSONException {
        long uid = id(c.in(), "userid", c);
        List<Long> fans = fansOf(uid);
        if (uid == c.me()) {
            fansSeen.put(uid, new LinkedHashSet<>(fans));
        }
        java.util.Collections.reverse(fans);
        return page(users(fans, c.me(), true), c.in());
    }

    /**
     * Action 51: the follow requests of a private caller: each fan, applystatus 1 once the caller
     * accepted him (action 61), else 0; the newest first.
     */
    private Object requests(ApiServer.Call c) throws JSONException {
        long me = c.me();
        List<Object> rows = new ArrayList<>();
        List<Long> fans = fansOf(me);
        java.util.Collections.reverse(fans);
        for (long id : api.user(me).optBoolean("isprivate") ? fans : new ArrayList<Long>()) {
            rows.add(userRow(id, me, true).put("applystatus", accepted.getOrDefault(me, new LinkedHashSet<>()).contains(id) ? 1 : 0)
                    .put("isprivate", api.user(id).optBoolean("isprivate")));
        }
        return page(rows, c.in());
    }

    /** Action 61: the caller accepts the follow request of "userid". */
    private Object accept(ApiServer.Call c) {
        long me = c.me(), uid = ApiServer.parseLong(c.in().optString("userid"));
        if (!api.following(uid).contains(me)) {
            throw new ApiServer.Fail(61000 + ApiServer.NO_GROUP, "No request from this user");
        }
        accepted.computeIfAbsent(me, k -> new LinkedHashSet<>()).add(uid);
        return null;
    }

    /**
     * The users recommended to uid in a category (1 most fans, 2 uid's country, 3 latest posts,
     * 4 VIP): others he neither follows nor blocked.
     */
    private List<Long> recommended(long uid, int type) {
        List<Long> out = new ArrayList<>();
        JSONObject me = api.user(uid);
        for (long id : api.userIds()) {
            JSONObject u = api.user(id);
            boolean fits = type == 1 || (type == 2 && !me.optString("countrycode").isEmpty()
                    && me.optString("countrycode").equals(u.optString("countrycode")))
                    || (type == 3 && !posts.byUser(id).isEmpty()) || (type == 4 && u.optInt("viplevel") > 0);
            if (fits && id != uid && !api.following(uid).contains(id) && !api.blocks(uid, id)) {
                out.add(id);
            }
        }
        if (type == 1) {
            out.sort(Comparator.comparingInt(id -> -fansOf(id).size()));
        } else if (type == 3) {
            out.sort(Comparator.comparingLong(id -> -posts.byUser(id).get(0).createAt));
        }
        return out;
    }

    /**
     * Action 15, typeids "0": the first three categories and the list of the others
     * (categorylist), which the app asks for three at a time; typeids "4,5": those categories.
     * Each holds up to five users.
     */
    private Object recommendUsers(ApiServer.Call c) throws JSONException {
        long me = c.me();
        String ids = c.in().optString("typeids", "0");
        JSONArray lists = new JSONArray(), rest = new JSONArray();
        for (String s : ("0".equals(ids) ? "1,2,3" : ids).split(",")) {
            int type = (int) ApiServer.parseLong(s);
            if (type > 0 && type < CATEGORIES.length) {
                List<Long> users = recommended(me, type);
                lists.put(new JSONObject().put("type", type).put("typename", CATEGORIES[type])
                        .put("list", new JSONArray(users(users.subList(0, Math.min(5, users.size())), me, true))));
            }
        }
        for (int type = 4; "0".equals(ids) && type < CATEGORIES.length; type++) {
            rest.put(type);
        }
        return new JSONObject().put("recommendlist", lists).put("categorylist", rest);
    }

    /**
     * Action 20: the caller's place (latitude, longitude) is kept with the time; a page of the
     * other users with a known place, the nearest first, with their distance in meters. A caller
     * who sends no place (0, 0) has nobody near.
     */
    private Object nearby(ApiServer.Call c) throws JSONException {
        long me = c.me();
        double lat = c.in().optDouble("latitude", 0), lng = c.in().optDouble("longitude", 0);
        List<JSONObject> rows = new ArrayList<>();
        if (lat == 0 && lng == 0) {
            return page(rows, c.in());
        }
        api.user(me).put("latitude", lat).put("longitude", lng).put("locationtime", System.currentTimeMillis());
        for (long id : api.userIds()) {
            JSONObject u = api.user(id);
            double la = u.optDouble("latitude", 0), lo = u.optDouble("longitude", 0);
            if (id != me && (la != 0 || lo != 0) && !api.blocks(me, id)) {
                rows.add(userRow(id, me, true).put("distance", meters(lat, lng, la, lo)).put("createtime", u.optLong("locationtime")));
            }
        }
        rows.sort(Comparator.comparingDouble(r -> r.optDouble("distance")));
        return page(rows, c.in());
    }

    private static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
    }

    /** Action 44, ReportUserParam: kept with the caller (type 0 portrait, 1 background, 2 the user). */
    private Object reportUser(ApiServer.Call c) throws JSONException {
        JSONObject in = c.in();
        if (api.user(in.optLong("userid")) == null) {
            throw new ApiServer.Fail(ApiServer.BAD_REQUEST, "No such user");
        }
        reports.add(new JSONObject().put("reporter", c.me()).put("userid", in.optLong("userid")).put("type", in.optInt("type"))
                .put("reportreasonid", in.optInt("reportreasonid")).put("reportreasonvalue", in.optString("reportreasonvalue")));
        return null;
    }

    /** Action 84: the fans groups (grouptype 1) that "userid" owns, as SearchChatGroup. */
    private Object fansGroups(ApiServer.Call c) throws JSONException {
        JSONArray out = new JSONArray();
        for (long gid : api.groupIds()) {
            JSONObject g = api.group(gid);
            if (g.optInt("grouptype") == 1 && g.optLong("owneruid") == c.in().optLong("userid")) {
                out.put(chatGroup(g, viewer(c)));
            }
        }
        return out;
    }

    private static JSONObject chatGroup(JSONObject g, long viewer) throws JSONException {
        boolean member = false;
        for (int i = 0; i < g.getJSONArray("members").length(); i++) {
            member |= g.getJSONArray("members").getLong(i) == viewer;
        }
        return new JSONObject().put("groupid", g.get("groupid")).put("groupname", g.get("groupname"))
                .put("groupheadurl", g.get("groupheadurl")).put("groupthumbheadurl", g.get("groupthumbheadurl"))
                .put("membercount", g.get("membercount")).put("authority", g.get("authority")).put("isjoin", member);
    }

    private List<Posts.Post> visible(List<Posts.Post> list, long viewer) {
        List<Posts.Post> out = new ArrayList<>();
        for (Posts.Post p : list) {
            if (posts.visible(p, viewer)) {
                out.add(p);
            }
        }
        return out;
    }

    // ---- topics ----

    /** The topic's id: the one posts give it, or a new one for a name first seen without. */
    long topicId(String name, long id) {
        String key = name.trim().toLowerCase(Locale.ROOT);
        Long known = topicIds.get(key);
        if (known == null) {
            known = id != 0 && !topicNames.containsKey(id) ? id : nextTopic++;
            topicIds.put(key, known);
            topicNames.put(known, name.trim());
        }
        return known;
    }

    /** Every topic of a post, newest post first (their ids found). */
    private Map<Long, List<Posts.Post>> topics(long viewer) {
        Map<Long, List<Posts.Post>> out = new LinkedHashMap<>();
        for (Posts.Post p : posts.all()) {
            for (long id : postTopics(p)) {
                List<Posts.Post> list = out.computeIfAbsent(id, k -> new ArrayList<>());
                if (posts.visible(p, viewer)) {
                    list.add(p);
                }
            }
        }
        return out;
    }

    private List<Long> postTopics(Posts.Post p) {
        List<Long> out = new ArrayList<>();
        for (int i = 0; i < p.topics.length(); i++) {
            JSONObject t = p.topics.optJSONObject(i);
            if (t != null && !t.optString("name").trim().isEmpty()) {
                out.add(topicId(t.optString("name"), t.optLong("id")));
            }
        }
        return out;
    }

    /** The topic a request names by topicid, or by topicname when the id is 0 or unknown. */
    private long topicOf(JSONObject in) {
        long id = in.optLong("topicid");
        topics(0);
        if (topicNames.containsKey(id)) {
            return id;
        }
        String name = in.optString("topicname").trim();
        if (name.isEmpty()) {
            throw new ApiServer.Fail(ApiServer.BAD_REQUEST, "No such topic");
        }
        return topicId(name, 0);
    }

    /** The users who posted in the topic. */
    private int partakers(List<Posts.Post> list) {
        Set<Long> users = new LinkedHashSet<>();
        for (Posts.Post p : list) {
            users.add(p.poster);
        }
        return users.size();
    }

    private JSONObject topicInfo(long id, List<Posts.Post> list) throws JSONException {
        return new JSONObject().put("topicid", id).put("topicname", topicNames.get(id))
                .put("partakecount", list == null ? 0 : partakers(list));
    }

    /** Action 55: the topics with the most posters first (then the newest); at most max. */
    private JSONArray hotTopics(int max) throws JSONException {
        Map<Long, List<Posts.Post>> all = topics(0);
        List<Long> ids = new ArrayList<>(all.keySet());
        ids.sort(Comparator.comparingInt(id -> -partakers(all.get(id))));
        JSONArray out = new JSONArray();
        for (long id : ids.subList(0, Math.min(max, ids.size()))) {
            out.put(topicInfo(id, all.get(id)));
        }
        return out;
    }

    /** Action 54: the topics whose name holds "word", at most maxnumber. */
    private Object topicSuggestions(ApiServer.Call c) throws JSONException {
        String word = c.in().optString("word").trim().toLowerCase(Locale.ROOT);
        Map<Long, List<Posts.Post>> all = topics(0);
        JSONArray out = new JSONArray();
        for (long id : all.keySet()) {
            if (!word.isEmpty() && topicNames.get(id).toLowerCase(Locale.ROOT).contains(word)
                    && out.length() < c.in().optInt("maxnumber", 6)) {
                out.put(topicInfo(id, all.get(id)));
            }
        }
        return out;
    }

    /** Action 56: a page of the topic's posts, type 1 newest first, 0 most liked and commented first. */
    private Object topicPosts(ApiServer.Call c) {
        long id = topicOf(c.in());
        List<Posts.Post> list = new ArrayList<>(topics(viewer(c)).getOrDefault(id, new ArrayList<>()));
        if (c.in().optInt("type") == 0) {
            list.sort(Comparator.comparingInt(p -> -(p.likes.size() + p.liveComments().size())));
        }
        return posts.page(list, c.in());
    }

    /** Action 63: TopicDetail, with whether it is the caller's favorite. */
    private Object topicDetail(ApiServer.Call c) throws JSONException {
        long id = topicOf(c.in());
        boolean favorite = favoriteTopics.getOrDefault(viewer(c), new HashMap<>()).containsKey(id);
        return topicInfo(id, topics(viewer(c)).get(id)).put("isfavorite", favorite);
    }

    /** Action 71: type 1 keeps the topic as the caller's favorite, -1 drops it. */
    private Object favoriteTopic(ApiServer.Call c) {
        long me = c.me(), id = topicOf(c.in());
        Map<Long, Long> mine = favoriteTopics.computeIfAbsent(me, k -> new LinkedHashMap<>());
        if (c.in().optInt("type") == 1) {
            mine.remove(id);
            mine.put(id, System.currentTimeMillis());
        } else if (c.in().optInt("type") == -1) {
            mine.remove(id);
        } else {
            throw new ApiServer.Fail(ApiServer.BAD_REQUEST, "Bad type");
        }
        return null;
    }

    /** Action 72: a page of the caller's favorite topics, the latest first. */
    private Object myTopics(ApiServer.Call c) throws JSONException {
        List<Long> ids = new ArrayList<>(favoriteTopics.getOrDefault(c.me(), new HashMap<>()).keySet());
        java.util.Collections.reverse(ids);
        Map<Long, List<Posts.Post>> all = topics(c.me());
        List<Object> rows = new ArrayList<>();
        for (long id : ids) {
            rows.add(topicInfo(id, all.get(id)));
        }
        return page(rows, c.in());
    }

    /** Action 73: a page of the hot topics, each with its newest posts (up to six). */
    private Object recommendTopics(ApiServer.Call c) throws JSONException {
        Map<Long, List<Posts.Post>> all = topics(viewer(c));
        JSONArray hot = hotTopics(Integer.MAX_VALUE);
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < hot.length(); i++) {
            List<Posts.Post> list = all.get(hot.getJSONObject(i).getLong("topicid"));
            JSONArray strip = new JSONArray();
            for (Posts.Post p : list.subList(0, Math.min(6, list.size()))) {
                strip.put(posts.json(p));
            }
            if (strip.length() > 0) {
                rows.add(new JSONObject().put("topic", hot.get(i)).put("list", strip));
            }
        }
        return page(rows, c.in());
    }

    private JSONObject special(long id) {
        JSONObject s = specials.get(id);
        if (s == null) {
            throw new ApiServer.Fail(85000 + ApiServer.NO_GROUP, "No such special topic");
        }
        return s;
    }

    /** Action 86: a page of the posts of the special topic's topics, newest first. */
    private Object specialPosts(ApiServer.Call c) {
        long[] ids = specialTopics.get(special(c.in().optLong("specialtopicid")).optLong("specialtopicid"));
        Map<Long, List<Posts.Post>> all = topics(viewer(c));
        List<Posts.Post> list = new ArrayList<>();
        for (Posts.Post p : visible(posts.all(), viewer(c))) {
            for (long id : ids) {
                if (all.getOrDefault(id, new ArrayList<>()).contains(p) && !list.contains(p)) {
                    list.add(p);
                }
            }
        }
        return posts.page(list, c.in());
    }

    // ---- search ----

    private static boolean holds(String text, String word) {
        return text.toLowerCase(Locale.ROOT).contains(word);
    }

    /**
     * Action 24, SearchParamExt: the word is counted for the hot words; page 1 holds the users
     * (nickname or id), groups and topics that match, and each page a page of the posts whose
     * text or topic holds the word; isend follows the posts.
     */
    private Object search(ApiServer.Call c) throws JSONException {
        long me = viewer(c);
        String word = c.in().optString("word").trim().toLowerCase(Locale.ROOT);
        if (word.isEmpty()) {
            throw new ApiServer.Fail(ApiServer.BAD_REQUEST, "Enter a word");
        }
        boolean first = c.in().optInt("pageindex", 1) <= 1;
        JSONArray users = new JSONArray(), groups = new JSONArray(), topics = new JSONArray();
        if (first) {
            searched.put(word, searched.getOrDefault(word, 0) + 1);
            for (long id : api.userIds()) {
                JSONObject u = api.user(id);
                if ((holds(u.optString("nickname"), word) || String.valueOf(id).equals(word)) && !api.blocks(me, id)) {
                    users.put(userRow(id, me, false));
                }
            }
            for (long gid : api.groupIds()) {
                if (holds(api.group(gid).optString("groupname"), word)) {
                    groups.put(chatGroup(api.group(gid), me));
                }
            }
        }
        Map<Long, List<Posts.Post>> all = topics(me);
        List<Posts.Post> found = new ArrayList<>();
        for (Posts.Post p : visible(posts.all(), me)) {
            boolean tagged = false;
            for (long id : postTopics(p)) {
                tagged |= holds(topicNames.get(id), word);
            }
            if (holds(p.content, word) || tagged) {
                found.add(p);
            }
        }
        for (long id : all.keySet()) {
            if (first && holds(topicNames.get(id), word)) {
                topics.put(topicInfo(id, all.get(id)));
            }
        }
        JSONObject page = posts.page(found, c.in());
        return new JSONObject().put("isend", page.get("isend")).put("postlist", page.get("list")).put("userlist", users)
                .put("topiclist", topics).put("usergrouplist", groups);
    }

    /** Action 25: searched words, nicknames and topics that start with or hold "word", at most maxnumber. */
    private Object suggestions(ApiServer.Call c) {
        String word = c.in().optString("word").trim().toLowerCase(Locale.ROOT);
        Set<String> out = new LinkedHashSet<>();
        List<String> names = new ArrayList<>(hotWords());
        for (long id : api.userIds()) {
            names.add(api.user(id).optString("nickname"));
        }
        topics(0);
        names.addAll(topicNames.values());
        for (String name : names) {
            if (!word.isEmpty() && holds(name, word) && out.size() < c.in().optInt("maxnumber", 6)) {
                out.add(name);
            }
        }
        return new JSONArray(out);
    }

    /** The words searched (action 24), the most often searched first, then the latest; at most ten. */
    private List<String> hotWords() {
        List<String> words = new ArrayList<>(searched.keySet());
        java.util.Collections.reverse(words);
        words.sort(Comparator.comparingInt(w -> -searched.get(w)));
        return words.subList(0, Math.min(10, words.size()));
    }

    // ---- notices ----

    private JSONObject notice(long id, long from, Posts.Post p, String content) throws JSONException {
        JSONObject u = api.user(from), thumb = p.thumbs.optJSONObject(0);
        return new JSONObject().put("id", id).put("userid", from).put("nickname", u == null ? "" : u.optString("nickname"))
                .put("headicon", u == null ? "" : u.optString("thumbavatarurl")).put("viplevel", u == null ? 0 : u.optInt("viplevel"))
                .put("postid", p.id).put("postuserid", p.poster).put("createtime", id).put("content", content)
                .put("thumbimageurl", thumb == null ? "" : thumb.optString("url")).put("sourcetype", 0);
    }

    private static boolean quotes(JSONArray users, long uid) {
        for (int i = 0; i < users.length(); i++) {
            if (users.optJSONObject(i) != null && users.optJSONObject(i).optLong("id") == uid) {
                return true;
            }
        }
        return false;
    }

    /**
     * The notices of uid of a type, newest first; each one's id is the time of its act: 0 likes of
     * his posts, 1 comments on his posts and replies to his comments (sourcetype 1), 2 posts and
     * comments (sourcetype 1) that quote him, 3 rewards of his posts.
     */
    List<JSONObject> notices(long uid, int type) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (Posts.Post p : posts.all()) {
            if (p.poster == uid && type == PRAISE) {
                for (Map.Entry<Long, Long> like : p.likes.entrySet()) {
                    if (like.getKey() != uid) {
                        out.add(notice(like.getValue(), like.getKey(), p, p.content));
                    }
                }
            } else if (p.poster == uid && type == REWARD) {
                for (JSONObject r : p.rewards) {
                    out.add(notice(r.getLong("createtime"), r.getLong("userid"), p, p.content)
                            .put("rewardcoincount", r.getLong("rewardgivecoin")));
                }
            } else if (type == QUOTE && p.poster != uid && quotes(p.users, uid)) {
                out.add(notice(p.createAt, p.poster, p, p.content));
            }
            for (Posts.Comment m : type == COMMENT || type == QUOTE ? p.liveComments() : new ArrayList<Posts.Comment>()) {
                Posts.Comment answered = posts.comment(m.replyTo);
                boolean reply = answered != null && answered.user == uid;
                if (m.user != uid && (type == COMMENT ? p.poster == uid || reply : quotes(m.users, uid))) {
                    out.add(notice(m.createAt, m.user, p, m.content).put("commentid", m.id)
                            .put("sourcetype", type == QUOTE || reply ? 1 : 0)
                            .put("recontent", answered == null ? p.content : answered.content));
                }
            }
        }
        out.sort(Comparator.comparingLong(n -> -n.optLong("id")));
        return out;
    }

    /** Action 23, NoticeParam: a page of the caller's notices of "type" (below maxid when given); page 1 marks them fetched. */
    private Object notices(ApiServer.Call c) throws JSONException {
        long me = c.me(), max = c.in().optLong("maxid");
        int type = c.in().optInt("type");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject n : notices(me, type)) {
            if (max <= 0 || n.getLong("id") < max) {
                list.add(n);
            }
        }
        long[] seen = noticesSeen.computeIfAbsent(me, k -> new long[4]);
        if (c.in().optInt("pageindex", 1) <= 1 && !list.isEmpty() && type >= 0 && type < 4) {
            seen[type] = Math.max(seen[type], list.get(0).getLong("id"));
        }
        return page(list, c.in());
    }

    /**
     * Action 97, RTMsg: the caller's notices of each kind newer than the ones he fetched, new fans
     * since he last looked at his fans, open follow requests and the coins given to his posts.
     */
    private Object counts(ApiServer.Call c) throws JSONException {
        long me = c.me();
        long[] seen = noticesSeen.computeIfAbsent(me, k -> new long[4]);
        int[] unread = new int[3];
        for (int type = 0; type < 3; type++) {
            for (JSONObject n : notices(me, type)) {
                unread[type] += n.getLong("id") > seen[type] ? 1 : 0;
            }
        }
        int newFans = 0, open = 0;
        boolean isPrivate = api.user(me).optBoolean("isprivate");
        for (long fan : fansOf(me)) {
            newFans += fansSeen.getOrDefault(me, new LinkedHashSet<>()).contains(fan) ? 0 : 1;
            open += isPrivate && !accepted.getOrDefault(me, new LinkedHashSet<>()).contains(fan) ? 1 : 0;
        }
        long coins = 0;
        for (Posts.Post p : posts.byUser(me)) {
            coins += p.coins;
        }
        return new JSONObject().put("likecount", unread[0]).put("commentcount", unread[1]).put("atcount", unread[2])
                .put("hasnotice", unread[0] + unread[1] + unread[2] > 0).put("followercount", newFans)
                .put("friendrequestcount", open).put("hasnewfriend", newFans + open > 0).put("rewardcoincount", coins)
                .put("hasfollowpost", false);
    }

    // ---- sign-in ----

    private long today() {
        Calendar now = Calendar.getInstance();
        return (System.currentTimeMillis() + now.get(Calendar.ZONE_OFFSET) + now.get(Calendar.DST_OFFSET)) / DAY + dayShift;
    }

    /** The day of the caller's next sign-in in the row of seven (1 to 7) and whether today is signed. */
    private int nextSign(long uid) {
        long[] s = signs.get(uid);
        long today = today();
        if (s == null || s[0] < today - 1 || (s[0] == today - 1 && s[1] >= SIGN_COINS.length)) {
            return 1;
        }
        return (int) s[1] + (s[0] == today ? 0 : 1);
    }

    /**
     * Action 75, SignedPageInfo: the balance, whether the caller signed in today and the seven days
     * of his row: 0 received, 1 today's to receive, 2 later.
     */
    private Object signInfo(ApiServer.Call c) throws JSONException {
        long me = c.me(), today = today();
        long[] s = signs.get(me);
        boolean signed = s != null && s[0] == today;
        int day = nextSign(me);
        SimpleDateFormat format = new SimpleDateFormat("MM-dd", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONArray cards = new JSONArray();
        for (int k = 1; k <= SIGN_COINS.length; k++) {
            int status = k < day || (k == day && signed) ? 0 : k == day ? 1 : 2;
            cards.put(new JSONObject().put("day", format.format((today + k - day) * DAY)).put("number", SIGN_COINS[k - 1])
                    .put("receivestatus", status));
        }
        return new JSONObject().put("givecoin", api.user(me).optLong("givecoin")).put("hassign", signed).put("list", cards);
    }

    /** Action 76: today's sign-in adds the day's coins to the balance; a second one today fails (76001). */
    private Object signIn(ApiServer.Call c) throws JSONException {
        long me = c.me(), today = today();
        long[] s = signs.get(me);
        if (s != null && s[0] == today) {
            throw new ApiServer.Fail(SIGNED_TODAY, "You have signed in today");
        }
        int day = nextSign(me);
        signs.put(me, new long[] {today, day});
        JSONObject u = api.user(me);
        u.put("givecoin", u.optLong("givecoin") + SIGN_COINS[day - 1]);
        return new JSONObject().put("givecoin", SIGN_COINS[day - 1]);
    }

    // ---- hooks for tests ----

    /** Forgets what these actions keep. */
    void reset() {
        favoriteTopics.clear();
        accepted.clear();
        fansSeen.clear();
        reports.clear();
        searched.clear();
        topicIds.clear();
        topicNames.clear();
        specials.clear();
        specialTopics.clear();
        noticesSeen.clear();
        signs.clear();
        dayShift = 0;
    }

    /** Moves the server's calendar on by days (the sign-in's day). */
    public void passDays(int days) {
        synchronized (api) {
            dayShift += days;
        }
    }

    /** A special topic of the posts tagged with these topics; its id. */
    public long addSpecialTopic(String name, String info, String imageUrl, long... topics) {
        synchronized (api) {
            try {
                long id = nextSpecial++;
                specials.put(id, new JSONObject().put("specialtopicid", id).put("specialtopicname", name)
                        .put("specialtopicinfo", info).put("imageurl", imageUrl));
                specialTopics.put(id, topics);
                return id;
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A fans group (grouptype 1) of owner, as ApiServer.addGroup makes groups; its id. */
    public long addFansGroup(long owner, String name, int authority, long... members) {
        synchronized (api) {
            long id = api.addGroup(owner, name, authority, members);
            api.groupOf(id).type = 1;
            return id;
        }
    }

    /** The user reports (action 44) so far: {reporter, userid, type, reportreasonid, reportreasonvalue}. */
    public List<JSONObject> userReports() {
        synchronized (api) {
            return new ArrayList<>(reports);
        }
    }

    /** The topic ids that uid keeps as favorites, the latest last. */
    public List<Long> favoriteTopics(long uid) {
        synchronized (api) {
            return new ArrayList<>(favoriteTopics.getOrDefault(uid, new HashMap<>()).keySet());
        }
    }

    /** The users that uid has blocked (action 52). */
    public List<Long> blocked(long uid) {
        synchronized (api) {
            return blockedBy(uid);
        }
    }

    /** Whether uid accepted the follow request of fan. */
    public boolean accepted(long uid, long fan) {
        synchronized (api) {
            return accepted.getOrDefault(uid, new LinkedHashSet<>()).contains(fan);
        }
    }
}
