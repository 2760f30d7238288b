/*
 * Drives one conversation screen: it reads the conversation type and id from the fragment
 * arguments, then builds a ChatPresenter for the message list and a ChatInputHandler for the input
 * bar, and wires clicks and popups between them. State held in the activity-scoped ChatMV reaches
 * it through LiveData: group info, call permission, the other side's permission, report results
 * and the delete result. While visible, the fragment is registered as the Hyphenate message
 * listener and hands incoming messages to the presenter; onStop unregisters it. readArguments must
 * run before initViews, because the presenter and input handler are built from userId and
 * conversationType.
 */
package com.welretra.radella.im.chat;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.sytavik.welretra.AppComponent;
import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.db.IMOtherSideUserPermissionEntity;
import com.sytavik.welretra.dto.GroupInfo;
import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.lib.ui.ConfirmDialogFragment;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.protocol.model.IMFaceChatPermission;
import com.sytavik.welretra.protocol.model.Qun.QunAdmission;
import com.sytavik.welretra.protocol.model.Qun.QunItemInfo;
import com.sytavik.welretra.protocol.model.Qun.QunSomeMems;
import com.sytavik.welretra.qun.QunCache;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.response.Status;
import com.sytavik.welretra.util.ArabicUtils;
import com.welretra.radella.im.ContactManager;
import com.welretra.radella.im.ImUtils;
import com.welretra.radella.im.R;
import com.welretra.radella.im.designate.MentionHelper;
import com.welretra.radella.im.chat.chatroom.ChatRoomCache;
import com.welretra.radella.im.chat.chatroom.ChatRoomHelper;
import com.welretra.radella.im.chat.message.MessageHelper;
import com.welretra.radella.im.chat.message.RevokeHelper;
import com.welretra.radella.im.chat.message2.GroupCardMessageProvider;
import com.welretra.radella.im.chat.message2.MessageTypeProvider;
import com.welretra.radella.im.easeui.EaseManager;
import com.welretra.radella.im.easeui.row.BaseMessageRow;
import com.welretra.radella.im.easeui.row.BaseTipsRow;
import com.welretra.radella.im.easeui.menu.EaseChatInputMenu;
import com.welretra.radella.im.easeui.menu.EaseVoiceRecorderView;
import com.welretra.radella.im.easeui.widget.EaseChatMessageList;
import com.welretra.radella.im.util.ImProfileNavigator;
import com.welretra.radella.im.widget.IMNewMessageBg;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the Hyphenate EMMessageListener for this screen. In group chats userId is used as the
 * group id, as addMemberToGroup and the presenter construction show.
 */
public class ChatFragment extends BaseEventFragment implements EMMessageListener {
    private ChatMV chatViewModel;
    /**
     * Created in initMessageHelper; click handlers, popups and listener callbacks all dereference
     * it, so they only work after initViews has run.
     */
    private ChatPresenter messageHelper;
    protected EaseVoiceRecorderView voiceRecorderView;
    /**
     * Cached result of isChatRoom. Once it is true it is never recomputed; while it is false every
     * call checks again.
     */
    private boolean inChatRoom;
    private IMNewMessageBg designateTipsLayout;
    private TextView designateTipsText;
    private LoginAwareActivity chatActivity;
    private EMConversation.EMConversationType conversationType;
    protected EaseChatInputMenu inputMenu;
    private EaseChatMessageList messageList;
    /**
     * Read from the "userId" argument, defaulting to 0. It is passed as a string to both helpers
     * and used as the peer uid or group id throughout.
     */
    private long userId;
    private IMNewMessageBg newMessageTips;
    private TextView unreadCountContent;
    private ChatInputHandler inputHelper;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.im_chat_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a LoginAwareActivity, and the permission handlers further require a
        // ChatActivity, or the casts throw.
        chatActivity = (LoginAwareActivity) getActivity();
        // Scoped to the activity rather than the fragment, so other components of the same
        // activity see the same LiveData and loaded state.
        chatViewModel = ViewModelProviders.of(getActivity()).get(ChatMV.class);

        // Must come before initViews: it sets conversationType and userId, which the presenter and
        // input handler are built from.
        readArguments();
        initViews();
        observeQunInfo();
        // Call permission only matters for one-to-one chats, so group chats never observe it.
        if (conversationType == EMConversation.EMConversationType.Chat) {
            observeChatPermission();
        }
    }

    private void observeQunInfo() {
        chatViewModel.getQunLiveData().observe(this, this::onQunInfoChanged);
    }

    public ChatMV getChatViewModel() {
        return chatViewModel;
    }

    private void observeChatPermission() {
        // pair.first carries the requested call type as an Integer and pair.second the Resource
        // with the permission.
        chatViewModel.getFaceChatLiveData().observe(this, pair -> {
            handleChatPermission(pair);
        });
    }

    /**
     * A null pair or payload only hides the progress. LOADING keeps the progress showing, and any
     * status other than LOADING or SUCCESS hides it silently. A SUCCESS with null data hides the
     * progress and starts nothing.
     */
    private void handleChatPermission(Pair pair) {
        if (pair == null || pair.second == null) {
            ((ChatActivity) getActivity()).hideProgress();
            return;
        }
        Resource<IMFaceChatPermission> resource = (Resource<IMFaceChatPermission>) pair.second;
        switch (resource.status) {
            case LOADING:
                break;
            case SUCCESS:
                ((ChatActivity) getActivity()).hideProgress();
                IMFaceChatPermission permission = resource.data;
                if(permission != null){
                    // pair.first is unboxed to int here, so the observer relies on it being set
                    // whenever a SUCCESS arrives.
                    handlePermissionResult((Integer) pair.first, permission);
                }
                break;
            default:
                ((ChatActivity) getActivity()).hideProgress();
                break;
        }
    }

    /**
     * Code 0 starts a call only when both a token and a positive conversation id came back. For
     * example, type 4 with conversationid 17 and token "t" calls startVideoCall(userId, 17, "t");
     * any other type starts a voice call. Code 1 stores a failure tip locally, and every other
     * code toasts the server text.
     */
    private void handlePermissionResult(int type, IMFaceChatPermission permission) {
        String permissioninfo = permission.permissioninfo;
        switch (permission.permissioncode) {
            case 0:
                // 0允许呼出
                if (!TextUtils.isEmpty(permission.token) && permission.conversationid > 0) {
                    if (type == 4) {
                        inputHelper.startVideoCall(userId, permission.conversationid, permission.token);
                    } else {
                        inputHelper.startVoiceCall(userId, permission.conversationid, permission.token);
                    }
                }
                break;
            case 1:
                if (!TextUtils.isEmpty(permissioninfo)) {
                    //1不允许呼出,显示错误提示信息
                    ImUtils.saveFailedTip(permissioninfo, userId);
                    // Refreshing after the tip is saved lets the list show the newly stored tip at
                    // the end.
                    messageList.refreshSelectLast();
                }
                break;
            default:
                if (!TextUtils.isEmpty(permissioninfo)) {
                    Toast.makeText(getContext(), permissioninfo, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void onQunInfoChanged(Resource<QunItemInfo> resource) {
        // Progress is hidden before the null check, so the spinner shown by onJoinGroupConfirmed
        // is dismissed even when the resource is null.
        chatActivity.hideProgress();
        String defaultError = getString(R.string.im_msgs_error_inner);
        if (resource == null) return;

        switch (resource.status) {
            case SUCCESS:
                QunItemInfo qunItemInfo = resource.data;
                handleQunAuthority(qunItemInfo, resource.message);
                break;
            // Every status other than SUCCESS, LOADING included, toasts the server message or the
            // generic inner-error text when that message is empty.
            default:
                String message = TextUtils.isEmpty(resource.message) ? defaultError : resource.message;
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void handleQunAuthority(QunItemInfo qunInfo, String message) {
        // Authority 0 joins (32) and opens the group chat, 1 sends a join application, and 2 shows
        // the server message. Any other value does nothing.
        switch (qunInfo.authority) {
            case 0:
                // The admission request carries only the group id.
                QunAdmission admission = new QunAdmission();
                admission.qunid = qunInfo.qunid;
                // Runs on the io scheduler and delivers on the main thread, so the toast and
                // startChat happen on the UI thread. Errors go to ignoreError, so a failed request
                // shows nothing.
                QunCache.getInstance().setQunAdmission(admission)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(response -> {
                            // joined now, or a member already (32006)
                            if (response.getCode() == 0 || response.getCode() == 32006) {
                                ChatActivity.startChat(getContext(), EMConversation.EMConversationType.GroupChat, qunInfo.qunid);
                            } else {
                                showResponseMessage(response);
                            }
                        }, ChatFragment::ignoreError);
                break;
            case 1:
                // The applicant name falls back from the session role's nickname to the uid. For
                // example, an empty nickname with userId 1234 sends "1234".
                AppComponent app = (AppComponent) getContext().getApplicationContext();
                String nickname = null;
                if (app.getUserStore().getSession() != null && app.getUserStore().getSession().role != null) {
                    nickname = app.getUserStore().getSession().role.nickname;
                }
                if (TextUtils.isEmpty(nickname)) {
                    nickname = String.valueOf(userId);
                }
                JoinGroupApplyActivity.start(qunInfo.qunid, nickname);
                break;
            case 2:
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void readArguments() {
        // Cleared before any arguments are read.
        lazyEnabled = false;
        // The type is stored as an enum ordinal, defaulting to Chat. An ordinal outside the enum
        // range makes values()[...] throw ArrayIndexOutOfBoundsException.
        int conversationType = getArguments().getInt("chatType", EMConversation.EMConversationType.Chat.ordinal());
        this.conversationType = EMConversation.EMConversationType.values()[conversationType];
        userId = getArguments().getLong("userId", 0);

        // The permission load is started only for one-to-one chats, alongside the observer that
        // stores its result.
        if (this.conversationType == EMConversation.EMConversationType.Chat) {
            chatViewModel.loadPermission(userId);
            observeOtherSidePermission();
        }
        initConversation();
    }

    private void observeOtherSidePermission() {
        // Observed with the activity as owner, so it stays active as long as the activity does.
        // Each non-null entity is serialized with Gson into the fragment arguments under
        // "IMOtherSideUserPermission" and overwrites the previous value. A null entity keeps
        // whatever was stored before.
        chatViewModel.getPermissionLiveData().observe(getActivity(), new Observer<IMOtherSideUserPermissionEntity>() {
            @Override
            public void onChanged(IMOtherSideUserPermissionEntity entity) {
                if (null != entity) {
                    String permissionJson = new Gson().toJson(entity);
                    ChatFragment.this.getArguments().putString("IMOtherSideUserPermission", permissionJson);
                }
            }
        });
    }

    private void initConversation() {
        //设置当前会话未读数为0
        try {
            // Any exception from the notifier is printed and swallowed, so view setup still
            // continues afterwards.
            EaseManager.getInstance().getNotifier().cancel(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        // getView() is non-null here because onActivityCreated runs after createContentView has
        // returned the inflated layout.
        newMessageTips = (IMNewMessageBg) getView().findViewById(R.id.unread_msg_count_tips);
        unreadCountContent = (TextView) getView().findViewById(R.id.unread_msg_count_tips_content);
        this.newMessageTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the unread banner loads the unread messages, then hides the banner and
                // plays its slide-out.
                messageHelper.loadUnreadAsync();
                hideNewMessageTips();
                slideOut(newMessageTips);
            }
        });

        this.designateTipsLayout = (IMNewMessageBg) getView().findViewById(R.id.designate_msg_tips_layout);
        this.designateTipsText = (TextView) getView().findViewById(R.id.designate_msg_tips);
        this.designateTipsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the mention banner reloads the messages before hiding itself.
                messageHelper.reloadMessagesAsync();
                hideDesignateTips();
                slideOut(designateTipsLayout);
            }
        });

        // initMessageHelper goes first: it looks up messageList, which the input callbacks later
        // refresh.
        initMessageHelper();
        initInputHelper();
    }

    /**
     * Slides the view in by its measured width over 500 ms. It enters from the left in Arabic
     * locales and from the right otherwise. For example, a width of 300 starts at +300 (or -300 in
     * Arabic) and ends at 0. A view not yet measured has width 0 and does not move.
     */
    private void slideIn(View view) {
        int measuredWidth = view.getMeasuredWidth();
        TranslateAnimation translateAnimation;
        if (ArabicUtils.isArabic(getContext())) {
            translateAnimation = new TranslateAnimation(-measuredWidth, 0, 0, 0);
        } else {
            translateAnimation = new TranslateAnimation(measuredWidth, 0, 0, 0);
        }

        translateAnimation.setDuration(500);
        view.startAnimation(translateAnimation);
    }

    /**
     * Mirror of slideIn: it moves from 0 to plus or minus the measured width over 500 ms, using
     * the same locale rule.
     */
    private void slideOut(View view) {
        int measuredWidth = view.getMeasuredWidth();

        TranslateAnimation translateAnimation;
        if (ArabicUtils.isArabic(getContext())) {
            translateAnimation = new TranslateAnimation(0, -measuredWidth, 0, 0);
        } else {
            translateAnimation = new TranslateAnimation(0, measuredWidth, 0, 0);
        }

        translateAnimation.setDuration(500);

        view.startAnimation(translateAnimation);
    }

    public void showUnreadTips(int count) {
        // The count is formatted into the im_unread_count_tips string as text.
        unreadCountContent.setText(getString(R.string.im_unread_count_tips, String.valueOf(count)));
        this.newMessageTips.setVisibility(View.VISIBLE);
        slideIn(this.newMessageTips);
    }

    public void hideNewMessageTips() {
        this.newMessageTips.setVisibility(View.GONE);
    }


    public void showDesignateTips() {
        // Uses the mentioner's name from MentionHelper when there is one; an empty name falls back
        // to the generic "mentioned me" text.
        String designatedName = MentionHelper.getDesignatedText(userId, messageHelper.getConversation());
        String designateMe = getContext().getString(R.string.im_designateme);
        String tipsText = !TextUtils.isEmpty(designatedName) ?
                getContext().getString(R.string.im_mentioned_tips, designatedName) :
                designateMe;
        this.designateTipsText.setText(tipsText);
        this.designateTipsLayout.setVisibility(View.VISIBLE);
        slideIn(this.designateTipsLayout);
    }


    public void hideDesignateTips() {
        this.designateTipsLayout.setVisibility(View.GONE);
    }

    private void initMessageHelper() {
        messageList = (EaseChatMessageList) getView().findViewById(R.id.message_list);
        // The presenter receives this fragment, the list, userId as a string and the conversation
        // type.
        messageHelper = new ChatPresenter(this, messageList, String.valueOf(userId), conversationType);
        observeExit();
        initMessageListeners();
    }

    private void observeExit() {
        // The view model is given the current last message before the delete result is observed.
        chatViewModel.onMessageReceived(userId, messageHelper.getLastMessage());
        chatViewModel.getDeleteLiveData().observe(this, this::onExitResult);
    }

    private void onExitResult(Boolean success) {
        // Only a true result finishes the activity; false leaves the screen open.
        if (success) {
            getActivity().finish();
        }
    }

    public boolean isChatRoom() {
        if (inChatRoom) return inChatRoom;
        // The chat counts as a chat room when the launching intent marks it for this userId or
        // when ChatRoomCache has marked the last message.
        if (ChatRoomHelper.getInstance().isChatRoomIntent(getActivity().getIntent(), userId) ||
                ChatRoomCache.getInstance().isMessageMarked(messageHelper.getLastMessage())) {
            inChatRoom = true;
        } else {
            inChatRoom = false;
        }
        return inChatRoom;
    }

    private void initInputHelper() {
        voiceRecorderView = (EaseVoiceRecorderView) getView().findViewById(R.id.voice_recorder);
        //设置input bar
        inputMenu = (EaseChatInputMenu) getView().findViewById(R.id.input_menu);
        // Built with the same userId string and type as the presenter, so both work on one
        // conversation.
        inputHelper = new ChatInputHandler(this, inputMenu, String.valueOf(userId), conversationType);
        inputHelper.setVoiceRecorderView(voiceRecorderView);
        initInputHelperCallbacks();
        // Runs only after the recorder view and the status listener are attached, so a forwarded
        // message reaches the list-refresh callbacks.
        inputHelper.forwardMessage();
    }

    /**
     * In one-to-one chats the avatar always opens a profile. In group chats your own avatar opens
     * your profile and anyone else's opens the user menu. Other conversation types do nothing.
     */
    public void openUserProfileOrMenu(View view, long userId, String nickname) {
        if (this.conversationType == EMConversation.EMConversationType.Chat) {
            ImProfileNavigator.openProfile(getContext(), view, userId);
        } else if (this.conversationType == EMConversation.EMConversationType.GroupChat) {
            if (userId == ContactManager.getInstance().getLoginUid()) {
                ImProfileNavigator.openProfile(getContext(), view, userId);
            } else {
                showUserMenu(view, userId, nickname);
            }
        }
    }

    public void showMessageMenu(BaseMessageRow messageRow, View view, EMMessage message) {
        showMessagePopup(messageRow, view, message);
    }

    private void showMessagePopup(BaseMessageRow messageRow, View view, EMMessage message) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.im_chat_item_menu, popup.getMenu());
        // Every item returns true, so the popup treats each click as consumed. Revoke and delete
        // both refresh the presenter so the list reflects the change.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.copy) {
                    String copyText = getMessageText(message);
                    copyToClipboard(copyText);
                    Toast.makeText(getContext(), R.string.im_copy, Toast.LENGTH_SHORT).show();
                } else if (item.getItemId() == R.id.reference) {
                    String text = buildReferenceText(message);
                    inputMenu.insertText(text);
                    inputMenu.hideExtendMenuContainer();
                } else if (item.getItemId() == R.id.revoke) {
                    RevokeHelper.revokeMessage(getContext(), messageHelper.getConversation(), message);
                    messageHelper.refresh();
                } else if (item.getItemId() == R.id.delete) {
                    RevokeHelper.removeLocalMessage(messageHelper.getConversation(), message);
                    messageHelper.refresh();
                    Toast.makeText(getContext(), R.string.im_delete_tips, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });

        // Tips rows show all four items, while other rows hide copy and reference.
        if (messageRow instanceof BaseTipsRow) {
            popup.getMenu().findItem(R.id.copy).setVisible(true);
            popup.getMenu().findItem(R.id.reference).setVisible(true);
            popup.getMenu().findItem(R.id.revoke).setVisible(true);
            popup.getMenu().findItem(R.id.delete).setVisible(true);
        } else {
            popup.getMenu().findItem(R.id.copy).setVisible(false);
            popup.getMenu().findItem(R.id.reference).setVisible(false);
            popup.getMenu().findItem(R.id.revoke).setVisible(true);
            popup.getMenu().findItem(R.id.delete).setVisible(true);
        }

        // The row-based revoke visibility is always overridden by canRevoke, whatever the row
        // type.
        boolean canRevoke = RevokeHelper.canRevoke(message);
        popup.getMenu().findItem(R.id.revoke).setVisible(canRevoke);

        popup.show();
    }

    /**
     * Non-text messages yield an empty string, so copy or reference on them uses empty content.
     */
    private String getMessageText(EMMessage message) {
        if (message.getType() == EMMessage.Type.TXT) {
            return ((EMTextMessageBody) message.getBody()).getMessage();
        }
        return "";
    }

    private void copyToClipboard(String copyText) {
        ClipboardManager cm = (ClipboardManager) this.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(null, copyText);
        cm.setPrimaryClip(clip);
    }

    /**
     * Builds the quoted block inserted into the input box: the message text plus a divider line
     * wrapped in newlines, passed as the last format argument. When the sender nickname is empty,
     * the shorter im_reference_tips1 format is used without it.
     */
    private String buildReferenceText(EMMessage message) {
        String nickname = MessageHelper.getNickname(message);
        String msgContent = getMessageText(message);
        StringBuffer items = new StringBuffer();
        items.append("\n");
        items.append("-------------------------------------------");
        items.append("\n");

        String result;
        if (TextUtils.isEmpty(nickname)) {
            result = getString(R.string.im_reference_tips1, msgContent, items.toString());
        } else {
            result = getString(R.string.im_reference_tips, nickname, msgContent, items.toString());
        }
        return result;
    }

    /**
     * Returns true only for location messages and for files that openFile reports as handled. The
     * text branches act but still return false. Among text messages, extend type 4 is checked
     * first and parsed as a group card, then video call, then voice call.
     */
    public boolean handleMessageClick(EMMessage message) {
        //判断消息类型，//设置点击事件
        if (message.getType() == EMMessage.Type.LOCATION) {
            //地理位置消息
            if (isGooglePlayAvailable(getContext())) {
                messageHelper.openLocation(message);
            } else {
                showGooglePlayUnsupported(getContext());
            }
            return true;
        } else if (message.getType() == EMMessage.Type.FILE) {
            //音频文件和其它文件消息
            return messageHelper.openFile(message);
        } else if (message.getType() == EMMessage.Type.TXT) {
            if (MessageTypeProvider.getExtendType(message) == 4) {
                GroupInfo groupInfo = GroupCardMessageProvider.parseGroupCard(message);
                handleGroupInvite(groupInfo);
                return false;
            } else if (MessageHelper.isVideoCall(message)) {
                inputHelper.startVideoCallFromMenu();
                return false;
            } else if (MessageHelper.isVoiceCall(message)) {
                inputHelper.startVoiceCallFromMenu();
                return false;
            }
        }
        return false;
    }

    public void handleGroupInvite(final GroupInfo groupInfo) {
        // A null card, for example one that failed to parse, is ignored.
        if (groupInfo == null) return;
        // A group already present in QunCache opens its chat directly; otherwise the user is asked
        // to join first.
        if (QunCache.getInstance().getQun(groupInfo.groupId) != null) {
            ChatActivity.startChat(getContext(), EMConversation.EMConversationType.GroupChat, groupInfo.groupId);
        } else {
            showJoinGroupDialog(groupInfo.groupId);
        }
    }

    private void showJoinGroupDialog(long qunid) {
        FragmentManager fragmentManager = getFragmentManager();
        // Showing a dialog after the state is saved would make the fragment transaction throw
        // IllegalStateException, so the dialog is skipped instead.
        if (fragmentManager != null && fragmentManager.isStateSaved()) {
            return;
        }
        ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.
                newInstance(getContext().getString(R.string.im_groupcard_join_tips));
        dialogFragment.getDismissEvent().observe(this, confirmed -> {
            onJoinGroupConfirmed(qunid, confirmed);
        });
        dialogFragment.show(fragmentManager, ConfirmDialogFragment.class.getSimpleName());
    }

    /**
     * On confirm, the progress shows and the group info loads. The result comes back through
     * onQunInfoChanged and then handleQunAuthority, which hides the progress.
     */
    private void onJoinGroupConfirmed(long qunid, Boolean confirmed) {
        if (!confirmed) {
            return;
        }
        chatActivity.showProgress();
        chatViewModel.loadQunInfo(qunid);
    }


    private void initMessageListeners() {
        // username is parsed with Long.valueOf, so a non-numeric name throws NumberFormatException
        // in the avatar handlers.
        messageList.setItemClickListener(new EaseChatMessageList.MessageListItemClickListener() {
            @Override
            public void onUserAvatarClick(View view, String username, String nickname) {
                //用户头像点击事件
                openUserProfileOrMenu(view, Long.valueOf(username), nickname);
            }

            @Override
            public void onResendClick(final EMMessage message) {
                //重复发送
                ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.newInstance(getString(R.string.confirm_resend));
                // The resend dialog is observed with the fragment as owner, and a confirm hands
                // the message to the input helper to resend.
                dialogFragment.getDismissEvent().observe(ChatFragment.this, confirmed -> {
                    onResendConfirmed(message, confirmed);
                });
                dialogFragment.show(getFragmentManager(), ConfirmDialogFragment.class.getSimpleName());
            }

            private void onResendConfirmed(EMMessage message, Boolean confirmed) {
                if (!confirmed) {
                    return;
                }
                inputHelper.resendMessage(message);
            }

            @Override
            public void onBubbleLongClick(BaseMessageRow messageRow, View view, EMMessage message) {
                //消息框长按事件
                showMessageMenu(messageRow, view, message);
            }

            @Override
            public boolean onBubbleClick(EMMessage message) {
                //消息框点击事件
                return handleMessageClick(message);
            }

            // A long press on an avatar inserts a mention only in group chats and never for the
            // current user.
            @Override
            public void onUserAvatarLongClick(View view, String username, String nickname) {
                AppComponent app = (AppComponent) getActivity().getApplication();
                long clickUid = Long.valueOf(username);
                if (clickUid != app.getUserStore().getCurrentUid()) {
                    if (conversationType == EMConversation.EMConversationType.GroupChat) {
                        MentionHelper.insertDesignate(clickUid, nickname, inputMenu);
                    }
                }
            }

            @Override
            public void onDetachedFromWindow(EMMessage message) {
                //消息框回收事件
            }
        });

        // An empty implementation, so every ChatPresenter event keeps its default behaviour.
        messageHelper.setEventCallback(new ChatPresenter.ChatEventCallback() {});
        // Any touch on the list closes the input menus. Returning false lets the list still handle
        // scrolling and clicks.
        messageList.getListView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                inputHelper.hideMenus();
                return false;
            }
        });

        observeErrorToast();
    }

    //举报后,同时更新chatroom状态
    private void updateChatRoomStatus(long chatPerson) {
        try {
            int isChatRoom = isChatRoom() ? 1 : 0;
            chatViewModel.reportUser(chatPerson, isChatRoom, userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "Send message" opens a one-to-one chat with the sender. The removal item is visible only
     * when RevokeHelper reports the group as owned.
     */
    private void showUserMenu(View view, final long senderId, String nickname) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.im_chat_item_report_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.sendmsg) {
                    ChatActivity.startChat(getContext(), EMConversation.EMConversationType.Chat, senderId);
                } else if (item.getItemId() == R.id.userdetail) {
                    ImProfileNavigator.openProfile(getContext(), view, senderId);
                } else if (item.getItemId() == R.id.designateuser) {
                    MentionHelper.insertDesignate(senderId, nickname, inputMenu);
                } else if (item.getItemId() == R.id.report) {
                    updateChatRoomStatus(senderId);
                } else if (item.getItemId() == R.id.removalgroup) {
                    addMemberToGroup(userId, senderId);
                }
                return true;
            }
        });

        if (RevokeHelper.isOwnedGroup(messageHelper.getConversation())) {
            popup.getMenu().findItem(R.id.removalgroup).setVisible(true);
        } else {
            popup.getMenu().findItem(R.id.removalgroup).setVisible(false);
        }

        popup.show();
    }

    /**
     * Sends a request whose member list holds only senderId and whose qunid is the conversation's
     * userId, then toasts the server message. Errors are dropped by ignoreError.
     */
    private void addMemberToGroup(long userId, long senderId) {
        QunSomeMems qunSomeMems = new QunSomeMems();
        List<Long> memUidList = new ArrayList<>();
        memUidList.add(senderId);
        qunSomeMems.qunid = userId;
        qunSomeMems.memUidList = memUidList;

        QunCache.getInstance().removeMembers(qunSomeMems)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    showResponseMessage(response);
                }, ChatFragment::ignoreError);
    }

    /**
     * Nothing is shown for a null response or an empty message.
     */
    private void showResponseMessage(ApiResponse response) {
        if (response != null) {
            String message = response.getMessage();
            if (!TextUtils.isEmpty(message)) {
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void observeErrorToast() {
        // Observed with the activity as owner, like the permission observer.
        chatViewModel.getReportLiveData().observe(getActivity(), resource -> showErrorToast(resource));
    }

    private void showErrorToast(Resource<SharedInstance> resource) {
        if (resource == null) return;
        // LOADING is suppressed, but any other status with a non-empty message, SUCCESS included,
        // produces a toast.
        if (resource.status != Status.LOADING &&
                !TextUtils.isEmpty(resource.message)) {
            Toast.makeText(getContext(), resource.message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are routed. Codes 1, 2, 909 and 12 go to the location, camera,
        // picture and file handlers. Any other code equal to ChatInputHandler.businessCardRequestCode only
        // refreshes the list.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    inputHelper.onLocationResult(data);
                    break;
                case 2:
                    inputHelper.onCameraResult(data);
                    break;
                case 909:
                    inputHelper.onPictureSelected(data);
                    break;
                case 12:
                    inputHelper.onFileResult(data);
                    break;
                default:
                    if (requestCode == ChatInputHandler.businessCardRequestCode) {
                        messageList.refreshSelectLast();
                    }
            }
        }
    }

    private void initInputHelperCallbacks() {
        // Success, error and added messages each refresh the list and select its last item;
        // progress updates are ignored.
        inputHelper.setMessageListener(new ChatInputHandler.MessageStatusListener() {
            @Override
            public void onSendSuccess(EMMessage msg) {
                messageList.refreshSelectLast();
            }

            @Override
            public void onSendError(EMMessage msg, int error, String errorMsg) {
                messageList.refreshSelectLast();
            }

            @Override
            public void onSendProgress(EMMessage msg, int progress, String status) {
            }

            @Override
            public void onMessageAdded(EMMessage msg) {
                messageList.refreshSelectLast();
            }

            @Override
            public void onMessageResent(EMMessage msg) {
                // The refresh after a resend is posted 100 ms later on the list view rather than
                // run immediately.
                messageList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        messageList.refreshSelectLast();
                    }
                }, 100);
            }
        });
    }

    public boolean isGooglePlayAvailable(Context context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
        // Only ConnectionResult.SUCCESS counts; any other code, such as an update being required,
        // reports Play services as unavailable.
        return (resultCode == ConnectionResult.SUCCESS);
    }

    public void showGooglePlayUnsupported(Context context) {
        Toast.makeText(context, R.string.device_not_support_google_play, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        // Null or empty batches are skipped, and each message goes to the presenter one at a time,
        // in list order.
        if (messages != null) {
            if (!messages.isEmpty()) {
                for (EMMessage message : messages) {
                    messageHelper.onMessageReceived(message);
                }
            }
        }
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> cmdMessages) {
        // Command messages go straight to the presenter without a null check.
        messageHelper.markMessagesRead(cmdMessages);
    }

    @Override
    public void onMessageRead(List<EMMessage> messages) {
        if (messages != null) {
            if (!messages.isEmpty()) {
                // Each message is removed from the read-fire set, then the list refreshes once for
                // the whole batch.
                for (EMMessage message : messages) {
                    messageHelper.removeReadFireMessage(message);
                }
                messageList.refresh();
            }
        }
    }

    @Override
    public void onMessageDelivered(List<EMMessage> messages) {
        // Delivery receipts are handled exactly like read receipts.
        this.onMessageRead(messages);
    }

    @Override
    public void onMessageRecalled(List<EMMessage> messages) {
    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {
    }


    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        // The list refreshes when the fragment becomes hidden.
        if (!isVisibleToUser) {
            messageList.refresh();
        }
        // The listener is added on every visibility change, whichever way it went, and is removed
        // only in onStop.
        EMClient.getInstance().chatManager().addMessageListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EMClient.getInstance().chatManager().removeMessageListener(this);
    }

    public void handleBackPressed() {
        // The chat exits only when the input menu's onBackPressed returns true.
        if (inputMenu.onBackPressed()) {
            exitChat();
        }
    }

    protected void hideKeyboard() {
        // The keyboard is hidden only when the window's soft input mode is not already
        // SOFT_INPUT_STATE_HIDDEN and some view holds focus, since the window token comes from
        // that view.
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null)
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void exitChat() {
        // Pending mentions are cleared and the keyboard is hidden before the activity finishes.
        MentionHelper.removeDesignated(userId);
        hideKeyboard();
        getActivity().finish();
    }

    @Override
    public void onSyncState(int connectivity) {
        super.onSyncState(connectivity);
        // Connectivity state 2 closes the chat, using the same path as the back button.
        if (connectivity == 2) {
            exitChat();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mentions are cleared again here in case the screen closed without exitChat. The null
        // checks cover a fragment destroyed before initViews created the helpers.
        MentionHelper.removeDesignated(userId);
        if (messageHelper != null) {
            messageHelper.onDestroy();
        }
        if (inputHelper != null) {
            inputHelper.clearMessageListener();
        }
    }

    /**
     * Used as the onError consumer, so a failed request neither toasts nor reaches RxJava's
     * unhandled-error path.
     */
    private static void ignoreError(Throwable e) {
    }

}
