/*
 * Stand-in for the Hyphenate IM client (com.hyphenate), not the real SDK: the members that the
 * app's code calls, backed by the in-process IM replacement server (stubs im.ImServer).
 */
package com.hyphenate.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message: its ids, body, ext attributes and the local state (direction, status, unread). In a
 * Parcel (an Intent's extra) it stands for the stored message of its id, as the SDK's does.
 */
public class EMMessage implements Parcelable {
    public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
        @Override
        public EMMessage createFromParcel(Parcel in) {
            return EMClient.getInstance().chatManager().getMessage(in.readString());
        }

        @Override
        public EMMessage[] newArray(int size) {
            return new EMMessage[size];
        }
    };

    public enum Type { TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD }

    public enum Direct { SEND, RECEIVE }

    public enum Status { SUCCESS, FAIL, INPROGRESS, CREATE }

    public enum ChatType { Chat, GroupChat, ChatRoom }

    private String msgId = newId();
    private String from, to;
    private Type type;
    private ChatType chatType = ChatType.Chat;
    private Direct direct = Direct.SEND;
    private Status status = Status.CREATE;
    private EMMessageBody body;
    private final Map<String, Object> attributes = new LinkedHashMap<>();
    private long msgTime = System.currentTimeMillis();
    private boolean unread;
    private EMCallBack callback;

    private EMMessage(Type type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(msgId);
    }

    /** A new message id: a positive number, as the SDK's ids are. */
    static String newId() {
        return String.valueOf(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
    }

    public static EMMessage createSendMessage(Type type) {
        EMMessage m = new EMMessage(type);
        m.from = EMClient.getInstance().getCurrentUser();
        return m;
    }

    public static EMMessage createReceiveMessage(Type type) {
        EMMessage m = new EMMessage(type);
        m.direct = Direct.RECEIVE;
        m.unread = true;
        m.to = EMClient.getInstance().getCurrentUser();
        return m;
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        return create(Type.TXT, new EMTextMessageBody(content), to);
    }

    public static EMMessage createVoiceSendMessage(String filePath, int timeLength, String to) {
        EMFileMessageBody body = new EMFileMessageBody(new File(filePath));
        body.length = timeLength;
        return create(Type.VOICE, body, to);
    }

    public static EMMessage createImageSendMessage(String imagePath, boolean sendOriginalImage, String to) {
        EMImageMessageBody body = new EMImageMessageBody(new File(imagePath));
        body.sendOriginal = sendOriginalImage;
        return create(Type.IMAGE, body, to);
    }

    public static EMMessage createVideoSendMessage(String videoPath, String thumbPath, int timeLength, String to) {
        EMFileMessageBody body = new EMFileMessageBody(new File(videoPath));
        body.thumbnailLocal = thumbPath;
        body.length = timeLength;
        return create(Type.VIDEO, body, to);
    }

    public static EMMessage createLocationSendMessage(double latitude, double longitude, String locationAddress, String to) {
        return create(Type.LOCATION, new EMLocationMessageBody(locationAddress, latitude, longitude), to);
    }

    public static EMMessage createFileSendMessage(String filePath, String to) {
        return create(Type.FILE, new EMFileMessageBody(new File(filePath)), to);
    }

    private static EMMessage create(Type type, EMMessageBody body, String to) {
        EMMessage m = createSendMessage(type);
        m.body = body;
        m.to = to;
        return m;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    /** The other side for a one-to-one message, else the group or room id. */
    public String conversationId() {
        if (chatType != ChatType.Chat) {
            return to;
        }
        return direct == Direct.RECEIVE ? from : to;
    }

    public Type getType() {
        return type;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public Direct direct() {
        return direct;
    }

    public void setDirection(Direct direct) {
        this.direct = direct;
    }

    public Status status() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        this.callback = callback;
    }

    EMCallBack callback() {
        return callback;
    }

    // ---- ext attributes ----

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public void setAttribute(String name, int value) {
        attributes.put(name, value);
    }

    public void setAttribute(String name, long value) {
        attributes.put(name, value);
    }

    public void setAttribute(String name, boolean value) {
        attributes.put(name, value);
    }

    /** The attributes by name (a copy). */
    public Map<String, Object> ext() {
        return new HashMap<>(attributes);
    }

    public String getStringAttribute(String name) throws HyphenateException {
        Object v = attributes.get(name);
        if (v == null) {
            throw new HyphenateException(500, "attribute " + name + " not found");
        }
        return String.valueOf(v);
    }

    public String getStringAttribute(String name, String defaultValue) {
        Object v = attributes.get(name);
        return v == null ? defaultValue : String.valueOf(v);
    }

    public int getIntAttribute(String name, int defaultValue) {
        return (int) getLongAttribute(name, defaultValue);
    }

    public int getIntAttribute(String name) throws HyphenateException {
        getStringAttribute(name);
        return getIntAttribute(name, 0);
    }

    public long getLongAttribute(String name, long defaultValue) {
        Object v = attributes.get(name);
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        try {
            return v == null ? defaultValue : Long.parseLong(String.valueOf(v));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean getBooleanAttribute(String name, boolean defaultValue) {
        Object v = attributes.get(name);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return v == null ? defaultValue : "true".equals(String.valueOf(v));
    }

    // ---- the IM server's format, plus the local state for the device's store ----

    /**
     * ext keeps the attributes; exttypes their kinds (i int, l long), which JSON numbers lose, so
     * that a long attribute comes back as a Long.
     */
    JSONObject toJson(boolean local) throws JSONException {
        JSONObject ext = new JSONObject(), types = new JSONObject();
        for (Map.Entry<String, Object> e : attributes.entrySet()) {
            ext.put(e.getKey(), e.getValue());
            if (e.getValue() instanceof Integer || e.getValue() instanceof Long) {
                types.put(e.getKey(), e.getValue() instanceof Long ? "l" : "i");
            }
        }
        JSONObject out = new JSONObject().put("id", msgId).put("from", from).put("to", to)
                .put("chattype", chatType.name()).put("type", type.name()).put("ext", ext).put("exttypes", types)
                .put("time", msgTime)
                .put("body", body == null ? new JSONObject() : body.toJson());
        if (local) {
            out.put("direct", direct.name()).put("status", status.name()).put("unread", unread);
        }
        return out;
    }

    static EMMessage fromJson(JSONObject json) {
        EMMessage m = new EMMessage(Type.valueOf(json.optString("type", "TXT")));
        m.msgId = json.optString("id");
        m.from = json.optString("from", null);
        m.to = json.optString("to", null);
        m.chatType = ChatType.valueOf(json.optString("chattype", "Chat"));
        m.msgTime = json.optLong("time", System.currentTimeMillis());
        m.direct = Direct.valueOf(json.optString("direct", "RECEIVE"));
        m.status = Status.valueOf(json.optString("status", "SUCCESS"));
        m.unread = json.optBoolean("unread", m.direct == Direct.RECEIVE);
        JSONObject body = json.optJSONObject("body");
        m.body = EMMessageBody.fromJson(m.type, body == null ? new JSONObject() : body);
        JSONObject ext = json.optJSONObject("ext"), types = json.optJSONObject("exttypes");
        for (Iterator<String> it = ext == null ? null : ext.keys(); it != null && it.hasNext(); ) {
            String k = it.next();
            Object v = ext.opt(k);
            String t = types == null ? "" : types.optString(k);
            if (v instanceof Number && (t.equals("l") || t.equals("i"))) {
                v = t.equals("l") ? (Object) ((Number) v).longValue() : (Object) ((Number) v).intValue();
            }
            m.attributes.put(k, v);
        }
        return m;
    }

    @Override
    public String toString() {
        return "msg{from:" + from + ", to:" + to + " body:" + body + "}";
    }
}
