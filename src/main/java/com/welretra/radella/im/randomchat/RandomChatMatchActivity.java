/*
 * Runs the random-match waiting screen. onCreate injects matchType, asks the view model to start
 * matching, and observes four LiveData: countdown, status, error message and match result. A match
 * result opens a voice call (type 1), a video call (type 2) or a text chat, then closes the
 * screen. While resumed, the screen listens for IM command messages: it caches random-match
 * requests and answers others as busy. It also plays looping music, which is paused in onPause and
 * released in onDestroy. Leaving through back or an error message calls exitMatching on the view
 * model.
 */
package com.welretra.radella.im.randomchat;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DecodeFormat;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.sytavik.accountkit.ui.util.ToastHelper;
import com.sytavik.welretra.analytics.AnalyticsLogger;
import com.sytavik.welretra.lib.GlideApp;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.protocol.model.RandomMatchResult;
import com.sytavik.welretra.response.Status;
import com.welretra.radella.im.R;
import com.welretra.radella.im.chat.ChatActivity;
import com.welretra.radella.im.chat.facechat.FaceChatCmdMessage;
import com.welretra.radella.im.chat.facechat.FaceChatManager;
import com.welretra.radella.im.chat.facechat.RandomVideoCallActivity;
import com.welretra.radella.im.chat.facechat.RandomVoiceCallActivity;
import com.sytavik.welretra.lib.util.StatusBarHelper;

import java.util.List;

public class RandomChatMatchActivity extends LoginAwareActivity implements EMMessageListener {

    /**
     * Obtained through ViewModelProviders, so it outlives configuration changes of this activity.
     */
    private RandomChatMatchVM viewModel;
    private TextView matchingText;
    private TextView timeText;
    private Button matchButton;
    private ImageView matchImage;
    /**
     * Public so the generated injector can write it. handleMatchResult treats 1 as voice, 2 as
     * video and anything else as text chat.
     */
    public int matchType;
    /**
     * Stays null if creation failed. Every method that uses it catches exceptions.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Routes by path with the type as an int extra, which the injector reads back into matchType.
     */
    public static void launch(int type) {
        com.alibaba.android.arouter.launcher.ARouter.getInstance()
                .build("/im/randommatch")
                .withInt("matchType", type)
                .navigation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLightStatusBar(false);
        setContentView(R.layout.im_random_chat_match);
        // Injection must run before startMatching below, or matching starts with matchType still
        // 0.
        com.alibaba.android.arouter.launcher.ARouter.getInstance().inject(this);
        viewModel = ViewModelProviders.of(this).get(RandomChatMatchVM.class);
        // This binds matchButton, which startMatching hides, so it has to run first.
        initViews();
        startMatching();
        observeViewModel();
        AnalyticsLogger.logEvent(this, "速聊", "智能匹配", "进入界面", 1L);
        // Created last in onCreate. onResume, which follows, starts playback.
        createMediaPlayer();
    }

    private void initViews() {
        initToolbar();
        matchImage = findViewById(R.id.image_match);
        // The same drawable serves as the loaded image and the placeholder, decoded as ARGB_8888.
        GlideApp.with(matchImage.getContext()).load(Integer.valueOf(R.drawable.im_match_waiting))
                .format(DecodeFormat.PREFER_ARGB_8888)
                .placeholder(R.drawable.im_match_waiting)
                .into(matchImage);
        matchingText = findViewById(R.id.matching_text);
        timeText = findViewById(R.id.time);
        matchButton = findViewById(R.id.match_btn);
        // Retry: restarts matching and shows the countdown text again, which updateTime hides once
        // it reaches 0.
        matchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startMatching();
                timeText.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        StatusBarHelper.applyStatusBarMargin(this, toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.im_random_chat_match);
        // 退出界面
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * 开始匹配
     */
    private void startMatching() {
        // The button stays hidden until the status observer shows it on ERROR.
        viewModel.startMatching(matchType);
        matchButton.setVisibility(View.GONE);
    }


    /**
     * 获取显示状态
     */
    private void observeViewModel() {
        // Each observer is tied to this activity's lifecycle, so updates stop once it is
        // destroyed.
        viewModel.getCountdown()
                .observe(this, new Observer<Long>() {
                    @Override
                    public void onChanged(Long min) {
                        updateTime(min);
                    }

                    public void updateTime(Long min) {
                        timeText.setText(getResources().getString(R.string.im_time, "" + min));
                        // At zero the time text is hidden. Only the retry button makes it visible
                        // again.
                        if (min == 0) {
                            timeText.setVisibility(View.GONE);
                        }
                    }
                });

        viewModel.getStatus()
                .observe(this, new Observer<Status>() {
                    @Override
                    public void onChanged(Status status) {
                        updateStatus(status);
                    }

                    public void updateStatus(Status status) {
                        // Only LOADING and ERROR change the UI. Any other status leaves the text
                        // and button as they are.
                        if (status == Status.LOADING) {
                            matchingText.setText(R.string.im_random_chat_match_waiting);
                            matchButton.setVisibility(View.GONE);
                        } else if (status == Status.ERROR) {
                            matchingText.setText(R.string.im_random_chat_match_fail);
                            matchButton.setVisibility(View.VISIBLE);
                        }
                    }
                });

        viewModel.getErrorMessage()
                .observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(String string) {
                        handleErrorMessage(string);
                    }

                    // Any emission ends matching and closes the screen, even an empty one. The
                    // toast appears only when the message has text.
                    public void handleErrorMessage(String errorMessage) {
                        if (!TextUtils.isEmpty(errorMessage)) {
                            ToastHelper.showToast(RandomChatMatchActivity.this, errorMessage);
                        }
                        viewModel.exitMatching();
                        RandomChatMatchActivity.this.finish();
                    }
                });

        viewModel.getMatchResult()
                .observe(this, new Observer<RandomMatchResult>() {
                    @Override
                    public void onChanged(RandomMatchResult result) {
                        handleMatchResult(result);
                    }

                    public void handleMatchResult(RandomMatchResult result) {
                        if (result == null) {
                            return;
                        }
                        // The type was fixed at launch by the injector, not by the result.
                        switch (matchType) {
                            case 1: {
                                // The manager is told of success and the call screen opened only
                                // when it reports the same session for this user and conversation.
                                // Otherwise the screen just closes. The conversation id is passed
                                // both as a string and as its raw value.
                                if (FaceChatManager.getInstance().isSameSession(result.userid, String.valueOf(result.conversationid))) {
                                    FaceChatCmdMessage message = new FaceChatCmdMessage(result.userid, String.valueOf(result.conversationid), 1, 1, 1);
                                    FaceChatManager.getInstance().onRandomMatchSuccess(message);
                                    openVoiceCall(result);
                                } else {
                                    finish();
                                }
                            }
                            break;

                            case 2: {

                                if (FaceChatManager.getInstance().isSameSession(result.userid, String.valueOf(result.conversationid))) {
                                    FaceChatCmdMessage message = new FaceChatCmdMessage(result.userid, String.valueOf(result.conversationid), 1, 2, 2);
                                    FaceChatManager.getInstance().onRandomMatchSuccess(message);
                                    openVideoCall(result);
                                } else {
                                    finish();
                                }

                            }
                            break;
                            // Unlike the call branches, the text-chat path also calls exitMatching
                            // after opening the chat.
                            default: {
                                openChat(result);
                                viewModel.exitMatching();
                            }
                        }
                    }
                });
    }

    private void openChat(RandomMatchResult result) {
        ChatActivity.startChat(getBaseContext(), EMConversation.EMConversationType.Chat, result.userid);
        finish();
    }

    private void openVideoCall(RandomMatchResult result) {
        RandomVideoCallActivity.start(result.userid, String.valueOf(result.conversationid), result.conversationid);
        this.finish();

    }

    private void openVoiceCall(RandomMatchResult result) {
        RandomVoiceCallActivity.start(result.userid, String.valueOf(result.conversationid), result.conversationid);
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseMediaPlayer();
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first, then matching is cancelled. The toolbar's up button
        // also ends up here.
        super.onBackPressed();
        viewModel.exitMatching();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered only while resumed, so command messages arriving while paused
        // are not handled by this screen.
        EMClient.getInstance().chatManager().addMessageListener(this);
        playMusic();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(this);
        pauseMusic();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    private void createMediaPlayer() {
        try {
            // MediaPlayer.create returns null on failure. setLooping then throws, the exception is
            // caught, and the field stays null.
            mediaPlayer = MediaPlayer.create(this, R.raw.im_auto_match);
            mediaPlayer.setLooping(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void playMusic() {
        try {
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void pauseMusic() {
        try {
            // Pausing only a playing player avoids the state error pause raises on a stopped or
            // unprepared one.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void releaseMediaPlayer() {
        try {
            // stop comes before release, and the field is nulled afterwards. If the player was
            // never created, the exception is caught and nothing is released.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {

    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {

        // A null or empty batch is ignored. Batches larger than one are logged and then handled
        // message by message, in order.
        if (messages == null || messages.isEmpty()) {
            return;
        }
        if (messages.size() > 1) {
            Log.i("im face chat flow", "onCmdMessageReceived in match" + messages.size());
        }
        for (EMMessage message : messages) {
            handleCmdMessage(message);
        }
    }

    @Override
    public void onMessageRead(List<EMMessage> messages) {

    }

    @Override
    public void onMessageDelivered(List<EMMessage> messages) {

    }

    @Override
    public void onMessageRecalled(List<EMMessage> messages) {

    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {

    }

    /**
     * Messages that do not parse as valid face-chat commands are dropped. While a face-chat
     * session exists, any message that is not its matching request gets a busy ack. Otherwise
     * actType 1 is cached as a random-match request and every other act type gets a busy ack.
     * Exceptions are printed and swallowed, so one bad message does not stop the rest of the
     * batch.
     */
    private void handleCmdMessage(EMMessage emMessage) {
        try {
            Log.i("im face chat flow", "disposeCMDMessageAsFaceChatxx");
            FaceChatCmdMessage cmdMessage = new FaceChatCmdMessage(emMessage);
            if (!cmdMessage.valid) {
                return;
            }
            Log.i("im face chat flow Match", "randommatch status: " + "acttype=" + cmdMessage.actType + "; subtype=" + cmdMessage.subType);
            // 若session存在，但不是匹配的请求，过滤掉
            if (FaceChatManager.getInstance().hasSession() && !FaceChatManager.getInstance().isMatchingRequest(cmdMessage)) {
                FaceChatManager.getInstance().sendBusyAck(cmdMessage.messageId, cmdMessage.channelId);
                Log.i("im face chat flow Match", "randommatch session exist and no match");
                return;
            }
            Log.i("im face chat flow Match", "randommatch session no exist or match");
            if (cmdMessage.actType == 1) {
                FaceChatManager.getInstance().cacheRandomMatchRequest(emMessage);
            } else {
                FaceChatManager.getInstance().sendBusyAck(cmdMessage.messageId, cmdMessage.channelId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
