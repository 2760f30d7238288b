/*
 * Settings screen for one chat room, opened through the "/im/chatroomsetting" route with the room
 * id filled in by ARouter injection. It shows a toggle whose checked state means notifications are
 * on, plus clear-messages and exit actions that each need confirmation in a ConfirmDialogFragment.
 * Toggle clicks go to ChatRoomSettingMV and come back through its LiveData. An exit request ends
 * the screen, returning result 300125 to the caller's request when it succeeds.
 */
package com.welretra.radella.im.chat.chatroom;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.android.arouter.launcher.ARouter;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.lib.ui.ConfirmDialogFragment;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.response.Status;
import com.welretra.radella.im.R;
import com.sytavik.welretra.lib.util.StatusBarHelper;

public class ChatRoomSettingActivity extends LoginAwareActivity  {

    public long chatRoomId;

    private View cleanMessagesView;
    private ToggleButton noDisturbSwitch;
    private View exitView;

    private ChatRoomSettingMV viewModel;

    public static void start(Activity activity, long chatRoomId, int requestCodeBase) {
        ARouter.getInstance()
                .build("/im/chatroomsetting")
                .withLong("chatRoomId", chatRoomId)
                .navigation(activity, requestCodeBase);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatroom_setting);
        viewModel = ViewModelProviders.of(this).get(ChatRoomSettingMV.class);
        // Must run before showNoDisturbState, otherwise chatRoomId is still 0 and the toggle would
        // show room 0's state.
        ARouter.getInstance().inject(this);
        initViews ();
        // This must follow initViews, which assigns noDisturbSwitch.
        showNoDisturbState ();
        observeExitResult ();
        observeNoDisturb();

    }

    protected void initViews () {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        StatusBarHelper.applyStatusBarMargin(this, toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.chat_room);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        noDisturbSwitch = (ToggleButton) findViewById(R.id.nodisturb_switch);
        // Sends the checked state, which ChatRoomCache.setNotifyEnabled takes as "notifications
        // on". chatRoomId is read at click time.
        noDisturbSwitch.setOnClickListener((v) -> viewModel.setNoDisturb(chatRoomId, noDisturbSwitch.isChecked()));

        cleanMessagesView = findViewById(R.id.clean_messages);
        cleanMessagesView.setOnClickListener(v -> confirmCleanMessages());

        exitView = findViewById(R.id.exit_chatroom);
        exitView.setOnClickListener(v -> confirmExit());

    }

    private void confirmExit() {
        FragmentManager fm = getSupportFragmentManager();
        // Showing a dialog after the state has been saved would throw, so the request is dropped
        // silently.
        if (fm != null && fm.isStateSaved()) {
            return;
        }

        ConfirmDialogFragment fragment = ConfirmDialogFragment.newInstance(getString(R.string.im_exit_chatroom));
        // The dismiss event carries whether the user confirmed. Only true continues.
        fragment.getDismissEvent().observe(this, this::onExitConfirmed);
        fragment.show(fm, ConfirmDialogFragment.class.getSimpleName());

    }

    private void onExitConfirmed(Boolean confirm) {
        if (!confirm) {
            return;
        }
        showProgress();
        // The progress indicator stays up until observeExitResult receives a non-loading Resource.
        viewModel.exitChatRoom(chatRoomId);
    }


    private void confirmCleanMessages() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null && fm.isStateSaved()) {
            return;
        }

        ConfirmDialogFragment fragment = ConfirmDialogFragment.newInstance(getString(R.string.im_chatroom_clean_all_message_tips));
        fragment.getDismissEvent().observe(this, this::onCleanConfirmed);
        fragment.show(fm, ConfirmDialogFragment.class.getSimpleName());

    }

    private void onCleanConfirmed(Boolean confirm) {
        if (!confirm) {
            return;
        }
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation (String.valueOf(chatRoomId));
        if (conversation != null) {
            // Removes the conversation's messages but keeps the conversation. The toast below
            // appears even when no conversation exists.
            conversation.clearAllMessages();
        }
        Toast.makeText(this, R.string.im_clear_chatroom_msgs_tips, Toast.LENGTH_SHORT).show();
    }

    private void showNoDisturbState() {
        // Checked means notifications are on. A room missing from the cache shows unchecked.
        noDisturbSwitch.setChecked (ChatRoomCache.getInstance().isNotifyEnabled(chatRoomId));
    }


    private void observeExitResult() {
         viewModel.getExitResult().observe(this, new Observer<Resource<SharedInstance>>() {
             @Override
             public void onChanged(Resource<SharedInstance> apiResponseResource) {
                 // LOADING is ignored. Any other status hides progress, shows the message and
                 // closes the screen, so a failed exit also finishes it.
                 if (apiResponseResource == null || apiResponseResource.status == Status.LOADING) {
                     return;
                 }
                 hideProgress();
                 if (apiResponseResource.status == Status.SUCCESS) {
                     setResult(300125);
                 }
                 Toast.makeText(getBaseContext(), apiResponseResource.message, Toast.LENGTH_LONG).show();
                 finish();
             }
         });
    }

    private void observeNoDisturb() {
        viewModel.getNoDisturb().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean noDisturb) {
                applyNoDisturb(noDisturb);
            }

            public void applyNoDisturb(Boolean open) {
                // setChecked does not fire the click listener, so echoing the saved value does not
                // start another save.
                noDisturbSwitch.setChecked(open);
            }
        });
    }


}
