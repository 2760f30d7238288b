/*
 * Stand-in for the Hyphenate IM client (com.hyphenate), not the real SDK: the members that the
 * app's code calls, backed by the in-process IM replacement server (stubs im.ImServer).
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMConversation.EMConversationType;
import com.silkroadpk.meelan.stubs.im.ImServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Conversations and messages of the logged-in user. They live in a store on the device, one file
 * per user (files/hyphenate/USER.json), read at login and written after every change; command
 * messages are not stored. Sending hands the message to the IM server on the client's worker.
 */
public class EMChatManager {
    private final EMClient client;
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, EMConversation> conversations = Collections.synchronizedMap(new LinkedHashMap<String, EMConversation>());
    private File store;

    EMChatManager(EMClient client) {
        this.client = client;
    }

    public void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    public EMConversation getConversation(String id) {
        return conversations.get(id);
    }

    public EMConversation getConversation(String id, EMConversationType type) {
        return getConversation(id, type, false);
    }

    public EMConversation getConversation(String id, EMConversationType type, boolean createIfNotExists) {
        synchronized (conversations) {
            EMConversation c = conversations.get(id);
            if (c == null && createIfNotExists && id != null) {
                c = new EMConversation(this, id, type == null ? EMConversationType.Chat : type);
                conversations.put(id, c);
            }
            return c;
        }
    }

    public Map<String, EMConversation> getAllConversations() {
        synchronized (conversations) {
            return new LinkedHashMap<>(conversations);
        }
    }

    public List<EMConversation> getConversationsByType(EMConversationType type) {
        List<EMConversation> out = new ArrayList<>();
        for (EMConversation c : getAllConversations().values()) {
            if (c.getType() == type) {
                out.add(c);
            }
        }
        return out;
    }

    /** Reads the user's store again (each conversation with its latest message in memory). */
    public void loadAllConversations() {
        if (store != null) {
            open(store);
        }
    }

    public int getUnreadMessageCount() {
        int n = 0;
        for (EMConversation c : getAllConversations().values()) {
            n += c.getUnreadMsgCount();
        }
        return n;
    }

    public boolean deleteConversation(String id, boolean deleteMessages) {
        EMConversation c = conversations.remove(id);
        if (c != null) {
            save();
        }
        return c != null;
    }

    public EMMessage getMessage(String msgId) {
        for (EMConversation c : getAllConversations().values()) {
            EMMessage m = c.find(msgId);
            if (m != null) {
                return m;
            }
        }
        return null;
    }

    /** Stores a message in its conversation without sending it. */
    public void saveMessage(EMMessage message) {
        EMConversation c = conversationOf(message);
        if (c != null) {
            c.add(message);
            save();
        }
    }

    /**
     * Stores the message (not a command) and sends it: INPROGRESS, then SUCCESS or FAIL with the
     * message's status callback told, on the client's worker thread.
     */
    public void sendMessage(final EMMessage message) {
        message.setDirection(EMMessage.Direct.SEND);
        message.setUnread(false);
        if (message.getFrom() == null) {
            message.setFrom(client.getCurrentUser());
        }
        message.setStatus(EMMessage.Status.INPROGRESS);
        if (message.getType() != EMMessage.Type.CMD) {
            saveMessage(message);
        }
        client.worker.execute(new Runnable() {
            @Override
            public void run() {
                int code = client.send(message);
                message.setStatus(code == ImServer.OK ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL);
                if (message.getType() != EMMessage.Type.CMD) {
                    save();
                }
                EMCallBack cb = message.callback();
                if (cb != null) {
                    if (code == ImServer.OK) {
                        cb.onSuccess();
                    } else {
                        cb.onError(code, "send failed: " + code);
                    }
                }
            }
        });
    }

    /** Downloads the message's file from the IM server to its local url. */
    public void downloadAttachment(final EMMessage message) {
        client.worker.execute(new Runnable() {
            @Override
            public void run() {
                EMCallBack cb = message.callback();
                boolean ok = message.getBody() instanceof EMFileMessageBody && fetch((EMFileMessageBody) message.getBody());
                save();
                if (cb != null) {
                    if (ok) {
                        cb.onSuccess();
                    } else {
                        cb.onError(400, "file not found");
                    }
                }
            }
        });
    }

    // ---- the client's side ----

    /** A message from the IM server: commands go to the listeners, others are stored first. */
    void received(JSONObject json) {
        EMMessage m = EMMessage.fromJson(json);
        m.setDirection(EMMessage.Direct.RECEIVE);
        m.setStatus(EMMessage.Status.SUCCESS);
        List<EMMessage> list = Collections.singletonList(m);
        if (m.getType() == EMMessage.Type.CMD) {
            for (EMMessageListener l : listeners) {
                l.onCmdMessageReceived(list);
            }
            return;
        }
        m.setUnread(true);
        if (m.getBody() instanceof EMFileMessageBody) {
            EMFileMessageBody body = (EMFileMessageBody) m.getBody();
            body.localUrl = new File(client.dir("files"), m.getMsgId() + "-" + body.getFileName()).getAbsolutePath();
            if (m.getType() == EMMessage.Type.VOICE || m.getType() == EMMessage.Type.IMAGE) {
                fetch(body);
            }
        }
        saveMessage(m);
        for (EMMessageListener l : listeners) {
            l.onMessageReceived(list);
        }
    }

    private boolean fetch(EMFileMessageBody body) {
        byte[] data = body.remoteUrl == null ? null : ImServer.get().file(body.remoteUrl);
        if (data == null || body.localUrl == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(body.localUrl)) {
            out.write(data);
            body.downloaded = true;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private EMConversation conversationOf(EMMessage m) {
        EMConversationType type = m.getChatType() == EMMessage.ChatType.Chat ? EMConversationType.Chat
                : m.getChatType() == EMMessage.ChatType.GroupChat ? EMConversationType.GroupChat : EMConversationType.ChatRoom;
        return getConversation(m.conversationId(), type, true);
    }

    /** Opens the store of a user (at login); null closes it (at logout). */
    void open(File file) {
        store = file;
        synchronized (conversations) {
            conversations.clear();
            if (file == null || !file.exists()) {
                return;
            }
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                byte[] data = new byte[(int) in.length()];
                in.readFully(data);
                JSONArray list = new JSONArray(new String(data, StandardCharsets.UTF_8));
                for (int i = 0; i < list.length(); i++) {
                    JSONObject c = list.getJSONObject(i);
                    EMConversation conv = new EMConversation(this, c.getString("id"), EMConversationType.valueOf(c.getString("type")));
                    JSONArray msgs = c.getJSONArray("messages");
                    for (int j = 0; j < msgs.length(); j++) {
                        conv.stored.add(EMMessage.fromJson(msgs.getJSONObject(j)));
                    }
                    if (!conv.stored.isEmpty()) {
                        conv.getAllMessages().add(conv.getLastMessage());
                    }
                    conversations.put(conv.conversationId(), conv);
                }
            } catch (IOException | JSONException e) {
                com.hyphenate.util.EMLog.e("store", "cannot read " + file + ": " + e);
            }
        }
    }

    /** Writes every conversation to the user's store. */
    synchronized void save() {
        if (store == null) {
            return;
        }
        try {
            JSONArray list = new JSONArray();
            for (EMConversation c : getAllConversations().values()) {
                JSONArray msgs = new JSONArray();
                synchronized (c) {
                    for (EMMessage m : c.stored) {
                        msgs.put(m.toJson(true));
                    }
                }
                list.put(new JSONObject().put("id", c.conversationId()).put("type", c.getType().name()).put("messages", msgs));
            }
            File tmp = new File(store.getPath() + ".tmp");
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                out.write(list.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (!tmp.renameTo(store)) {
                throw new IOException("rename failed");
            }
        } catch (IOException | JSONException e) {
            com.hyphenate.util.EMLog.e("store", "cannot write " + store + ": " + e);
        }
    }
}
