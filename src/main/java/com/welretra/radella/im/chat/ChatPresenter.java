package com.welretra.radella.im.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.ListView;

import com.hyphenate.EMChatRoomChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMConversation.EMConversationType;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.welretra.radella.im.ImUtils;
import com.welretra.radella.im.chat.assist.GoogleMapsActivity;
import com.welretra.radella.im.chat.chatroom.ChatRoomCache;
import com.welretra.radella.im.chat.message.RevokeHelper;
import com.welretra.radella.im.chat.message2.MessageTypeProvider;
import com.welretra.radella.im.easeui.EaseGroupChangeListener;
import com.welretra.radella.im.easeui.EaseManager;
import com.welretra.radella.im.easeui.chatrow.MessageListAdapter;
import com.welretra.radella.im.easeui.widget.EaseChatMessageList;
import com.welretra.radella.im.listener.GroupEventHandler;
import com.welretra.radella.im.designate.MentionHelper;
import com.welretra.radella.im.util.FileUriUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatPresenter {
    protected final static String TAG = "com.welretra.radella.im.chat.d";
    private Fragment activity;

    // conversation
    private EMConversation conversation;
    private EMConversationType conversationType;
    private String conversationId;

    // unread
    private boolean needsScrollLoad;
    private int unreadCount;

    // message list
    private EaseChatMessageList messageList;
    protected ListView listView;

    // pull to refresh
    protected SwipeRefreshLayout refreshLayout;
    protected int pageSize = 20;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;

    // listeners
    private EMChatRoomChangeListener chatRoomListener;
    private GroupEventListener groupListener;

    // Callback events
    private ChatEventCallback eventCallback;

    // vibrator
    private Vibrator vibrator;

    public ChatPresenter(Fragment activity, EaseChatMessageList messageList, String conversationId, EMConversationType conversationType) {
        this.messageList = messageList;
        this.conversationId = conversationId;
        this.conversationType = conversationType;
        this.activity = activity;
        vibrator = (Vibrator) activity.getContext()
                .getSystemService(Context.VIBRATOR_SERVICE);

        initView();
        initConversation();
    }

    private void initView() {
        messageList.init(conversationId, conversationType, createAdapter());
        listView = messageList.getListView();
        refreshLayout = messageList.getSwipeRefreshLayout();
        setScrollListener();
        setRefreshListener();
    }

    private void initConversation() {
        if (conversationType == EMConversationType.ChatRoom) {
            onAttach();
        } else if (conversationType == EMConversationType.GroupChat) {
            initGroupListener();
        } else {
            loadHistory();
        }
    }

    private void onAttach() {
    }

    private void initGroupListener() {
        groupListener = new GroupEventListener();
        EMClient.getInstance()
                .groupManager()
                .addGroupChangeListener(groupListener);
        loadHistory();
    }

    /**
     * get last message
     */
    public EMMessage getLastMessage() {
        conversation = getConversation();
        List<EMMessage> array = conversation.getAllMessages();
        if (array != null && !array.isEmpty()) {
            return array.get(array.size() - 1);
        }
        return null;
    }

    /**
     * get conversation
     */
    public EMConversation getConversation() {
        if (conversation == null) {
            conversation = EMClient.getInstance().chatManager().getConversation(conversationId, conversationType, true);
        }
        return conversation;
    }

    /**
     * load from db
     */
    private void loadHistory() {
        Observable.create(new ObservableOnSubscribe<List<EMMessage>>() {
            @Override
            public void subscribe(ObservableEmitter<List<EMMessage>> emitter) {
                conversation = getConversation();
                unreadCount = conversation.getUnreadMsgCount();
                conversation.markAllMessagesAsRead();
                ImUtils.refreshUnreadCount();
                List<EMMessage> messages = conversation.getAllMessages();
                int msgCount = messages != null ? messages.size() : 0;
                if (msgCount < conversation.getAllMsgCount() && msgCount < pageSize) {
                    messages = loadMoreMessages(pageSize - msgCount);
                }
                emitter.onNext(messages == null ? new ArrayList<EMMessage>() : messages);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<EMMessage>>() {
                    @Override
                    public void accept(List<EMMessage> messages) {
                        handleMessages(messages);
                    }
                    private void handleMessages(List<EMMessage> messages) {
                        if (messages != null && messages.size() > 0) {
                            if (unreadCount > pageSize) {
                                showUnreadPosition(unreadCount);
                            } else {
                                hideUnreadPosition();
                            }
                            if (MentionHelper.isDesignated(Long.valueOf(conversationId))) {
                                notifyHistoryLoaded();
                            }
                            messageList.refreshSelectLast();

                            messageList.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    messageList.refreshSelectLast();
                                }
                            }, 500);
                        }
                    }
                });
    }

    /**
     * load older messages from db
     */
    private List<EMMessage> loadMoreMessages(int amount) {
        List<EMMessage> messages = conversation.getAllMessages();
        String lastMsgId = messages != null && messages.size() > 0 ? messages.get(0).getMsgId() : null;
        if (conversationType == EMConversationType.Chat) {
            conversation.loadMoreMsgFromDB(lastMsgId, amount);
        } else {
            conversation.loadMoreMsgFromDB(lastMsgId, amount);
        }
        return conversation.getAllMessages();
    }

    /**
     * Scroll to unread messages
     */
    private void showUnreadPosition(int unread) {
        // has unread
        ((ChatFragment) activity).showUnreadTips(unread);
        needsScrollLoad = true;
    }

    private void hideUnreadPosition() {
        if (needsScrollLoad) {
            ((ChatFragment) activity).hideNewMessageTips();
        }
        needsScrollLoad = false;
    }

    /**
     * load the missing unread messages and scroll to them
     */
    public void loadUnreadAsync() {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) {
                loadUnread(emitter);
            }
        })
                .observeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        refreshAndScrollToUnread(o);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        ignoreUnreadLoadError(e);
                    }
                });
    }


    private void loadUnread(ObservableEmitter emitter) {
        // reload
        loadMissingMessages();
        emitter.onNext(unreadCount);
    }

    private void refreshAndScrollToUnread(Object o) {
        // refresh and scroll to unread
        messageList.refreshAndScrollTo(unreadCount);
    }

    private void notifyHistoryLoaded() {
        // notify fragment
        ((ChatFragment) activity).showDesignateTips();
    }

    /**
     * reload all messages, sync them and scroll to the result
     */
    public void reloadMessagesAsync() {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) {
                loadAllMessages(emitter);
            }
        }).flatMap(o -> syncMessages(o))
                .observeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) {
                        refreshAfterSync(integer);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        ignoreError(e);
                    }
                });
    }

    private void loadAllMessages(ObservableEmitter emitter) {
        // reload
        loadMissingMessages();
        emitter.onNext(conversation.getAllMessages());
    }

    private ObservableSource<Integer> syncMessages(Object o) {
        return MentionHelper.findDesignatedIndex((List) o, Long.valueOf(conversationId));
    }

    private void refreshAfterSync(Integer integer) {
        MentionHelper.removeDesignated(Long.valueOf(conversationId));
        messageList.refreshAndScrollTo(integer);
    }

    /**
     * load missing messages
     */
    private void loadMissingMessages() {
        List<EMMessage> messages = conversation.getAllMessages();
        int msgCount = messages != null ? messages.size() : 0;
        if (unreadCount > msgCount) {
            loadMoreMessages(unreadCount - msgCount);
        }
    }

    public void refresh() {
        messageList.refresh();
    }

    /**
     * sets scroll listener
     */
    private void setScrollListener() {
        messageList.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // unread messages reached, hide the unread tips
                if (needsScrollLoad && totalItemCount - firstVisibleItem >= unreadCount) {
                    hideUnreadPosition();
                }
            }
        });
    }

    public MessageListAdapter createAdapter() {
        return new MessageTypeProvider(activity.getActivity());
    }

    /**
     * refresh after pull refreshing
     */
    protected void setRefreshListener() {
        if (refreshListener == null) {
            refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    try {
                        int totalMsgCount = conversation.getAllMsgCount();
                        if (totalMsgCount <= 0 || totalMsgCount == conversation.getAllMessages().size()) {
                            refreshLayout.setRefreshing(false);
                            return;
                        }
                        int before = conversation.getAllMessages() == null ? 0 : conversation.getAllMessages().size();
                        List after = loadMoreMessages(pageSize);
                        int increment = after.size() - before;
                        int visiblePos = messageList.getListView().getSelectedItemPosition();

                        messageList.refreshSeekTo(increment + visiblePos);
                        refreshLayout.setRefreshing(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        refreshLayout.setOnRefreshListener(refreshListener);
    }

    public void onMessageReceived(EMMessage message) {
        unreadCount++;
        if (ImUtils.getConversationId(message).equals(conversationId)
                || message.getTo().equals(conversationId)
                || message.conversationId().equals(conversationId)) {
            refreshOnNewMessage();
            vibrateIfNeeded(message);
            conversation.markMessageAsRead(message.getMsgId());
        }
    }

    private void refreshOnNewMessage() {
        // refresh in place when scrolled far up, otherwise jump to the last message
        ListView lv = messageList.getListView();
        int size = lv.getAdapter().getCount();
        int fv = lv.getFirstVisiblePosition();
        if (size - fv >= (lv.getLastVisiblePosition() - fv + 1) * 2 - 2) {
            messageList.refresh();
        } else {
            messageList.refreshSelectLast();
        }
    }

    // vibrate unless the conversation is muted
    private void vibrateIfNeeded(EMMessage message) {
        if (EaseManager.getInstance().getSettingsProvider().vibrateOnMessage(message)
                && !shouldSuppressNotification(message)) {
            long[] pattern = new long[]{0, 180, 80, 120};
            vibrator.vibrate(pattern, -1);
        }
    }

    // if do not disturb for message
    private boolean shouldSuppressNotification(EMMessage message) {
        if (conversationType == EMConversationType.GroupChat) {
            long chatId = Long.valueOf(conversationId);
            if (ChatRoomCache.getInstance().isMessageMarked(message)) {
                // if chatroom
                return !ChatRoomCache.getInstance().isNotifyEnabled(chatId);
            } else {
                return ImUtils.isNotDisturb(chatId);
            }
        } else {
            return false;
        }
    }

    /**
     * Remove and delete message
     */
    public void removeReadFireMessage(EMMessage message) {
        // delete snap type message
        if (message.getBooleanAttribute("em_readFire", false)
                && (message.getType() == EMMessage.Type.TXT || message.getType() == EMMessage.Type.VOICE || message.getType() == EMMessage.Type.IMAGE)) {
            conversation.removeMessage(message.getMsgId());
        }
    }

    public void markMessagesRead(List<EMMessage> messages) {
        if (messages != null && !messages.isEmpty()) {
            for (EMMessage msg : messages) {
                if (RevokeHelper.isRevokeInConversation(conversationId, msg)) {
                    refresh();
                }
            }
        }
    }

    public void openLocation(EMMessage message) {
        EMLocationMessageBody locBody = (EMLocationMessageBody) message.getBody();
        Intent intent = new Intent(activity.getActivity(), GoogleMapsActivity.class);
        intent.putExtra("latitude", locBody.getLatitude());
        intent.putExtra("longitude", locBody.getLongitude());
        activity.startActivity(intent);
    }

    /**
     * Open file
     */
    public boolean openFile(EMMessage message) {
        EMFileMessageBody fileMessageBody = (EMFileMessageBody) message.getBody();
        String filePath = fileMessageBody.getLocalUrl();
        File file = new File(filePath);
        if (file.exists()) {
            String ext = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length()).toLowerCase();
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);

            Uri uri = FileUriUtils.getUriForFile(activity.getActivity(), file);
            Intent intent = new Intent("android.intent.action.VIEW");
            if (mime != null) {
                intent.setDataAndType(uri, mime);
            } else {
                intent.setData(uri);
            }
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Intent destIntent = Intent.createChooser(intent, "Choose an application to open with:");
            activity.getActivity().startActivity(destIntent);
            return true;
        } else {
            return false;
        }
    }


    /**
     * on chat fragment destroy
     */
    public void onDestroy() {
        if (groupListener != null) {
            EMClient.getInstance().groupManager().removeGroupChangeListener(groupListener);
        }
        if (conversationType == EMConversationType.ChatRoom) {
            EMClient.getInstance().chatroomManager().leaveChatRoom(conversationId);
        }
        if (chatRoomListener != null) {
            EMClient.getInstance().chatroomManager().removeChatRoomListener(chatRoomListener);
        }
    }

    /**
     * listen to group changed
     */
    class GroupEventListener extends EaseGroupChangeListener {

        @Override
        public void onUserRemoved(String groupId, String groupName) {
            if (conversationId.equals(groupId)) {
                GroupEventHandler.loadConversation(groupId);
                if (activity.getActivity() != null && !activity.getActivity().isFinishing()) {
                    activity.getActivity().finish();
                }
            }
        }

        @Override
        public void onGroupDestroyed(String groupId, String groupName) {
            // group dismissed
            if (conversationId.equals(groupId)) {
                GroupEventHandler.loadConversation(groupId);
                if (activity.getActivity() != null && !activity.getActivity().isFinishing()) {
                    activity.getActivity().finish();
                }
            }
        }
    }

    public void setEventCallback(ChatEventCallback eventCallback) {
        this.eventCallback = eventCallback;
    }

    public interface ChatEventCallback {

    }

    private static void ignoreError(Throwable e) {

    }

    private static void ignoreUnreadLoadError(Throwable e) {

    }
}
