/*
 * Runs a one-to-one video call screen for both outgoing and incoming calls. onCreate fills the
 * fields from extras through ARouter injection and validates them. It then binds views, registers
 * the IM message listener, starts the ringtone, creates the RTC engine and wires CallActivityMV
 * LiveData into it, and calls startCall once permissions are granted. Outgoing calls send an
 * invite and use the token from the extras; incoming calls parse channelId as the conversation id,
 * request a token and then show answer controls. Remote commands, engine events and LiveData
 * results all end in hangUp with an exit code, which reaches leaveChannelAndFinish, where the
 * finishing flag lets teardown run once.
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
import com.sytavik.welretra.lib.event.ImConnectionEvent;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.protocol.model.IMAgoraToken;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.response.Status;
import com.welretra.radella.im.R;
import com.welretra.radella.im.util.CallStateUtils;
import com.welretra.radella.im.easeui.widget.EaseImageView;
import com.welretra.radella.im.easeui.widget.PortraitAndNameViewSetUp;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoCallActivity extends LoginAwareActivity {

	/**
	 * All three must be granted: checkPermissions requests the whole array if any is missing, and
	 * onRequestPermissionsResult ends the call with exit code 3 on any denial.
	 */
	public static final String[] PERMISSIONS = {
			Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	private static final String TAG_CHAT_FLOW = "im face chat flow";

	/**
	 * Matched in onRequestPermissionsResult, which ignores results carrying any other request
	 * code.
	 */
	private static final int PERMISSION_REQ_ID = 22;

	/**
	 * The ARouter injector assigns these five fields directly from extras of the same names. For
	 * an incoming call, startCall later derives conversationId from channelId. For an outgoing
	 * call, onTokenReceived sets channelId to the decimal form of conversationId.
	 */
	public long toChatUserId;
	public boolean isRecCall;
	public String channelId;
	public long conversationId;
	public String token;

	private FrameLayout bigCameraLayout;
	private FrameLayout smallCameraLayout;
	private View headLayout;
	private EaseImageView headImage;
	private TextView nicknameView;
	private View connectedActionLayout;
	private Chronometer callTimer;
	private ImageView changeVoiceButton;
	private View hangUpButton;
	private View changeCameraButton;

	private View connectingLayout;
	private TextView waitHangUpButton;
	private TextView connectingTips;
	private View incomingConnectingLayout;
	private View incomingActionLayout;
	private TextView incomingWaitHangUpButton;
	private TextView incomingConnectingTips;
	private TextView incomingAnswerButton;

	private SurfaceView localSurface;
	private SurfaceView remoteSurface;

	private CallActivityMV callViewModel;

	/**
	 * Passed as the call type to the invite, the command message, the view-model reports and the
	 * event reports.
	 */
	private final int callType = 4;

	private FaceChatRtcManager mediaEngine;
	private FaceChatEventRecorder callPresenter;
	private FaceChatCmdListener messageListener;

	/**
	 * Set from mediaEngine.isJoined after a join attempt; once true, joinChannel and
	 * onConnectedAck do nothing.
	 */
	private boolean joined;
	/**
	 * Set once by leaveChannelAndFinish so later hang-ups return at once; onCreate also checks it
	 * after initMediaEngine.
	 */
	private boolean finishing;
	private boolean listenerAdded;
	/**
	 * Holds the result of startPreview, and stopLocalPreview only stops the preview when it is
	 * true.
	 */
	private boolean remoteStarted;
	/**
	 * Makes startCall run once, whether it is reached from onCreate or from the permission result.
	 */
	private boolean joinRequested;
	private ImageView bigCameraOffView;
	private ImageView smallCameraOffView;
	/**
	 * False puts the local surface in the small frame and the remote surface in the big frame;
	 * true swaps them.
	 */
	private boolean viewsSwapped;
	/**
	 * Wall-clock milliseconds at a successful join, or 0 after a failed one; startTimer uses it to
	 * compute the connecting time.
	 */
	private long joinStartTime;
	private boolean timerStarted;
	/**
	 * Elapsed-realtime value at which the chronometer was started; onResume sets it as the
	 * chronometer base again.
	 */
	private long timerBase;

	/**
	 * Outgoing call. The channelId argument is stored as the "conversationId" extra, not as
	 * "channelId". hasValidExtras then requires it and the token to be set.
	 */
	public static void startWithToken( long toUserId, long channelId, String token) {
		ARouter.getInstance().build("/im/facetimevideocall")
				.withLong("toChatUserId", toUserId)
				.withLong("conversationId", channelId)
				.withString("token", token)
				.withBoolean("isRecCall", false)
				.navigation();
	}

	/**
	 * Incoming call. Only the channel string is sent here; it must parse as a long in
	 * startCall or the call ends.
	 */
	public static void startRecCall( long toUserId, String channelId ) {
		ARouter.getInstance().build("/im/facetimevideocall")
				.withLong("toChatUserId", toUserId)
				.withBoolean("isRecCall", true)
				.withString("channelId", channelId)
				.navigation();
	}

	/**
	 * Checks every permission rather than stopping at the first missing one, then requests the
	 * full array. A false result means the decision arrives later in onRequestPermissionsResult,
	 * which calls startCall itself.
	 */
	public boolean checkPermissions(String[] permissions, int requestCode) {
		boolean granted = true;
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				granted = false;
			}
		}
		if (!granted) {
			ActivityCompat.requestPermissions(this, permissions, requestCode);
			return false;
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, final String[] permissions,
	                                       final int[] grantResults) {
		if (requestCode != PERMISSION_REQ_ID) {
			return;
		}
		// A null or empty result array skips the loop and continues to startCall.
		if (grantResults != null && grantResults.length > 0) {
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					hangUp(3);
					return;
				}
			}
		}
		startCall();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These flags keep the screen on and let an incoming call wake the device and show over
		// the lock screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.activity_video_call);

		callViewModel = ViewModelProviders.of(this).get(CallActivityMV.class);

		// Must run before hasValidExtras, because the fields it checks are filled from the
		// intent extras here.
		ARouter.getInstance().inject(this);

		// This branch runs before mediaEngine and callPresenter exist, so it sends the reject and
		// finishes directly instead of going through hangUp.
		if (!hasValidExtras()) {
			FaceChatManager.getInstance().sendRejectCmd(toChatUserId, channelId);
			finish();
			return;
		}
		Log.i(TAG_CHAT_FLOW, "match:" + toChatUserId);

		// bindViews must come first because bindAvatar and showCalling use the views it looks up.
		bindViews();
		bindAvatar(toChatUserId);
		showCalling();


		initMessageListener();
		addMessageListener();
		// Creates callPresenter and starts the ringtone, before any step below can end the call.
		// The ringtone is stopped in connectVideo and onDestroy.
		startRingtone();
		initMediaEngine();
		// If the engine fails to initialize, initMediaEngine ends the call through hangUp, which
		// sets finishing; no observers or permission request follow.
		if (finishing) {
			return;
		}
		// Needs mediaEngine, because each observer hands its LiveData to the engine.
		initObservers();

		if (checkPermissions(PERMISSIONS, PERMISSION_REQ_ID)) {
			startCall();
		}
	}

	@Override
	protected void onRestart() {
		// The extras are checked again when the activity comes back from being stopped, and the
		// call ends with code 3 if they are no longer valid.
		super.onRestart();
		if (!hasValidExtras()) {
			hangUp(3);
		}
	}



	private void startRingtone() {
		callPresenter = new FaceChatEventRecorder();
		callPresenter.prepareRingtone(this);
		callPresenter.playRingtone();
	}

	/**
	 * Incoming calls parse the channel string, so "12345" gives conversationId 12345 and "abc"
	 * throws and ends the call with code 3. The token request then drives the answer controls.
	 * Outgoing calls send the invite and go straight to onTokenReceived.
	 */
	private void startCall() {
		if(joinRequested) {
			return;
		}

		joinRequested = true;

		if (isRecCall) {
			if (TextUtils.isEmpty(channelId)) {
				hangUp(3);
				return;
			}
			try {
				conversationId = Long.valueOf(channelId);
			} catch (Exception e) {
				e.printStackTrace();
				hangUp(3);
				return;
			}

			observeToken();

			requestToken(channelId);
		} else {
			observeToken();
			sendInvite();
			// The token extra is passed as the channel name: onTokenReceived gives it to the
			// engine with setChannelName and turns conversationId 987 into channelId "987".
			onTokenReceived(conversationId, token);
		}

		// Both directions show the camera preview in the big frame while the call is still
		// connecting.
		startLocalPreview();
	}

	/**
	 * An incoming call needs a positive user id and a channel string. An outgoing call needs a
	 * positive user id, a positive conversationId and a non-empty token.
	 */
	private boolean hasValidExtras() {
		if (isRecCall) {
			if (toChatUserId <= 0 || TextUtils.isEmpty(channelId)) {
				return false;
			}
		} else {
			if (toChatUserId <= 0 || conversationId <= 0 || TextUtils.isEmpty(token)) {
				return false;
			}
		}
		return true;
	}

	// add listener for views
	private void bindViews() {
		bigCameraLayout = findViewById(R.id.big_camera);
		smallCameraLayout = findViewById(R.id.small_camera);
		// Each click handler first checks CallStateUtils and ignores the tap while it reports a
		// lock.
		smallCameraLayout.setOnClickListener(view -> onSmallCameraClick(view));

		headLayout = findViewById(R.id.head_layout);
		headImage = findViewById(R.id.iv_userhead);
		nicknameView = findViewById(R.id.nickname);


		connectedActionLayout = findViewById(R.id.connected_action_layout);
		callTimer = findViewById(R.id.chronometer_timer);
		changeVoiceButton = findViewById(R.id.change_voice_call);
		changeVoiceButton.setOnClickListener(view -> onChangeVoiceClick(view));
		hangUpButton = findViewById(R.id.hang_up);
		hangUpButton.setOnClickListener(view -> onHangUpClick(view));
		changeCameraButton = findViewById(R.id.change_camera);
		changeCameraButton.setOnClickListener(view -> onChangeCameraClick(view));

		connectingLayout = findViewById(R.id.connecting_layout);
		waitHangUpButton = findViewById(R.id.wait_connecting_hang_up);
		waitHangUpButton.setOnClickListener(view -> onWaitHangUpClick(view));
		connectingTips = findViewById(R.id.connectting_tips);

		incomingConnectingLayout = findViewById(R.id.incoming_connecting_layout);
		incomingActionLayout = findViewById(R.id.incoming_action_layout);
		incomingWaitHangUpButton = findViewById(R.id.incoming_wait_connecting_hang_up);
		incomingWaitHangUpButton.setOnClickListener(view -> onIncomingHangUpClick(view));
		incomingConnectingTips = findViewById(R.id.incoming_connectting_tips);
		incomingAnswerButton = findViewById(R.id.incoming_answer);
		incomingAnswerButton.setOnClickListener(view -> onAnswerClick(view));
	}

	private void onSmallCameraClick(View view) {
		if (CallStateUtils.isLocked()) {
			return;
		}
		toggleViews();
	}

	private void onChangeVoiceClick(View view) {
		if (CallStateUtils.isLocked()) {
			return;
		}
		toggleVoice(changeVoiceButton);
	}

	private void onHangUpClick(View view) {
		if (CallStateUtils.isLocked()) {
			return;
		}
		hangUp(4);
	}

	private void onChangeCameraClick(View view) {
		// Camera switching is gated by its own camera lock instead of the general lock.
		if (CallStateUtils.isCameraLocked()) {
			return;
		}
		switchCameraDevice();
	}

	private void onWaitHangUpClick(View view) {
		if (CallStateUtils.isLocked()) {
			return;
		}
		onWaitConnectingHangUp();
	}

	private void onIncomingHangUpClick(View view) {
		if (CallStateUtils.isLocked()) {
			return;
		}
		waitConnectingHangUp();
	}

	private void onAnswerClick(View view) {
		if (CallStateUtils.isLocked()) {
			return;
		}
		onIncomingAnswer();
	}

	/**
	 * Called after a successful join. The incoming layout shows the tips view with its text, while
	 * the outgoing layout only changes the text.
	 */
	private void showConnectingTips() {
		if (isRecCall) {
			incomingConnectingTips.setVisibility(View.VISIBLE);
			incomingConnectingTips.setText(R.string.im_connectting);
		} else {
			connectingTips.setText(R.string.im_wait_connection);
		}
	}


	/**
	 * For an incoming call the answer controls stay hidden until showIncomingRing runs after a
	 * successful token result.
	 */
	private void showCalling() {
		headLayout.setVisibility(View.VISIBLE);
		bigCameraLayout.setVisibility(View.VISIBLE);
		smallCameraLayout.setVisibility(View.GONE);
		connectedActionLayout.setVisibility(View.GONE);

		if (isRecCall) {
			connectingLayout.setVisibility(View.GONE);
			incomingConnectingLayout.setVisibility(View.VISIBLE);
			incomingActionLayout.setVisibility(View.GONE);
		} else {
			connectingLayout.setVisibility(View.VISIBLE);
			incomingConnectingLayout.setVisibility(View.GONE);
		}
	}

	private void showIncomingRing() {
		connectingLayout.setVisibility(View.GONE);
		incomingConnectingLayout.setVisibility(View.VISIBLE);

		incomingActionLayout.setVisibility(View.VISIBLE);
		incomingConnectingTips.setVisibility(View.GONE);
	}

	/**
	 * The head layout and both waiting layouts are hidden, and the video frames and in-call
	 * actions are shown.
	 */
	private void showConnected() {
		headLayout.setVisibility(View.GONE);
		bigCameraLayout.setVisibility(View.VISIBLE);
		smallCameraLayout.setVisibility(View.VISIBLE);
		connectedActionLayout.setVisibility(View.VISIBLE);
		connectingLayout.setVisibility(View.GONE);
		incomingConnectingLayout.setVisibility(View.GONE);
	}

	private void bindAvatar(long uid) {
		PortraitAndNameViewSetUp.setObserveEaseImageView(uid, headImage, nicknameView, true);
	}

	/**
	 * The selected state means local video is muted. The engine mutes it, the local surface stops
	 * being a media overlay and is hidden, and connectVideo reads the same state for any local
	 * surface it creates later.
	 */
	private void toggleVoice(ImageView voiceButton) {
		if (voiceButton.isSelected()) {
			voiceButton.setSelected(false);
			voiceButton.setImageResource(R.drawable.im_change_voice_0);
		} else {
			voiceButton.setSelected(true);
			voiceButton.setImageResource(R.drawable.im_change_voice_1);
		}

		mediaEngine.muteLocalVideo( voiceButton.isSelected() );

		localSurface.setZOrderMediaOverlay(!voiceButton.isSelected());
		localSurface.setVisibility(voiceButton.isSelected() ? View.GONE : View.VISIBLE);
	}

	/**
	 * The same ImageView is reused each time, so its old parent must be cleared first, as the
	 * removeAllViews calls before it do; Android throws IllegalStateException when a view that
	 * already has a parent is added. The 80 by 40 dp size is converted to pixels.
	 */
	private void showSmallCameraOff() {
		if (smallCameraOffView == null) {
			smallCameraOffView = new ImageView(this);
			smallCameraOffView.setImageResource(R.drawable.im_cameraoff);
		}
		int w = com.luck.picture.lib.tools.ScreenUtils.dip2px(this,80);
		int h = com.luck.picture.lib.tools.ScreenUtils.dip2px(this,40);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
		params.gravity = Gravity.CENTER;
		smallCameraLayout.addView(smallCameraOffView, params);
	}

	private void showBigCameraOff() {
		if (bigCameraOffView == null) {
			bigCameraOffView = new ImageView(this);
			bigCameraOffView.setImageResource(R.drawable.im_cameraoff);
		}
		int w = com.luck.picture.lib.tools.ScreenUtils.dip2px(this,140);
		int h = com.luck.picture.lib.tools.ScreenUtils.dip2px(this,70);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
		params.gravity = Gravity.CENTER;
		bigCameraLayout.addView( bigCameraOffView, params);
	}

	/**
	 * The placeholder is added before the surface, so the video draws over it; a null surface
	 * leaves only the placeholder.
	 */
	private void setSmallView(SurfaceView view) {
		smallCameraLayout.removeAllViews();
		showSmallCameraOff();
		if( null != view ) {
			smallCameraLayout.addView(view);
		}
	}

	private void setBigView(SurfaceView view) {
		bigCameraLayout.removeAllViews();
		showBigCameraOff();
		if( null != view ) {
			bigCameraLayout.addView(view);
		}
	}

	/**
	 * Swapping is allowed only once the engine reports a connection.
	 */
	private void toggleViews() {
		if( !mediaEngine.isConnected() ) {
			return;
		}
		viewsSwapped = !viewsSwapped;
		refreshViews();
	}

	/**
	 * Both frames are emptied first because a surface may move between them. Whichever surface
	 * sits in the small frame is drawn on top, so it stays visible over the big one.
	 */
	private void refreshViews() {
		bigCameraLayout.removeAllViews();
		smallCameraLayout.removeAllViews();
		if (!viewsSwapped) {
			if(localSurface != null) {
				localSurface.setZOrderOnTop(true);
				setSmallView(localSurface);
			}
			if(remoteSurface != null) {
				remoteSurface.setZOrderOnTop(false);
				setBigView(remoteSurface);
			}
		} else {
			if(localSurface != null) {
				localSurface.setZOrderOnTop(false);
				setBigView(localSurface);
			}
			if(remoteSurface != null) {
				remoteSurface.setZOrderOnTop(true);
				setSmallView(remoteSurface);
			}
		}
	}

	private void switchCameraDevice() {
		mediaEngine.switchCamera();
	}



	/**
	 * Codes 2 and 3 send a reject command and code 4 sends a hang-up command. Codes 1 and 5 send
	 * nothing, since they answer something the other side did. Every code then goes to
	 * leaveChannelAndFinish.
	 */
	private void hangUp(int exitCode) {
		Log.i(TAG_CHAT_FLOW, "activeHangUp");
		switch (exitCode) {
			case 2:
			case 3:
				FaceChatManager.getInstance().sendRejectCmd(toChatUserId, channelId);
				break;
			case 4:
				FaceChatManager.getInstance().sendHangUpCmd(toChatUserId, channelId);
				break;
			default:
				break;
		}

		leaveChannelAndFinish(exitCode, null);
	}

	private void onWaitConnectingHangUp() {
		Log.i(TAG_CHAT_FLOW, "waitConnectingHangUp");
		hangUp(4);
	}

	private void waitConnectingHangUp() {
		Log.i(TAG_CHAT_FLOW, "waitConnectingHangUp");
		hangUp(4);
	}

	private void onOtherSideHangUp() {
		Log.i(TAG_CHAT_FLOW, "otherSideUserHangUp");
		hangUp(5);
	}

	private void onOtherSideBusy() {
		Log.i(TAG_CHAT_FLOW, "otherSideUserBusy");
		hangUp(1);
	}

	private void onOtherSideInterrupt() {
		Log.i(TAG_CHAT_FLOW, "otherSideUserInterrup");
		hangUp(5);
	}

	private void onOtherSideOffline() {
		Log.i(TAG_CHAT_FLOW, "otherSideUserOffline");
		hangUp(2);
	}

	// show surface view
	private void onIncomingAnswer() {
		Log.i(TAG_CHAT_FLOW, "incomingAnswer");
		joinChannel();

		connectVideo();
	}

	/**
	 * Reached from answering and from every remote video state event for the peer. The ringtone
	 * stop and the timerStarted guard make repeats harmless. The remote surface is created only
	 * once, while a new local surface is created on each call.
	 */
	private void connectVideo() {
		callPresenter.stopRingtone();

		stopLocalPreview();
		startTimer();
		showConnected();


		if(remoteSurface == null) {
			remoteSurface = mediaEngine.createRemoteView(getBaseContext(), mediaEngine.toUid(toChatUserId));
			setBigView(remoteSurface);
		}

		localSurface = mediaEngine.createLocalView(getBaseContext());
		if(localSurface != null) {
			setSmallView(localSurface);
			localSurface.setVisibility(changeVoiceButton.isSelected() ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * The reports read mediaEngine.isConnected() and run before leaveChannel and releaseResources.
	 * synchronized makes this method and the other synchronized methods of this activity exclusive
	 * with each other.
	 */
	private synchronized void leaveChannelAndFinish(int exitCode, String timerString) {
		Log.i(TAG_CHAT_FLOW, "leaveChannelAndFinish");
		if (finishing) {
			return;
		}

		// make sure the method been invoked only once
		finishing = true;

		reportHangUp(exitCode, timerString);

		if (mediaEngine.isConnected()) {
			Log.i(TAG_CHAT_FLOW, "leaveChat and interflow");
			callViewModel.reportFaceChatEnd(callType, mediaEngine.getCurrentUserId(), conversationId);
		}

		mediaEngine.leaveChannel();

		releaseResources();

		finish();
	}

	/**
	 * Delivered on the main thread. A null event is ignored, and the call ends with code 3 when
	 * the event's connected flag is true.
	 */
	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onIMOffline(ImConnectionEvent event) {
		if (event == null) {
			return;
		}

		if (event.connected) {
			hangUp(3);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registers the listener again, since onStop removed it.
		addMessageListener();

		if(mediaEngine.isConnected()) {
			long base = SystemClock.elapsedRealtime();
			// The arithmetic reduces to timerBase, so the chronometer keeps counting from the
			// moment startTimer ran.
			base = base - (base - timerBase);
			callTimer.setBase(base);
		}

		// Without an active FaceChatManager session the call ends with code 3.
		if(!FaceChatManager.getInstance().hasSession()) {
			hangUp(3);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Paired with addMessageListener in onResume. The listenerAdded flag keeps the onCreate
		// and onResume registrations from stacking.
		removeMessageListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG_CHAT_FLOW, "onDestroy");

		// callPresenter is null only when onCreate stopped at hasValidExtras, and in that case
		// nothing was started that needs releasing.
		if (callPresenter == null) {
			return;
		}

		callPresenter.stopRingtone();

		releaseResources();
	}

	/**
	 * Stops the view-model timers and the chronometer, clears the FaceChatManager session and
	 * releases the engine.
	 */
	private void releaseResources() {
		callViewModel.cancelTimers();
		callTimer.stop();
		FaceChatManager.getInstance().cleanSession();
		mediaEngine.release();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Exit code 4, so the other side receives a hang-up command.
		hangUp(4);
	}



	// init agora and events

	private void initMediaEngine() {
		if(toChatUserId <= 0) {
			hangUp(3);
			return;
		}

		mediaEngine = new FaceChatRtcManager(toChatUserId);
		if (!mediaEngine.initEngine(this, true)) {
			hangUp(3);
			return;
		}

		mediaEngine.setCallback(new FaceChatRtcManager.FaceChatCallback() {
			@Override
			public void onFinished() {
				// The engine's finish callback ends the call with code 2, which sends a reject
				// command.
				hangUp(2);
			}
		});
	}

	/**
	 * The preview fills the big frame, and the small frame stays unclickable until
	 * stopLocalPreview runs, so the views cannot be swapped before connecting.
	 */
	private void startLocalPreview() {
		if (remoteStarted || mediaEngine.isConnected()) {
			return;
		}
		remoteStarted = mediaEngine.startPreview();
		setBigView(mediaEngine.createLocalView(this));
		smallCameraLayout.setClickable(false);
	}

	private void stopLocalPreview() {
		if (!remoteStarted) {
			return;
		}

		mediaEngine.stopPreview();
		smallCameraLayout.setClickable(true);
	}

	/**
	 * Each observe method registers a handler on a view-model LiveData and hands the same LiveData
	 * to the engine, which is how engine events reach this activity.
	 */
	private void initObservers() {
		observeRemoteVideoState();

		observeJoinFailure();

		observeCallDisconnect();

		observeUserStatus();

		observeFinish();
	}

	private void initMessageListener() {
		// IM callbacks are moved onto the UI thread with runOnUiThread before they touch views or
		// call hangUp.
		messageListener = new FaceChatCmdListener() {
			@Override
			protected void onCallAccepted() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onConnectedAck();
					}
				});
			}

			@Override
			protected void onCallRejected() {
				Log.i(TAG_CHAT_FLOW, "ackRefuse");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onOtherSideHangUp();
					}
				});
			}

			@Override
			protected void onCallCanceled() {
				Log.i(TAG_CHAT_FLOW, "ackBusy");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onOtherSideBusy();
					}
				});
			}

			@Override
			protected void onCallStatusChanged( final int oldStatus) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// An old status of 3 is handled as an interruption and any other value as
						// a hang-up; both end with exit code 5.
						if (oldStatus != 3) {
							onOtherSideHangUp();
						}
						else {
							onOtherSideInterrupt();
						}
					}
				});
			}
		};
	}

	/**
	 * Only outgoing calls join here when the peer accepts, because an incoming call joins when the
	 * user taps answer. Event 101001 is recorded before the join.
	 */
	synchronized private void onConnectedAck() {
		if (joined || isRecCall) {
			return;
		}
		Log.i(TAG_CHAT_FLOW, "ackconnected and joinchannel");

		callPresenter.reportCallEvent(getBaseContext(), channelId, toChatUserId, callType, 101001L);

		joinChannel();
	}

	synchronized private void joinChannel() {
		// A join needs an engine channel name, a channel string and a positive conversationId;
		// missing any of them ends the call with code 3.
		if (!joined && mediaEngine.hasChannelName() && !TextUtils.isEmpty(channelId) && conversationId > 0) {
			Log.i(TAG_CHAT_FLOW, "joinchannel in ui");

			int joinChannelSuccess = mediaEngine.joinChannel(channelId);

			// joined comes from the engine's state, not from the return code; the return code is
			// only reported when the join fails.
			joined = mediaEngine.isJoined();

			if(joined) {
				joinStartTime = System.currentTimeMillis();
				callPresenter.reportCallEvent(getBaseContext(), channelId, toChatUserId, callType, 101004L);
				showConnectingTips();

				// After a successful join the view model starts its connected reporting and its
				// timer for this conversation.
				callViewModel.startReportConnected(callType, conversationId);
				callViewModel.startConnectedTimer(callType, mediaEngine.getCurrentUserId(), conversationId);
			} else {
				joinStartTime = 0;

				Log.i(TAG_CHAT_FLOW, "joinchannel fail");
				callPresenter.reportSessionEvent(getBaseContext(), channelId, toChatUserId, callType,
						joinChannelSuccess, null, 101006L);
				hangUp(3);
			}
		} else {
			hangUp(3);
		}
	}

	private void removeMessageListener() {
		Log.i(TAG_CHAT_FLOW, "removeMessageListener");
		EMClient.getInstance().chatManager().removeMessageListener(messageListener);
		listenerAdded = false;
	}

	/**
	 * Creates the listener on demand, and listenerAdded stops a second registration with EMClient.
	 */
	private void addMessageListener() {
		if (messageListener == null) {
			initMessageListener();
		}
		if (listenerAdded) {
			return;
		}

		listenerAdded = true;
		Log.i(TAG_CHAT_FLOW, "addMessageListener");
		EMClient.getInstance().chatManager().addMessageListener(messageListener);
	}

	/**
	 * Rejects an empty channel name or a non-positive id with code 3. Otherwise it stores both
	 * values, hands the name to the engine and resumes the FaceChatManager session.
	 */
	private void onTokenReceived(long conversationId, String channelName) {
		if (TextUtils.isEmpty(channelName)) {
			hangUp(3);
			return;
		}

		if( conversationId <= 0 ) {
			hangUp(3);
			return;
		}

		Log.i(TAG_CHAT_FLOW, "token response from server");

		channelId = String.valueOf(conversationId);
		this.conversationId = conversationId;
		mediaEngine.setChannelName(channelName);
		sendCallRequest(channelId);
	}

	private void sendInvite() {
		FaceChatManager.getInstance().sendRequest(toChatUserId, callType);
	}



	/**
	 * Builds a command message for the peer and channel and hands it to resumeSession.
	 */
	private void sendCallRequest(String channelName) {
		FaceChatCmdMessage message = new FaceChatCmdMessage(toChatUserId, channelName,
				1, callType, callType);

		FaceChatManager.getInstance().resumeSession(message);
	}

	/**
	 * The chronometer starts once. The connecting time is in whole seconds, so a join 12,400 ms
	 * earlier reports 12.
	 */
	private void startTimer() {
		if( timerStarted ) {
			return;
		}

		timerStarted = true;

		callTimer.setVisibility(View.VISIBLE);
		timerBase = SystemClock.elapsedRealtime();
		callTimer.setBase(timerBase);
		callTimer.start();

		long connectingTime = (System.currentTimeMillis() - joinStartTime ) / 1000;
		callPresenter.reportCallTiming(getBaseContext(), channelId, toChatUserId, callType, connectingTime, 101005L);
	}

	private void observeRemoteVideoState() {
		callViewModel.getChatStatusLiveData().observe(this, pair -> onRemoteVideoState(pair));
		mediaEngine.setVideoMuteObserver( callViewModel.getChatStatusLiveData() );
	}

	/**
	 * pair.first is the uid whose video state changed, and pair.second is true when that video is
	 * muted. Events for other uids are ignored. A matching event connects the video, then hides or
	 * shows the remote surface and lays out the frames again.
	 */
	private void onRemoteVideoState(Pair pair) {
		if (pair == null) {
			return;
		}

		if(!mediaEngine.matchesUid((int)pair.first, toChatUserId)){
			return;
		}

		connectVideo();
		if(remoteSurface != null) {
			remoteSurface.setVisibility((boolean) pair.second ? View.GONE : View.VISIBLE);
			refreshViews();
		}
	}

	private void requestToken(String channelId) {
		callViewModel.requestAgoraToken(channelId);
	}

	private void observeToken() {
		callViewModel.getAgoraTokenLiveData().observe(this, pair -> onTokenResult(pair));
	}

	private void onTokenResult(Pair pair) {
		if (pair == null || pair.second == null) {
			hangUp(3);
			return;
		}

		// Loading emissions are skipped, so only a final success or failure acts.
		if (((Resource<IMAgoraToken>) pair.second).status == Status.LOADING) {
			return;
		}

		// A success with a non-empty token sets the engine's channel name. Anything else, or a
		// null pair or value, ends the call with code 3.
		if (((Resource<IMAgoraToken>) pair.second).status == Status.SUCCESS &&
				((Resource<IMAgoraToken>) pair.second).data != null && !TextUtils.isEmpty(((Resource<IMAgoraToken>) pair.second).data.token)) {
			mediaEngine.setChannelName(((Resource<IMAgoraToken>) pair.second).data.token);

			// A false first value on an incoming call shows the answer controls; otherwise only
			// the channel name is updated.
			if (!((Boolean) pair.first) && isRecCall) {
				Log.i(TAG_CHAT_FLOW, "token response from server");
				showIncomingRing();
			}
		} else {
			hangUp(3);
		}
	}

	private void observeJoinFailure() {
		callViewModel.getErrorLiveData().observe(this, pair -> onJoinFailed(pair));
		mediaEngine.setErrorObserver( callViewModel.getErrorLiveData() );
	}

	/**
	 * The error code and message are reported only while connected, but every emission, including
	 * a null one, ends the call with code 3.
	 */
	private void onJoinFailed(Pair pair) {
		if (pair != null) {
			if (mediaEngine.isConnected()) {
				callPresenter.reportSessionEvent(getBaseContext(), channelId, toChatUserId, callType,
						(int) pair.first, (String) pair.second, 101007L);
			}
		}
		hangUp(3);
	}


	// hang up when the call session times out
	private void observeCallDisconnect() {
		// A session timeout ends the call with code 3, so a reject command is sent to the peer.
		FaceChatManager.getInstance().setTimeoutListener(new FaceChatManager.TimeoutListener() {
			@Override
			public void onTimeout() {
				hangUp(3);
			}
		});
	}

	private void observeUserStatus() {
		callViewModel.getDurationLiveData().observe(this, pair -> onUserStatusChanged(pair));
		mediaEngine.setUserOfflineObserver( callViewModel.getDurationLiveData() );
	}

	/**
	 * A status of 0 counts as the other side hanging up (code 5); any other value counts as the
	 * other side going offline (code 2).
	 */
	private void onUserStatusChanged(Pair pair) {
		if (pair != null) {
			if (((int) pair.second) == 0) {
				Log.i(TAG_CHAT_FLOW, "observeUserOffline");
				onOtherSideHangUp();
			} else if (((int) pair.second) == 1) {
				onOtherSideOffline();
			} else {
				onOtherSideOffline();
			}
		}
	}

	private void observeFinish() {
		callViewModel.getFinishLiveData().observe(this, b -> onRetryToken(b));
		// Each value the engine posts here triggers a fresh token request through onRetryToken.
		mediaEngine.setTokenObserver( callViewModel.getFinishLiveData() );
	}

	private void onRetryToken(Boolean b) {
		// The Boolean value is not used; each emission asks for a new token for the channel.
		callViewModel.requestAgoraToken(channelId);
	}

	/**
	 * Without a connection, a local hang-up (code 4) records event 101002 and any other code
	 * records 101003. The call result is then recorded with the chronometer text, since the only
	 * caller passes a null timerString.
	 */
	private synchronized void reportHangUp(int exitCode, String timerString) {
		if (!mediaEngine.isConnected()) {
			if (exitCode == 4) {
				callPresenter.reportCallEvent(getBaseContext(), channelId, toChatUserId, callType, 101002L);
			} else {
				callPresenter.reportCallEvent(getBaseContext(), channelId, toChatUserId, callType, 101003L);
			}
		}

		String reportString = TextUtils.isEmpty(timerString) ? callTimer.getText().toString() : timerString;
		FaceChatManager.getInstance().recordCallResult(toChatUserId, isRecCall, exitCode, mediaEngine.isConnected(), reportString);
	}
}
