/*
 * Runs a one-to-one voice call screen: it reads the peer id, channel id and conversation id from
 * the route, shows a connecting view, and once the record-audio and storage permissions are held
 * it requests a token from the view model and schedules a connect check. The channel is joined
 * only after both the peer's accept message and a token have arrived; onAccept tries to join, and
 * the token handler tries again when the listener reports it accepted. RTC callbacks reach the
 * activity through view model LiveData that the rtc manager is given as observers, and these drive
 * the timer, the connected layout, errors and the peer's departure. Ending paths call finish,
 * which runs finishCallSession once to send the hang-up command, the summary and the end report,
 * leave the channel and release resources.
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

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.hyphenate.chat.EMClient;
import com.sytavik.welretra.lib.event.ImConnectionEvent;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.protocol.model.IMAgoraToken;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.response.Status;
import com.sytavik.welretra.util.ToastUtil;
import com.welretra.radella.im.R;
import com.welretra.radella.im.easeui.widget.EaseImageView;
import com.welretra.radella.im.easeui.widget.PortraitAndNameViewSetUp;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/im/randomvoicecall")
public class RandomVoiceCallActivity extends LoginAwareActivity {
    /**
     * Both are checked together under request code 22, and the answer comes back in
     * onRequestPermissionsResult under that same code.
     */
    private static final String[] REQUIRED_PERMISSIONS = new String[]{Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Filled by the ARouter injector from the extras of the same names; a missing long extra
     * leaves 0, and a missing channelId leaves null.
     */
    @Autowired
    public long toChatUserId;
    @Autowired
    public String channelId;
    @Autowired
    public long conversationId;

    private View headLayout;
    private EaseImageView avatarView;
    private TextView nicknameView;

    private View connectedActionLayout;
    private Chronometer timerView;
    private ImageView muteButton;
    private ImageView hangUpButton;
    private ImageView handsFreeButton;

    private View connectingLayout;
    private TextView waitHangUpButton;
    private TextView connectingTipsView;

    private CallActivityMV callViewModel;
    private FaceChatRtcManager rtcManager;
    private FaceChatEventRecorder eventRecorder;
    private FaceChatMessageListener messageListener;

    /**
     * Passed as the call type to every event report, the summary message and the view model calls.
     */
    private final int callType = 1;

    /**
     * Wall-clock time of a successful join, which startTimer uses to time join-to-first-audio; it
     * is reset to 0 after a failed join.
     */
    private long connectStartMillis;
    private boolean timerStarted;
    private boolean joined;
    /**
     * Set at the start of finishCallSession; the end paths check it to skip their toasts, and
     * onCreate checks it to stop setup after a failed initRtc.
     */
    private boolean finishing;
    /**
     * Keeps registerMessageListener from adding the listener twice when onCreate and onResume both
     * run.
     */
    private boolean listenerRegistered;
    private boolean released;
    /**
     * Read by finishCallSession to decide whether to send the hang-up command, so each end path
     * sets it before calling finish.
     */
    private boolean sendEndHangUp;

    public RandomVoiceCallActivity() {
    }

    /**
     * Opens this screen through the route declared above; the extra keys must match the ones the
     * injector reads, or the fields stay at their defaults.
     */
    public static void start(long match, String channelId, long conversation) {
        ARouter.getInstance()
                .build("/im/randomvoicecall")
                .withLong("toChatUserId", match)
                .withString("channelId", channelId)
                .withLong("conversationId", conversation)
                .navigation();
    }

    /**
     * Returns true only when every permission is already granted; otherwise it requests the whole
     * array, including permissions already held, and returns false so the caller waits for
     * onRequestPermissionsResult.
     */
    public boolean checkPermissions(String[] permissions, int requestCode) {
        boolean isAllGranted = true;

        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
            }
        }

        if (!isAllGranted) {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored. A single denied entry ends the call as not
        // by the user, and the call starts only when all entries are granted.
        if (requestCode == 22) {
            // A null or empty result array means the request was interrupted, so the call ends.
            if (grantResults != null && grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; ++i) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        endCall(false);
                        return;
                    }
                }
            } else {
                endCall(false);
                return;
            }

            startCall();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setContentView(R.layout.activity_random_voice_call);
        // The view model and the injection must come before anything below that reads
        // toChatUserId, channelId or callViewModel.
        this.callViewModel = ViewModelProviders.of(this).get(CallActivityMV.class);
        ARouter.getInstance().inject(this);

        Log.i("im face chat flow", "match:" + toChatUserId);
        this.initViews();
        this.setupAvatar(toChatUserId);
        this.showConnectingLayout();
        this.initMessageListener(channelId);
        this.registerMessageListener();
        // The recorder is created before initRtc because a failed init calls endCall, which
        // reports through it.
        this.eventRecorder = new FaceChatEventRecorder();
        this.initRtc();
        // A failed initRtc has already run endCall and finish, which set finishing, so the
        // observers and the permission request are skipped.
        if (this.finishing) {
            return;
        }
        this.observeAll();
        // With the permissions already held the call starts at once; otherwise startCall waits for
        // the permission result.
        if (this.checkPermissions(REQUIRED_PERMISSIONS, 22)) {
            this.startCall();
        }
    }

    private void initViews() {
        this.headLayout = this.findViewById(R.id.head_layout);
        this.avatarView = this.findViewById(R.id.iv_userhead);
        this.nicknameView = this.findViewById(R.id.nickname);
        this.connectedActionLayout = this.findViewById(R.id.connected_action_layout);

        this.timerView = this.findViewById(R.id.chronometer_timer);
        this.muteButton = this.findViewById(R.id.mute);
        this.muteButton.setOnClickListener((view ->this.onMuteClick(view)));
        this.hangUpButton = this.findViewById(R.id.hang_up);
        this.hangUpButton.setOnClickListener((view ->this.onHangUpClick(view)));
        this.handsFreeButton = this.findViewById(R.id.handsfree);
        this.handsFreeButton.setOnClickListener((view ->this.onHandsFreeClick(view)));

        this.connectingLayout = this.findViewById(R.id.connecting_layout);
        this.waitHangUpButton = this.findViewById(R.id.wait_connecting_hang_up);
        this.waitHangUpButton.setOnClickListener((view ->this.onWaitHangUpClick(view)));
        this.connectingTipsView = this.findViewById(R.id.connectting_tips);
    }

    private void onMuteClick(View view) {
        this.toggleMute(this.muteButton);
    }

    private void onHangUpClick(View view) {
        this.endCall(true);
    }

    private void onHandsFreeClick(View view) {
        this.toggleHandsFree(this.handsFreeButton);
    }

    private void onWaitHangUpClick(View view) {
        this.cancelCall();
    }

    private void setConnectingText() {
        this.connectingTipsView.setText(R.string.im_connectting);
    }


    private void showConnectingLayout() {
        this.connectedActionLayout.setVisibility(View.GONE);
        this.connectingLayout.setVisibility(View.VISIBLE);
        // The wait hang-up button stays hidden until the connected flag LiveData fires while rtc
        // is not connected.
        this.waitHangUpButton.setVisibility(View.GONE);
    }

    private void showConnectedLayout() {
        this.connectedActionLayout.setVisibility(View.VISIBLE);
        this.connectingLayout.setVisibility(View.GONE);
    }

    private void setupAvatar(long userId) {
        PortraitAndNameViewSetUp.setObserveEaseImageView(userId, this.avatarView, this.nicknameView, true);
    }

    private void toggleMute(ImageView muteBtnView) {
        // The button's selected state stands for muted, and the RTC mute follows the state after
        // the flip, so a first tap mutes and a second unmutes.
        if (muteBtnView.isSelected()) {
            muteBtnView.setSelected(false);
            muteBtnView.setImageResource(R.drawable.im_mute);
        } else {
            muteBtnView.setSelected(true);
            muteBtnView.setImageResource(R.drawable.im_muting);
        }
        this.rtcManager.muteLocalAudio(muteBtnView.isSelected());
    }

    /**
     * Same pattern as toggleMute: selected means the speakerphone is on.
     */
    private void toggleHandsFree(ImageView handFreeBtnView) {
        if (handFreeBtnView.isSelected()) {
            handFreeBtnView.setSelected(false);
            handFreeBtnView.setImageResource(R.drawable.im_hangsfree);
        } else {
            handFreeBtnView.setSelected(true);
            handFreeBtnView.setImageResource(R.drawable.im_hangsfreeing);
        }
        this.rtcManager.setSpeakerphoneEnabled(handFreeBtnView.isSelected());
    }

    /**
     * byUser only changes which code is reported, 101002 for the user and 101003 otherwise. The
     * toast is skipped once finishing is set, so an end after an earlier finish shows nothing new.
     */
    private void endCall(boolean byUser) {
        if (!this.finishing) {
            ToastUtil.showToast(RandomVoiceCallActivity.this, R.string.im_face_chat_end);
        }

        // Only report the ending reason when the call never got connected
        if (this.rtcManager == null || !this.rtcManager.isConnected()) {
            if (byUser) {
                this.eventRecorder.reportCallEvent(getBaseContext(), channelId, toChatUserId, this.callType, 101002L);
            } else {
                this.eventRecorder.reportCallEvent(getBaseContext(), channelId, toChatUserId, this.callType, 101003L);
            }
        }

        // Must be set before finish, since finishCallSession reads it to decide on the hang-up
        // command.
        this.sendEndHangUp = true;
        this.finish();
    }

    /**
     * Backs the connecting screen's wait hang-up button: it reports the same code as a user end,
     * shows no toast, and sends the hang-up command.
     */
    private void cancelCall() {
        this.eventRecorder.reportCallEvent(getBaseContext(), channelId, toChatUserId, this.callType, 101002L);
        this.sendEndHangUp = true;
        this.finish();
    }

    private void onOtherSideHangUp() {
        if (!this.finishing) {
            ToastUtil.showToast(RandomVoiceCallActivity.this, R.string.im_otherside_hangup);
        }
        // The peer ended the call, so no hang-up command is sent back.
        this.sendEndHangUp = false;
        this.finish();
    }

    private void onOtherSideOffline() {
        if (!this.finishing) {
            ToastUtil.showToast(RandomVoiceCallActivity.this, R.string.im_otherside_offline);
        }
        // Unlike a hang-up, the command is still sent when the peer goes offline.
        this.sendEndHangUp = true;
        this.finish();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIMOffline(ImConnectionEvent event) {
        // A null event is ignored; the call ends with a hang-up command only when the event's
        // connected flag is true.
        if (event != null && event.connected) {
            this.sendEndHangUp = true;
            this.finish();
        }
    }

    @Override
    public void finish() {
        // Every ending path passes through here, including onCancelled and any repeated finish,
        // and finishCallSession ignores all calls after the first.
        super.finish();
        Log.i("im face chat flow", "finish");
        this.finishCallSession();
    }

    /**
     * Runs once; sets finishing first so later end callbacks skip their toasts. The order is:
     * hang-up command, then the summary and end report, then leave the channel, then release.
     */
    private synchronized void finishCallSession() {
        if (this.finishing) {
            return;
        }
        this.finishing = true;
        if (this.sendEndHangUp) {
            Log.i("im face chat flow", "sendEndHangUp");
            FaceChatManager.getInstance().sendHangUpCmd(toChatUserId, channelId);
        }

        // A connected call leaves a summary message with its duration
        if (this.rtcManager != null && this.rtcManager.isConnected()) {
            // The duration text is the chronometer's current display, for example 01:23, placed
            // into the im_facechat_time string.
            FaceChatManager.getInstance().sendSummaryMessage(this, toChatUserId, this.callType, this.getString(R.string.im_facechat_time, this.timerView.getText().toString()));
            this.callViewModel.reportFaceChatEnd(this.callType,this.rtcManager.getCurrentUserId(),conversationId);
        }

        if (this.rtcManager != null) {
            // The channel is left before releaseResources releases the rtc manager.
            this.rtcManager.leaveChannel();
        }
        this.releaseResources();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-adds the listener removed in onStop; the flag prevents a double add right after
        // onCreate's own registration.
        this.registerMessageListener();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes the listener, so it receives no call messages while the screen is stopped until
        // onResume adds it back.
        this.unregisterMessageListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If finish never ran, this is the first and only release.
        this.releaseResources();
    }

    private void releaseResources() {
        // Runs once, from finishCallSession or onDestroy, whichever comes first.
        if (released) return;
        released = true;
        this.callViewModel.exitChat();
        this.callViewModel.cancelTimers();
        // The chronometer stops only here, after finishCallSession has already read its text for
        // the summary.
        this.timerView.stop();
        if (this.rtcManager != null) {
            this.rtcManager.release();
        }
        FaceChatManager.getInstance().cleanSession();
    }

    @Override
    public void onBackPressed() {
        // endCall finishes first, so any later finish, such as one from super.onBackPressed, finds
        // finishing set and returns early in finishCallSession.
        this.endCall(true);
        super.onBackPressed();
    }

    private void initRtc() {
        // Needs a channel id or a positive peer id. For example, a null channelId with
        // toChatUserId 0 ends the call without creating the manager, which leaves rtcManager null;
        // endCall and finishCallSession allow for that.
        if (!TextUtils.isEmpty(channelId) || toChatUserId > 0) {
            this.rtcManager = new FaceChatRtcManager(toChatUserId);
            // On an engine failure the manager stays set but is not connected, so endCall reports
            // the not-by-user code.
            if (!this.rtcManager.initEngine(this, false)) {
                this.endCall(false);
            }
        } else {
            this.endCall(false);
        }
    }

    private void observeAll() {
        // Every observer below dereferences rtcManager, so setup stops when it is absent.
        if (this.rtcManager == null) {
            return;
        }
        this.observeAgoraToken();
        this.observeConnected();
        this.observeErrors();
        this.observeTimeout();
        this.observeDuration();
        this.observeFinish();
        this.observeConnectedFlag();
    }

    /**
     * Called from onCreate or after the permissions are granted.
     */
    private void startCall() {
        this.requestToken();
        this.checkConnectTimeout();
    }

    private void initMessageListener(String channelName) {
        messageListener = new FaceChatMessageListener() {
            @Override
            protected void onAccept() {
                // Called off the UI thread. This check is only a quick skip; tryJoinChannel checks
                // joined again under its lock.
                if (joined) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("im face chat flow", "ackconnected and joinchannel");
                        // The accept is reported before the join attempt. If no token has arrived
                        // yet, tryJoinChannel does nothing and the token handler joins later.
                        eventRecorder.reportCallEvent(getBaseContext(), channelName, toChatUserId, callType, 101001L);
                        tryJoinChannel();
                    }
                });
            }

            @Override
            protected void onBusy() {
                // A busy answer, like an unconnected one below, is handled as a peer hang-up, so
                // no hang-up command is sent.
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
                // Finishes directly, so the hang-up command goes out only if sendEndHangUp was
                // already set.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RandomVoiceCallActivity.this.finish();
                    }
                });
            }
        };
    }

    /**
     * Synchronized and guarded by joined so the accept path and the token path cannot join twice.
     * A join needs a channel name stored from a token, and success is taken from isJoined rather
     * than from joinCode.
     */
    private synchronized void tryJoinChannel() {
        Log.i("im face chat flow", "joinChannel");
        if (!joined && this.rtcManager.hasChannelName()) {
            Log.i("im face chat flow", "joinChannel0");
            int joinCode = this.rtcManager.joinChannel(channelId);
            this.joined = this.rtcManager.isJoined();
            if (this.joined) {
                Log.i("im face chat flow", "joinChannel and report");
                // Starts the join-to-audio interval timed in startTimer, reports the join, and
                // starts the view model's connected reporting and timer.
                this.connectStartMillis = System.currentTimeMillis();
                this.eventRecorder.reportCallEvent(getBaseContext(), channelId, toChatUserId, callType, 101004L);
                this.setConnectingText();
                this.callViewModel.startReportConnected(this.callType,conversationId);
                this.callViewModel.startConnectedTimer(this.callType,this.rtcManager.getCurrentUserId(),conversationId);
            } else {
                Log.i("im face chat flow", "joinchannel fail");
                this.connectStartMillis = 0L;
                // The join code is reported with no message, then the call ends as not by the
                // user.
                this.eventRecorder.reportSessionEvent(getBaseContext(), channelId, toChatUserId, callType, joinCode, null, 101006L);
                this.endCall(false);
            }
        }

    }


    private void unregisterMessageListener() {
        Log.i("im face chat flow", "removeMessageListener");
        EMClient.getInstance().chatManager().removeMessageListener(this.messageListener);
        // The flag is cleared even if the listener was never added, so the next register adds it
        // again.
        this.listenerRegistered = false;
    }

    private void registerMessageListener() {
        // Rebuilds the listener if registration runs before one exists.
        if (messageListener == null) {
            initMessageListener(channelId);
        }

        if (this.listenerRegistered) {
            return;
        }

        this.listenerRegistered = true;
        Log.i("im face chat flow", "addMessageListener");
        EMClient.getInstance().chatManager().addMessageListener(this.messageListener);
    }

    private void checkConnectTimeout() {
        this.callViewModel.scheduleConnectCheck();
    }

    private void requestToken() {
        this.callViewModel.requestAgoraToken(channelId);
    }

    private void observeAgoraToken() {
        this.callViewModel.getAgoraTokenLiveData().observe(this, (result) -> {
            this.onAgoraTokenResult(result);
        });
    }

    /**
     * result.first marks a refreshed token. LOADING is skipped, and a failed, empty or null result
     * ends the call. For example, a first token that arrives after the accept is stored and joins,
     * while a first token that arrives before the accept is only stored and onAccept joins later.
     */
    private void onAgoraTokenResult(Pair<Boolean, Resource<IMAgoraToken>> result) {
        if (result != null && result.second != null) {
            if (result.second.status == Status.LOADING) {
                return;
            }

            if (result.second.status != Status.SUCCESS || result.second.data == null || TextUtils.isEmpty(result.second.data.token)) {
                this.endCall(false);
                return;
            }

            // The token is stored for the first and for a refreshed token; only the first may join.
            this.rtcManager.setChannelName(result.second.data.token);
            if (!result.first) {
                Log.i("im face chat flow", "token response from server");
                // Covers a token that arrives after the accept message, when onAccept found no
                // channel name and could not join.
                if (this.messageListener.isAccepted()) {
                    Log.i("im face chat flow", "token response from server and joinchannel");
                    this.tryJoinChannel();
                }
            }
        } else {
            this.endCall(false);
        }
    }

    private void startTimer() {
        // Runs once, on the first matching connected state; later states do not reset the
        // chronometer.
        if (this.timerStarted) {
            return;
        }

        this.timerStarted = true;
        this.timerView.setVisibility(View.VISIBLE);
        this.timerView.setBase(SystemClock.elapsedRealtime());
        this.timerView.start();
        // Whole seconds from join to first audio, truncated: a join at 10,000 ms and a connection
        // at 12,750 ms give 2.
        long duration = (System.currentTimeMillis() - this.connectStartMillis) / 1000;
        this.eventRecorder.reportCallTiming(getBaseContext(), channelId, toChatUserId, callType, duration, 101005L);
    }

    private void observeConnected() {
        this.callViewModel.getStateLiveData().observe(this, (result) -> {
            this.onConnectedChanged(result);
        });
        // The rtc manager posts uids to this LiveData; only the peer's uid, as judged by
        // matchesUid, counts as connected.
        this.rtcManager.setFirstAudioObserver(this.callViewModel.getStateLiveData());
    }

    private void onConnectedChanged(Integer result) {
        // The layout change and the toast run on every matching value, while the timer starts only
        // once.
        if (result != null && this.rtcManager.matchesUid(result, toChatUserId)) {
            this.startTimer();
            this.showConnectedLayout();
            ToastUtil.showToast(RandomVoiceCallActivity.this, R.string.im_connected);
        }
    }

    private void observeErrors() {
        this.callViewModel.getErrorLiveData().observe(this, (result) -> {
            this.onErrorReceived(result);
        });
        this.rtcManager.setErrorObserver(this.callViewModel.getErrorLiveData());
    }

    private void onErrorReceived(Pair<Integer, String> result) {
        // The error is reported only for a connected call, but any result, even null, ends the
        // call.
        if (result != null && this.rtcManager.isConnected()) {
            this.eventRecorder.reportSessionEvent(getBaseContext(), channelId, toChatUserId, this.callType, result.first, result.second, 101007L);
        }

        this.endCall(false);
    }

    private void observeTimeout() {
        // Registered on the shared FaceChatManager; a timeout ends the call as not by the user.
        FaceChatManager.getInstance().setTimeoutListener(new FaceChatManager.TimeoutListener() {
            @Override
            public void onTimeout() {
                RandomVoiceCallActivity.this.endCall(false);
            }
        });
    }

    private void observeDuration() {
        this.callViewModel.getDurationLiveData().observe(this, (result) -> {
            this.onEndReason(result);
        });
        // The user-offline callback posts a pair whose second value is the reason.
        this.rtcManager.setUserOfflineObserver(this.callViewModel.getDurationLiveData());
    }

    private void onEndReason(Pair<Integer, Integer> result) {
        if (result != null) {
            // Reason 0 is a hang-up with no command sent back; 1 and any other value are handled
            // as offline and send the command.
            if (result.second == 0) {
                this.onOtherSideHangUp();
            } else if (result.second == 1) {
                this.onOtherSideOffline();
            } else {
                this.onOtherSideOffline();
            }
        }
    }

    private void observeFinish() {
        this.callViewModel.getFinishLiveData().observe(this, (result) -> {
            this.onRetryToken(result);
        });
        // The token callback posts here, and any value, even null, triggers a new token request
        // for the same channel.
        this.rtcManager.setTokenObserver(this.callViewModel.getFinishLiveData());
    }

    private void onRetryToken(Boolean result) {
        // The new token arrives through onAgoraTokenResult, where result.first decides whether it
        // may join.
        this.callViewModel.requestAgoraToken(channelId);
    }

    private void observeConnectedFlag() {
        this.callViewModel.getConnectedLiveData().observe(this, (result) -> {
            this.onConnectedFlag(result);
        });
    }

    private void onConnectedFlag(Boolean result) {
        // The flag's value is ignored; the wait hang-up button shows whenever rtc is not connected.
        if (!this.rtcManager.isConnected()) {
            this.waitHangUpButton.setVisibility(View.VISIBLE);
        }
    }
}
