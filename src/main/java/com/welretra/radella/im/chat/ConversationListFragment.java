/*
 * Shows the IM conversation list in one of several modes, picked by the launching intent's
 * "CustomConversationType" extra, on top of a parent list fragment that loads whatever
 * getConversationSource returns. onViewReady reads the extras, builds the toolbar and then applies
 * the mode. The mode sets the title, the contacts icon, the stranger-settings button, the options
 * menu and the data source, and the same number later steers menu actions and row clicks. Lists
 * are reloaded from EventBus events (subscribed between onAttach and onDetach) and from IM SDK
 * messages. The SDK listener is added when visibility changes and removed when the page becomes
 * invisible, and bursts of messages are merged by a one-second timer. Tapping a row opens a
 * one-to-one chat, a group chat, a chat room (created through ChatRoomCreateMV after confirmation
 * when none exists), a nested list or random chat.
 */
package com.welretra.radella.im.chat;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMBase;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.adapter.EMAConversation;
import com.sytavik.welretra.AppComponent;
import com.sytavik.welretra.lib.ui.ConfirmDialogFragment;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.lib.util.StatusBarHelper;
import com.sytavik.welretra.protocol.model.ChatRoom;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.response.RoleSession;
import com.sytavik.welretra.response.Status;
import com.welretra.radella.im.R;
import com.welretra.radella.im.ImManager;
import com.welretra.radella.im.ImUtils;
import com.welretra.radella.im.chat.chatroom.ChatRoomCreateMV;
import com.welretra.radella.im.chat.chatroom.ChatRoomHelper;
import com.welretra.radella.im.chat.conversation2.ConversationItem;
import com.welretra.radella.im.chat.conversation2.ConversationListLoader;
import com.welretra.radella.im.contacts.ContactsActivity;
import com.welretra.radella.im.notify.NotifyHolder;
import com.welretra.radella.im.notify.NotifyPlaceholder;
import com.welretra.radella.im.randomchat.RandomChatChooseActivity;
import com.welretra.radella.im.util.CallStateUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Conversation list Fragment.
 */

public class ConversationListFragment extends com.welretra.radella.im.chat.conversation.ConversationListFragment implements EMMessageListener {

    private Toolbar toolbar;
    private TextView titleTextView;
    private ImageView contactsImageView;
    /**
     * Made visible only in mode 2; every other mode hides it in updateViewsForType.
     */
    private View strangeSettingView;

    //组消息or私信
    private int conversationType;
    /**
     * Used as the action bar title in mode 2 only.
     */
    private String groupName;


    /**
     * Obtained in onActivityCreated; createRoom is triggered from the confirm dialog and its
     * results arrive in observeChatRoomCreate.
     */
    private ChatRoomCreateMV chatRoomViewModel;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The ViewModel must exist before observeChatRoomCreate runs, because that method
        // subscribes to its result LiveData immediately.
        chatRoomViewModel = ViewModelProviders.of(this).get(ChatRoomCreateMV.class);
        observeChatRoomCreate();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_conversation_list, container, false);
    }

    @Override
    protected void onViewReady(View rootView, Bundle savedInstanceState) {
        super.onViewReady(rootView, savedInstanceState);
        // The extras must be read first, because updateViewsForType and the menu code both switch
        // on conversationType. initToolbar must also run before updateViewsForType, which touches
        // the toolbar and the views it looks up.
        readIntentExtras();
        initToolbar();
        updateViewsForType();

        setOnConversationClickListener(conversationClickListener);
        ensureConnected();

    }

    private void initToolbar() {
        toolbar = getView().findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        StatusBarHelper.applyStatusBarMargin(getActivity(), toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();

            }
        });
        titleTextView = getView().findViewById(R.id.title_custom);
        contactsImageView = getView().findViewById(R.id.contacts_image);
        strangeSettingView = getView().findViewById(R.id.strange_setting);
        strangeSettingView.setOnClickListener(view -> openMessageSetting(view));
    }

    private static void openMessageSetting(View view) {
       com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/setting/message").navigation();
    }

    private void readIntentExtras() {
        // An absent extra gives 0, which selects the default mode and the all-conversations
        // source.
        conversationType = getActivity().getIntent().getIntExtra("CustomConversationType", 0);
        groupName = getActivity().getIntent().getStringExtra("CustomConversationGroupName");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);

    }

    private void updateViewsForType() {
        // This method runs again on every visibility change and IM connect event, so the button is
        // reset to hidden each time and only case 2 shows it again.
        strangeSettingView.setVisibility(View.GONE);
        switch (conversationType) {
            case 1:
                hideContactsImageForCustom();
                setHasOptionsMenu(false);
                break;
            case 2:
                strangeSettingView.setVisibility(View.VISIBLE);
                setupStrangerMode();
                setHasOptionsMenu(true);
                break;
            case 3:
                hideContactsImage();

                setHasOptionsMenu(false);
                break;
            default:
                // setHasOptionsMenu only invalidates the menu when its value changes. Switching it
                // off and then on forces the host to rebuild the menu, for example after the
                // fans-group visibility may have changed.
                setHasOptionsMenu(false);
                setHasOptionsMenu(true);
                ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
                setupDefaultMode();
                break;
        }
    }

    private void setupDefaultMode() {
        toolbar.setNavigationIcon(null);

        contactsImageView.setVisibility(View.VISIBLE);
        contactsImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactsActivity.start(getActivity());
            }
        });
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle((CharSequence) null);
        titleTextView.setVisibility(View.VISIBLE);
        // When connected the title reads as messages. Otherwise it shows the connecting text and
        // sends a command message addressed to the current user; onIMConnectedEvent later calls
        // updateViewsForType again, which switches the title over.
        if (null != EMClient.getInstance() && EMClient.getInstance().isConnected())
            titleTextView.setText(R.string.messages);
        else {
            titleTextView.setText(R.string.im_message_connecting);
            ImUtils.sendCmdMessage(EMClient.getInstance().getCurrentUser());
        }


    }

    private void hideContactsImage() {
        contactsImageView.setVisibility(View.GONE);

    }

    private void hideContactsImageForCustom() {
        contactsImageView.setVisibility(View.GONE);
    }

    private void setupStrangerMode() {
        contactsImageView.setVisibility(View.GONE);
        titleTextView.setVisibility(View.GONE);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(groupName);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    /**
     * True when the session role has a VIP level above 0 or at least 1000 fans. For example, VIP 0
     * with 999 fans gives false, and VIP 0 with 1000 fans gives true. A missing session or role
     * gives false. The cast requires the application object to implement AppComponent.
     */
    private boolean isFansGroupAvailable(){
        AppComponent appComponent = (AppComponent) getContext().getApplicationContext();
        RoleSession roleSession=appComponent.getUserStore().getSession();
        if(roleSession!=null&&roleSession.role!=null){
            if(roleSession.role.viplevel>0||roleSession.role.fanscount>=1000){
                return true;
            }

        }
        return false;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Before onViewReady has found the toolbar, no menu is inflated.
        if (toolbar == null) return;
        // Only modes 0 and 2 inflate a menu. Other values that updateViewsForType still marks as
        // having a menu end up with an empty one.
        switch (conversationType) {
            case 0:
                inflater.inflate(R.menu.im_conversation_menu, menu);
                menu.findItem(R.id.action_conversation_fansgroup).setVisible(isFansGroupAvailable());
                break;
            case 2:
                inflater.inflate(R.menu.im_stranger_comversation_menu, menu);
                break;
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (conversationType) {
            case 0:
                if (item.getItemId() == R.id.action_conversation_nearly) {
                    com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/friend/nearby").navigation();
                    return true;
                } else if (item.getItemId() == R.id.action_conversation_groupchat) {
                    com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/chat/group/create").navigation();
                    return true;
                } else if (item.getItemId() == R.id.action_conversation_fansgroup) {
                    showFansGroupDialog();
                    return true;
                }
                break;
            case 2:
                if (item.getItemId() == R.id.action_stranger_conversation_read_all) {
                    markAllAsRead();
                    return true;
                } else if (item.getItemId() == R.id.action_stranger_conversation_delete_all) {
                    deleteAllConversations();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showFansGroupDialog() {
        FragmentManager manager = getFragmentManager();
        // Showing a dialog after the state is saved would throw, so in that case the tap is
        // dropped.
        if (manager != null && manager.isStateSaved()) return;

        String content = getContext().getString(R.string.im_create_fansgroup_tips);
        ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(content);
        // The dismiss result is observed with this fragment's lifecycle, and createFansGroup
        // receives the user's choice.
        dialog.getDismissEvent().observe(this, this::createFansGroup);
        dialog.show(manager, ConfirmDialogFragment.class.getSimpleName());
    }

    private void createFansGroup(Boolean confirmed) {
        // Navigation happens only on a true confirmation. The route is the same group-create
        // screen, but with a fans-group title and the isFansQun flag set.
        if (!confirmed) return;
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/chat/group/create")
                .withString("title", getString(R.string.im_create_fansgroup))
                .withBoolean("isFansQun", true)
                .navigation();
    }

    /**
     * 通知刷新chat列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContactsChange(NotifyHolder holder) {
        // Other NotifyHolder types are ignored. Posting to the handler runs the reload after the
        // current event dispatch finishes.
        if (holder.type == NotifyHolder.NotifyType.NOTIFY_CONVERSATION_FRESH) {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadConversations();
                }
            });

        }

    }

    /**
     * IM连接上之后刷新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIMConnectedEvent(NotifyPlaceholder notifyPlaceholder) {
        // Re-applies the mode first, so the default title switches from the connecting text to
        // messages before the list reloads.
        updateViewsForType();
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadConversations();
            }
        });

    }

    /**
     * Bound to the looper of the thread that constructs the fragment; all deferred reloads and the
     * delayed menu disable run through it.
     */
    private Handler handler = new Handler();

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // 页面显示的时候
        if (toolbar == null) return;
        // The same off-then-on toggle as in updateViewsForType, so the menu is rebuilt each time
        // this runs. It runs whether visible is true or false.
        setHasOptionsMenu(false);
        setHasOptionsMenu(true);
        updateViewsForType();
        // Paired with removeMessageListener in onInvisible, so incoming messages trigger refreshes
        // only between these two calls.
        EMClient.getInstance().chatManager().addMessageListener(this);
        ensureConnected();
    }

    private void ensureConnected() {
        if (!EMClient.getInstance().isConnected()) {

            ImUtils.reLogin(getContext());
        }
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        // 消息页面不可见的时候
        if (toolbar == null) return;
        EMClient.getInstance().chatManager().removeMessageListener(this);
        // The menu is switched off after a 50 ms delay rather than at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setHasOptionsMenu(false);
            }
        }, 50);


    }


    @Override
    public io.reactivex.Flowable<List<EMBase<EMAConversation>>> getConversationSource() {
        // Mode 1 lists group chats and mode 2 lists private chats. Modes 0 and 3, and any unknown
        // value, list all conversations.
        switch (conversationType) {
            case 1:
                return ConversationListLoader.loadGroupChatConversations();
            case 2:
                return ConversationListLoader.loadPrivateChatConversations();
            default:
                return ConversationListLoader.loadAllConversations();

        }

    }

    private OnConversationClickListener conversationClickListener = new OnConversationClickListener() {
        @Override
        public void onConversationClick(EMBase emConversation) {

            // A second click right after the last one is ignored.
            if(CallStateUtils.isLocked()){
                return;
            }


            // ConversationItem rows are synthetic entries: type 1 is a chat room, type 2 opens a
            // nested list with the unfollow title and type 2, and type 3 opens random chat. Other
            // types do nothing.
            if (emConversation instanceof ConversationItem) {
                ConversationItem item = (ConversationItem) emConversation;
                switch (item.getItemType()) {
                    case 1:
                        handleItemClick(item);
                        break;
                    case 2:
                        ConversationListActivity.start(getActivity(), getString(R.string.chat_unfollow),
                                2);
                        break;
                    case 3:
                        openRandomChat();
                        break;
                    default:
                        break;
                }
            } else {
                // Every other row is cast to EMConversation, and only Chat and GroupChat types are
                // handled. Any other conversation type ignores the click.
                EMConversation conversation = (EMConversation) emConversation;
                String conversationId = conversation.conversationId();
                if (conversation.getType() == EMConversation.EMConversationType.Chat) {
                    // 如果是开通群通知消息需要单独处理
                    if (conversationId.equals(String.valueOf(ImManager.getInstance().getCurrentUserId()))) {
                        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/chat/group/notification").navigation();
                    } else {
                        // Long.valueOf requires the conversation id to be numeric; a non-numeric
                        // id throws NumberFormatException here.
                        ChatActivity.startChat(getContext(), EMConversation.EMConversationType.Chat,
                                Long.valueOf(conversationId));
                    }

                } else if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
                    ChatActivity.startChat(getContext(), EMConversation.EMConversationType.GroupChat,
                            Long.valueOf(conversationId));
                }
            }

        }
    };

    private void handleItemClick(ConversationItem item) {
        EMConversation conversation = item.getConversation();
        // For a sticky row, ChatRoomHelper decides what to open, and a false return leads to the
        // offer to create a room. A non-sticky row without a conversation falls back to the
        // ChatRoom payload's roomid, and with no payload it offers to create one.
        if (item.isSticky()) {
            if(!ChatRoomHelper.getInstance().openConversation((LoginAwareActivity) getActivity(), item)){
                showCreateChatRoomDialog((LoginAwareActivity) getActivity());
            }
        } else {
            if (conversation == null) {
                ChatRoom chatRoom = (ChatRoom) item.getPayload();
                if (chatRoom != null) {
                    ChatRoomHelper.getInstance().startChatRoom(getContext(), chatRoom.roomid);
                } else {
                    showCreateChatRoomDialog((LoginAwareActivity) getActivity());
                }
            } else {
                ChatRoomHelper.getInstance().startChatRoom(getContext(), Long.valueOf
                        (conversation.conversationId()));
            }
        }
    }

    /**
     * The activity is used for the dialog text here and for the progress indicator once the user
     * confirms.
     */
    public void showCreateChatRoomDialog(LoginAwareActivity activity) {
        FragmentManager manager = getFragmentManager();
        if (manager != null && manager.isStateSaved()) return;

        String content = activity.getString(R.string.im_create_chatroom_tips);
        ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(content);
        dialog.getDismissEvent().observe(ConversationListFragment.this, confirmed -> onCreateChatRoomConfirmed(activity, confirmed));
        dialog.show(manager, ConfirmDialogFragment.class.getSimpleName());
    }

    /**
     * 确认创建聊天室
     */
    private void onCreateChatRoomConfirmed(LoginAwareActivity activity, Boolean confirmed) {
        // Both a null and a false result count as declined.
        if (confirmed == null || !confirmed) return;
        activity.showProgress();
        chatRoomViewModel.createRoom();
    }

    //聊天室创建状态监听
    private void observeChatRoomCreate() {
        // The activity is captured once, in onActivityCreated. Every non-loading result hides the
        // progress indicator that onCreateChatRoomConfirmed showed.
        LoginAwareActivity activity = (LoginAwareActivity) getActivity();
        chatRoomViewModel.getResult().observe(this, new Observer<Resource<ChatRoom>>() {
            @Override
            public void onChanged(Resource<ChatRoom> resource) {
                if (resource == null || resource.status == Status.LOADING) return;
                activity.hideProgress();
                // A room is opened only on success with data whose roomid is positive. A success
                // with roomid 0 falls through to the toast, which shows resource.message.
                if (resource.status == Status.SUCCESS
                        && resource.data != null
                        && resource.data.roomid > 0L) {
                    ChatRoomHelper.getInstance().startChatRoom(activity, resource.data.roomid);
                } else {
                    Toast.makeText(activity, resource.message, Toast.LENGTH_LONG).show();
                }
            }

        });
    }


    private void openRandomChat() {
        RandomChatChooseActivity.start(getContext());
    }

    @Override
    public void onMessageReceived(List<EMMessage> list) {
        // The messages are processed on the io scheduler and the Boolean result is delivered on
        // the main thread. Only true triggers a refresh.
        ChatMessageHandler.processAllMessages(list)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRefreshSignal);
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> list) {

    }

    @Override
    public void onMessageRead(List<EMMessage> list) {

    }

    @Override
    public void onMessageDelivered(List<EMMessage> list) {

    }

    @Override
    public void onMessageRecalled(List<EMMessage> list) {

    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {

    }

    private void onRefreshSignal(Boolean refresh) {
        if (refresh) scheduleRefresh();
    }

    /**
     * Read and written only on the main thread, by onRefreshSignal and by the timer consumer that
     * observes on the main thread.
     */
    private boolean canRefresh = true;

    // 一秒内的多次刷新合并为一次
    private void scheduleRefresh() {
        // For example, messages at 0 s, 0.3 s and 0.8 s: the first starts the timer, the other two
        // return here, and one reload runs at 1.0 s. A message at 1.2 s starts a new timer.
        if (!canRefresh) return;
        canRefresh = false;
        Observable.timer(1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        loadConversations();
                        canRefresh = true;
                    }
                });
    }

}
