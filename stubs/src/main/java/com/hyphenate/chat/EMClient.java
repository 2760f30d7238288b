/*
 * Stand-in for the Hyphenate IM client (com.hyphenate), not the real SDK: the members that the
 * app's code calls, backed by the in-process IM replacement server (stubs im.ImServer).
 */
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.EMLog;
import com.hyphenate.util.PathUtil;
import com.silkroadpk.meelan.stubs.im.ImServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The IM client of this process. It talks to the IM server (stubs im.ImServer) by in-process
 * calls on one worker thread, where callbacks and listeners run too. The last login (user and
 * password) is kept in the preferences "hyphenate" for auto-login, as the SDK keeps its token.
 */
public class EMClient {
    private static final EMClient INSTANCE = new EMClient();

    final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "hyphenate-worker");
        t.setDaemon(true);
        return t;
    });
    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMGroupManager groupManager = new EMGroupManager(this);
    private final EMChatRoomManager chatRoomManager = new EMChatRoomManager(this);
    private final EMPushManager pushManager = new EMPushManager();
    private final EMCallManager callManager = new EMCallManager(this);
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private Context context;
    private EMOptions options = new EMOptions();
    private volatile String user;
    private volatile Link link;

    /** The client's connection as the IM server sees it. */
    private final class Link implements ImServer.Link {
        @Override
        public void deliver(final JSONObject message) {
            worker.execute(() -> {
                if (link == this) {
                    chatManager.received(message);
                }
            });
        }

        @Override
        public void groupEvent(final String event, final String groupId, final String groupName) {
            worker.execute(() -> {
                for (EMGroupChangeListener l : groupManager.listeners) {
                    if ("removed".equals(event)) {
                        l.onUserRemoved(groupId, groupName);
                    } else {
                        l.onGroupDestroyed(groupId, groupName);
                    }
                }
            });
        }

        @Override
        public void disconnected(final int code) {
            worker.execute(() -> {
                if (link != this) {
                    return;
                }
                link = null;
                for (EMConnectionListener l : connectionListeners) {
                    l.onDisconnected(code);
                }
            });
        }
    }

    private EMClient() {
    }

    public static EMClient getInstance() {
        return INSTANCE;
    }

    /** Keeps the options; with auto-login and a kept login, logs in again in the background. */
    public void init(Context context, EMOptions options) {
        this.context = context.getApplicationContext();
        this.options = options == null ? new EMOptions() : options;
        PathUtil.getInstance().initDirs(this.context);
        final String saved = prefs().getString("user", null), password = prefs().getString("password", null);
        if (this.options.getAutoLogin() && saved != null && link == null) {
            worker.execute(() -> connect(saved, password));
        }
    }

    public EMOptions getOptions() {
        return options;
    }

    public void setDebugMode(boolean debugMode) {
        EMLog.debugMode = debugMode;
    }

    public void login(final String userName, final String password, final EMCallBack callback) {
        worker.execute(() -> {
            int code = connect(userName, password);
            if (code == ImServer.OK) {
                prefs().edit().putString("user", userName).putString("password", password).apply();
                callback.onSuccess();
            } else {
                callback.onError(code, code == ImServer.AUTH_FAILED ? "invalid password" : "login failed: " + code);
            }
        });
    }

    private int connect(String userName, String password) {
        if (userName.equals(user) && link != null) {
            return 200;
        }
        Link l = new Link();
        int code = ImServer.get().login(userName, password, l);
        if (code == ImServer.OK) {
            user = userName;
            link = l;
            chatManager.open(new File(dir(null), userName + ".json"));
            for (EMConnectionListener c : connectionListeners) {
                c.onConnected();
            }
        }
        return code;
    }

    public int logout(boolean unbindToken) {
        Link l = link;
        link = null;
        if (l != null && user != null) {
            ImServer.get().logout(user, l);
        }
        user = null;
        chatManager.open(null);
        if (context != null) {
            prefs().edit().clear().apply();
        }
        return ImServer.OK;
    }

    public void logout(final boolean unbindToken, final EMCallBack callback) {
        worker.execute(() -> {
            logout(unbindToken);
            if (callback != null) {
                callback.onSuccess();
            }
        });
    }

    public boolean isLoggedInBefore() {
        return context != null && prefs().getString("user", null) != null;
    }

    public boolean isConnected() {
        return link != null;
    }

    public String getCurrentUser() {
        if (user == null && context != null) {
            return prefs().getString("user", null);
        }
        return user;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /** Gzips the client's log into the cache and returns its path. */
    public String compressLogs() throws HyphenateException {
        if (context == null) {
            throw new HyphenateException(1, "not initialised");
        }
        File gz = new File(context.getCacheDir(), "hyphenate-log.gz");
        File log = EMLog.file();
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(gz))) {
            if (log != null && log.exists()) {
                try (InputStream in = new FileInputStream(log)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            throw new HyphenateException(1, e.toString());
        }
        return gz.getAbsolutePath();
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMChatRoomManager chatroomManager() {
        return chatRoomManager;
    }

    public EMPushManager pushManager() {
        return pushManager;
    }

    public EMCallManager callManager() {
        return callManager;
    }

    // ---- for the managers ----

    Context context() {
        return context;
    }

    /** Sends a message (its attachment first) to the IM server; the server's code. */
    int send(EMMessage message) {
        Link l = link;
        if (l == null || user == null) {
            return ImServer.NOT_LOGGED_IN;
        }
        try {
            if (message.getBody() instanceof EMFileMessageBody) {
                EMFileMessageBody body = (EMFileMessageBody) message.getBody();
                if (body.remoteUrl == null) {
                    body.remoteUrl = upload(body.localUrl);
                }
                if (body.thumbnailRemote == null && body.thumbnailLocal != null) {
                    body.thumbnailRemote = upload(body.thumbnailLocal);
                }
            }
            return ImServer.get().send(user, l, message.toJson(false));
        } catch (IOException | JSONException e) {
            EMLog.e("send", e.toString());
            return 400;
        }
    }

    private static String upload(String path) throws IOException {
        File f = new File(path);
        byte[] data = new byte[(int) f.length()];
        try (InputStream in = new FileInputStream(f)) {
            int off = 0;
            for (int n; off < data.length && (n = in.read(data, off, data.length - off)) > 0; ) {
                off += n;
            }
        }
        return ImServer.get().putFile(data);
    }

    String user() {
        return user;
    }

    /** files/hyphenate (or a folder in it) of the app. */
    File dir(String sub) {
        File d = new File(context.getFilesDir(), sub == null ? "hyphenate" : "hyphenate/" + sub);
        d.mkdirs();
        return d;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("hyphenate", Context.MODE_PRIVATE);
    }
}
