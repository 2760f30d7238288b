package com.welretra.radella.im.chat.facechat;

import com.silkroadpk.meelan.stubs.im.ImServer;
import com.sytavik.accountkit.KitFlow;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The other side of a call, played by the test: a user of the servers who sends and receives the
 * FaceTime commands ({acttype, subtype, channelID}) through the IM server and takes part in the
 * channel with an RTC engine of his own device.
 */
public class CallPeer {
    public final long uid;
    private final String user, app;
    private int seen;
    /** What his engine heard: "joined UID", "video UID muted|on", "offline UID". */
    public final List<String> heard = new ArrayList<>();
    private RtcEngine engine;

    public CallPeer(long uid, long appUser) {
        this.uid = uid;
        user = String.valueOf(uid);
        app = String.valueOf(appUser);
    }

    /** Sends a FaceTime command to the app's user. */
    public void send(int acttype, int subtype, String channel) {
        ImServer.get().sendAs(user, ImServer.command(app, "FaceTime", "acttype", acttype, "subtype", subtype, "channelID", channel));
    }

    /** Waits for the next FaceTime command from the app's user with acttype and subtype (skipping others); its ext. */
    public JSONObject await(int acttype, int subtype) {
        JSONObject[] found = {null};
        KitFlow.waitFor(() -> {
            List<JSONObject> routed = ImServer.get().routed(app);
            for (; found[0] == null && seen < routed.size(); seen++) {
                JSONObject m = routed.get(seen), ext = m.optJSONObject("ext");
                if (user.equals(m.optString("to")) && "FaceTime".equals(m.optJSONObject("body").optString("action"))
                        && ext.optInt("acttype") == acttype && ext.optInt("subtype") == subtype) {
                    found[0] = ext;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The FaceTime commands the app's user has sent him so far, as "acttype,subtype". */
    public List<String> commands() {
        List<String> out = new ArrayList<>();
        for (JSONObject m : ImServer.get().routed(app)) {
            JSONObject ext = m.optJSONObject("ext");
            if (user.equals(m.optString("to")) && "FaceTime".equals(m.optJSONObject("body").optString("action"))) {
                out.add(ext.optInt("acttype") + "," + ext.optInt("subtype"));
            }
        }
        return out;
    }

    /** Joins the channel from his device, with his camera on or off. */
    public void join(String channel, boolean video) {
        engine = RtcEngine.peer(new IRtcEngineEventHandler() {
            @Override
            public void onUserJoined(int uid, int elapsed) {
                heard.add("joined " + uid);
            }

            @Override
            public void onUserMuteVideo(int uid, boolean muted) {
                heard.add("video " + uid + (muted ? " muted" : " on"));
            }

            @Override
            public void onUserOffline(int uid, int reason) {
                heard.add("offline " + uid);
            }
        });
        if (video) {
            engine.enableVideo();
        }
        engine.joinChannel("token", channel, null, (int) uid);
    }

    public void leave() {
        engine.leaveChannel();
    }
}
