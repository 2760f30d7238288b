/*
 * Runs one voice call screen for both caller and callee, driven by extras injected at creation.
 * onCreate validates the extras, registers the chat command listener, starts the ringtone, builds
 * the RTC engine, routes engine events through view model LiveData to handlers on this activity,
 * and starts the call once permissions are granted. Incoming calls fetch a token and wait for the
 * answer button; outgoing calls send a request and join the channel when the peer's acceptance
 * arrives. Once setup is under way, each hang-up, rejection, error, timeout and peer event ends
 * the call through hangUpCall, which sends a command chosen by reason code and then runs a single
 * guarded teardown.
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
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.hyphenate.chat.EMClient;
import com.sytavik.welretra.lib.event.ImConnectionEvent;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.protocol.model.IMAgoraToken;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.response.Status;
import com.welretra.radella.im.R;
import com.welretra.radella.im.easeui.widget.EaseImageView;
import com.welretra.radella.im.easeui.widget.PortraitAndNameViewSetUp;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VoiceCallActivity extends LoginAwareActivity {

    /**
     * Checked together by hasPermissions; the call starts only when every entry is granted, either
     * at once or in onRequestPermissionsResult.
     */
    private static final String[] permissions = { Manifest.permission.RECORD_AUDIO,
        Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE };

    /**
     * Filled from the "toChatUserId" extra by the ARouter injector; it keeps its previous value
     * when the extra is absent, and must be positive for hasValidExtras to pass.
     */
    public long chatUserId;

    public boolean recCall;

    /**
     * For an incoming call this comes from the extra; for an outgoing call onTokenReceived sets it
     * to the decimal form of conversationId.
     */
    public String channelId;

    public long conversationId;

    public String token;

    private View headLayout;
    private EaseImageView avatar;
    private TextView nickname;
    private View connectedActionLayout;
    private Chronometer timer;
    private ImageView muteButton;
    private ImageView hangUpButton;
    private ImageView handsFreeButton;
    private View connectingLayout;
    private TextView waitConnectingHangUpButton;
    private TextView connectingTips;
    private View incomingConnectingLayout;
    private View incomingActionLayout;
    private TextView incomingConnectingTips;
    private TextView incomingWaitHangUpButton;
    private TextView answerButton;
    private FaceChatRtcManager engine;
    /**
     * Role value passed unchanged to every report, request and command message this screen sends.
     */
    private final int role = 3;
    private CallActivityMV viewModel;
    private FaceChatCmdListener messageListener;
    /**
     * Keeps addChatListener from registering the same listener twice, since both onCreate and
     * onResume call it.
     */
    private boolean messageListenerAdded;
    private FaceChatEventRecorder reporter;
    private boolean timerStarted;
    private boolean joined;
    /**
     * Elapsed-realtime value at which the call timer started; onResume puts the chronometer base
     * back to it.
     */
    private long chronometerBase;
    /**
     * Set on the first startCall so the onCreate path and the permission callback cannot both
     * start the call.
     */
    private boolean started;
    /**
     * Set by the first leaveChannelAndFinish; later hang-up reasons then return without sending
     * reports or releasing twice.
     */
    private boolean leaving;
    /**
     * Wall-clock time of a successful join, used by startTimer to report how many seconds passed
     * before the call connected; reset to 0 when joining fails.
     */
    private long joinTimeMillis;

    /**
     * Outgoing call. The target needs a positive user id, a positive conversation id and a
     * non-empty token, or hasValidExtras rejects it.
     */
    public static void navigateToVoiceCall(long chatUserId, long conversationId, String token) {
        ARouter.getInstance()
            .build("/im/facetimevoicecall")
            .withLong("toChatUserId", chatUserId)
            .withLong("conversationId", conversationId)
            .withString("token", token)
            .withBoolean("isRecCall", false)
            .navigation();
    }

    /**
     * Incoming call. channelId must parse as a long, because startCall turns it into
     * conversationId.
     */
    public static void navigateToRecCall(long chatUserId, String channelId) {

        ARouter.getInstance()
            .build("/im/facetimevoicecall")
            .withLong("toChatUserId", chatUserId)
            .withBoolean("isRecCall", true)
            .withString("channelId", channelId)
            .navigation();
    }

    /**
     * Result is the AND of all checks, so one missing permission makes it false. In that case the
     * whole array is requested again with the given code, and the answer arrives in
     * onRequestPermissionsResult.
     */
    public boolean hasPermissions(String[] permissions, int code) {

        boolean result = true;

        for (String permission : permissions) {
            result &= PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, permission);
        }

        if (!result) ActivityCompat.requestPermissions(this, permissions, code);

        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 22 matches the request made from onCreate. Any denied entry ends the call with
        // reason 3; an empty result array falls through to startCall.
        if (requestCode == 22) {
            if (grantResults != null && grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        hangUpCall(3);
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

        // Lets the call screen appear over the lock screen, wake the display and keep it on for
        // the whole call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_voice_call);
        viewModel = ViewModelProviders.of(this).get(CallActivityMV.class);

        // Must run before hasValidExtras, which validates the injected extras.
        ARouter.getInstance().inject(this);
        // An invalid launch sends a reject command and closes before any listener, ringtone or
        // engine is created.
        if (!hasValidExtras()) {
            FaceChatManager.getInstance().sendRejectCmd(chatUserId, channelId);
            finish();
            return;
        }

        Log.i("im face chat flow", "match:" + this.chatUserId);
        this.initViews();
        setPeerAvatar(chatUserId);

        showInitialState();
        initMessageListener();
        addChatListener();
        // The recorder exists before any step below can end the call.
        startRingtone();
        initEngine();
        // initEngine may already have hung up and called finish(); continuing would wire observers
        // to a screen that is closing.
        if (isFinishing()) return;
        observeLiveData();
        // When permissions are missing, startCall is deferred to onRequestPermissionsResult.
        if (hasPermissions(permissions, 22)) {
            startCall();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-validates the injected fields when the activity comes back from the stopped state,
        // ending with reason 3 if they no longer hold.
        if (!hasValidExtras()) {
            hangUpCall(3);
            return;
        }
    }

    /**
     * Incoming calls need a positive user id and a channel id; outgoing calls need a positive user
     * id, a positive conversation id and a non-empty token.
     */
    private boolean hasValidExtras() {
        if (this.recCall) {
            if (this.chatUserId <= 0 || TextUtils.isEmpty(this.channelId)) {
                return false;
            }
        } else {
            if (this.chatUserId <= 0 || conversationId <= 0 || TextUtils.isEmpty(this.token)) {
                return false;
            }
        }
        return true;
    }

    private void startRingtone() {
        reporter = new FaceChatEventRecorder();
        reporter.prepareRingtone(this);
        reporter.playRingtone();
    }

    private void startCall() {
        if (this.started) {
            return;
        }
        this.started = true;
        if (this.recCall) {
            // channelId doubles as the numeric conversation id, e.g. "4521" becomes 4521; an empty
            // or non-numeric value ends the call with reason 3.
            if (TextUtils.isEmpty(this.channelId)) {
                hangUpCall(3);
                return;
            }
            try {
                this.conversationId = Long.valueOf(this.channelId);
            } catch (Exception e) {
                e.printStackTrace();
                hangUpCall(3);
                return;
            }
            // The observer is attached before the request so the token result is not missed.
            observeTokenResult();
            this.fetchToken(this.channelId);
        } else {
            // The outgoing path uses the injected token directly; only renewals are requested.
            observeTokenResult();
            requestCallStart();
            this.onTokenReceived(conversationId, token);
        }
    }

    private void initViews() {
        headLayout = findViewById(R.id.head_layout);
        avatar = findViewById(R.id.iv_userhead);
        nickname = findViewById(R.id.nickname);
        connectedActionLayout = findViewById(R.id.connected_action_layout);
        timer = findViewById(R.id.chronometer_timer);
        muteButton = findViewById(R.id.mute);
        // Each button delegates to a small handler so the click logic stays in one place per
        // action.
        muteButton.setOnClickListener(this::onMuteClick);
        hangUpButton = findViewById(R.id.hang_up);
        hangUpButton.setOnClickListener(this::onHangUpClick);
        handsFreeButton = findViewById(R.id.handsfree);
        handsFreeButton.setOnClickListener(this::onHandsFreeClick);
        connectingLayout = findViewById(R.id.connecting_layout);
        waitConnectingHangUpButton = findViewById(R.id.wait_connecting_hang_up);
        waitConnectingHangUpButton.setOnClickListener(this::onConnectingHangUpClick);
        connectingTips = findViewById(R.id.connectting_tips);
        incomingConnectingLayout = findViewById(R.id.incoming_connecting_layout);
        incomingActionLayout = findViewById(R.id.incoming_action_layout);
        incomingWaitHangUpButton = findViewById(R.id.incoming_wait_connecting_hang_up);
        incomingWaitHangUpButton.setOnClickListener(this::onIncomingHangUpClick);
        incomingConnectingTips = findViewById(R.id.incoming_connectting_tips);
        answerButton = findViewById(R.id.incoming_answer);
        answerButton.setOnClickListener(this::onAnswerClick);
    }

    private void onMuteClick(View v) {
        toggleMute(muteButton);
    }

    private void onHangUpClick(View v) {
        hangUpCall(4);
    }

    private void onHandsFreeClick(View v) {
        toggleHandsFree(handsFreeButton);
    }

    private void onConnectingHangUpClick(View v) {
        cancelWaitingCall();
    }

    private void onIncomingHangUpClick(View v) {
        cancelWaitingCallFromIncoming();
    }

    private void onAnswerClick(View v) {
        answerIncomingCall();
    }

    /**
     * Incoming calls show the connecting text after the join; outgoing calls change the text of
     * the already visible waiting layout.
     */
    private void showConnectingTips() {

        if (recCall) {
            incomingConnectingTips.setVisibility(View.VISIBLE);
            incomingConnectingTips.setText(R.string.im_connectting);
        }
        else {
            connectingTips.setText(R.string.im_wait_connection);
        }
    }

    /**
     * Incoming calls start with the answer controls hidden; onTokenResult reveals them once the
     * first token arrives.
     */
    private void showInitialState() {
        connectedActionLayout.setVisibility(View.GONE);
        if (recCall) {
            connectingLayout.setVisibility(View.GONE);
            incomingConnectingLayout.setVisibility(View.VISIBLE);
            incomingActionLayout.setVisibility(View.GONE);
        } else {
            connectingLayout.setVisibility(View.VISIBLE);
            incomingConnectingLayout.setVisibility(View.GONE);
        }
    }

    private void showIncomingAnswering() {
        connectingLayout.setVisibility(View.GONE);
        incomingConnectingLayout.setVisibility(View.VISIBLE);
        incomingActionLayout.setVisibility(View.VISIBLE);
        incomingConnectingTips.setVisibility(View.GONE);
    }

    private void showConnectedState() {
        connectedActionLayout.setVisibility(View.VISIBLE);
        connectingLayout.setVisibility(View.GONE);
        incomingConnectingLayout.setVisibility(View.GONE);
    }

    private void setPeerAvatar(long chatMatchUserId) {
        PortraitAndNameViewSetUp.setObserveEaseImageView(chatMatchUserId, avatar, nickname, true);
    }

    private void toggleMute(ImageView imageView) {
        // The selected state is the source of truth: it flips first, then the icon and the engine
        // mute flag follow it, so mute on means selected.
        if (imageView.isSelected()) {
            imageView.setSelected(false);
            imageView.setImageResource(R.drawable.im_mute);
        } else {
            imageView.setSelected(true);
            imageView.setImageResource(R.drawable.im_muting);
        }

        engine.muteLocalAudio(imageView.isSelected());
    }


    private void toggleHandsFree(ImageView imageView) {
        if (imageView.isSelected()) {
            imageView.setSelected(false);
            imageView.setImageResource(R.drawable.im_hangsfree);
        } else {
            imageView.setSelected(true);
            imageView.setImageResource(R.drawable.im_hangsfreeing);
        }

        // Speakerphone follows the button's new selected state in the same way as mute.
        engine.setSpeakerphoneEnabled(imageView.isSelected());
    }

    /**
     * Reason codes pick the command sent to the peer: 2 and 3 send a reject, 4 sends a hang-up,
     * and others such as 1 and 5 send nothing because the peer ended first. Every reason then
     * reaches leaveChannelAndFinish.
     */
    private void hangUpCall(int from) {

        Log.i("im face chat flow", "activeHangUp");
        switch (from) {
            case 2:
            case 3:
                FaceChatManager.getInstance().sendRejectCmd(chatUserId, channelId);
                break;
            case 4:
                FaceChatManager.getInstance().sendHangUpCmd(chatUserId, channelId);
                break;
            default:
                break;
        }

        leaveChannelAndFinish(from, null);
    }

    private void cancelWaitingCall() {
        Log.i("im face chat flow", "waitConnectingHangUp");
        hangUpCall(4);
    }

    private void cancelWaitingCallFromIncoming() {
        Log.i("im face chat flow", "waitConnectingHangUp");
        hangUpCall(4);
    }

    private void onPeerHangUp() {
        Log.i("im face chat flow", "otherSideUserHangUp");
        hangUpCall(5);
    }

    private void onPeerBusy() {

        Log.i("im face chat flow", "otherSideUserBusy");
        hangUpCall(1);
    }

    private void onPeerInterrupted() {

        Log.i("im face chat flow", "otherSideUserInterrup");
        hangUpCall(5);
    }

    private void onPeerOffline() {
        Log.i("im face chat flow", "otherSideUserOffline");
        hangUpCall(2);
    }

    /**
     * The callee joins and is shown as connected right away, while the caller waits for the
     * engine's first audio from the peer via onAnswerCode.
     */
    private void answerIncomingCall() {
        Log.i("im face chat flow", "incomingAnswer");
        joinChannel();
        onCallAnswered();
    }

    private void onCallAnswered() {
        this.reporter.stopRingtone();

        startTimer();
        showConnectedState();
    }

    /**
     * Synchronized with the leaving flag so only the first of several concurrent endings tears
     * down. finishCall and the end report run before leaveChannel and releaseResources so they
     * still see the engine's connection state and the timer text from the call.
     */
    private synchronized void leaveChannelAndFinish(int from, String duration) {

        Log.i("im face chat flow", "leaveChannelAndFinish");
        if (leaving) {
            return;
        }
        leaving = true;

        finishCall(from, duration);

        if (engine.isConnected()) {
            Log.i("im face chat flow", "leaveChat and interflow");
            viewModel.reportFaceChatEnd(role, engine.getCurrentUserId(), conversationId);
        }

        engine.leaveChannel();
        releaseResources();
        finish();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIMOffline(ImConnectionEvent event) {
        // The event is handled on the main thread; a connected event ends the call with reason 3.
        if (event != null && event.connected) {
            hangUpCall(3);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the listener that onStop removed.
        addChatListener();
        if (engine.isConnected()) {
            final long elapsedRealtime = SystemClock.elapsedRealtime();
            // The expression reduces to chronometerBase, e.g. base 1000 and now 5000 gives 5000 -
            // 4000 = 1000, so the timer keeps counting from the call start.
            timer.setBase(elapsedRealtime - (elapsedRealtime - chronometerBase));
        }

        // If the manager no longer holds a session, the call is ended with reason 3.
        if (!FaceChatManager.getInstance().hasSession()) {
            hangUpCall(3);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        removeChatListener();
        reporter.stopRingtone();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.i("im face chat flow", "onDestroy");
        // Nothing was set up when the extras were invalid.
        if (reporter == null) {
            return;
        }
        releaseResources();
        reporter.stopRingtone();
    }

    private void releaseResources() {
        viewModel.cancelTimers();
        timer.stop();
        engine.release();
        FaceChatManager.getInstance().cleanSession();
    }


    @Override
    public void onBackPressed() {

        // super finishes the activity; the hang-up command with reason 4 is still sent and the
        // teardown still runs.
        super.onBackPressed();
        hangUpCall(4);
    }

    private void initEngine() {

        if (chatUserId <= 0) {
            hangUpCall(3);
            return;
        }

        // The engine is built for the peer's id; failure to initialise ends the call with reason 3
        // before any callback is set.
        engine = new FaceChatRtcManager(chatUserId);
        if (!engine.initEngine(this, false)) {
            hangUpCall(3);
            return;
        }

        engine.setCallback(new FaceChatRtcManager.FaceChatCallback() {
            @Override
            public void onFinished() {
                // Engine-reported end of the call is treated as reason 2, which sends a reject
                // command.
                hangUpCall(2);
            }
        });
    }

    /**
     * Each observer is tied to this activity's lifecycle, and each paired engine setter gives the
     * engine the LiveData it posts into, so engine events reach the main thread.
     */
    private void observeLiveData() {
        observeAnswerCode();
        observeErrorState();
        observeHangUpRequests();
        observePeerStatus();
        observeFinish();
    }

    private void initMessageListener() {
        // Chat command callbacks only post work with runOnUiThread, so joining and hanging up
        // always run on the UI thread.
        messageListener = new FaceChatCmdListener() {
            @Override
            protected void onCallAccepted() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        joinChannelOnAck();
                    }
                });
            }

            @Override
            protected void onCallRejected() {
                Log.i("im face chat flow", "ackRefuse");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPeerHangUp();
                    }
                });
            }

            @Override
            protected void onCallCanceled() {
                Log.i("im face chat flow", "ackBusy");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPeerBusy();
                    }
                });
            }

            @Override
            protected void onCallStatusChanged(int status) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Status 3 is handled as an interruption, any other status as a hang-up;
                        // both end with reason 5 and send no command.
                        if (status != 3) {
                            onPeerHangUp();
                        } else {
                            onPeerInterrupted();
                        }
                    }
                });
            }
        };
    }

    // Caller side only: the peer acknowledged the call, so join the channel.
    private synchronized void joinChannelOnAck() {

        // joined stops a second join from repeated acknowledgements; recCall stops the callee, who
        // joins through the answer button instead.
        if (joined || recCall) {
            return;
        }
        Log.i("im face chat flow", "ackconnected and joinchannel");
        reporter.reportCallEvent(getBaseContext(), channelId, chatUserId, role,
            101001L);
        joinChannel();
    }

    private synchronized void joinChannel() {
        // Needs no earlier join, a channel name already set on the engine from a token, a channel
        // id and a positive conversation id; otherwise it ends with reason 3.
        if (joined || !engine.hasChannelName()
            || TextUtils.isEmpty(channelId) || conversationId <= 0) {
            hangUpCall(3);
            return;
        }
        Log.i("im face chat flow", "joinchannel in ui");
        int code = engine.joinChannel(channelId);
        // Success is read back from the engine rather than from the returned code; the code is
        // only used for the failure report.
        joined = engine.isJoined();
        if (joined) {
            Log.i("im face chat flow", "joinChannel and report");
            joinTimeMillis = System.currentTimeMillis();
            reporter.reportCallEvent(getBaseContext(), channelId, chatUserId, role,
                101004L);

            showConnectingTips();
            // Connected reporting and the connected timer start only after a confirmed join.
            viewModel.startReportConnected(role, conversationId);
            viewModel.startConnectedTimer(role, engine.getCurrentUserId(), conversationId);
        } else {
            joinTimeMillis = 0;

            Log.i("im face chat flow", "joinchannel fail");
            reporter.reportSessionEvent(getBaseContext(), channelId, chatUserId, role, code, null,
                101006L);

            hangUpCall(3);
        }
    }

    private void removeChatListener() {

        Log.i("im face chat flow", "removeMessageListener");
        EMClient.getInstance().chatManager().removeMessageListener(this.messageListener);
        this.messageListenerAdded = false;
    }

    private void addChatListener() {
        if (messageListener == null) {
            initMessageListener();
        }

        if (messageListenerAdded) {
            return;
        }
        messageListenerAdded = true;


        Log.i("im face chat flow", "addMessageListener");
        EMClient.getInstance().chatManager().addMessageListener(this.messageListener);
    }

    private void onTokenReceived(long conversationId, String token) {
        // For an outgoing call, both values come from the launch extras, so an empty token or a
        // non-positive id ends with reason 3.
        if (TextUtils.isEmpty(token) || conversationId <= 0) {
            hangUpCall(3);
            return;
        }
        Log.i("im face chat flow", "token response from server");
        // The channel id is derived from the conversation id, e.g. 987 becomes "987", so both
        // fields always describe the same call.
        this.channelId = String.valueOf(conversationId);
        this.conversationId = conversationId;
        engine.setChannelName(token);

        sendCallRequest(channelId);
    }

    private void requestCallStart() {

        FaceChatManager.getInstance().sendRequest(chatUserId, role);
    }

    private void sendCallRequest(String channelId) {
        FaceChatCmdMessage msg = new FaceChatCmdMessage(
            chatUserId,
            channelId,
            1,
            3,
            role);
        // The session is resumed with this message after the engine has the token, so the join in
        // joinChannelOnAck can find a channel name.
        FaceChatManager.getInstance().resumeSession(msg);
    }

    private void startTimer() {
        // Guarded because the callee path and the first-audio observer can both call
        // onCallAnswered.
        if (timerStarted) {
            return;
        }
        timerStarted = true;
        timer.setVisibility(View.VISIBLE);
        chronometerBase = SystemClock.elapsedRealtime();
        timer.setBase(chronometerBase);
        timer.start();

        // Whole seconds from join to answer, e.g. joined at 10000 ms and answered at 14500 ms
        // gives 4.
        long res = (System.currentTimeMillis() - joinTimeMillis) / 1000;
        reporter.reportCallTiming(getBaseContext(), channelId, chatUserId, role, res,
            101005L);
    }

    private void observeAnswerCode() {
        viewModel.getStateLiveData().observe(this, this::onAnswerCode);
        engine.setFirstAudioObserver(viewModel.getStateLiveData());
    }

    private void onAnswerCode(Integer uid) {

        // Only the first audio from the peer's uid counts as an answer; audio from other uids is
        // ignored.
        if (uid != null && engine.matchesUid(uid, chatUserId)) {
            onCallAnswered();
        }
    }

    private void fetchToken(String cid) {
        viewModel.requestAgoraToken(cid);
    }

    private void observeTokenResult() {
        viewModel.getAgoraTokenLiveData().observe(this, this::onTokenResult);
    }

    private void onTokenResult(Pair<Boolean, Resource<IMAgoraToken>> pair) {
        // A missing pair or resource ends the call, LOADING waits for the next emission, and any
        // non-success or empty token ends with reason 3.
        if (pair == null || pair.second == null) {
            hangUpCall(3);
            return;
        }
        if (pair.second.status == Status.LOADING) {
            return;
        }
        if (pair.second.status != Status.SUCCESS || pair.second.data == null
            || TextUtils.isEmpty(pair.second.data.token)) {
            hangUpCall(3);
        } else {
            // Each successful token, first or renewed, replaces the engine's channel name.
            engine.setChannelName(pair.second.data.token);
            // The answer controls appear only for the first token of an incoming call.
            if (!pair.first && recCall) {
                Log.i("im face chat flow", "token response from server");
                showIncomingAnswering();
            }
        }
    }

    private void observeErrorState() {
        viewModel.getErrorLiveData().observe(this, this::onErrorReceived);
        engine.setErrorObserver(viewModel.getErrorLiveData());
    }

    private void onErrorReceived(Pair<Integer, String> pair) {
        // The error is reported only while connected, but every emission, including null, ends the
        // call with reason 3.
        if (pair != null && engine.isConnected()) {
            reporter.reportSessionEvent(getBaseContext(), channelId, chatUserId, role, pair.first, pair.second,
                101007L);
        }
        hangUpCall(3);
    }


    private void observeHangUpRequests() {
        // A manager timeout ends the call with reason 3, which sends a reject command.
        FaceChatManager.getInstance().setTimeoutListener(new FaceChatManager.TimeoutListener() {
            @Override
            public void onTimeout() {
                hangUpCall(3);
            }
        });
    }

    private void observePeerStatus() {
        viewModel.getDurationLiveData().observe(this, this::onPeerStatusChanged);
        engine.setUserOfflineObserver(viewModel.getDurationLiveData());
    }

    private void onPeerStatusChanged(Pair<Integer, Integer> pair) {
        if (pair == null) {
            return;
        }
        // A second value of 0 is handled as the peer hanging up with reason 5; any other value is
        // handled as the peer going offline with reason 2.
        if (pair.second == 0) {
            Log.i("im face chat flow", "observeUserOffline");
            onPeerHangUp();
        } else if (pair.second == 1) {
            onPeerOffline();
        } else {
            onPeerOffline();
        }
    }

    private void observeFinish() {
        viewModel.getFinishLiveData().observe(this, this::onRetryToken);
        engine.setTokenObserver(viewModel.getFinishLiveData());
    }

    /**
     * Every emission asks for a new token for the channel, whatever its value.
     */
    private void onRetryToken(Boolean result) {
        viewModel.requestAgoraToken(channelId);

    }

    private synchronized void finishCall(int code, String cost) {
        // Only calls that never connected get a setup-outcome event: 101002 for a local hang-up
        // with reason 4, 101003 for every other reason.
        if (!engine.isConnected()) {
            if (code == 4) {
                reporter.reportCallEvent(getBaseContext(), channelId, chatUserId, role,
                    101002L);
            } else {
                reporter.reportCallEvent(getBaseContext(), channelId, chatUserId, role,
                    101003L);
            }
        }
        String time = cost;
        // Without an explicit duration the chronometer's shown text is recorded, e.g. "01:23".
        if (TextUtils.isEmpty(cost)) {
            time = this.timer.getText().toString();
        }
        FaceChatManager.getInstance().recordCallResult(this.chatUserId, recCall, code, engine.isConnected(), time);
    }
}
