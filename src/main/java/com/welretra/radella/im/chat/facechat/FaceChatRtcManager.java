/*
 * Wraps one static Agora RtcEngine for a single call, together with per-call state: the peer's
 * user id, the channel name, a joined flag and LiveData observers. initEngine creates the engine
 * and starts a 60 s timeout. setChannelName must come before joinChannel, and views and mute
 * controls need the engine to exist. The engine's event handler pushes remote-video, audio,
 * offline, token and error events to the observers. The first remote media cancels both this
 * timeout and the manager's timers. If the timeout fires first, the callback's onFinished runs.
 * release destroys the engine and clears observers and callback. User ids are mapped to engine
 * uids by keeping their low 32 bits.
 */
package com.welretra.radella.im.chat.facechat;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.SurfaceView;

import com.sytavik.welretra.AppComponent;
import com.welretra.radella.im.R;
import com.welretra.radella.im.util.ConfigUtils;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

public class FaceChatRtcManager {

    private Context context;

    private FaceChatCallback callback;

    private String tag = FaceChatRtcManager.class.getSimpleName();

    /**
     * Static, so a later initEngine from any instance destroys an engine created by another.
     */
    private static RtcEngine engine;
    private boolean joined;

    /**
     * Observers stay null until their setters are called and are nulled by release; events are
     * delivered with postValue, so they can be sent from the engine's callback thread.
     */
    private MutableLiveData<Pair<Integer, Boolean>> videoMuteObserver;
    private MutableLiveData<Integer> firstAudioObserver;
    private MutableLiveData<Pair<Integer, Integer>> userOfflineObserver;
    private MutableLiveData<Pair<Integer, String>> errorObserver;
    private MutableLiveData<Boolean> tokenObserver;

    /*set once the first remote video or audio frame has arrived*/
    private boolean remoteJoined;

    private String channelName;

    private final IRtcEngineEventHandler eventHandler = new IRtcEngineEventHandler() {

        @Override
        public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
            super.onFirstLocalVideoFrame(width, height, elapsed);
        }

        /*
        remote video normal
         */
        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            Log.i("im face chat flow", "onFirstRemoteVideoDecoded");

            remoteJoined = true;

            // Either the first remote video or the first remote audio marks the remote side as
            // joined. That ends the wait timers, so the timeout fires only if no remote media ever
            // arrives.
            FaceChatManager.getInstance().cancelAllTimers();
            cancelTimeoutTimer();
            if (videoMuteObserver != null) {
                videoMuteObserver.postValue(new Pair<>(uid, false));
            }
        }

        /**
         * remote audio without video
         */
        @Override
        public void onFirstRemoteAudioFrame(int uid, int elapsed) {
            super.onFirstRemoteAudioFrame(uid, elapsed);
            Log.i("im face chat flow", "onFirstRemoteAudioFrame");

            remoteJoined = true;

            FaceChatManager.getInstance().cancelAllTimers();
            cancelTimeoutTimer();
            if (firstAudioObserver != null) {
                firstAudioObserver.postValue(uid);
            }
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            Log.i("im face chat flow", "onUserJoined" + uid);

            // Only the expected peer stops the manager's timers; the comparison uses toUid because
            // engine uids are ints.
            if (uid == toUid(peerUid)) {
                FaceChatManager.getInstance().cancelAllTimers();
            }
        }

        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
            videoMuteObserver.postValue(new Pair<>(uid, muted));
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            Log.i("im face chat flow", "onUserOffline:" + reason);

            if (userOfflineObserver != null) {
                userOfflineObserver.postValue(new Pair<>(uid, reason));
            }
        }

        @Override
        public void onTokenPrivilegeWillExpire(String token) {
            super.onTokenPrivilegeWillExpire(token);
            Log.i("im face chat flow", "onTokenPrivilegeWillExpire");

            if (tokenObserver != null) {
                tokenObserver.postValue(true);
            }
        }

        @Override
        public void onError(int err) {
            super.onError(err);
            Log.i("im face chat flow", "onError:" + err);

            // Code 0 and token expiry never reach the error observer; expiry is left to the token
            // callbacks.
            if (err == 0) {
                return;
            }

            if (err == IRtcEngineEventHandler.ErrorCode.ERR_TOKEN_EXPIRED) {
                return;
            }

            if (errorObserver != null) {
                errorObserver.postValue(new Pair<>(err, "触发声网：onError(" + err + ")"));
            }
        }

        @Override
        public void onRequestToken() {
            super.onRequestToken();
            Log.i("im face chat flow", "onRequestToken");

            FaceChatRtcManager.this.renewToken(channelName);
        }

        @Override
        public void onConnectionInterrupted() {
            super.onConnectionInterrupted();
            Log.i("im face chat flow", "onConnectionInterrupted");
        }

        @Override
        public void onConnectionLost() {
            super.onConnectionLost();
            Log.i("im face chat flow", "onConnectionLost");
            // Connection loss is reported only after remote media has arrived while still joined;
            // earlier losses are just logged.
            if (errorObserver != null && isConnected()) {
                errorObserver.postValue(new Pair<>(-1, "触发声网：onConnectionLost"));
            }
        }
    };

    private long peerUid;

    public FaceChatRtcManager(long peerUid) {
        this.peerUid = peerUid;
    }

    /**
     * The timeout starts before the engine is created, so it stays pending even if creation fails
     * and false is returned. If an engine already exists, release also clears this instance's
     * observers and callback, so those should be set after initEngine.
     */
    synchronized public boolean initEngine(Context context, boolean enableVideo) {
        try {
            startTimeoutTimer();
            this.context = context;
            if (engine != null) {
                release();
            }
            // The app id comes from the im_config XML resource.
            engine = RtcEngine.create(context, ConfigUtils.getValue(context, R.xml.im_config, "agora_app_id"), eventHandler);
            configureMedia(enableVideo);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tag, Log.getStackTraceString(e));
            return false;
        }
        return engine != null;
    }

    /**
     * enables video with a fixed portrait encoder configuration, or audio only
     */
    private void configureMedia(boolean videoEnabled) {
        if (videoEnabled) {
            engine.enableVideo();
            VideoEncoderConfiguration configuration = new VideoEncoderConfiguration(
                    VideoEncoderConfiguration.VD_840x480,
                    VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_24,
                    0,
                    VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT);
            engine.setVideoEncoderConfiguration(configuration);
        } else {
            engine.disableVideo();
            engine.enableAudio();
        }
        // The communication profile is used in both video and audio-only modes.
        engine.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION);
    }


    /**
     * client check uid is legal
     */
    public boolean matchesUid(int uid, long userId) {
        // Non-positive uids never match. For userId 4294967297 (0x1_00000001), toUid gives 1, so
        // uid 1 matches.
        if (uid <= 0) {
            return false;
        }
        return toUid(userId) == uid;
    }

    /**
     * Reads the context stored by initEngine, so calling this before initEngine throws.
     */
    public long getCurrentUserId() {
        return ((AppComponent) context.getApplicationContext()).getUserStore().getCurrentUid();
    }

    /**
     * Unlike most methods, this one does not check for a missing engine first; a return of 0 from
     * the engine means success.
     */
    public boolean startPreview() {
        return engine.startPreview() == 0;
    }

    public void stopPreview() {
        if (engine == null) {
            return;
        }
        engine.stopPreview();
    }

    public SurfaceView createLocalView(Context context) {
        if (!checkEngineReady()) {
            return null;
        }
        SurfaceView surfaceView = RtcEngine.CreateRendererView(context);
        surfaceView.setZOrderMediaOverlay(true);
        // The local canvas is bound to the current user's engine uid, the same uid used in
        // joinChannel.
        engine.setupLocalVideo(new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, toUid(getCurrentUserId())));
        return surfaceView;
    }


    /**
     * Returns -999 when the engine is missing, the channel is already joined or no channel name is
     * set. Otherwise it returns the engine's code, and joined is set only when that code is 0.
     */
    public int joinChannel(String token) {
        Log.i("im face chat flow", "joinchannel1");
        if (!checkEngineReady()) {
            return -999;
        }

        Log.i("im face chat flow", "joinchannel2");
        if (joined || TextUtils.isEmpty(channelName)) {
            return -999;
        }

        Log.i("im face chat flow", "joinchannel3");

        int ret = engine.joinChannel(channelName, token, null, toUid(getCurrentUserId()));
        joined = ret == 0;
        return ret;
    }

    public boolean isJoined() {
        return joined;
    }

    public boolean hasChannelName() {
        return !TextUtils.isEmpty(channelName);
    }

    public boolean leaveChannel() {
        // Counts as success when there is no engine or the channel was not joined; joined is
        // cleared whatever the engine returns.
        boolean leaveChannelSuccess = engine == null || !isJoined() || engine.leaveChannel() == 0;
        joined = false;
        return leaveChannelSuccess;
    }

    public boolean switchCamera() {
        if (!checkEngineReady()) {
            return false;
        }
        return engine.switchCamera() == 0;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public boolean renewToken(String token) {
        if (!checkEngineReady()) {
            return false;
        }
        int renewToken = engine.renewToken(token);
        boolean renewed = renewToken == 0;
        Log.i("im face chat flow", "renew token:" + renewed);
        return renewed;
    }

    public boolean muteLocalVideo(boolean muted) {
        if (!checkEngineReady()) {
            return false;
        }
        return engine.muteLocalVideoStream(muted) == 0;
    }

    public boolean muteLocalAudio(boolean muted) {
        if (!checkEngineReady()) {
            return false;
        }
        return engine.muteLocalAudioStream(muted) == 0;
    }

    public boolean setSpeakerphoneEnabled(boolean enabled) {
        if (!checkEngineReady()) {
            return false;
        }
        return engine.setEnableSpeakerphone(enabled) == 0;
    }

    public SurfaceView createRemoteView(Context context, int uid) {
        if (!checkEngineReady()) {
            return null;
        }
        SurfaceView surfaceView = RtcEngine.CreateRendererView(context);
        engine.setupRemoteVideo(new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_FIT, uid));
        // Storing the uid as the view's tag lets callers recover which remote user a view renders
        // through getTag().
        surfaceView.setTag(uid);
        return surfaceView;
    }

    /*remote media has arrived and the local user is still in the channel*/
    public boolean isConnected() {
        return remoteJoined && joined;
    }

    /**
     * Besides returning false, a missing engine posts error -1 to the error observer, so every
     * guarded call on a missing engine is also reported as an error.
     */
    private boolean checkEngineReady() {
        if (engine == null) {
            Log.i("im face chat flow", "checkRtcEngine mRtcEngine is null");
            if (errorObserver != null) {
                errorObserver.postValue(new Pair<>(-1, "mRtcEngine is null"));
            }
            return false;
        }
        return true;
    }

    /**
     * True from initEngine until release, i.e. while a call holds the shared engine.
     */
    public static synchronized boolean hasEngine() {
        return engine != null;
    }

    /**
     * Destroys the shared static engine regardless of which instance created it. Clearing the
     * callback means a still-pending timeout message does nothing when it fires, since the handler
     * checks for a callback. joined is not reset here.
     */
    synchronized public void release() {
        stopPreview();
        RtcEngine.destroy();
        engine = null;
        videoMuteObserver = null;
        firstAudioObserver = null;
        errorObserver = null;
        userOfflineObserver = null;
        tokenObserver = null;
        setCallback(null);
    }

    public void setVideoMuteObserver(MutableLiveData<Pair<Integer, Boolean>> o) {
        this.videoMuteObserver = o;
    }

    public void setFirstAudioObserver(MutableLiveData<Integer> o) {
        this.firstAudioObserver = o;
    }

    public void setUserOfflineObserver(MutableLiveData<Pair<Integer, Integer>> o) {
        this.userOfflineObserver = o;
    }

    public void setErrorObserver(MutableLiveData<Pair<Integer, String>> o) {
        this.errorObserver = o;
    }

    public void setTokenObserver(MutableLiveData<Boolean> o) {
        this.tokenObserver = o;
    }

    /**
     * Each call queues another message 99 after timeoutMillis; cancelTimeoutTimer removes every
     * queued one.
     */
    public void startTimeoutTimer() {
        handler.sendEmptyMessageDelayed(99, timeoutMillis);
    }

    public void cancelTimeoutTimer() {
        handler.removeMessages(99);
    }

    public FaceChatCallback getCallback() {
        return callback;
    }

    public void setCallback(FaceChatCallback callback) {
        this.callback = callback;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread constructing this object, so
     * construction on a thread without a Looper throws.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 99 && getCallback() != null) {
                getCallback().onFinished();
            }
        }
    };

    private long timeoutMillis = 60000L;

    /**
     * Non-positive ids map to 0, and others keep their low 32 bits. An id of 0x80000000 becomes
     * -2147483648, which matchesUid then rejects because it is not positive.
     */
    public int toUid(long userId) {
        if (userId <= 0) {
            return 0;
        }
        return (int) (userId & 0x00000000FFFFFFFFL);
    }

    /**
     * Notified when the timeout started by initEngine elapses before any remote media arrives.
     */
    public interface FaceChatCallback {
        void onFinished();
    }
}
