/*
 * Stand-in for the Agora RTC engine (io.agora.rtc), not the real SDK: plain, no media. An engine
 * joins and leaves named channels held in this process; engines in the same channel hear of each
 * other through their event handlers (onJoinChannelSuccess, onUserJoined, onUserOffline), and
 * each hears the other's first audio and, with video on, first video frame.
 */
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RtcEngine {
    private static final Map<String, List<RtcEngine>> CHANNELS = new HashMap<>();
    private static final List<RtcEngine> ENGINES = new ArrayList<>();

    private final IRtcEngineEventHandler handler;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String channel, token;
    private int uid;
    private long joinedAt;
    private boolean video, audio = true, speaker, mutedVideo, mutedAudio, previewing;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /** An engine that reports to handler; appId must be given, as the SDK requires. */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("no app id");
        }
        RtcEngine engine = new RtcEngine(handler);
        ENGINES.add(engine);
        return engine;
    }

    /** Leaves the channels of every engine of the process and drops them. */
    public static synchronized void destroy() {
        for (RtcEngine e : new ArrayList<>(ENGINES)) {
            e.leaveChannel();
        }
        ENGINES.clear();
    }

    /** Test hook: an engine of another device (destroy() leaves it alone), reporting to handler. */
    public static RtcEngine peer(IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    /** Test hook: the tokens of the engines in channel will expire soon (onTokenPrivilegeWillExpire). */
    public static void tokenWillExpire(String channel) {
        List<RtcEngine> members;
        synchronized (RtcEngine.class) {
            members = new ArrayList<>(CHANNELS.containsKey(channel) ? CHANNELS.get(channel) : new ArrayList<RtcEngine>());
        }
        for (final RtcEngine e : members) {
            e.main.post(() -> e.handler.onTokenPrivilegeWillExpire(e.token));
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int enableVideo() {
        video = true;
        return 0;
    }

    public int disableVideo() {
        video = false;
        return 0;
    }

    public int enableAudio() {
        audio = true;
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration configuration) {
        return configuration == null ? -2 : 0;
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int startPreview() {
        previewing = video;
        return video ? 0 : -1;
    }

    public int stopPreview() {
        previewing = false;
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        return canvas == null ? -2 : 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return canvas == null ? -2 : 0;
    }

    /** Joins channelName as uid: 0, then onJoinChannelSuccess here and onUserJoined for the others. */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        final List<RtcEngine> others;
        synchronized (RtcEngine.class) {
            if (TextUtils.isEmpty(channelName) || channel != null) {
                return -2;
            }
            channel = channelName;
            this.token = token;
            uid = optionalUid;
            joinedAt = SystemClock.elapsedRealtime();
            if (!CHANNELS.containsKey(channelName)) {
                CHANNELS.put(channelName, new ArrayList<RtcEngine>());
            }
            others = new ArrayList<>(CHANNELS.get(channelName));
            CHANNELS.get(channelName).add(this);
        }
        final String joined = channelName;
        main.post(() -> handler.onJoinChannelSuccess(joined, uid, 0));
        for (final RtcEngine other : others) {
            main.post(() -> {
                handler.onUserJoined(other.uid, 0);
                other.handler.onUserJoined(uid, 0);
                other.firstFrames(this);
                firstFrames(other);
            });
        }
        return 0;
    }

    /** What this engine's renderer and device give of from's media: its first audio, and video unless off. */
    private void firstFrames(RtcEngine from) {
        if (from.audio) {
            handler.onFirstRemoteAudioFrame(from.uid, 0);
        }
        if (from.video && !from.mutedVideo) {
            handler.onFirstRemoteVideoDecoded(from.uid, 840, 480, 0);
        }
    }

    public int leaveChannel() {
        final List<RtcEngine> others;
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        synchronized (RtcEngine.class) {
            if (channel == null) {
                return 0;
            }
            List<RtcEngine> members = CHANNELS.get(channel);
            members.remove(this);
            if (members.isEmpty()) {
                CHANNELS.remove(channel);
            }
            others = new ArrayList<>(members);
            stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - joinedAt) / 1000);
            channel = null;
        }
        main.post(() -> handler.onLeaveChannel(stats));
        for (final RtcEngine other : others) {
            main.post(() -> other.handler.onUserOffline(uid, 0));
        }
        return 0;
    }

    public int switchCamera() {
        return video ? 0 : -1;
    }

    public int renewToken(String token) {
        return TextUtils.isEmpty(token) ? -2 : 0;
    }

    public int muteLocalVideoStream(final boolean muted) {
        mutedVideo = muted;
        for (final RtcEngine other : peers()) {
            main.post(() -> other.handler.onUserMuteVideo(uid, muted));
        }
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        mutedAudio = muted;
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speaker = enabled;
        return 0;
    }

    private synchronized List<RtcEngine> peers() {
        synchronized (RtcEngine.class) {
            List<RtcEngine> out = new ArrayList<>(channel == null ? new ArrayList<RtcEngine>() : CHANNELS.get(channel));
            out.remove(this);
            return out;
        }
    }
}
