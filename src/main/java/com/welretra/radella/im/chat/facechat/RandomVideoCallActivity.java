/*
 * Runs one outgoing random video call screen. onCreate reads the routed extras and shows the
 * connecting layout. It registers an IM message listener, creates the RTC channel wrapper and
 * wires view-model LiveData observers; once permissions are granted it requests a token. The
 * channel is joined only after both the peer's acceptance message and a server token have arrived,
 * whichever comes second. A connect-state update for the peer's uid then switches to the connected
 * layout and starts the timer. Every ending path calls finish(), which runs leaveChat: it
 * optionally notifies the peer, sends a summary if connected, leaves the channel and releases
 * resources, which happens once.
 */
package com.welretra.radella.im.chat.facechat;

import android.Manifest;
import android.arch.lifecycle.ViewModelProviders;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.hyphenate.chat.EMClient;
import com.luck.picture.lib.tools.ScreenUtils;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.response.Status;
import com.sytavik.welretra.lib.event.ImConnectionEvent;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.util.ToastUtil;
import com.sytavik.welretra.protocol.model.IMAgoraToken;
import com.welretra.radella.im.R;
import com.welretra.radella.im.easeui.widget.EaseImageView;
import com.welretra.radella.im.easeui.widget.PortraitAndNameViewSetUp;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RandomVideoCallActivity extends LoginAwareActivity {

    /**
     * All three must already be granted before startCall runs. Request code 22 links
     * checkPermissions to onRequestPermissionsResult.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Uses the same extra keys that the generated Autowired injector reads back into the public
     * fields below.
     */
    public static void start(long toChatUserId, String channelId, long conversationId) {
        ARouter.getInstance()
            .build("/im/randomvideocall")
            .withLong("toChatUserId", toChatUserId)
            .withString("channelId", channelId)
            .withLong("conversationId", conversationId)
            .navigation();
    }

    /**
     * These are public because the generated injector assigns them directly from the launch intent
     * during ARouter inject.
     */
    public long toChatUserId;
    public String channelId;
    public long conversationId;

    /**
     * Passed as the call type to the event reports, the summary message and the view-model report
     * and timer calls.
     */
    private final int callType = 2;

    private FrameLayout bigCameraLayout;
    private FrameLayout smallCameraLayout;

    private View headLayout;
    private EaseImageView portraitView;
    private TextView nicknameView;

    private View connectedActionLayout;
    private Chronometer callTimer;
    private ImageView changeVoiceButton;
    private View hangUpButton;
    private View changeCameraButton;

    private View connectingLayout;
    private TextView waitHangUpView;
    private TextView connectingTips;

    private CallActivityMV callViewModel;

    private FaceChatMessageListener messageListener;
    private FaceChatRtcManager callChannel;

    //状态
    private boolean joined;
    /**
     * Makes registerMessageListener idempotent, because onCreate and onResume both call it.
     */
    private boolean listenerAdded;
    private boolean timerStarted;
    /**
     * Set by the first releaseResources call, so the second call (leaveChat and onDestroy both
     * call it) does nothing.
     */
    private boolean released;
    private boolean cameraSwapped;
    /**
     * When true at leaveChat, a hang-up command is sent to the peer. The peer-hang-up path clears
     * it because the other side already ended the call.
     */
    private boolean hungUp;
    /**
     * Set at the start of leaveChat. Afterwards the end-of-call toasts in hangUp and the peer
     * callbacks are skipped.
     */
    private boolean ended;

    private SurfaceView localSurface;
    private SurfaceView remoteSurface;
    private ImageView cameraOffSmall;//摄像机关闭时显示的图片
    private ImageView cameraOffBig;

    private FaceChatEventRecorder callManager;
    /**
     * Set when the join succeeds and reset to 0 when it fails. startTimer subtracts it from the
     * current time to report how long the join took to become connected.
     */
    private long callStartTime;


    /**
     * Returns true only when every listed permission is already granted. If any one is missing, it
     * requests the whole array, not just the missing ones, and returns false; the answer then
     * arrives in onRequestPermissionsResult. Example: camera granted and audio denied means all
     * three are requested and the result is false.
     */
    public boolean checkPermissions(String[] allNeedPermissions, int requestCode) {
        boolean isNeedCheck = true;
        for (String perm : allNeedPermissions) {
            int checkSelfPermission = ContextCompat.checkSelfPermission(this, perm);
            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                isNeedCheck = false;
            }
        }

        if (!isNeedCheck) {
            ActivityCompat.requestPermissions(this, allNeedPermissions, requestCode);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any denied result hangs up as a passive hang-up. A null or empty results array, as when
        // the request is interrupted, falls through to startCall.
        if (requestCode == 22) {
            if (grantResults != null && grantResults.length > 0) {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        hangUp(false);
                        return;
                    }
                }
            }
            startCall();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for the whole call, since a video call usually has no touch input.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_random_video_call);
        callViewModel = ViewModelProviders.of(this).get(CallActivityMV.class);
        // Made before initChannel, whose failure path hangs up and reports through it.
        callManager = new FaceChatEventRecorder();

        // Must run before anything that reads toChatUserId, channelId or conversationId, including
        // the log, bindPortrait and createListener.
        ARouter.getInstance().inject(this);
        Log.i("im face chat flow", "match:" + toChatUserId);
        // Binds all view fields; showConnecting and bindPortrait below need them set.
        initViews();
        bindPortrait(toChatUserId);
        showConnecting();

        // The listener is built first so that registerMessageListener has something to add. A
        // later onResume registration is a no-op because of listenerAdded.
        createListener(channelId);
        registerMessageListener();
        initChannel();
        // initChannel may already have hung up and called finish. Returning here skips the
        // observers and the permission request for a screen that is closing.
        if (isFinishing()) return;
        initObservers();
        // If a permission is missing, startCall is deferred to onRequestPermissionsResult.
        if (checkPermissions(PERMISSIONS, 22)) {
            startCall();
        }
    }

    private void initViews() {
        this.bigCameraLayout = (FrameLayout) findViewById(R.id.big_camera);
        this.smallCameraLayout = (FrameLayout) findViewById(R.id.small_camera);
        this.smallCameraLayout.setOnClickListener(view -> onSmallCameraClick(view));

        this.headLayout = findViewById(R.id.head_layout);
        this.portraitView = (EaseImageView) findViewById(R.id.iv_userhead);
        this.nicknameView = (TextView) findViewById(R.id.nickname);

        this.connectedActionLayout = findViewById(R.id.connected_action_layout);
        this.callTimer = (Chronometer) findViewById(R.id.chronometer_timer);
        this.changeVoiceButton = (ImageView) findViewById(R.id.change_voice_call);
        this.changeVoiceButton.setOnClickListener(view -> onVoiceChangeClick(view));

        this.hangUpButton = findViewById(R.id.hang_up);
        this.hangUpButton.setOnClickListener(view -> onHangUpClick(view));

        this.changeCameraButton = findViewById(R.id.change_camera);
        this.changeCameraButton.setOnClickListener(view -> onChangeCameraClick(view));

        this.connectingLayout = findViewById(R.id.connecting_layout);
        this.waitHangUpView = (TextView) findViewById(R.id.wait_connecting_hang_up);
        this.waitHangUpView.setOnClickListener(view -> onWaitHangUpClick(view));

        this.connectingTips = (TextView) findViewById(R.id.connectting_tips);

    }

    private void onSmallCameraClick(View view) {
        swapCameras();
    }

    private void onVoiceChangeClick(View view) {
        toggleVoiceChange(changeVoiceButton);
    }

    private void onHangUpClick(View view) {
        hangUp(true);
    }

    private void onChangeCameraClick(View view) {
        switchCamera();
    }

    private void onWaitHangUpClick(View view) {
        waitConnectingHangUp();
    }

    private void showConnectingTips() {
        this.connectingTips.setText(R.string.im_connectting);
    }

    /**
     * 正在连接状态
     */
    private void showConnecting() {
        this.headLayout.setVisibility(View.VISIBLE);
        this.bigCameraLayout.setVisibility(View.VISIBLE);
        this.smallCameraLayout.setVisibility(View.GONE);

        this.connectedActionLayout.setVisibility(View.GONE);
        this.connectingLayout.setVisibility(View.VISIBLE);
        this.waitHangUpView.setVisibility(View.GONE);
    }

    /**
     * 连接状态
     */
    private void showConnected() {
        this.headLayout.setVisibility(View.GONE);
        this.bigCameraLayout.setVisibility(View.VISIBLE);
        this.smallCameraLayout.setVisibility(View.VISIBLE);

        this.connectedActionLayout.setVisibility(View.VISIBLE);
        this.connectingLayout.setVisibility(View.GONE);
    }

    private void bindPortrait(long userId) {
        PortraitAndNameViewSetUp.setObserveEaseImageView(userId, this.portraitView, this.nicknameView, true);
    }

    /**
     * Selected means local video is muted. Example: the first tap sets selected and shows the
     * second icon. It calls muteLocalVideo(true), then hides the local surface and drops it from
     * the media-overlay Z-order; a second tap reverses all of this.
     */
    private void toggleVoiceChange(ImageView changeVoiceCall) {
        if (changeVoiceCall.isSelected()) {
            changeVoiceCall.setSelected(false);
            changeVoiceCall.setImageResource(R.drawable.im_change_voice_0);
        } else {
            changeVoiceCall.setSelected(true);
            changeVoiceCall.setImageResource(R.drawable.im_change_voice_1);
        }
        this.callChannel.muteLocalVideo(changeVoiceCall.isSelected());
        this.localSurface.setZOrderMediaOverlay(!changeVoiceCall.isSelected());
        this.localSurface.setVisibility(changeVoiceCall.isSelected() ? View.GONE : View.VISIBLE);
    }

    /**
     * Clears the container, adds the camera-off image, then adds the surface. The FrameLayout
     * draws later children on top, so the image shows only when the surface is hidden or absent.
     */
    private void showSmallSurface(SurfaceView localSurface) {
        this.smallCameraLayout.removeAllViews();
        addSmallCameraOff();
        if (localSurface != null) {
            this.smallCameraLayout.addView(localSurface);
        }
    }

    private void showBigSurface(SurfaceView remoteSurface) {
        this.bigCameraLayout.removeAllViews();
        addBigCameraOff();
        if (remoteSurface != null) {
            this.bigCameraLayout.addView(remoteSurface);
        }
    }

    /**
     * The placeholder is created once and reused at 80x40 dp, centered. Its container must be
     * cleared first, as showSmallSurface does, because a view that still has a parent cannot be
     * added again.
     */
    private void addSmallCameraOff() {
        if (cameraOffSmall == null) {
            cameraOffSmall = new ImageView(this);
            cameraOffSmall.setImageResource(R.drawable.im_cameraoff);
        }

        int width = ScreenUtils.dip2px(this, (float) 80);
        int height = ScreenUtils.dip2px(this, (float) 40);
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(width, height);
        layout.gravity = Gravity.CENTER;
        smallCameraLayout.addView(cameraOffSmall, layout);
    }

    private void addBigCameraOff() {
        if (cameraOffBig == null) {
            cameraOffBig = new ImageView(this);
            cameraOffBig.setImageResource(R.drawable.im_cameraoff);
        }

        int width = ScreenUtils.dip2px(this, (float) 140);
        int height = ScreenUtils.dip2px(this, (float) 70);
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(width, height);
        layout.gravity = Gravity.CENTER;
        bigCameraLayout.addView(cameraOffBig, layout);
    }

    /**
     * Works only while connected. It toggles which surface fills the big container, and whichever
     * surface goes into the small container gets Z-order on top so it draws above the full-screen
     * one.
     */
    private void swapCameras() {
        if (!this.callChannel.isConnected()) return;

        this.bigCameraLayout.removeAllViews();
        this.smallCameraLayout.removeAllViews();

        cameraSwapped = !cameraSwapped;

        if (!cameraSwapped) {
            if (this.localSurface != null) {
                this.localSurface.setZOrderOnTop(true);
                this.smallCameraLayout.addView(this.localSurface);
            }

            if (this.remoteSurface != null) {
                this.remoteSurface.setZOrderOnTop(false);
                this.bigCameraLayout.addView(this.remoteSurface);
            }
        } else {
            if (this.localSurface != null) {
                this.localSurface.setZOrderOnTop(false);
                this.bigCameraLayout.addView(this.localSurface);
            }

            if (this.remoteSurface != null) {
                this.remoteSurface.setZOrderOnTop(true);
                this.smallCameraLayout.addView(this.remoteSurface);
            }
        }
    }

    private void switchCamera() {
        callChannel.switchCamera();
    }

    /**
     * The event is reported only while the channel is not connected: the first code for a
     * user-initiated hang-up, the second otherwise. hungUp is set so that leaveChat, through
     * finish, sends the hang-up command to the peer.
     */
    private void hangUp(boolean activeHangUp) {
        Log.i("im face chat flow", "activeHangUp");
        if (!ended) ToastUtil.showToast(this, R.string.im_face_chat_end);
        if (!this.callChannel.isConnected()) {
            if (activeHangUp) {
                callManager.reportCallEvent(getBaseContext(), channelId, toChatUserId, 2, 101002L);
            } else {
                callManager.reportCallEvent(getBaseContext(), channelId, toChatUserId, 2, 101003L);
            }
        }
        hungUp = true;
        finish();
    }

    /**
     * The button for hanging up while waiting to connect. It always reports the user-initiated
     * code, whatever the connection state.
     */
    private void waitConnectingHangUp() {
        Log.i("im face chat flow", "waitConnectingHangUp");
        callManager.reportCallEvent(getBaseContext(), channelId, toChatUserId, 2, 101002L);
        this.hungUp = true;
        finish();
    }

    private void onOtherSideHangUp() {
        Log.i("im face chat flow", "otherSideUserHangUp");
        if (!ended) ToastUtil.showToast(this, R.string.im_otherside_hangup);
        // False because the peer ended the call, so leaveChat sends no hang-up command back.
        hungUp = false;
        finish();
    }

    private void onOtherSideOffline() {
        Log.i("im face chat flow", "otherSideUserOffline");
        if (!ended) ToastUtil.showToast(this, R.string.im_otherside_offline);
        // Unlike a peer hang-up, this still sends the hang-up command in case the peer's side is
        // waiting.
        hungUp = true;
        finish();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIMOffline(ImConnectionEvent event) {
        // Ends the call only when the event's connected flag is true. A null event or a false flag
        // is ignored.
        if (event!= null && event.connected) {
            hungUp = true;
            finish();
        }
    }

    @Override
    public void finish() {
        // Each ending path in this class ends here, so leaveChat runs after the activity is marked
        // finishing.
        super.finish();
        Log.i("im face chat flow", "finish");
        leaveChat();
    }

    /**
     * Order matters here. ended is set first to silence later toasts; then comes the optional
     * hang-up command, then the summary and end report (only while connected). The channel is left
     * before releaseResources releases it. Example: if the timer shows 01:23, the summary text is
     * im_facechat_time formatted with "01:23".
     */
    private synchronized void leaveChat() {
        this.ended = true;
        if (hungUp)FaceChatManager.getInstance().sendHangUpCmd(toChatUserId, channelId);
        if (callChannel.isConnected()) {
            Log.i("im face chat flow", "leaveChat and interflow");
            FaceChatManager.getInstance().sendSummaryMessage(this, toChatUserId, callType,
                    getString(R.string.im_facechat_time, callTimer.getText().toString()));
            callViewModel.reportFaceChatEnd(callType, callChannel.getCurrentUserId(),conversationId);
        }
        callChannel.leaveChannel();
        releaseResources();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onStop, so IM messages are handled only between resume and stop.
        registerMessageListener();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterMessageListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("im face chat flow", "onDestroy");
        // Covers a destroy that never went through finish. The released flag turns a repeat call
        // into a no-op.
        releaseResources();
    }

    /**
     * Stops the view-model chat state and timers and the on-screen chronometer. It then releases
     * the RTC wrapper and clears the shared FaceChatManager session.
     */
    private void releaseResources() {
        if (released) return;
        released = true;
        callViewModel.exitChat();
        callViewModel.cancelTimers();
        callTimer.stop();
        this.callChannel.release();
        FaceChatManager.getInstance().cleanSession();
    }

    @Override
    public void onBackPressed() {
        // A back press counts as a user-initiated hang-up.
        super.onBackPressed();
        hangUp(true);
    }

    private void initChannel() {
        // Made before the check, since hanging up reads and releases it.
        this.callChannel = new FaceChatRtcManager(this.toChatUserId);
        // Hangs up only when both identifiers are missing. Example: a null channelId with
        // toChatUserId 42 still continues to engine setup.
        if (TextUtils.isEmpty(this.channelId) && this.toChatUserId <= 0) {
            hangUp(false);
            return;
        }

        // If the RTC engine cannot start, there is no way to place the call, so the screen ends as
        // a passive hang-up.
        if (!this.callChannel.initEngine(this, true)) {
            hangUp(false);
            return;
        }
    }

    /**
     * Each observe step attaches this activity to a view-model LiveData. Most also hand that same
     * LiveData to callChannel, so engine events are delivered as main-thread updates here.
     */
    private void initObservers(){
        observeToken();
        observeConnectState();
        observeRemoteVideo();
        setupCallbacks();
        observeStatus();
        observeFinish();
        observeConnectedFlag();
    }

    /**
     * Requests a token and has the view model schedule its connect check.
     */
    private void startCall() {
        requestToken();
        stopCallRequest();
    }

    /**
     * IM callbacks can arrive off the main thread, so each one posts its UI work through
     * runOnUiThread. onAccept checks joined before posting, and joinChannel checks it again.
     */
    private void createListener(final String channelId) {
        messageListener = new FaceChatMessageListener() {
            @Override
            protected void onAccept() {
                if (joined) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("im face chat flow", "ackconnected and joinchannel");
                        callManager.reportCallEvent(getBaseContext(), channelId, toChatUserId, callType, 101001L);
                        joinChannel();
                    }
                });
            }

            @Override
            protected void onBusy() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onOtherSideHangUp();
                    }
                });
            }

            @Override
            protected void onUnconnected() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onOtherSideHangUp();
                    }
                });
            }

            @Override
            protected void onCancelled() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A cancel message only closes the screen. hungUp keeps its current value,
                        // so any hang-up command depends on earlier state.
                        finish();
                    }
                });
            }
        };
    }

    /**
     * Returns early if already joined or before a token has been stored through setChannelName.
     * That is why both onAccept and onTokenResult call it: whichever arrives second actually
     * joins.
     */
    private synchronized void joinChannel() {
        if (joined || !this.callChannel.hasChannelName()) return;

        Log.i("im face chat flow", "joinchannel in ui");
        int joinState = this.callChannel.joinChannel(this.channelId);
        // Success is judged by isJoined, not by the returned code. joinState is used only in the
        // failure report.
        this.joined = this.callChannel.isJoined();

        if (joined) {
            // Recorded here so startTimer can measure the gap between joining and the first
            // connected update.
            callStartTime = System.currentTimeMillis();
            callManager.reportCallEvent(getBaseContext(), channelId, toChatUserId, callType, 101004L);
            showConnectingTips();
            this.smallCameraLayout.setVisibility(View.VISIBLE);

            localSurface = this.callChannel.createLocalView(getBaseContext());
            showSmallSurface(localSurface);

            // Starts the view model's connected reporting and timer for this conversation. Its
            // later outputs reach the observers wired in initObservers.
            this.callViewModel.startReportConnected(callType, conversationId);
            this.callViewModel.startConnectedTimer(callType, this.callChannel.getCurrentUserId(), conversationId);
        } else {
            callStartTime = 0L;
            Log.i("im face chat flow", "joinchannel fail");
            callManager.reportSessionEvent(getBaseContext(), channelId, toChatUserId, callType, joinState, null, 101006L);
            // A failed join is reported with the engine's return code and ends the call as a
            // passive hang-up.
            hangUp(false);
        }
    }

    private void unregisterMessageListener() {
        Log.i("im face chat flow", "removeMessageListener");
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        listenerAdded = false;
    }

    private void registerMessageListener() {
        // Rebuilds the listener if it is missing, so an add never receives null.
        if (messageListener == null) createListener(this.channelId);
        if (listenerAdded) return;

        listenerAdded = true;
        Log.i("im face chat flow", "addMessageListener");
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    private void stopCallRequest() {
        this.callViewModel.scheduleConnectCheck();
    }

    /**
     * 请求token信息
     */
    private void requestToken() {
        this.callViewModel.requestAgoraToken(this.channelId);
    }

    private void observeToken() {
        this.callViewModel.getAgoraTokenLiveData().observe(this, pair -> onTokenResult(pair));
    }

    /**
     * 设置token isLocal是否本地匹配校验;
     */
    private void onTokenResult(Pair<Boolean, Resource<IMAgoraToken>> pair) {
        if (pair == null || pair.second == null) {
            hangUp(false);
        } else if (pair.second.status == Status.LOADING) {
            return;
        } else if (pair.second.status != Status.SUCCESS || pair.second.data == null || TextUtils.isEmpty(pair.second.data.token)) {
            hangUp(false);
        } else {
            this.callChannel.setChannelName(pair.second.data.token);
            if (!pair.first) {
                Log.i("im face chat flow", "token response from server");
                if (this.messageListener.isAccepted()) {
                    Log.i("im face chat flow", "token response from server and joinchannel");
                    joinChannel();
                }
            }
        }
    }

    /**
     * 开始计时
     */
    private void startTimer() {
        // The guard makes a repeated connected update restart nothing and report nothing again.
        if (this.timerStarted) return;

        this.timerStarted = true;

        this.callTimer.setVisibility(View.VISIBLE);
        // The base is set to now, so the chronometer shows time since connection, not since
        // joining.
        this.callTimer.setBase(SystemClock.elapsedRealtime());
        this.callTimer.start();

        // Whole seconds, from integer division. Example: joined at 10000 ms and connected at 13500
        // ms gives 3.
        long duration = (System.currentTimeMillis() - this.callStartTime) / 1000;
        callManager.reportCallTiming(getBaseContext(), channelId, toChatUserId, callType, duration, 101005L);
    }

    private void observeConnectState() {
        this.callViewModel.getChatStatusLiveData().observe(this, pair -> onConnectResult(pair));
        // The engine posts its video-mute updates into the same LiveData, so pair.second acts as
        // the peer's video-muted flag.
        this.callChannel.setVideoMuteObserver(this.callViewModel.getChatStatusLiveData());
    }

    /**
     * 开始显示电话通话计时和对方的画面
     */
    private void onConnectResult(Pair<Integer, Boolean> pair) {
        // Updates for any uid other than the peer's are ignored. The first matching update starts
        // the timer and the connected layout; later ones only toggle remote visibility.
        if (pair == null || !this.callChannel.matchesUid(pair.first, this.toChatUserId)) return;

        startTimer();
        showConnected();
        // The remote view is created once. Later updates reuse it instead of re-adding a surface
        // to the big container.
        if (remoteSurface == null) {
            remoteSurface = this.callChannel.createRemoteView(getBaseContext(), pair.first);
            showBigSurface(remoteSurface);
        }
        if (remoteSurface != null) {
            remoteSurface.setVisibility(pair.second ? View.GONE : View.VISIBLE);
        }
    }

    private void observeRemoteVideo() {
        this.callViewModel.getErrorLiveData().observe(this, pair -> onRemoteVideoResult(pair));
        this.callChannel.setErrorObserver(this.callViewModel.getErrorLiveData());
    }

    /**
     * Every error ends the call as a passive hang-up. The session error is reported only if the
     * channel was connected.
     */
    private void onRemoteVideoResult(Pair<Integer, String> pair) {
        if (pair != null && this.callChannel.isConnected())
            callManager.reportSessionEvent(getBaseContext(), channelId, toChatUserId, callType, pair.first, pair.second, 101007L);
        hangUp(false);
    }

    private void setupCallbacks() {
        FaceChatManager.getInstance().setTimeoutListener(new FaceChatManager.TimeoutListener() {
            @Override
            public void onTimeout() {
                // A FaceChatManager timeout ends the call as a passive hang-up.
                hangUp(false);
            }
        });
    }

    private void observeStatus() {
        this.callViewModel.getDurationLiveData().observe(this, (pair) -> this.onStatusChanged(pair));
        this.callChannel.setUserOfflineObserver(this.callViewModel.getDurationLiveData());
    }

    /**
     * Reason 0 takes the peer-hang-up path, which sends no command back. Every other reason is
     * treated as the peer going offline. A null pair is ignored.
     */
    private void onStatusChanged(Pair<Integer, Integer> pair) {
        Integer reason;
        if (pair != null) {
            reason = pair.second;
            if (reason == 0) {
                onOtherSideHangUp();
            } else if (reason == 1) {
                onOtherSideOffline();
            } else {
                onOtherSideOffline();
            }
        }
    }


    private void observeFinish() {
        // The engine posts into this LiveData when it needs a new token. Each value, whatever it
        // is, triggers a fresh request for the same channel, and its reply goes through
        // onTokenResult again.
        this.callViewModel.getFinishLiveData().observe(this, (result) -> this.onRetryToken(result));
        this.callChannel.setTokenObserver(this.callViewModel.getFinishLiveData());
    }

    private void onRetryToken(Boolean result) {
        this.callViewModel.requestAgoraToken(this.channelId);
    }

    private void observeConnectedFlag() {
        this.callViewModel.getConnectedLiveData().observe(this, (connected) -> this.onConnectedFlag(connected));
    }

    /**
     * The flag's value is not read. The wait-hang-up button appears only if the channel has not
     * connected by the time the update arrives.
     */
    private void onConnectedFlag(Boolean connected) {
        if (!this.callChannel.isConnected()) {
            this.waitHangUpView.setVisibility(View.VISIBLE);
        }
    }

}
