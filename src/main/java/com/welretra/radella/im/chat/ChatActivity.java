/*
 * Hosts a one-to-one chat, a group chat or a chat room, chosen by the "userId" and "chatType"
 * extras that startChat and createChatIntent write. onCreate reads the extras, creates ChatMV and
 * observes its group and nickname LiveData, then builds the toolbar and title, then adds a
 * ChatFragment that gets the same extras and shows the messages. The title first comes from local
 * caches and is replaced when the view model posts a group record or a nickname. Settings screens
 * report back through onActivityResult, which may close the chat or refresh the title and
 * do-not-disturb banner. Blocking goes from a bottom sheet to a confirm dialog.
 */
package com.welretra.radella.im.chat;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.sytavik.accountkit.ui.util.ToastHelper;
import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.lib.ui.ConfirmDialogFragment;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.protocol.model.ChatRoom;
import com.sytavik.welretra.protocol.model.WelretraContactUser;
import com.sytavik.welretra.qun.QunCache;
import com.sytavik.welretra.qun.QunRecord;
import com.welretra.radella.im.ContactManager;
import com.welretra.radella.im.ImManager;
import com.welretra.radella.im.ImUtils;
import com.welretra.radella.im.R;
import com.welretra.radella.im.chat.chatroom.ChatRoomCache;
import com.welretra.radella.im.chat.chatroom.ChatRoomHelper;
import com.welretra.radella.im.chat.chatroom.ChatRoomSettingActivity;
import com.welretra.radella.im.easeui.utils.EaseMessageTextUtils;
import com.welretra.radella.im.easeui.EaseManager;
import com.welretra.radella.im.util.CallStateUtils;
import com.sytavik.welretra.lib.util.StatusBarHelper;
import com.welretra.radella.im.widget.AndroidBug5497Workaround;

import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 单聊，群聊
 */
public class ChatActivity extends LoginAwareActivity {

  /**
   * userId of the chat in the foreground. It is set in onResume and reset to 0 in onPause, so it
   * is 0 while no chat screen is resumed. Being static, it is shared by all instances.
   */
  public static long visibleUserId;

  /**
   * Created and started at the end of onCreate and stopped in onDestroy. It stays null when
   * onCreate returns early because the user is not logged in.
   */
  private ProximityAudioController chatPresenter;

  /**
   * Peer user id in a one-to-one chat, and the group or chat room id otherwise. It is also what
   * the group settings screen receives as groupId. It is read from the extras and expected to be
   * positive.
   */
  private  long userId;

  /**
   * Decoded from the int extra as an index into EMConversationType.values(). An out-of-range
   * number makes that lookup throw ArrayIndexOutOfBoundsException.
   */
  private EMConversation.EMConversationType chatType;

  private Toolbar toolbar;

  private View msgNotDisturbView;

  private ImageView settingView;

  private ImageView groupDetailView;

  //聊天室设置页的请求码
  private final int chatRoomRequestCode = 22545;

  //群聊跳群聊详情上来的
  private final int groupSettingRequestCode = 10258;

  /**
   * Scoped to this activity through ViewModelProviders, so it and its LiveData values outlive
   * configuration changes.
   */
  private ChatMV viewModel;

  /**
   * Kept so back presses and the business card result can be forwarded to it.
   */
  private ChatFragment chatFragment;

  /**
   * The order matters here. Extras are read before anything else, and the view model is created
   * before initViews, because the title setup it triggers calls viewModel.loadGroupInfo.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    readExtras();

    setContentView(R.layout.im_activity_chat);

    //让弹出软键盘时底部输入框弹起
    AndroidBug5497Workaround.assistActivity(this);
    // Checked before the view model exists. On failure the activity finishes without setting up
    // observers, views, the fragment or the audio controller.
    if (!ImUtils.checkLogin(this)) {
      finish();
      return;
    }
    viewModel = ViewModelProviders.of(this).get(ChatMV.class);
    observeGroupInfo();
    observeTitle();
    initViews();
    addChatFragment();

    chatPresenter = new ProximityAudioController(this);
    chatPresenter.start();

  }

  private void readExtras() {
    // Precondition: the intent carries an extras bundle, since getExtras() is dereferenced
    // directly.
    userId = getIntent().getExtras().getLong("userId", 0);
    if (userId <= 0) {
      finish();
      return;
    }
    // The ordinal is written by startChat or createChatIntent. Chat's ordinal is the default when
    // the extra is absent.
    int typeNum = getIntent().getExtras().getInt("chatType", EMMessage.ChatType.Chat.ordinal());
    chatType = EMConversation.EMConversationType.values()[typeNum];
  }

  private void addChatFragment() {
    chatFragment = new ChatFragment();
    // The fragment receives the whole extras bundle, so it sees the same userId and chatType as
    // this activity.
    chatFragment.setArguments(getIntent().getExtras());
    getSupportFragmentManager().beginTransaction().replace(R.id.container, chatFragment).commit();
  }

  protected void initViews() {
    groupDetailView = findViewById(R.id.group_detail);
    // Starts hidden for one-to-one chats and chat rooms. For groups, updateGroupTitle and the
    // group observer later hide or show it, depending on whether a group record is known.
    if (chatType == EMConversation.EMConversationType.Chat ||
            ChatRoomHelper.getInstance().isChatRoomIntent(getIntent(), userId)) {
      groupDetailView.setVisibility(View.GONE);
    } else {
      groupDetailView.setVisibility(View.VISIBLE);
    }
    groupDetailView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // A second tap right after the last one is ignored.
        if(CallStateUtils.isLocked()){
          return;
        }
        // Only group chats open group settings, and the result comes back to onActivityResult
        // under groupSettingRequestCode.
        if (chatType == EMConversation.EMConversationType.GroupChat) {
          ARouter.getInstance().build("/chat/group/setting")
                  .withLong("groupId", userId)
                  .withLong("uid", SessionManager.fromContext(ChatActivity.this).getCurrentUid())
                  .navigation(ChatActivity.this, groupSettingRequestCode);
        }
      }
    });
    settingView = findViewById(R.id.setting);
    settingView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // One-to-one chats get the block sheet with the current do-not-disturb state. Any other
        // type opens chat room settings, and its result returns under chatRoomRequestCode.
        if (chatType == EMConversation.EMConversationType.Chat) {
          boolean blocked = ImManager.getInstance().getCallback().isNotDisturb(userId);
          BlockDialogFragment.newInstance(userId, blocked)
                  .show(getSupportFragmentManager(), ChatActivity.class.getSimpleName());
        } else {
          ChatRoomSettingActivity.start(ChatActivity.this, userId, chatRoomRequestCode);
        }
      }
    });
    // Hidden by default. Only updateUserTitle and updateChatRoomTitle reveal it, so group chats and
    // the official account never show it.
    settingView.setVisibility(View.GONE);

    initToolbar();
  }

  private void initToolbar() {
    //初始化头部
    toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    StatusBarHelper.applyStatusBarMargin(this, toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    toolbar.setNavigationOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
    //初始化免打扰view,默认隐藏
    msgNotDisturbView = findViewById(R.id.msg_nindistrub_view);

    msgNotDisturbView.setVisibility(View.GONE);

    // Runs after msgNotDisturbView and settingView are found, because the title updaters change
    // their visibility.
    updateTitle();

  }

  private void updateTitle() {
    // Shows the raw id first, so the toolbar has a title even when no cached name is found.
    getSupportActionBar().setTitle(String.valueOf(userId));
    if (chatType == EMConversation.EMConversationType.Chat){
      // A one-to-one chat with the current user's own id gets the official account name and skips
      // updateUserTitle, so the setting button stays hidden.
      if(userId == ContactManager.getInstance().getCurrentUserId()){
        getSupportActionBar().setTitle(getString(R.string.im_official_name));
      }else {
        updateUserTitle();
      }

    } else if (chatType == EMConversation.EMConversationType.GroupChat) {
      // GroupChat covers both groups and chat rooms, and the intent tells them apart.
      if (ChatRoomHelper.getInstance().isChatRoomIntent(getIntent(), userId)) {
        updateChatRoomTitle();
      } else {
        updateGroupTitle();
      }
    } else {
      finish();
    }
  }

  private void updateChatRoomTitle() {
    ChatRoom chatRoom = ChatRoomCache.getInstance().getRoom(userId);
    // The generic chat room title is used when the room is not cached or when at most one room is
    // cached. For example, with three cached rooms and this id among them, the room's own name is
    // shown.
    if (chatRoom == null || ChatRoomCache.getInstance().getRoomCount() <= 1) {
      getSupportActionBar().setTitle(getString(R.string.chat_room));
    } else {
      getSupportActionBar().setTitle(chatRoom.roomname);
    }
    settingView.setVisibility(View.VISIBLE);

    // The do-not-disturb banner is shown when notifications for this room are off.
    msgNotDisturbView.setVisibility(!ChatRoomCache.getInstance().isNotifyEnabled(userId) ? View.VISIBLE : View.GONE);
  }

  private void updateGroupTitle() {
    // The local group cache is tried first. If it misses, the SDK's group name is used when
    // non-empty, and the detail button stays hidden until a record arrives.
    QunRecord group = QunCache.getInstance().getQun(userId);
    if (group != null) {
      getSupportActionBar().setTitle(group.groupname);
      msgNotDisturbView.setVisibility(group.notDisturb ? View.VISIBLE : View.GONE);
      groupDetailView.setVisibility(View.VISIBLE);
    } else {
      groupDetailView.setVisibility(View.GONE);
      EMGroup emGroup = EMClient.getInstance().groupManager().getGroup(String.valueOf(userId));
      if (emGroup != null && !TextUtils.isEmpty(emGroup.getGroupName())) {
        getSupportActionBar().setTitle(emGroup.getGroupName());
      }
    }

    // Starts observing the stored group records. Each first record reaches observeGroupInfo and
    // overwrites the title set above.
    viewModel.loadGroupInfo(userId);

    // Syncs group info in the background. Both handlers are empty, so neither the result nor an
    // error changes the screen here.
    ImUtils.syncGroupInfo(userId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .as(bindUntilDestroy())
            .subscribe(ChatActivity::onGroupInfoLoaded, ChatActivity::onGroupInfoError);

  }

  private static void onGroupInfoLoaded(List<?> qunRecords) {

  }

  private static void onGroupInfoError(Throwable th) {

  }

  private void observeGroupInfo() {
    viewModel.getGroupLiveData().observe(this, new Observer<QunRecord>() {
      @Override
      public void onChanged(@android.support.annotation.Nullable QunRecord group) {
        // Applies the same title, banner and detail-button rules as the cached branch of
        // updateGroupTitle. A null record hides the detail button.
        if (group != null) {
          getSupportActionBar().setTitle(group.groupname);
          msgNotDisturbView.setVisibility(group.notDisturb ? View.VISIBLE : View.GONE);
          groupDetailView.setVisibility(View.VISIBLE);
        } else {
          groupDetailView.setVisibility(View.GONE);
        }
      }
    });
  }

  private void observeTitle() {
    viewModel.getNicknameLiveData().observe(this, new Observer<String>() {
      @Override
      public void onChanged(@android.support.annotation.Nullable String nickname) {
        // Receives either the fetched nickname or, when the fetch fails, the user id as text.
        getSupportActionBar().setTitle(nickname);
      }
    });
  }

  public void updateUserTitle() {
    // Uses the contact provider's nickname when it is non-empty. Otherwise the nickname is fetched
    // and arrives through observeTitle.
    WelretraContactUser contactUser = EaseManager.getInstance().getContactProvider().getContactUser(String.valueOf(userId));
    if (contactUser != null && !TextUtils.isEmpty(contactUser.nickname)) {
      getSupportActionBar().setTitle(contactUser.nickname);
    } else {
      viewModel.loadUserNickname(userId);
    }
    settingView.setVisibility(View.VISIBLE);
  }

  @Override
  protected void onResume() {
    super.onResume();
    visibleUserId = userId;
  }

  @Override
  protected void onPause() {
    super.onPause();
    visibleUserId = 0;
  }

  @Override
  protected void onNewIntent(Intent intent) {
    long newUserId = intent.getLongExtra("userId", 0);
    // For the same chat, the default handling runs and this instance keeps its state and its
    // original intent. For another chat, for example 1002 while 1001 is open, this instance
    // finishes and a new one starts from the new intent, so userId, chatType, the title and the
    // fragment are all rebuilt.
    if(this.userId == newUserId){
      super.onNewIntent(intent);
    }else{
      finish();
      startActivity(intent);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // RESULT_OK with "disappear" set closes the chat. Every other result refreshes the title and
    // do-not-disturb banner from QunCache.
    if (requestCode == groupSettingRequestCode) {
      if (resultCode == Activity.RESULT_OK) {
        if (data != null && data.getBooleanExtra("disappear", false)) {
          finish();
          return;
        }
      }
      QunRecord group = QunCache.getInstance().getQun(userId);
      if (group != null) {
        getSupportActionBar().setTitle(group.groupname);
        msgNotDisturbView.setVisibility(group.notDisturb ? View.VISIBLE : View.GONE);
      }
    } else if (requestCode == chatRoomRequestCode) {
      //聊天室设置页要求关闭聊天界面
      if (resultCode == 300125) {
        finish();
      } else {
        // Any other result re-reads the room's notification setting so the banner matches it.
        msgNotDisturbView.setVisibility(!ChatRoomCache.getInstance().isNotifyEnabled(userId)
                ? View.VISIBLE : View.GONE);
      }
    } else if (requestCode == ChatInputHandler.businessCardRequestCode) {
      // The card's receiver picker is started by this activity (its result callback), so its
      // result reaches the fragment, which lists the card sent, only through here.
      chatFragment.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onBackPressed() {
    // super is not called, so closing the screen is left to the fragment's handleBackPressed. The
    // toolbar's up arrow also comes through here.
    chatFragment.handleBackPressed();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Null when onCreate returned early for a logged-out user.
    if (chatPresenter != null) {
      chatPresenter.stop();
    }
  }


  private void showBlockDialog(boolean block) {
    // The confirmation text matches the requested action, block or unblock.
    ConfirmDialogFragment confirmDialogFragment = ConfirmDialogFragment
            .newInstance(getString(block ? R.string.im_block_desc : R.string.im_unblock_desc));
    // The dismiss event carries whether the user confirmed, and the requested action is captured
    // by the lambda.
    confirmDialogFragment.getDismissEvent().observe(this, confirmed -> onBlockConfirmed(block, confirmed));
    confirmDialogFragment.show(getSupportFragmentManager(), ConfirmDialogFragment.class.getSimpleName());
  }

  private void onBlockConfirmed(boolean block, Boolean needBlock) {
    // Only a confirmed dialog goes on to setBlocked.
    if (!needBlock) {
      return;
    }
    setBlocked(block);
  }

  private void setBlocked(boolean block) {
    // true goes through the callback's loadQunInfo and false through loadQunStatus, both on the io
    // scheduler. The success and error handlers are empty, so nothing on screen changes
    // afterwards.
    if (block) {
      ImManager.getInstance().getCallback().loadQunInfo(userId).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
              .subscribe(ChatActivity::onBlockSuccess, ChatActivity::onBlockError);
    } else {
      ImManager.getInstance().getCallback().loadQunStatus(userId).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
              .subscribe(ChatActivity::onUnblockSuccess, ChatActivity::onUnblockError);
    }
  }

  private static void onUnblockSuccess(SharedInstance sharedInstance) {

  }

  private static void onUnblockError(Throwable throwable) {

  }

  private static void onBlockSuccess(SharedInstance sharedInstance) {

  }

  private static void onBlockError(Throwable throwable) {
  }


  /**
   * Bottom sheet with a block-or-unblock entry and a cancel entry. Its current block state comes
   * from the arguments set by newInstance.
   */
  public static class BlockDialogFragment extends me.shaohui.bottomdialog.BaseBottomDialog {

    public static BlockDialogFragment newInstance(long userId, boolean block) {
      BlockDialogFragment fragment = new BlockDialogFragment();
      Bundle bundle = new Bundle();
      // Stored in the arguments so the flag survives the fragment being recreated.
      bundle.putBoolean("block", block);
      fragment.setArguments(bundle);
      return fragment;
    }

    @Override
    public int getLayoutRes() {
      return R.layout.dialog_chat_bottom;
    }

    private boolean isBlocked() {
      return getArguments().getBoolean("block", false);
    }

    @Override
    public void bindView(View view) {
      TextView blockView = view.findViewById(R.id.block);
      // The label names the action to take: when not blocked it offers blocking, and when blocked
      // it offers unblocking.
      blockView.setText(!isBlocked() ? R.string.im_blocked : R.string.im_unblock);
      blockView.setOnClickListener(v -> onBlockClick(v));
      View cancelView = view.findViewById(R.id.cancel);
      cancelView.setOnClickListener(v -> onCancelClick(v));
    }

    private void onBlockClick(View view) {
      onBlockConfirm(view);
    }

    private void onCancelClick(View view) {
      dismiss();
    }

    private void onBlockConfirm(View view) {
      // A logged-out user gets a toast, and the sheet closes without any action.
      if (!SessionManager.fromContext(view.getContext()).isLoggedIn()) {
        ToastHelper.showToast(getActivity(), R.string.im_login_tips);
        dismiss();
        return;
      }
      dismiss();
      // Requests the opposite of the current state. For example, blocked true leads to an unblock
      // confirmation.
      blockUser(!isBlocked());
    }

    /**
     * Casts the host to ChatActivity, so the sheet must be shown from a ChatActivity. Any other
     * host throws ClassCastException.
     */
    private void blockUser(boolean block) {
      ((ChatActivity) getActivity()).showBlockDialog(block);
    }
  }

  /**
   * Stores the conversation type as its ordinal for readExtras. FLAG_ACTIVITY_NEW_TASK lets a
   * non-activity Context start it.
   */
  public static void startChat(Context context, EMConversation.EMConversationType chatType, long userId) {
    Intent intent = new Intent(context, ChatActivity.class);
    intent.putExtra("userId", userId);
    intent.putExtra("chatType", chatType.ordinal());
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  /**
   * Converts the message chat type to a conversation type first, so readExtras indexes the same
   * enum it was written from.
   */
  public static Intent createChatIntent(Context context, EMMessage.ChatType chatType, long userId) {
    // Carries the same extras and flag as startChat, but the caller starts the returned intent
    // itself.
    EMConversation.EMConversationType type = EaseMessageTextUtils.toConversationType(chatType);
    Intent intent = new Intent(context, ChatActivity.class);
    intent.putExtra("userId", userId);
    intent.putExtra("chatType", type.ordinal());
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    return intent;
  }

}
