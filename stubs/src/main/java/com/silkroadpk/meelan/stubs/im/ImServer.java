/*
 * Replacement server for tests and the start command, not the real service: the IM server that the
 * Hyphenate client stand-in (com.hyphenate.chat.EMClient in stubs/) reaches by in-process calls. It
 * keeps accounts, who is online (one link per user: a second login kicks the first off with 206),
 * the messages waiting for users who are offline, groups, chat rooms and attachment files, and
 * routes each message: Chat to its receiver, GroupChat to the group's members, ChatRoom to the
 * room's members, never back to the sender.
 *
 * Accounts and groups come from a Directory: ReplacementServers points it at the app API server
 * (the password is the user's easemobpassword, the group members those of the app's group).
 * register() and addGroup() add others for tests.
 *
 * A message is a JSON object: {id, from, to, chattype (Chat | GroupChat | ChatRoom), type (TXT |
 * IMAGE | VIDEO | LOCATION | VOICE | FILE | CMD), body, ext, time}. body is {text} for TXT,
 * {action} for CMD, {address, latitude, longitude} for LOCATION, and for the file types {filename,
 * url, size} plus length (VOICE, VIDEO), thumb (VIDEO: a file url), width/height (IMAGE).
 * Error codes are Hyphenate's: 202 wrong password, 204 no such user, 201 not logged in, 500 bad
 * message, 600 no such group or room, 602 not a member.
 */
package com.silkroadpk.meelan.stubs.im;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.silkroadpk.meelan.stubs.server.ApiServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ImServer {
    public static final int OK = 0, NOT_LOGGED_IN = 201, AUTH_FAILED = 202, NO_USER = 204,
            OTHER_DEVICE = 206, USER_REMOVED = 207, BAD_MESSAGE = 500, NO_GROUP = 600, NOT_MEMBER = 602;

    /** A logged-in client: the server hands it messages, group events and its disconnection. */
    public interface Link {
        void deliver(JSONObject message);

        /** event "removed" or "destroyed" for the group id, with its name. */
        void groupEvent(String event, String groupId, String groupName);

        void disconnected(int code);
    }

    /** Where accounts and groups that the server does not hold itself come from. */
    public interface Directory {
        /** The user's password, null when there is no such user. */
        String password(String user);

        /** The group's members, null when there is no such group. */
        Collection<String> groupMembers(String groupId);

        /** The group's name, null when there is no such group. */
        String groupName(String groupId);
    }

    private static final ImServer INSTANCE = new ImServer();

    private Directory directory;
    private final Map<String, String> accounts = new HashMap<>();
    private final Map<String, Link> online = new HashMap<>();
    private final Map<String, List<JSONObject>> waiting = new HashMap<>();
    private final Map<String, Set<String>> groups = new HashMap<>();
    private final Map<String, String> groupNames = new HashMap<>();
    private final Map<String, Set<String>> rooms = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<JSONObject> routed = new ArrayList<>();

    private ImServer() {
    }

    public static ImServer get() {
        return INSTANCE;
    }

    public synchronized void setDirectory(Directory directory) {
        this.directory = directory;
    }

    /** The app API server as the directory: passwords are easemobpassword, groups its groups. */
    public static Directory directoryOf(final ApiServer api) {
        return new Directory() {
            @Override
            public String password(String user) {
                JSONObject u = api.userRecord(id(user));
                return u == null ? null : u.optString("easemobpassword", null);
            }

            @Override
            public Collection<String> groupMembers(String groupId) {
                JSONObject g = api.group(id(groupId));
                JSONArray members = g == null ? null : g.optJSONArray("members");
                if (members == null) {
                    return null;
                }
                Set<String> out = new LinkedHashSet<>();
                for (int i = 0; i < members.length(); i++) {
                    out.add(String.valueOf(members.optLong(i)));
                }
                return out;
            }

            @Override
            public String groupName(String groupId) {
                JSONObject g = api.group(id(groupId));
                return g == null ? null : g.optString("groupname");
            }
        };
    }

    private static long id(String s) {
        try {
            return Long.parseLong(s);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    // ---- what the client calls ----

    /** Logs user in on link; a link already there for the user is dropped with 206. */
    public int login(String user, String password, Link link) {
        Link old;
        List<JSONObject> queued;
        synchronized (this) {
            String known = password(user);
            if (known == null) {
                return NO_USER;
            }
            if (!known.equals(password)) {
                return AUTH_FAILED;
            }
            old = online.put(user, link);
            queued = waiting.remove(user);
        }
        if (old != null && old != link) {
            old.disconnected(OTHER_DEVICE);
        }
        for (JSONObject m : queued == null ? new ArrayList<JSONObject>() : queued) {
            link.deliver(m);
        }
        return OK;
    }

    public synchronized void logout(String user, Link link) {
        if (online.get(user) == link) {
            online.remove(user);
        }
    }

    /** Routes a message that user sends on link; stamps its time (and an id if it has none). */
    public int send(String user, Link link, JSONObject message) {
        synchronized (this) {
            if (online.get(user) != link) {
                return NOT_LOGGED_IN;
            }
        }
        return route(user, link, message);
    }

    public synchronized String putFile(byte[] data) {
        String url = "im-file:" + UUID.randomUUID();
        files.put(url, data);
        return url;
    }

    public synchronized byte[] file(String url) {
        return files.get(url);
    }

    public synchronized int joinChatRoom(String user, String roomId) {
        if (!rooms.containsKey(roomId)) {
            rooms.put(roomId, new LinkedHashSet<String>());
        }
        rooms.get(roomId).add(user);
        return OK;
    }

    public synchronized int leaveChatRoom(String user, String roomId) {
        Set<String> members = rooms.get(roomId);
        return members != null && members.remove(user) ? OK : NOT_MEMBER;
    }

    /** The group's name; null when there is no such group. */
    public synchronized String groupName(String groupId) {
        if (groupNames.containsKey(groupId)) {
            return groupNames.get(groupId);
        }
        return directory == null ? null : directory.groupName(groupId);
    }

    public synchronized boolean isMember(String user, String groupId) {
        Collection<String> members = groupMembers(groupId);
        return members != null && members.contains(user);
    }

    // ---- routing ----

    /** Routes a message from from; it is not handed back to the link it came on (from's own device). */
    private int route(String from, Link sender, JSONObject message) {
        List<String> to = new ArrayList<>();
        JSONObject stamped;
        synchronized (this) {
            try {
                stamped = new JSONObject(message.toString());
                if (stamped.optString("id").isEmpty()) {
                    stamped.put("id", UUID.randomUUID().toString());
                }
                stamped.put("from", from).put("time", System.currentTimeMillis());
            } catch (JSONException e) {
                return BAD_MESSAGE;
            }
            String target = stamped.optString("to"), type = stamped.optString("chattype", "Chat");
            if (target.isEmpty()) {
                return BAD_MESSAGE;
            }
            if ("Chat".equals(type)) {
                if (password(target) == null) {
                    return NO_USER;
                }
                to.add(target);
            } else {
                Collection<String> members = "ChatRoom".equals(type) ? rooms.get(target) : groupMembers(target);
                if (members == null) {
                    return NO_GROUP;
                }
                if (!members.contains(from)) {
                    return NOT_MEMBER;
                }
                to.addAll(members);
                to.remove(from);
            }
            routed.add(stamped);
        }
        for (String user : to) {
            deliver(user, sender, stamped);
        }
        return OK;
    }

    private void deliver(String user, Link sender, JSONObject message) {
        Link link;
        synchronized (this) {
            link = online.get(user);
            if (link != null && link == sender) {
                return;
            }
            if (link == null) {
                if (!waiting.containsKey(user)) {
                    waiting.put(user, new ArrayList<JSONObject>());
                }
                waiting.get(user).add(message);
                return;
            }
        }
        link.deliver(message);
    }

    private String password(String user) {
        if (accounts.containsKey(user)) {
            return accounts.get(user);
        }
        return directory == null ? null : directory.password(user);
    }

    private Collection<String> groupMembers(String groupId) {
        if (groups.containsKey(groupId)) {
            return groups.get(groupId);
        }
        return directory == null ? null : directory.groupMembers(groupId);
    }

    // ---- hooks for tests ----

    /** An account that the directory need not know. */
    public synchronized void register(String user, String password) {
        accounts.put(user, password);
    }

    /** Sends as user (who need not be logged in): the way a test acts as another user. */
    public int sendAs(String user, JSONObject message) {
        return route(user, null, message);
    }

    /** A TXT message to one user, with ext attributes given as key, value pairs. */
    public static JSONObject text(String to, String text, Object... ext) {
        return message(to, "Chat", "TXT", body("text", text), ext);
    }

    /** A CMD message to one user. */
    public static JSONObject command(String to, String action, Object... ext) {
        return message(to, "Chat", "CMD", body("action", action), ext);
    }

    public static JSONObject message(String to, String chatType, String type, JSONObject body, Object... ext) {
        try {
            JSONObject attrs = new JSONObject();
            for (int i = 0; i + 1 < ext.length; i += 2) {
                attrs.put(String.valueOf(ext[i]), ext[i + 1]);
            }
            return new JSONObject().put("id", UUID.randomUUID().toString()).put("to", to)
                    .put("chattype", chatType).put("type", type).put("body", body).put("ext", attrs);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject body(String key, String value) {
        try {
            return new JSONObject().put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The messages routed so far (as stamped), oldest first; those sent by from when from is not null. */
    public synchronized List<JSONObject> routed(String from) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : routed) {
            if (from == null || from.equals(m.optString("from"))) {
                out.add(m);
            }
        }
        return out;
    }

    public synchronized boolean isOnline(String user) {
        return online.containsKey(user);
    }

    /** Drops the user's link with code (206 logged in elsewhere, 207 removed). */
    public void kick(String user, int code) {
        Link link;
        synchronized (this) {
            link = online.remove(user);
        }
        if (link != null) {
            link.disconnected(code);
        }
    }

    /** A group held here (not in the directory), with its members. */
    public synchronized void addGroup(String groupId, String name, String... members) {
        Set<String> set = new LinkedHashSet<>();
        for (String m : members) {
            set.add(m);
        }
        groups.put(groupId, set);
        groupNames.put(groupId, name);
    }

    /** Takes user out of a group held here and tells him so. */
    public void removeFromGroup(String groupId, String user) {
        Link link;
        synchronized (this) {
            Set<String> members = groups.get(groupId);
            if (members == null || !members.remove(user)) {
                return;
            }
            link = online.get(user);
        }
        if (link != null) {
            link.groupEvent("removed", groupId, groupName(groupId));
        }
    }

    /** Ends a group held here and tells its members. */
    public void destroyGroup(String groupId) {
        List<Link> links = new ArrayList<>();
        String name = groupName(groupId);
        synchronized (this) {
            Set<String> members = groups.remove(groupId);
            for (String m : members == null ? new LinkedHashSet<String>() : members) {
                if (online.containsKey(m)) {
                    links.add(online.get(m));
                }
            }
        }
        for (Link link : links) {
            link.groupEvent("destroyed", groupId, name);
        }
    }

    /** Forgets accounts, links, waiting messages, groups, rooms, files and the routing log. */
    public synchronized void reset() {
        accounts.clear();
        online.clear();
        waiting.clear();
        groups.clear();
        groupNames.clear();
        rooms.clear();
        files.clear();
        routed.clear();
    }
}
