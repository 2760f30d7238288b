/*
 * Replacement server for tests and the start command, not the real service: the chat actions of
 * the app API server (registered by ApiServer). It keeps the chat rooms and the reports of chat
 * members in memory and computes every answer from them and from the API server's users, follows
 * and blocks.
 *
 * Actions (path "chat"): 62 may the caller message userid (IMOtherSideUserPermissionResult),
 * 80 the caller's chat rooms ({list: [ChatRoom]}), 81 a new chat room for the caller (ChatRoom),
 * 82 the caller leaves roomid, 83 the caller reports userid of group or room groupid (type 1 a
 * chat room, 0 a group). A chat room is a group of the IM server (its messages go as GroupChat):
 * each change of its members is handed on to stubs.im.ImServer. A request to join a group that
 * the owner reviews (action 32) reaches the owner as a group notice through the IM server.
 */
package com.silkroadpk.meelan.stubs.server;

import com.silkroadpk.meelan.stubs.im.ImServer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChatActions {
    /** Permission codes of action 62: 1 the user blocked the caller, 2 he takes no messages from strangers. */
    public static final int ALLOWED = 0, BLOCKED_BY_USER = 1, NO_STRANGERS = 2;

    private static final class Room {
        long id;
        String name;
        final Set<Long> members = new LinkedHashSet<>();
    }

    /** The account that group notices come from. */
    static final String NOTICES = "70010005";

    private final ApiServer api;
    private final Map<Long, Room> rooms = new LinkedHashMap<>();
    private final List<JSONObject> reports = new ArrayList<>();
    private long nextRoom = 800001;

    ChatActions(ApiServer api) {
        this.api = api;
        api.action(62, "chat", this::permission);
        api.action(80, "chat", this::myRooms);
        api.action(81, "chat", this::createRoom);
        api.action(82, "chat", this::exitRoom);
        api.action(83, "chat", this::report);
    }

    /** Action 62: whether the caller may send to userid, with the reason when he may not. */
    private Object permission(ApiServer.Call c) throws JSONException {
        long me = c.me(), other = ApiServer.parseLong(c.in().optString("userid"));
        JSONObject u = api.user(other);
        if (u == null) {
            throw new ApiServer.Fail(ApiServer.BAD_REQUEST, "No such user");
        }
        int code = api.blocks(other, me) ? BLOCKED_BY_USER
                : !ApiServer.flag(u, "isreceivestrangeusersendmessage") && !api.following(other).contains(me) ? NO_STRANGERS : ALLOWED;
        String info = code == BLOCKED_BY_USER ? u.optString("nickname") + " does not take your messages"
                : code == NO_STRANGERS ? u.optString("nickname") + " takes messages only from people he follows" : "";
        return new JSONObject().put("permissioncode", code).put("permissioninfo", info);
    }

    /** Action 80: the rooms the caller is in. */
    private Object myRooms(ApiServer.Call c) throws JSONException {
        long me = c.me();
        JSONArray list = new JSONArray();
        for (Room r : rooms.values()) {
            if (r.members.contains(me)) {
                list.put(room(r));
            }
        }
        return new JSONObject().put("list", list);
    }

    /** Action 81: a new room with the caller in it. */
    private Object createRoom(ApiServer.Call c) throws JSONException {
        Room r = new Room();
        r.id = nextRoom++;
        r.name = api.user(c.me()).optString("nickname") + "'s room";
        r.members.add(c.me());
        rooms.put(r.id, r);
        publish(r);
        return room(r);
    }

    /** Action 82: the caller leaves the room; an empty room ends. */
    private Object exitRoom(ApiServer.Call c) {
        long me = c.me();
        Room r = rooms.get(c.in().optLong("roomid"));
        if (r == null || !r.members.remove(me)) {
            throw new ApiServer.Fail(82000 + ApiServer.NOT_ALLOWED, "You are not in this chat room");
        }
        if (r.members.isEmpty()) {
            rooms.remove(r.id);
        }
        publish(r);
        return null;
    }

    /** Action 83: kept when the reported user is in the group or room named. */
    private Object report(ApiServer.Call c) throws JSONException {
        long me = c.me(), user = c.in().optLong("userid"), group = c.in().optLong("groupid");
        int type = c.in().optInt("type");
        if (api.user(user) == null || !(type == 1 ? inRoom(group, user) : inGroup(group, user))) {
            throw new ApiServer.Fail(83000 + ApiServer.NOT_ALLOWED, "This user is not in the chat");
        }
        reports.add(new JSONObject().put("reporter", me).put("userid", user).put("groupid", group).put("type", type));
        return null;
    }

    /**
     * Tells a group's owner of a request to join it, as the service does: a text from the group
     * notices account (70010005) with the request in its attributes (type 0: waiting for the owner).
     */
    void joinRequested(long owner, long groupId, String groupName, long uid, String message) {
        JSONObject u = api.user(uid);
        ImServer.get().sendAs(NOTICES, ImServer.text(String.valueOf(owner), u.optString("nickname") + " asks to join " + groupName,
                "groupid", groupId, "userid", uid, "nickname", u.optString("nickname"), "headurl", u.optString("thumbavatarurl"),
                "subcontent", message, "type", 0, "status", 0));
    }

    private boolean inRoom(long room, long user) {
        return rooms.containsKey(room) && rooms.get(room).members.contains(user);
    }

    private boolean inGroup(long group, long user) {
        JSONObject g = api.group(group);
        JSONArray members = g == null ? new JSONArray() : g.optJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            if (members.optLong(i) == user) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject room(Room r) throws JSONException {
        return new JSONObject().put("roomid", r.id).put("roomname", r.name).put("msgdisturb", false);
    }

    /** The room's members as the IM server's group of the same id. */
    private static void publish(Room r) {
        String[] members = new String[r.members.size()];
        int i = 0;
        for (long m : r.members) {
            members[i++] = String.valueOf(m);
        }
        ImServer.get().addGroup(String.valueOf(r.id), r.name, members);
    }

    // ---- hooks for tests ----

    /** Another user joins a room (as the server's matching would put him in). */
    public void join(long roomId, long uid) {
        synchronized (api) {
            rooms.get(roomId).members.add(uid);
            publish(rooms.get(roomId));
        }
    }

    /** The members of a room; empty when it is gone. */
    public Set<Long> roomMembers(long roomId) {
        synchronized (api) {
            return rooms.containsKey(roomId) ? new LinkedHashSet<>(rooms.get(roomId).members) : new LinkedHashSet<Long>();
        }
    }

    /** The reports of action 83 so far: {reporter, userid, groupid, type}. */
    public List<JSONObject> reports() {
        synchronized (api) {
            return new ArrayList<>(reports);
        }
    }

    void reset() {
        rooms.clear();
        reports.clear();
    }
}
