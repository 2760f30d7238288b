/*
 * Replacement server for tests and the start command, not the real service: the call and random
 * chat actions of the app API server (ApiServer registers them). It keeps the call conversations
 * (their parties, connected and timer reports), the RTC tokens it gave out, the random-chat queue
 * with the matches made, each user's free random matches and the object action reports, and
 * computes every answer from them. A user's coins are the "givecoin" of his user record.
 *
 * Actions: 103 call permission (a new conversation and the caller's token), 93 RTC token for a
 * conversation's channel, 89 connected report, 90 timer report (isend: the last one), 57 random
 * chat users, 88 random chat page (free matches left, prices, coins), 58 random match (58001: no
 * one yet, 58002: not enough coins), 65 leave the random queue, 48 object action report.
 */
package com.silkroadpk.meelan.stubs.server;

import com.silkroadpk.meelan.stubs.im.ImServer;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CallActions {
    /** Result codes of random matching: no one to match yet (the app polls on), too few coins. */
    public static final int NO_MATCH_YET = 58001, NOT_ENOUGH_COINS = 58002;
    /** Random matches each user has for free per type (1 voice, 2 video), and the coins a match costs after them. */
    static final int FREE_MATCHES = 1, VOICE_COINS = 10, VIDEO_COINS = 20;
    /** A queued user who has not asked again for this long has left. */
    private static final long QUEUE_MILLIS = 15000;
    private static final Map<ApiServer, CallActions> BY_SERVER = new HashMap<>();

    private final ApiServer api;
    private final SecureRandom random = new SecureRandom();
    private final Map<Long, JSONObject> conversations = new LinkedHashMap<>();
    private final List<JSONObject> tokens = new ArrayList<>();
    /** Users waiting for a random match: uid -> {chattype, time}. */
    private final Map<Long, JSONObject> queue = new LinkedHashMap<>();
    /** Matches made for users who have not asked again yet. */
    private final Map<Long, JSONObject> matched = new HashMap<>();
    private final Map<Long, int[]> freeMatches = new HashMap<>();
    private final List<JSONObject> objectActions = new ArrayList<>();
    private final List<Long> exits = new ArrayList<>();
    private long nextConversation = 7000001;

    CallActions(ApiServer api) {
        this.api = api;
        api.action(103, "chat", this::permission);
        api.action(93, "media", this::token);
        api.action(89, "chat", this::connected);
        api.action(90, "chat", this::timer);
        api.action(57, "chat", this::randomUsers);
        api.action(88, "chat", this::randomPage);
        api.action(58, "chat", this::match);
        api.action(65, "chat", this::leaveQueue);
        api.action(48, "actionlog", this::objectAction);
        synchronized (BY_SERVER) {
            BY_SERVER.put(api, this);
        }
    }

    /** Forgets the conversations, tokens, the random-chat queue and matches, and what was reported (ApiServer.reset). */
    void reset() {
        conversations.clear();
        tokens.clear();
        queue.clear();
        matched.clear();
        freeMatches.clear();
        objectActions.clear();
        exits.clear();
    }

    /** The call and random chat state of that server (its test hooks). */
    public static CallActions of(ApiServer api) {
        synchronized (BY_SERVER) {
            return BY_SERVER.get(api);
        }
    }

    // ---- calls ----

    /**
     * Action 103, may the caller call conversationuserid (chattype 3 voice, 4 video)? Code 0 with a
     * new conversation and the caller's token; 1 with the reason when that user blocked the caller.
     */
    private Object permission(ApiServer.Call c) throws JSONException {
        return permit(c.me(), c.in().optLong("conversationuserid"), c.in().optInt("chattype"));
    }

    private JSONObject permit(long caller, long callee, int chattype) throws JSONException {
        if (callee == caller || api.user(callee) == null) {
            throw new ApiServer.Fail(ApiServer.BAD_REQUEST, callee == caller ? "You cannot call yourself" : "No such user");
        }
        if (api.blocks(callee, caller)) {
            return new JSONObject().put("permissioncode", 1).put("permissioninfo", "This user does not take your calls");
        }
        long id = newConversation(caller, callee, chattype);
        return new JSONObject().put("permissioncode", 0).put("permissioninfo", "").put("conversationid", id)
                .put("token", newToken(caller, String.valueOf(id)));
    }

    /** Action 93: a token for a party of the conversation whose id is the channel. */
    private Object token(ApiServer.Call c) throws JSONException {
        String channel = c.in().optString("channel");
        party(93, c.me(), ApiServer.parseLong(channel));
        return new JSONObject().put("token", newToken(c.me(), channel));
    }

    /** Action 89: the caller's side of the conversation is connected (kept once). */
    private Object connected(ApiServer.Call c) throws JSONException {
        JSONObject conv = party(89, c.me(), c.in().optLong("conversationid"));
        JSONArray list = conv.getJSONArray("connected");
        for (int i = 0; i < list.length(); i++) {
            if (list.getLong(i) == c.me()) {
                return null;
            }
        }
        list.put(c.me());
        return null;
    }

    /** Action 90: a minute of the call went by (isend false) or the call ended (isend true). */
    private Object timer(ApiServer.Call c) throws JSONException {
        JSONObject conv = party(90, c.me(), c.in().optLong("conversationid"));
        conv.getJSONArray("reports").put(new JSONObject().put("userid", c.me())
                .put("chattype", c.in().optInt("chattype")).put("isend", ApiServer.flag(c.in(), "isend")));
        return null;
    }

    private JSONObject party(int action, long uid, long conversationId) {
        JSONObject conv = conversations.get(conversationId);
        if (conv == null || (conv.optLong("caller") != uid && conv.optLong("callee") != uid)) {
            throw new ApiServer.Fail(action * 1000 + ApiServer.NO_GROUP, "No such conversation");
        }
        return conv;
    }

    private long newConversation(long caller, long callee, int chattype) throws JSONException {
        long id = nextConversation++;
        conversations.put(id, new JSONObject().put("conversationid", id).put("caller", caller).put("callee", callee)
                .put("chattype", chattype).put("connected", new JSONArray()).put("reports", new JSONArray()));
        return id;
    }

    private String newToken(long uid, String channel) throws JSONException {
        String token = new BigInteger(80, random).toString(36);
        tokens.add(new JSONObject().put("userid", uid).put("channel", channel).put("token", token));
        return token;
    }

    // ---- random chat ----

    /** Action 57 (guests too): the users one may meet, those waiting for a match and those online, not the caller. */
    private Object randomUsers(ApiServer.Call c) throws JSONException {
        Long me = c.uid == null ? null : c.me();
        Set<Long> ids = new LinkedHashSet<>();
        long now = System.currentTimeMillis();
        for (Map.Entry<Long, JSONObject> e : queue.entrySet()) {
            if (now - e.getValue().optLong("time") < QUEUE_MILLIS) {
                ids.add(e.getKey());
            }
        }
        for (long id : api.userIds()) {
            if (ImServer.get().isOnline(String.valueOf(id))) {
                ids.add(id);
            }
        }
        ids.remove(me);
        JSONArray out = new JSONArray();
        for (long id : ids) {
            JSONObject u = api.user(id);
            out.put(new JSONObject().put("userid", id).put("nickname", u.optString("nickname")).put("gender", u.optInt("gender")));
        }
        return out;
    }

    /** Action 88 (guests too): free matches left, the prices after them, the caller's coins; both kinds open. */
    private Object randomPage(ApiServer.Call c) throws JSONException {
        int[] free = c.uid == null ? new int[] {FREE_MATCHES, FREE_MATCHES} : free(c.me());
        return new JSONObject().put("voicecount", free[0]).put("videocount", free[1])
                .put("pervoicecoin", VOICE_COINS).put("pervideocoin", VIDEO_COINS).put("givecoin", c.uid == null ? 0 : coins(c.me()))
                .put("isopenvoicechat", 1).put("isopenvideochat", 1);
    }

    /**
     * Action 58: the match made for the caller if there is one; else another user waiting for the
     * same chattype (0 text, 1 voice, 2 video) is matched with him in a new conversation, each of
     * them paying with a free match or coins; else he waits (58001). A voice or video match he
     * cannot pay for fails with 58002.
     */
    private Object match(ApiServer.Call c) throws JSONException {
        long me = c.me();
        int chattype = c.in().optInt("chattype");
        JSONObject mine = matched.remove(me);
        if (mine != null) {
            return mine;
        }
        if (!canPay(me, chattype)) {
            queue.remove(me);
            throw new ApiServer.Fail(NOT_ENOUGH_COINS, "You do not have enough coins");
        }
        long now = System.currentTimeMillis();
        for (Map.Entry<Long, JSONObject> e : queue.entrySet()) {
            long other = e.getKey();
            if (other != me && e.getValue().optInt("chattype") == chattype
                    && now - e.getValue().optLong("time") < QUEUE_MILLIS && canPay(other, chattype)) {
                queue.remove(other);
                queue.remove(me);
                pay(me, chattype);
                pay(other, chattype);
                long id = newConversation(other, me, chattype);
                matched.put(other, result(me, id));
                return result(other, id);
            }
        }
        queue.put(me, new JSONObject().put("chattype", chattype).put("time", now));
        throw new ApiServer.Fail(NO_MATCH_YET, "Matching");
    }

    private JSONObject result(long uid, long conversationId) throws JSONException {
        JSONObject u = api.user(uid);
        return new JSONObject().put("userid", uid).put("nickname", u.optString("nickname"))
                .put("headicon", u.optString("thumbavatarurl")).put("viplevel", u.optInt("viplevel"))
                .put("conversationid", conversationId).put("timestamp", System.currentTimeMillis());
    }

    private boolean canPay(long uid, int chattype) {
        return chattype != 1 && chattype != 2 || free(uid)[chattype - 1] > 0 || coins(uid) >= price(chattype);
    }

    private void pay(long uid, int chattype) throws JSONException {
        if (chattype == 1 || chattype == 2) {
            int[] free = free(uid);
            if (free[chattype - 1] > 0) {
                free[chattype - 1]--;
            } else {
                api.user(uid).put("givecoin", coins(uid) - price(chattype));
            }
        }
    }

    private static int price(int chattype) {
        return chattype == 1 ? VOICE_COINS : VIDEO_COINS;
    }

    private int[] free(long uid) {
        return freeMatches.computeIfAbsent(uid, k -> new int[] {FREE_MATCHES, FREE_MATCHES});
    }

    /** The user's coins. */
    private long coins(long uid) {
        return api.user(uid).optLong("givecoin");
    }

    /** Action 65: the caller leaves the random-chat queue. */
    private Object leaveQueue(ApiServer.Call c) {
        queue.remove(c.me());
        exits.add(c.me());
        return null;
    }

    /** Action 48: {objectid, objectextend, type}, kept with the caller's uid; type 1 hides the post from him. */
    private Object objectAction(ApiServer.Call c) throws JSONException {
        JSONObject in = c.in();
        if (in.optInt("type") == 1) {
            api.posts().hide(c.me(), in.optLong("objectid"));
        }
        objectActions.add(new JSONObject().put("userid", c.me()).put("objectid", in.optLong("objectid"))
                .put("objectextend", in.optString("objectextend")).put("type", in.optInt("type")));
        return null;
    }

    // ---- hooks for tests ----

    /** What action 103 gives caller (his app asking to call callee): {permissioncode, conversationid, token}. */
    public JSONObject permitCall(long caller, long callee, int chattype) {
        synchronized (api) {
            try {
                return permit(caller, callee, chattype);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A conversation {conversationid, caller, callee, chattype, connected: [uids], reports: [{userid, chattype, isend}]}; null if unknown. */
    public JSONObject conversation(long id) {
        synchronized (api) {
            JSONObject conv = conversations.get(id);
            try {
                return conv == null ? null : new JSONObject(conv.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The tokens given to uid for channel, oldest first. */
    public List<String> tokens(long uid, String channel) {
        synchronized (api) {
            List<String> out = new ArrayList<>();
            for (JSONObject t : tokens) {
                if (t.optLong("userid") == uid && t.optString("channel").equals(channel)) {
                    out.add(t.optString("token"));
                }
            }
            return out;
        }
    }

    /** uid asks for a random match of chattype (as his app's action 58 does): the result, or null while he waits. */
    public JSONObject askMatch(long uid, int chattype) {
        synchronized (api) {
            try {
                JSONObject mine = matched.remove(uid);
                if (mine == null) {
                    queue.put(uid, new JSONObject().put("chattype", chattype).put("time", System.currentTimeMillis()));
                }
                return mine;
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Sets the free random matches (voice, video) that uid has left. */
    public void setFreeMatches(long uid, int voice, int video) {
        synchronized (api) {
            freeMatches.put(uid, new int[] {voice, video});
        }
    }

    /** The users who left the random-chat queue (action 65), one entry per call. */
    public List<Long> exits() {
        synchronized (api) {
            return new ArrayList<>(exits);
        }
    }

    /** The object action reports so far: {userid, objectid, objectextend, type}. */
    public List<JSONObject> objectActions() {
        synchronized (api) {
            return new ArrayList<>(objectActions);
        }
    }
}
