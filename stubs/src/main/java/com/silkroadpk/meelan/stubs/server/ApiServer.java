/*
 * Replacement server for tests and the start command (started through ReplacementServers.start()),
 * not the real service: the app API server of com.sytavik.welretra (WelretraApi, SocialApi,
 * AnalyticsApi). It keeps users, follows, groups with their members and join requests, the config,
 * the upgrade version and the analytics rows in memory and computes every answer from them.
 *
 * Wire (protocol/EncryptionInterceptor): POST /app/<path> (API_SERVER) or /analytics (TRACK_SERVER)
 * with headers actionid, sessionid (a session of the account server's handshake), accesstoken (one
 * of its tokens), encrypttype 1 and sign = MD5 hex of the body as sent; the body is AES/CBC/PKCS5
 * with the session key (IV = key). The answer {resultcode, result, data} goes back encrypted the
 * same way with encrypttype 1. An unknown or expired session answers 6 in plain text (there is no
 * key), an unknown token 7. Longs come as strings and booleans as "1"/"0" (GsonFactory).
 *
 * Actions: 2 role, 3 users, 42 brief users, 9 follow, 10 contacts, 52 block, 59 blocked list, 32-41 groups, 94 app start, 95 action log, 96 upgrade, 99 config, 100 countries,
 * 7001 analytics; posts and feeds in FeedActions; settings, profile, feedback, banner and passport in SettingActions; publishing and music in PublishActions;
 * users, search, topics, notices and sign-in in UserActions; the chat actions (62, 80-83) in ChatActions. Another action is one line in the constructor plus one method (see action()).
 */
package com.silkroadpk.meelan.stubs.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ApiServer implements HttpHandler {
    /** Result codes. 32002/32003/32006 and 37002/37003 are the ones the app branches on (Qun*). */
    public static final int OK = 0, BAD_REQUEST = 1, SESSION_EXPIRED = 6, TOKEN_EXPIRED = 7,
            JOIN_WAITING = 32002, JOIN_FAILED = 32003, ALREADY_MEMBER = 32006,
            INVITE_WAITING = 37002, INVITE_FAILED = 37003;
    /** Group errors of this server: the action id times 1000 plus 4 (no such group) or 5 (not allowed). */
    public static final int NO_GROUP = 4, NOT_ALLOWED = 5;

    /** One action: the answer's data (null gives {}), or a Fail. */
    public interface Action {
        Object answer(Call call) throws Exception;
    }

    /** An error answer: resultcode, result message and maybe data. */
    public static final class Fail extends RuntimeException {
        public final int code;
        final Object data;

        public Fail(int code, String message, Object data) {
            super(message);
            this.code = code;
            this.data = data;
        }

        public Fail(int code, String message) {
            this(code, message, null);
        }
    }

    /** One request: its session, the JSON body (object or array) and the token's uid if any. */
    public final class Call {
        public final SessionStore.Session session;
        public final Object body;
        final Long uid;

        Call(SessionStore.Session session, Object body, Long uid) {
            this.session = session;
            this.body = body;
            this.uid = uid;
        }

        /** The body as an object ({} when it is not one). */
        public JSONObject in() {
            return body instanceof JSONObject ? (JSONObject) body : new JSONObject();
        }

        /** The caller's uid; answers 7 when no valid token came with the request. */
        public long me() {
            if (uid == null || user(uid) == null) {
                throw new Fail(TOKEN_EXPIRED, "Please log in again");
            }
            return uid;
        }
    }

    static final class Group {
        long id, owner;
        int type, scale = 300, authority;
        double latitude, longitude;
        String name = "", head = "", thumb = "", announce = "", location = "";
        final Set<Long> members = new LinkedHashSet<>();
        final Set<Long> quiet = new HashSet<>();
        /** Join requests waiting for the owner: uid -> message. */
        final Map<Long, String> pending = new LinkedHashMap<>();
    }

    private final SessionStore sessions;
    private final AccountServer account;
    private final String baseUrl;
    private final JSONObject seed;
    private final Map<Integer, Action> actions = new HashMap<>();
    private final Map<Integer, String> paths = new HashMap<>();
    private final Map<Long, JSONObject> users = new LinkedHashMap<>();
    private final Map<Long, Set<Long>> following = new HashMap<>();
    private final Map<Long, Set<Long>> blocked = new HashMap<>();
    private final Map<Long, Group> groups = new LinkedHashMap<>();
    private final Posts posts = new Posts(this);
    private UserActions userActions;
    private final List<JSONObject> analytics = new ArrayList<>();
    private final List<JSONObject> actionLog = new ArrayList<>();
    private final List<Long> starts = new ArrayList<>();
    final Map<String, String> countries = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final SettingActions settings;
    JSONObject config, upgrade;
    private long nextGroup = 500001;
    private ChatActions chat;

    ApiServer(SessionStore sessions, AccountServer account, String baseUrl) throws IOException, JSONException {
        this.sessions = sessions;
        this.account = account;
        this.baseUrl = baseUrl;
        seed = new JSONObject(resource("api.json"));
        JSONArray list = new JSONObject(resource("countries.json")).getJSONArray("countrylist");
        for (int i = 0; i < list.length(); i++) {
            countries.put(list.getJSONObject(i).getString("countrycode"), list.getJSONObject(i).getString("countryname"));
        }
        settings = new SettingActions(this);
        reset();
        action(2, "social", this::role);
        action(3, "social", this::fetchUsers);
        action(42, "social", this::briefUsers);
        action(9, "friendship", this::followUser);
        action(10, "friendship", this::contactList);
        action(52, "me", this::blockUser);
        action(59, "me", this::blockedList);
        action(32, "group", this::join);
        action(33, "group", this::createGroup);
        action(34, "group", this::groupInfos);
        action(35, "group", this::allMembers);
        action(36, "group", this::quitGroup);
        action(37, "group", this::addMembers);
        action(38, "group", this::removeMembers);
        action(39, "group", this::modifyGroup);
        action(40, "group", this::dismissGroup);
        action(41, "group", this::admit);
        action(94, "actionlog", this::logStart);
        action(95, "actionlog", this::logEvent);
        action(96, "config", this::checkUpgrade);
        action(99, "config", this::appConfig);
        action(100, "config", c -> countryList());
        action(7001, "analytics", this::storeAnalytics);
        new FeedActions(this);
        new CallActions(this);
        new PublishActions(this);
        userActions = new UserActions(this);
        chat = new ChatActions(this);
    }

    /** Serves action id on POST /app/path (or /analytics for path "analytics"). */
    public final void action(int id, String path, Action a) {
        actions.put(id, a);
        paths.put(id, path);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                Wire.status(ex, 405);
                return;
            }
            Headers h = ex.getRequestHeaders();
            byte[] raw = Wire.readAll(ex.getRequestBody());
            if (raw.length > 0 && !md5Hex(raw).equals(h.getFirst("sign"))) {
                Wire.status(ex, 400);
                return;
            }
            SessionStore.Session session = sessions.get(h.getFirst("sessionid"));
            if (session == null) {
                reply(ex, null, answer(SESSION_EXPIRED, "The session has expired", null));
                return;
            }
            boolean encrypted = "1".equals(h.getFirst("encrypttype"));
            byte[] plain = encrypted ? Wire.aes(session.key, Cipher.DECRYPT_MODE, raw) : raw;
            if (plain == null) {
                Wire.status(ex, 400);
                return;
            }
            byte[] key = encrypted ? session.key : null;
            String text = new String(plain, StandardCharsets.UTF_8).trim();
            Object body = text.isEmpty() ? new JSONObject() : new JSONTokener(text).nextValue();
            if (!(body instanceof JSONObject || body instanceof JSONArray)) {
                Wire.status(ex, 400);
                return;
            }
            String token = h.getFirst("accesstoken");
            String uid = token == null || token.isEmpty() ? null : sessions.uidForToken(token);
            if (token != null && !token.isEmpty() && uid == null) {
                reply(ex, key, answer(TOKEN_EXPIRED, "Please log in again", null));
                return;
            }
            String path = ex.getRequestURI().getPath();
            path = path.startsWith("/app/") ? path.substring(5) : path.substring(1);
            int id = parseInt(h.getFirst("actionid"));
            Action action = actions.get(id);
            JSONObject out;
            if (action == null || !path.equals(paths.get(id))) {
                out = answer(BAD_REQUEST, "Unknown action", null);
            } else {
                synchronized (this) {
                    try {
                        Object data = action.answer(new Call(session, body, uid == null ? null : Long.valueOf(uid)));
                        out = answer(OK, "", data == null ? new JSONObject() : data);
                    } catch (Fail f) {
                        out = answer(f.code, f.getMessage(), f.data);
                    }
                }
            }
            reply(ex, key, out);
        } catch (Exception e) {
            e.printStackTrace();
            Wire.status(ex, 500);
        }
    }

    private static JSONObject answer(int code, String message, Object data) throws JSONException {
        JSONObject out = new JSONObject().put("resultcode", code).put("result", message);
        return data == null ? out : out.put("data", data);
    }

    /** Sends json, encrypted with key (and marked encrypttype 1) unless key is null; sign = MD5 hex. */
    private static void reply(HttpExchange ex, byte[] key, JSONObject json) throws IOException {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        if (key != null) {
            body = Wire.aes(key, Cipher.ENCRYPT_MODE, body);
            ex.getResponseHeaders().set("encrypttype", "1");
        }
        ex.getResponseHeaders().set("sign", md5Hex(body));
        ex.getResponseHeaders().set("Content-Type", key != null ? "application/octet-stream" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    // ---- users ----

    /** Action 2: the caller's role; RoleParam's last place and country are kept on the user. */
    private Object role(Call c) throws JSONException {
        JSONObject u = user(c.me()), in = c.in();
        if (!in.optString("location").isEmpty() || in.optDouble("latitude", 0) != 0 || in.optDouble("longitude", 0) != 0) {
            u.put("location", in.optString("location")).put("latitude", in.optDouble("latitude", 0))
                    .put("longitude", in.optDouble("longitude", 0));
        }
        String cc = in.optString("countrycode");
        if (countries.containsKey(cc)) {
            u.put("countrycode", cc).put("countryname", countries.get(cc));
        }
        return copy(u).put("followingcount", follows(u.getLong("id")).size()).put("fanscount", fans(u.getLong("id")))
                .put("postcount", posts.byUser(u.getLong("id")).size());
    }

    /** Action 3: the users named in "userids" (comma separated), unknown ones left out. */
    private Object fetchUsers(Call c) throws JSONException {
        JSONArray out = new JSONArray();
        int relations = c.in().optInt("giverelationusercount");
        for (String s : c.in().optString("userids").split(",")) {
            JSONObject u = user(parseLong(s));
            if (u == null) {
                continue;
            }
            long id = u.getLong("id");
            JSONArray related = new JSONArray();
            for (long f : follows(id)) {
                JSONObject other = user(f);
                if (related.length() < relations && other != null) {
                    related.put(new JSONObject().put("userid", f).put("headicon", other.optString("thumbavatarurl")));
                }
            }
            int fansGroups = 0;
            for (Group g : groups.values()) {
                fansGroups += g.owner == id && g.type == 1 ? 1 : 0;
            }
            out.put(pick(u, "nickname", "avatarurl", "thumbavatarurl", "synopsis", "gender", "backgroundimage",
                    "givecoin", "viplevel").put("userid", id).put("followingcount", follows(id).size())
                    .put("fanscount", fans(id)).put("relationuserlist", related).put("fansgroupcount", fansGroups));
        }
        return out;
    }

    /** Action 42: {userlist: [ids]} -> {userlist: [brief infos]}. */
    private Object briefUsers(Call c) throws JSONException {
        JSONArray ids = c.in().optJSONArray("userlist"), out = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject u = user(ids.optLong(i));
            if (u != null) {
                out.put(brief(u));
            }
        }
        return new JSONObject().put("userlist", out);
    }

    private JSONObject brief(JSONObject u) throws JSONException {
        return pick(u, "nickname", "avatarurl", "thumbavatarurl", "isprivate", "viplevel").put("userid", u.getLong("id"));
    }

    // ---- follows ----

    /** Action 9: type 1 follows targetuserid, -1 unfollows; the target as a contact after it. */
    private Object followUser(Call c) throws JSONException {
        long me = c.me(), target = c.in().optLong("targetuserid");
        int type = c.in().optInt("type");
        if (user(target) == null || target == me || (type != 1 && type != -1)) {
            throw new Fail(BAD_REQUEST, target == me ? "You cannot follow yourself" : "No such user");
        }
        if (type == 1) {
            follow(me, target);
        } else {
            follows(me).remove(target);
        }
        return contact(me, target);
    }

    /** Action 52: type 1 blocks "userid" for the caller, -1 unblocks. */
    private Object blockUser(Call c) {
        long me = c.me(), target = c.in().optLong("userid");
        int type = c.in().optInt("type");
        if (type != 1 && type != -1) {
            throw new Fail(BAD_REQUEST, "Bad type");
        }
        Set<Long> s = blocked.computeIfAbsent(me, k -> new LinkedHashSet<>());
        if (type == 1) {
            s.add(target);
        } else {
            s.remove(target);
        }
        return null;
    }

    /** Action 59: the users the caller has blocked, in the order blocked, as one last page. */
    private Object blockedList(Call c) throws JSONException {
        JSONArray list = new JSONArray();
        for (long id : blocked.getOrDefault(c.me(), new LinkedHashSet<>())) {
            list.put(String.valueOf(id));
        }
        return new JSONObject().put("list", list).put("isend", 1);
    }

    /** Action 10: the users the caller follows, as contacts. */
    private Object contactList(Call c) throws JSONException {
        long me = c.me();
        JSONArray out = new JSONArray();
        for (long f : follows(me)) {
            if (user(f) != null) {
                out.put(contact(me, f));
            }
        }
        return out;
    }

    /** WelretraContactUser: relationtype 0 none, 1 viewer follows, 2 both follow each other. */
    private JSONObject contact(long viewer, long uid) throws JSONException {
        JSONObject u = user(uid);
        int relation = !follows(viewer).contains(uid) ? 0 : follows(uid).contains(viewer) ? 2 : 1;
        return pick(u, "nickname", "synopsis", "viplevel").put("userid", uid)
                .put("headicon", u.optString("thumbavatarurl")).put("relationtype", relation);
    }

    // ---- groups ----

    /** Action 33: the caller owns the new group; memberlist (known users) join it at once. */
    private Object createGroup(Call c) throws JSONException {
        long me = c.me();
        JSONObject in = c.in();
        Group g = new Group();
        g.id = nextGroup++;
        g.owner = me;
        g.type = in.optInt("grouptype");
        g.scale = in.optInt("scale", 300) > 0 ? in.optInt("scale", 300) : 300;
        g.authority = in.optInt("authority");
        g.name = in.optString("groupname").trim();
        g.head = in.optString("groupheadurl");
        g.thumb = in.optString("groupthumbheadurl");
        g.location = in.optString("location");
        g.latitude = in.optDouble("latitude", 0);
        g.longitude = in.optDouble("longitude", 0);
        g.members.add(me);
        JSONArray list = in.optJSONArray("memberlist");
        for (int i = 0; list != null && i < list.length(); i++) {
            if (user(list.optLong(i)) != null) {
                g.members.add(list.optLong(i));
            }
        }
        if (g.members.size() > g.scale) {
            throw new Fail(33000 + NOT_ALLOWED, "A group holds at most " + g.scale + " members");
        }
        groups.put(g.id, g);
        return new JSONObject().put("groupid", g.id);
    }

    /** Action 34: groupid 0 lists the caller's groups, any other id that one group. */
    private Object groupInfos(Call c) throws JSONException {
        long me = c.me(), id = c.in().optLong("groupid");
        JSONArray out = new JSONArray();
        if (id == 0) {
            for (Group g : groups.values()) {
                if (g.members.contains(me)) {
                    out.put(info(g, me));
                }
            }
        } else {
            out.put(info(group(34, id), me));
        }
        return out;
    }

    /** Action 35: owner and members, for members only. */
    private Object allMembers(Call c) throws JSONException {
        Group g = memberGroup(35, c);
        JSONArray list = new JSONArray();
        for (long m : g.members) {
            JSONObject u = user(m);
            if (u != null) {
                list.put(pick(u, "avatarurl", "thumbavatarurl", "nickname").put("userid", m));
            }
        }
        return new JSONObject().put("owneruid", g.owner).put("memlist", list);
    }

    /**
     * Action 32, the caller asks to join: authority 0 joins at once (data: the group), 1 waits
     * for the owner (32002, the request is kept with validmessage and the owner told through the
     * IM server), 2 or a full group fails
     * (32003); a member gets 32006 with the group.
     */
    private Object join(Call c) throws JSONException {
        long me = c.me();
        Group g = group(32, c.in().optLong("groupid"));
        String message = c.in().optString("validmessage");
        if (message.length() > 50) {
            throw new Fail(BAD_REQUEST, "The message is longer than 50 characters");
        }
        if (g.members.contains(me)) {
            throw new Fail(ALREADY_MEMBER, "You are already a member of this group", info(g, me));
        }
        if (g.authority == 2 || g.members.size() >= g.scale) {
            throw new Fail(JOIN_FAILED, g.authority == 2 ? "This group takes no new members" : "This group is full");
        }
        if (g.authority == 1) {
            g.pending.put(me, message);
            chat.joinRequested(g.owner, g.id, g.name, me, message);
            throw new Fail(JOIN_WAITING, "Your request was sent to the group owner");
        }
        g.members.add(me);
        g.pending.remove(me);
        return info(g, me);
    }

    /** Action 41: the owner lets a waiting user in (32006 when already a member). */
    private Object admit(Call c) throws JSONException {
        Group g = ownGroup(41, c);
        long uid = c.in().optLong("userid");
        if (g.members.contains(uid)) {
            g.pending.remove(uid);
            throw new Fail(ALREADY_MEMBER, "Already a member");
        }
        if (!g.pending.containsKey(uid)) {
            throw new Fail(41000 + NO_GROUP, "No request from this user");
        }
        if (g.members.size() >= g.scale) {
            throw new Fail(JOIN_FAILED, "This group is full");
        }
        g.pending.remove(uid);
        g.members.add(uid);
        return null;
    }

    /** Action 36: a member leaves; the owner has to dismiss instead. */
    private Object quitGroup(Call c) {
        Group g = memberGroup(36, c);
        if (g.owner == c.me()) {
            throw new Fail(36000 + NOT_ALLOWED, "The owner cannot leave the group; dismiss it instead");
        }
        g.members.remove(c.me());
        g.quiet.remove(c.me());
        return null;
    }

    /**
     * Action 37, a member invites memberlist: the owner, or anyone in a group of authority 0,
     * adds them; in a group of authority 1 they wait for the owner (37002); authority 2 or no room
     * fails (37003).
     */
    private Object addMembers(Call c) {
        Group g = memberGroup(37, c);
        Set<Long> add = new LinkedHashSet<>();
        JSONArray list = c.in().optJSONArray("memberlist");
        for (int i = 0; list != null && i < list.length(); i++) {
            if (!g.members.contains(list.optLong(i)) && user(list.optLong(i)) != null) {
                add.add(list.optLong(i));
            }
        }
        boolean owner = g.owner == c.me();
        if ((!owner && g.authority == 2) || g.members.size() + add.size() > g.scale) {
            throw new Fail(INVITE_FAILED, g.members.size() + add.size() > g.scale ? "This group is full" : "Only the owner can add members");
        }
        if (!owner && g.authority == 1) {
            for (long uid : add) {
                g.pending.put(uid, "");
            }
            throw new Fail(INVITE_WAITING, "The group owner will review the invitation");
        }
        g.members.addAll(add);
        g.pending.keySet().removeAll(add);
        return null;
    }

    /** Action 38: the owner removes memberlist (not himself). */
    private Object removeMembers(Call c) {
        Group g = ownGroup(38, c);
        JSONArray list = c.in().optJSONArray("memberlist");
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.optLong(i) != g.owner) {
                g.members.remove(list.optLong(i));
                g.quiet.remove(list.optLong(i));
            }
        }
        return null;
    }

    /** Action 39: the fields named by modifymask; msgdisturb (0x100) is each member's own, the rest the owner's. */
    private Object modifyGroup(Call c) throws JSONException {
        Group g = memberGroup(39, c);
        JSONObject in = c.in();
        int mask = in.optInt("modifymask");
        if ((mask & 0xff) != 0 && g.owner != c.me()) {
            throw new Fail(39000 + NOT_ALLOWED, "Only the owner can change the group");
        }
        g.name = (mask & 0x01) != 0 ? in.optString("groupname").trim() : g.name;
        g.head = (mask & 0x02) != 0 ? in.optString("groupheadurl") : g.head;
        g.thumb = (mask & 0x04) != 0 ? in.optString("groupthumbheadurl") : g.thumb;
        g.latitude = (mask & 0x08) != 0 ? in.optDouble("latitude", 0) : g.latitude;
        g.location = (mask & 0x10) != 0 ? in.optString("location") : g.location;
        g.longitude = (mask & 0x20) != 0 ? in.optDouble("longitude", 0) : g.longitude;
        g.announce = (mask & 0x40) != 0 ? in.optString("announce") : g.announce;
        g.authority = (mask & 0x80) != 0 ? in.optInt("authority") : g.authority;
        if ((mask & 0x100) != 0) {
            if (flag(in, "msgdisturb")) {
                g.quiet.add(c.me());
            } else {
                g.quiet.remove(c.me());
            }
        }
        return null;
    }

    /** Action 40: the owner ends the group. */
    private Object dismissGroup(Call c) {
        groups.remove(ownGroup(40, c).id);
        return null;
    }

    private Group group(int action, long id) {
        Group g = groups.get(id);
        if (g == null) {
            throw new Fail(action * 1000 + NO_GROUP, "No such group");
        }
        return g;
    }

    private Group memberGroup(int action, Call c) {
        Group g = group(action, c.in().optLong("groupid"));
        if (!g.members.contains(c.me())) {
            throw new Fail(action * 1000 + NOT_ALLOWED, "You are not a member of this group");
        }
        return g;
    }

    private Group ownGroup(int action, Call c) {
        Group g = memberGroup(action, c);
        if (g.owner != c.me()) {
            throw new Fail(action * 1000 + NOT_ALLOWED, "Only the owner can do this");
        }
        return g;
    }

    /** QunItemInfo as viewer sees it (msgdisturb is the viewer's own). */
    private static JSONObject info(Group g, long viewer) throws JSONException {
        return new JSONObject().put("groupid", g.id).put("grouptype", g.type).put("scale", g.scale)
                .put("authority", g.authority).put("groupheadurl", g.head).put("groupthumbheadurl", g.thumb)
                .put("groupname", g.name).put("longitude", g.longitude).put("latitude", g.latitude)
                .put("location", g.location).put("announce", g.announce).put("msgdisturb", g.quiet.contains(viewer))
                .put("owneruid", g.owner).put("membercount", g.members.size());
    }

    // ---- config ----

    /** Action 96: 0 when versioncode is the latest, 2 when below the lowest still allowed, else 1. */
    private Object checkUpgrade(Call c) throws JSONException {
        int mine = c.in().optInt("versioncode"), latest = upgrade.getInt("versioncode");
        int flag = mine >= latest ? 0 : mine < upgrade.optInt("minversioncode") ? 2 : 1;
        return new JSONObject().put("upgradeversioncode", latest)
                .put("upgradeversionname", upgrade.optString("versionname")).put("upgradeflag", flag);
    }

    /**
     * Action 99: {versioncode, config} in the asked language (1 en, 2 ar); a client that already
     * holds this versioncode gets no config. fileserverip and relative page urls point here.
     */
    private Object appConfig(Call c) throws JSONException {
        String version = config.getString("versioncode");
        JSONObject out = new JSONObject().put("versioncode", version);
        if (version.equals(c.in().optString("versioncode"))) {
            return out;
        }
        JSONObject conf = (JSONObject) localize(copy(config), c.in().optInt("language", 1) == 2 ? "ar" : "en");
        conf.remove("versioncode");
        for (String k : new String[] {"helpurl", "shareurl"}) {
            if (conf.optString(k).startsWith("/")) {
                conf.put(k, baseUrl + conf.getString(k));
            }
        }
        conf.getJSONObject("commonconfig").put("fileserverip", baseUrl + "/");
        return out.put("config", conf);
    }

    private Object countryList() throws JSONException {
        JSONArray out = new JSONArray();
        for (Map.Entry<String, String> e : countries.entrySet()) {
            out.put(new JSONObject().put("countryname", e.getValue()).put("countrycode", e.getKey()));
        }
        return out;
    }

    /** Action 94: an app start (the main screen's AppStartup), kept with the caller's uid (0 for a guest). */
    private Object logStart(Call c) {
        starts.add(c.uid == null ? 0L : c.uid);
        return null;
    }

    /** Action 95: a client event {type, typename, extend}, kept with the caller's uid. */
    private Object logEvent(Call c) throws JSONException {
        JSONObject in = c.in();
        actionLog.add(pick(in, "type", "typename", "extend").put("userid", c.me()));
        return null;
    }

    /** Action 7001: rows {type, userid, extinfo}, kept with the time they came. */
    private Object storeAnalytics(Call c) throws JSONException {
        if (!(c.body instanceof JSONArray)) {
            throw new Fail(BAD_REQUEST, "A list of events is needed");
        }
        JSONArray rows = (JSONArray) c.body;
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.getJSONObject(i);
            analytics.add(new JSONObject().put("type", r.optLong("type")).put("userid", r.optLong("userid"))
                    .put("extinfo", r.opt("extinfo")).put("received", System.currentTimeMillis()));
        }
        return null;
    }

    // ---- helpers ----

    /** The user's live record; made on first sight of an account server uid; null if unknown. */
    JSONObject user(long uid) {
        JSONObject u = users.get(uid);
        if (u != null) {
            return u;
        }
        JSONObject acc = account.user(String.valueOf(uid));
        return acc == null ? null : newUser(uid, "User" + uid, acc.optString("username"));
    }

    private JSONObject newUser(long uid, String nickname, String username) {
        try {
            JSONObject u = new JSONObject().put("id", uid).put("username", username).put("nickname", nickname)
                    .put("iseditnickname", true).put("gender", 0).put("birthday", 0).put("countrycode", "")
                    .put("countryname", "").put("avatarurl", "").put("thumbavatarurl", "").put("backgroundimage", "")
                    .put("synopsis", "").put("isprivate", false).put("mutefriendsupdatereminder", false)
                    .put("isreceivenewmessagenotice", true).put("muteinteractivereminder", false)
                    .put("mutecontentreminder", false).put("isshownoticedetail", true)
                    .put("isreceivestrangeusersendmessage", true).put("isopensound", true).put("isopenshock", true)
                    .put("viplevel", 0).put("givecoin", 0).put("nicknameupdatetime", 0)
                    .put("easemobpassword", new BigInteger(64, random).toString(36))
                    .put("location", "").put("latitude", 0.0).put("longitude", 0.0);
            users.put(uid, u);
            return u;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The ids of the users known so far. */
    List<Long> userIds() {
        return new ArrayList<>(users.keySet());
    }

    /** Whether uid has blocked other. */
    public synchronized boolean blocks(long uid, long other) {
        return blocked.containsKey(uid) && blocked.get(uid).contains(other);
    }

    private Set<Long> follows(long uid) {
        Set<Long> s = following.get(uid);
        return s == null ? new LinkedHashSet<Long>() : s;
    }

    private int fans(long uid) {
        int n = 0;
        for (Set<Long> s : following.values()) {
            n += s.contains(uid) ? 1 : 0;
        }
        return n;
    }

    static JSONObject pick(JSONObject from, String... keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String k : keys) {
            out.put(k, from.opt(k));
        }
        return out;
    }

    private static JSONObject copy(JSONObject o) throws JSONException {
        return new JSONObject(o.toString());
    }

    /** Replaces each {en, ar} text object by its text in lang. */
    private static Object localize(Object o, String lang) throws JSONException {
        if (o instanceof JSONArray) {
            JSONArray a = (JSONArray) o;
            for (int i = 0; i < a.length(); i++) {
                a.put(i, localize(a.get(i), lang));
            }
        } else if (o instanceof JSONObject) {
            JSONObject j = (JSONObject) o;
            if (j.length() == 2 && j.has("en") && j.has("ar")) {
                return j.getString(lang);
            }
            for (Iterator<String> it = j.keys(); it.hasNext(); ) {
                String k = it.next();
                j.put(k, localize(j.get(k), lang));
            }
        }
        return o;
    }

    /** A boolean as GsonFactory sends it: true/false, or "1"/"0". */
    static boolean flag(JSONObject in, String key) {
        Object v = in.opt(key);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        String s = String.valueOf(v);
        return "true".equals(s) || (!"false".equals(s) && parseLong(s) != 0);
    }

    static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static int parseInt(String s) {
        return (int) parseLong(String.valueOf(s));
    }

    static String md5Hex(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String resource(String name) throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream(name);
        return new String(Wire.readAll(in), StandardCharsets.UTF_8);
    }

    // ---- hooks for tests ----

    /** Forgets users, follows, groups, analytics rows and the action classes' state; config and upgrade go back to the seed. */
    public synchronized void reset() {
        try {
            users.clear();
            following.clear();
            blocked.clear();
            groups.clear();
            posts.reset();
            if (userActions != null) {
                userActions.reset();
            }
            analytics.clear();
            actionLog.clear();
            starts.clear();
            settings.reset();
            if (CallActions.of(this) != null) {
                CallActions.of(this).reset();
            }
            if (chat != null) {
                chat.reset();
            }
            config = copy(seed.getJSONObject("config"));
            upgrade = copy(seed.getJSONObject("upgrade"));
            JSONArray list = seed.getJSONArray("users");
            for (int i = 0; i < list.length(); i++) {
                JSONObject s = list.getJSONObject(i);
                JSONObject u = newUser(s.getLong("id"), s.getString("nickname"), "");
                for (Iterator<String> it = s.keys(); it.hasNext(); ) {
                    String k = it.next();
                    u.put(k, s.get(k));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Seeds a user who need not exist on the account server; returns its live record (Role keys). */
    public synchronized JSONObject addUser(long uid, String nickname) {
        return newUser(uid, nickname, "");
    }

    /**
     * The live record of a user (Role's JSON keys: nickname, avatarurl, isopensound, isopenshock,
     * easemobpassword, ...), made on first sight of an account server uid; null when unknown.
     * Changes to it show in later answers.
     */
    public synchronized JSONObject userRecord(long uid) {
        return user(uid);
    }

    /** The post store: posts, comments, likes, favorites, shares, rewards (see Posts). */
    public Posts posts() {
        return posts;
    }

    /** The settings, feedback, banner and passport actions with their hooks (see SettingActions). */
    public SettingActions settings() {
        return settings;
    }

    /** The users, search, topics, notices and sign-in actions' own state and hooks (see UserActions). */
    public UserActions users() {
        return userActions;
    }

    /** The ids of the groups, oldest first. */
    synchronized List<Long> groupIds() {
        return new ArrayList<>(groups.keySet());
    }

    /** The live group of this id, null when gone. */
    synchronized Group groupOf(long id) {
        return groups.get(id);
    }

    /** follower follows followee (counts and relationuserlist come from these). */
    public synchronized void follow(long follower, long followee) {
        Set<Long> s = following.get(follower);
        if (s == null) {
            following.put(follower, s = new LinkedHashSet<>());
        }
        s.add(followee);
    }

    /** The users that uid follows. */
    public synchronized Set<Long> following(long uid) {
        return new LinkedHashSet<>(follows(uid));
    }

    /** Seeds a group owned by owner with these members (authority 0 anyone, 1 review, 2 nobody); returns its id. */
    public synchronized long addGroup(long owner, String name, int authority, long... members) {
        Group g = new Group();
        g.id = nextGroup++;
        g.owner = owner;
        g.name = name;
        g.authority = authority;
        g.members.add(owner);
        for (long m : members) {
            g.members.add(m);
        }
        groups.put(g.id, g);
        return g.id;
    }

    /** A group as the owner sees it plus "members" and "pending" (uid -> message); null when gone. */
    public synchronized JSONObject group(long id) {
        Group g = groups.get(id);
        try {
            if (g == null) {
                return null;
            }
            JSONObject pending = new JSONObject();
            for (Map.Entry<Long, String> e : g.pending.entrySet()) {
                pending.put(String.valueOf(e.getKey()), e.getValue());
            }
            return info(g, g.owner).put("members", new JSONArray(g.members)).put("pending", pending);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets the version that checkUpgrade offers and the lowest version that may stay. */
    public synchronized void setUpgrade(int latestVersionCode, String versionName, int minVersionCode) {
        try {
            upgrade.put("versioncode", latestVersionCode).put("versionname", versionName).put("minversioncode", minVersionCode);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Changes one config value, e.g. ("commonconfig", "showgame", true) or (null, "shareurl", url),
     * and gives the config a new versioncode so clients fetch it again.
     */
    public synchronized void setConfig(String section, String key, Object value) {
        try {
            (section == null ? config : config.getJSONObject(section)).put(key, value);
            config.put("versioncode", String.valueOf(parseLong(config.getString("versioncode")) + 1));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The client events of action 95 so far: {type, typename, extend, userid}. */
    public synchronized List<JSONObject> actionLog() {
        return new ArrayList<>(actionLog);
    }

    /** The callers of action 94 so far, one uid (0 for a guest) per app start. */
    public synchronized List<Long> starts() {
        return new ArrayList<>(starts);
    }

    /** Runs action id as user uid calls it with body (a test playing another user): its data, or its Fail. */
    public synchronized Object callAs(long uid, int id, JSONObject body) throws Exception {
        return actions.get(id).answer(new Call(null, body, uid));
    }

    /** The chat actions' state: chat rooms and reports. */
    public ChatActions chat() {
        return chat;
    }

    /** The analytics rows received so far: {type, userid, extinfo, received}. */
    public synchronized List<JSONObject> analyticsRows() {
        return new ArrayList<>(analytics);
    }
}
