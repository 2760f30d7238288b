/*
 * Replacement server for tests and the start command, not the real service: the app API server's
 * actions of publishing and music (ApiServer registers them), computed from its post store
 * (Posts), the music catalogue seeded from music.json and each user's favorite music. A track's
 * file (musicurl, on the file server) is a silent MP3 of the track's length that this server
 * makes and puts on the file server when a track is first named in an answer.
 *
 * Actions: 5 publish a post (1001 when the same user's last post is less than PUBLISH_SPACING ago),
 * 66 music page, 67 the caller's favorite music, 68 music detail, 69 the posts
 * made with a track (type 1 newest, else hottest), 70 favorite music (type 1 adds, -1 removes),
 * 98 the face camera's props (none are kept: their effect files need the face engine's licence).
 */
package com.silkroadpk.meelan.stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PublishActions {
    /** Result code of a post that comes too soon after the same user's last one. */
    public static final int TOO_FREQUENT = 1001;
    /** The least time between two posts of one user. */
    public static final long PUBLISH_SPACING = 3000;
    private static final Map<ApiServer, PublishActions> BY_SERVER = new HashMap<>();

    private final ApiServer api;
    private final Posts posts;
    /** musicid -> the track as the app reads it (MusicInfo), with its length in "seconds". */
    private final Map<Long, JSONObject> music = new LinkedHashMap<>();
    /** uid -> musicid -> the time it became a favorite. */
    private final Map<Long, Map<Long, Long>> favorites = new HashMap<>();
    /** uid -> the time of his last post. */
    private final Map<Long, Long> lastPost = new HashMap<>();
    /** The face camera's props (PropInfo). */
    private final JSONArray props = new JSONArray();

    PublishActions(ApiServer api) throws IOException, JSONException {
        this.api = api;
        this.posts = api.posts();
        JSONArray seed = new JSONObject(new String(Wire.readAll(PublishActions.class.getResourceAsStream("music.json")),
                StandardCharsets.UTF_8)).getJSONArray("music");
        for (int i = 0; i < seed.length(); i++) {
            JSONObject m = seed.getJSONObject(i);
            int seconds = m.getInt("seconds");
            m.put("musicurl", "/music/" + m.getLong("musicid") + ".mp3").put("imageurl", "").put("status", false)
                    .put("duration", String.format("%02d:%02d", seconds / 60, seconds % 60));
            music.put(m.getLong("musicid"), m);
        }
        api.action(5, "post", this::publish);
        api.action(66, "music", this::musicPage);
        api.action(67, "me", this::myMusic);
        api.action(68, "music", this::musicDetail);
        api.action(69, "music", this::musicPosts);
        api.action(70, "me", this::favoriteMusic);
        api.action(98, "common", c -> new JSONObject().put("versioncode", "1").put("config", props));
        synchronized (BY_SERVER) {
            BY_SERVER.put(api, this);
        }
    }

    /** The publishing and music state of that server (its test hooks). */
    public static PublishActions of(ApiServer api) {
        synchronized (BY_SERVER) {
            return BY_SERVER.get(api);
        }
    }

    // ---- publishing ----

    /**
     * Action 5: a new post of the caller from PublishPostParam; at least one image or the video is
     * needed, and a topic named without an id gets the id of that name. Answers {postid}.
     */
    private Object publish(ApiServer.Call c) throws JSONException {
        long me = c.me(), now = System.currentTimeMillis();
        JSONObject in = c.in();
        JSONArray images = in.optJSONArray("sourceimgurllist");
        if (images == null || images.length() == 0 || (in.optInt("type") == Posts.VIDEO && images.length() != 1)) {
            throw new ApiServer.Fail(ApiServer.BAD_REQUEST, "A post needs images or one video");
        }
        Long last = lastPost.get(me);
        if (last != null && now - last < PUBLISH_SPACING) {
            throw new ApiServer.Fail(TOO_FREQUENT, "You are posting too often");
        }
        JSONArray topics = in.optJSONArray("topicnamelist");
        for (int i = 0; topics != null && i < topics.length(); i++) {
            JSONObject t = topics.getJSONObject(i);
            if (t.optLong("id") == 0) {
                t.put("id", api.users().topicId(t.optString("name"), 0));
            }
        }
        lastPost.put(me, now);
        return new JSONObject().put("postid", posts.add(me, in).id);
    }

    // ---- music ----

    /** The track as viewer sees it (isfavorite is his), its file put on the file server. */
    private JSONObject track(JSONObject m, long viewer) throws JSONException {
        String path = m.getString("musicurl");
        UploadServer files = ReplacementServers.start().uploads();
        if (files.file(path) == null) {
            files.putFile(path, silentMp3(m.getInt("seconds")));
        }
        JSONObject out = new JSONObject(m.toString());
        out.remove("seconds");
        return out.put("isfavorite", favorites.getOrDefault(viewer, new HashMap<>()).containsKey(m.getLong("musicid")));
    }

    private JSONObject music(int action, long id) {
        JSONObject m = music.get(id);
        if (m == null) {
            throw new ApiServer.Fail(action * 1000 + 1, "No such music");
        }
        return m;
    }

    private static long viewer(ApiServer.Call c) {
        return c.uid == null ? 0 : c.uid;
    }

    /** Action 66: the catalogue, the newest track first, as PageData<MusicInfo>. */
    private Object musicPage(ApiServer.Call c) throws JSONException {
        List<JSONObject> all = new ArrayList<>(music.values());
        all.sort((a, b) -> Long.compare(b.optLong("createtime"), a.optLong("createtime")));
        List<Object> rows = new ArrayList<>();
        for (JSONObject m : Posts.pageOf(all, c.in())) {
            rows.add(track(m, viewer(c)));
        }
        return Posts.pageData(rows, Posts.end(all, c.in()));
    }

    /** Action 67: the caller's favorite music, the latest first. */
    private Object myMusic(ApiServer.Call c) throws JSONException {
        long me = c.me();
        List<Map.Entry<Long, Long>> marks = new ArrayList<>(favorites.getOrDefault(me, new HashMap<>()).entrySet());
        marks.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<Long, Long> mark : Posts.pageOf(marks, c.in())) {
            rows.add(track(music.get(mark.getKey()), me));
        }
        return Posts.pageData(rows, Posts.end(marks, c.in()));
    }

    /** Action 68: MusicDetailHeaderInfo; partakecount is the number of posts made with it. */
    private Object musicDetail(ApiServer.Call c) throws JSONException {
        JSONObject m = track(music(68, c.in().optLong("musicid")), viewer(c));
        return new JSONObject().put("imageurl", m.optString("imageurl")).put("title", m.optString("title"))
                .put("description", m.optString("description")).put("musicurl", m.optString("musicurl"))
                .put("status", m.optBoolean("status")).put("isfavorite", m.optBoolean("isfavorite"))
                .put("partakecount", postsWith(m.getLong("musicid"), viewer(c)).size());
    }

    private List<Posts.Post> postsWith(long musicId, long viewer) {
        List<Posts.Post> out = new ArrayList<>();
        for (Posts.Post p : posts.all()) {
            if (p.musicId == musicId && posts.visible(p, viewer)) {
                out.add(p);
            }
        }
        return out;
    }

    /** Action 69: the posts made with a track, type 1 the newest first, else the most liked first. */
    private Object musicPosts(ApiServer.Call c) {
        JSONObject in = c.in();
        music(69, in.optLong("musicid"));
        List<Posts.Post> list = postsWith(in.optLong("musicid"), viewer(c));
        if (in.optInt("type") != 1) {
            list.sort((a, b) -> Integer.compare(b.likes.size() + b.comments.size(), a.likes.size() + a.comments.size()));
        }
        return posts.page(list, in);
    }

    /** Action 70: type 1 makes the track a favorite of the caller, -1 drops it; the track after it. */
    private Object favoriteMusic(ApiServer.Call c) throws JSONException {
        long me = c.me(), id = music(70, c.in().optLong("musicid")).getLong("musicid");
        int type = c.in().optInt("type");
        Map<Long, Long> mine = favorites.computeIfAbsent(me, k -> new LinkedHashMap<>());
        if (type == 1) {
            mine.putIfAbsent(id, System.currentTimeMillis());
        } else if (type == -1) {
            mine.remove(id);
        } else {
            throw new ApiServer.Fail(ApiServer.BAD_REQUEST, "type is 1 or -1");
        }
        return track(music.get(id), me);
    }

    /**
     * A silent MPEG-1 Layer III stream of about seconds: frames of 1152 samples at 44.1 kHz, mono,
     * 32 kbit/s (104 bytes each), whose empty side information decodes to silence.
     */
    static byte[] silentMp3(int seconds) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] frame = new byte[104];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x10;
        frame[3] = (byte) 0xC0;
        for (int i = 0; i < seconds * 44100 / 1152; i++) {
            out.write(frame, 0, frame.length);
        }
        return out.toByteArray();
    }

    // ---- hooks for tests ----

    /** The favorite music of uid, the musicids in the order they became favorites. */
    public List<Long> favoriteMusic(long uid) {
        synchronized (api) {
            return new ArrayList<>(favorites.getOrDefault(uid, new HashMap<>()).keySet());
        }
    }
}
