/*
 * Process-wide singleton that sets up the instant-messaging SDK and manages one user's session on
 * it. init builds SDK options with FCM push and keys read from an XML config, installs the UI
 * providers, and registers message, group and incoming-call listeners. sendNotify then logs the
 * user in, retries on some error codes, and on success loads groups and conversations, refreshes
 * unread counts and adds a connection listener that forces a logout on disconnect codes 206 or
 * 207. logout and clearSession undo that session state. The remaining methods serve
 * GroupNotifyApi: paging notify messages from one conversation, admitting a user to a group,
 * deleting that conversation, plus card sharing and conversation-user lookup.
 */
package com.welretra.radella.im;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.chat.EMBase;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.adapter.EMAConversation;
import com.hyphenate.exceptions.HyphenateException;
import com.sytavik.welretra.AppComponent;
import com.sytavik.welretra.analytics.AnalyticsLogger;
import com.sytavik.welretra.api.GroupNotifyApi;
import com.sytavik.welretra.dto.GroupInfo;
import com.sytavik.welretra.dto.LoginAbnormalEventData;
import com.sytavik.welretra.dto.MessageReporter;
import com.sytavik.welretra.dto.PushMessage;
import com.sytavik.welretra.dto.UserInfo;
import com.sytavik.welretra.lib.event.ImConnectionEvent;
import com.sytavik.welretra.protocol.model.AnalyticsApiKt;
import com.sytavik.welretra.protocol.model.GroupNotifyAttr;
import com.sytavik.welretra.protocol.model.MessageNotifyInfo;
import com.sytavik.welretra.protocol.model.WelretraContactUser;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.PageParam;
import com.sytavik.welretra.protocol.model.Qun.QunUserAdmission;
import com.sytavik.welretra.protocol.model.WebGame;
import com.sytavik.welretra.qun.QunCache;
import com.sytavik.welretra.qun.QunRecord;
import com.sytavik.welretra.response.ApiResponse;
import com.welretra.radella.im.designate.DesignatedCache;
import com.welretra.radella.im.chat.ChatActivity;
import com.welretra.radella.im.chat.chatroom.ChatRoomCache;
import com.welretra.radella.im.chat.conversation2.ConversationListLoader;
import com.welretra.radella.im.listener.ChatMessageListener;
import com.welretra.radella.im.listener.GroupEventHandler;
import com.welretra.radella.im.easeui.EaseManager;
import com.welretra.radella.im.notification.ContactUserProvider;
import com.welretra.radella.im.notification.EmojiProvider;
import com.welretra.radella.im.notification.MessageNotificationProvider;
import com.welretra.radella.im.notification.NotificationSettingsProvider;
import com.welretra.radella.im.receiver.CallReceiver;
import com.welretra.radella.im.util.ConfigUtils;
import com.welretra.radella.im.util.ConversationHelper;
import com.welretra.radella.im.util.ImLog;
import com.welretra.radella.im.util.PictureUtils;
import com.welretra.radella.im.notify.NotifyPlaceholder;
import com.welretra.radella.im.service.IMFCMMSGService;

import io.reactivex.Observable;
import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import org.greenrobot.eventbus.EventBus;
import org.reactivestreams.Publisher;

import java.util.ArrayList;
import java.util.List;

public final class ImManager implements GroupNotifyApi {

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialisation runs
     * only once, so one instance exists per process.
     */
    private static class SingletonHolder {
        static final ImManager INSTANCE = new ImManager();
    }

    /**
     * Kept so that only the first setCallback call subscribes to an unread-count LiveData.
     */
    private LiveData<Long> unreadCount;

    private ImManager() {
    }

    public static ImManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private Context context = null;
    private long userId;
    /**
     * Retries used by the current login; compared to maxRetries and reset to 0 on login success
     * and in clearSession.
     */
    private int retryCount = 0;
    /**
     * Both retry branches in sendNotify share retryCount, so with a limit of 1 a login gets at
     * most one retry of either kind.
     */
    private int maxRetries = 1;
    /**
     * Passed as the first argument to the SDK logout; set true on each sendNotify and cleared on a
     * 206/207 disconnect.
     */
    private boolean loginEnabled = true;

    /**
     * Built on whichever thread first calls getInstance, so delayed login retries run on that
     * thread's looper.
     */
    private Handler handler = new Handler();

    /**
     * Created lazily on the first login report and reused for every later report in this process.
     */
    private String sessionId;

    /**
     * Nothing in this class resets it, so the re-login prompt for code 202 appears at most once
     * per process.
     */
    private boolean loginDialogShown;

    private ImService callback;

    public Context getContext() {
        return context;
    }

    /**
     * Each call replaces the callback, but only the first one's LiveData is observed; a later
     * callback's LiveData is never subscribed.
     */
    public void setCallback(ImService callback) {
        this.callback = callback;

        if (unreadCount == null) {
            unreadCount = callback.observeUnreadCount();
            // observeForever has no owner and nothing here removes this observer; each value above
            // zero is passed to ContactManager.removeFromAll.
            unreadCount.observeForever(new Observer<Long>() {

                @Override
                public void onChanged(Long  unreadCount) {
                    if(unreadCount > 0) {
                        ContactManager.getInstance().removeFromAll(unreadCount);
                    }
                }
            });
        }
    }

    public ImService getCallback() {
        return callback;
    }

    /**
     * The context is stored first because buildOptions and registerListeners read it through
     * getContext; providers and listeners are set up only when EaseManager.init returns true.
     */
    public void init(Application context) {
        this.context = context;

        EMOptions options = buildOptions(context);

        if (EaseManager.getInstance().init(context, options)) {
            //初始化环信sdk
            EMClient.getInstance().setDebugMode(false);

            initEaseUi();
            registerListeners();

            PictureUtils.load(getContext());
        }
    }

    /**
     * Firebase is initialised here, ahead of the SDK, because these options turn on FCM push with
     * the configured project number.
     */
    private EMOptions buildOptions(Application context) {
        FirebaseApp.initializeApp(context);
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        EMOptions options = new EMOptions();

        String imAppKey = ConfigUtils.getValue(getContext(),
                R.xml.im_config, "im_app_key");
        String imProjectNumber = ConfigUtils.getValue(getContext(),
                R.xml.im_config, "im_project_number");

        options.setAppKey(imAppKey);
        options.setFCMNumber(imProjectNumber);
        options.setUseFCM(true);
        //change ease mob.com config

        options.setRestServer("https://a1-hk-b.easemob.com:443");
        options.setIMServer("msync-im1-hk-b.easemob.com");
        options.setImPort(6717);

        // With both acknowledgements off, the SDK sends neither read nor delivery receipts for
        // received messages.
        options.setRequireAck(false);
        options.setRequireDeliveryAck(false);

        options.setUsingHttpsOnly(true);

        options.setAutoTransferMessageAttachments(true);
        options.setAutoDownloadThumbnail(true);
        // configure im service
        options.setAutoLogin(true);

        return options;
    }

    //环信UI基本初始化
    private void initEaseUi() {
        // initEaseUi runs before registerListeners in init, so the settings, notification, user
        // and emoji providers exist before any listener callback fires.
        EaseManager.getInstance().setSettingsProvider(new NotificationSettingsProvider());
        EaseManager.getInstance().getNotifier().setNotificationInfoProvider(new MessageNotificationProvider());
        EaseManager.getInstance().setUserProvider(new ContactUserProvider());
        EaseManager.getInstance().setEmojiProvider(new EmojiProvider());
    }

    //环信消息通知、群成员及群变化、呼叫等事件状态监听初始化
    private void registerListeners() {
        // register message receiver
        EMClient.getInstance().chatManager().addMessageListener(new ChatMessageListener());

        // register group change listener
        EMClient.getInstance().groupManager().addGroupChangeListener(new GroupEventHandler());

        // The action string comes from the SDK's call manager, so CallReceiver gets the SDK's
        // incoming-call broadcasts on the application context.
        IntentFilter intentFilter = new IntentFilter(EMClient.getInstance().callManager().getIncomingCallBroadcastAction());

        CallReceiver callReceiver = new CallReceiver();

        //register incoming call receiver
        getInstance().getContext().registerReceiver(callReceiver,intentFilter);
    }

    /**
     * Loads the per-user designated cache and reloads chat rooms; sendNotify calls this just
     * before a password login.
     */
    public void initUserData(long userId){
        DesignatedCache.getInstance().loadForUser(userId);
        ChatRoomCache.getInstance().reloadRooms(getContext());
    }

    @Override
    public void sendNotify(final long userId, final String password, final String userNick ) {
        if (!ImUtils.isLoggedIn())
            return;
        registerPush(userId);

        // Reset on each call, so a later logout passes true to the SDK until a 206/207 disconnect
        // clears it again.
        loginEnabled = true;
        // already login hx im ,directly return
        boolean autoLogin = EMClient.getInstance().getOptions().getAutoLogin();
        boolean isLoggedInBefore = EMClient.getInstance().isLoggedInBefore();
        if (autoLogin && isLoggedInBefore
                && (TextUtils.isEmpty(password) || userId<= 0)) {
            onLoginSuccess(userId,userNick);
            return;
        }

        // Also reached when no prior SDK session exists; without a password, no login is
        // attempted.
        if (TextUtils.isEmpty(password))
            return;

        initUserData(userId);

        //login hx im
        final long start = System.currentTimeMillis();
        // The user id as a string is the SDK account name; ConnectionKeeper.start below runs
        // immediately, before this result arrives.
        EMClient.getInstance().login(String.valueOf(userId), password, new EMCallBack() {
            @Override
            public void onSuccess() {
                // Error code 0 tells reportLoginResult that the login succeeded.
                reportLoginResult(userId, start, 0, null);
                onLoginSuccess(userId, userNick);
                EventBus.getDefault().post(new NotifyPlaceholder());

                retryCount = 0;
                // Re-enables the keep-alive that clearSession, a forced logout or a repeated 202
                // failure switched off.
                ConnectionKeeper.keepAliveDisabled = false;

                ImUtils.sendCmdMessage(EMClient.getInstance().getCurrentUser());

                ChatRoomCache.getInstance().refreshRooms(getContext());
                //synchronized server not disturb settings
                ImUtils.syncNotDisturbSettings();
            }
            @Override
            public void onProgress(int progress, String status) {

            }
            @Override
            public void onError(int code, String error) {

                reportLoginResult(userId, start, code, error);
                // Any failure clears the stored id, so reLogin's equality check afterwards only
                // stops a request for id 0.
                setUserId(0);

                // Trace with code 300: the first failure has retryCount 0 < 1, so it becomes 1 and
                // the same call repeats after 10 s. A second 300 fails 1 < 1 and matches none of
                // the later branches, so it stops. Code 200 instead retries through logout and a
                // fresh login. retryCount is incremented after reLogin returns, which is before
                // its asynchronous logout completes.
                if (retryCount < maxRetries && code == 200) {
                    reLogin(userId, password, userNick);
                    retryCount++;
                } else if (retryCount < maxRetries &&
                        (code == 2 || code == 201
                                || code == 300 || code == 302
                                || code == 301)) {
                    retryCount++;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendNotify(userId,password,userNick);
                        }
                    },10000);

                } else if(code == 202){
                    // The first 202 logs an analytics event and starts the app's re-login flow;
                    // each later 202 only switches off the keep-alive.
                    if(!loginDialogShown){
                        AnalyticsLogger.logEvent(getContext(), "IM","用户名密码不匹配", "", 1);
                        ImUtils.reLogin(getContext());
                        loginDialogShown = true;
                    }else{
                        ConnectionKeeper.keepAliveDisabled = true;
                    }
                }else if(code == 204){
                    // The fetch is subscribed with an empty consumer, so its response is
                    // discarded.
                    ImUtils.fetchUserInfo().subscribe(response -> { });
                }
            }
        });

        // Started whatever the login outcome turns out to be; success re-enables the keep-alive
        // and repeated 202 failures turn it off.
        ConnectionKeeper.start(getContext());
    }

    /**
     * Chooses the event id from the error code and the app login state, then sends it with the
     * elapsed time. For example, code 0 or 200 gives 100002. Code 300 while the app user is logged
     * in gives 100001.
     */
    private void reportLoginResult(final long userId, long startTime, int errorCode, String errorMsg) {
        // analytics event ids: success, failure while logged in, failure while not logged in
        long imEventId = 0;
        if (errorCode == 0 || errorCode == 200) {
            imEventId = 100002L;
        } else {
            imEventId = ImUtils.isLoggedIn()
                    ? 100001L
                    : 100003L;
        }
        if (sessionId == null) {
            sessionId = MessageReporter.generateUuid();
        }
        // Integer division truncates, so 1999 ms reports 1 second.
        long imEventTime = (System.currentTimeMillis() - startTime) / 1000L;
        LoginAbnormalEventData loginEventData = MessageReporter.createImStartEvent(getContext(), sessionId, userId, imEventTime, errorCode, errorMsg);
        AnalyticsApiKt.imLogin(getContext(), loginEventData, imEventId);
    }

    /**
     * Saves the user id and registers the stored push token; because sendNotify runs this before
     * its login checks, it happens even when the SDK login is skipped.
     */
    private void registerPush(long userId) {
        ConversationHelper.saveUserId(getContext(), userId);
        String token = ConversationHelper.getToken(getContext());
        IMFCMMSGService.registerToken(getContext(), token);
    }

    /**
     * Logs out first and re-enters sendNotify only when that logout succeeds; on a logout error
     * the retry is dropped silently.
     */
    private void reLogin(final long userId, final String password, final String userNick) {
        if(userId == getUserId())
            return;
        logout(new EMCallBack() {
            @Override
            public void onSuccess() {
                sendNotify(userId,password,userNick);
            }

            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }

    /**
     * Shared by the fresh-login and prior-session paths. Adds the connection listener, stores the
     * id and turns auto-login back on, which clearSession had turned off.
     */
    private void onLoginSuccess(final long userId,final String userNick){

        addConnectionListener();
        setUserId(userId);
        setAutoLogin(true);

        EMClient.getInstance().pushManager().updatePushNickname(userNick);

        // Posted to the main looper, so the group and conversation loads, the unread count and the
        // contact notification all run on the UI thread after this call returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                //获取当前用户的群组列表
                EMClient.getInstance().groupManager().loadAllGroups();
                //获取当前用户的聊天会话列表
                EMClient.getInstance().chatManager().loadAllConversations();

                ImUtils.refreshUnreadCount();
                ContactManager.getInstance().postContactsChanged();
                ImLog.info("EaseSDK", "login IM success ！");
            }
        });
        PictureUtils.load(getContext());
    }

    public long getUserId() {
        return userId;
    }

    private void setUserId(long userId) {
        this.userId = userId;
    }

    private void setAutoLogin(boolean autoLogin) {
        EMClient.getInstance().getOptions().setAutoLogin(autoLogin);
    }

    /**
     * Undoes onLoginSuccess and blocks keep-alive retries. An exception in any step is logged, and
     * the steps after it, including zeroing userId and retryCount, are skipped.
     */
    private void clearSession(){
        try {
            //禁止环信下线重试
            ConnectionKeeper.keepAliveDisabled = true;

            removeConnectionListener();
            EaseManager.getInstance().getNotifier().reset();
            setAutoLogin(false);
            ImUtils.clearUnreadBadge();

            userId = 0;
            retryCount = 0;
        }catch (Exception e){
            e.printStackTrace();
            ImLog.error("EaseSDK",e.getMessage());
        }
    }

    /**
     * Logs out of the SDK with false, then runs the same cleanup that a successful normal logout
     * does.
     */
    private void forceLogout(){
        EMClient.getInstance().logout(false);
        clearSession();
    }

    private EMConnectionListener connectionListener = new EMConnectionListener() {
        @Override
        public void onDisconnected(int error) {
            // Only codes 206 and 207 act. The logout passes false and loginEnabled is cleared, so
            // later logout calls pass false too until sendNotify runs again.
            if(error == 207
                    || error == 206){
                loginEnabled = false;
                forceLogout();
                if (! ((AppComponent) getInstance().getContext()).getUserStore().isLoggedIn()) {
                    return;
                }

                // The event is posted only while the app's user store still reports a login, so
                // subscribers hear of a forced logout only during an app session.
                ImConnectionEvent event = new ImConnectionEvent(true);
                EventBus.getDefault().post(event);
            }
        }

        @Override
        public void onConnected() {
        }
    };

    @Override
    public void clear() {
        // With no callback, clearSession still runs if the SDK logout succeeds.
        logout(null);
    }

    public void logout(final EMCallBack callBack) {

        // Cleanup runs only on success and before the caller's onSuccess; errors and progress are
        // forwarded unchanged, and callBack may be null.
        EMClient.getInstance().logout(loginEnabled, new EMCallBack() {

            @Override
            public void onSuccess() {
                clearSession();
                // call back
                if(callBack != null) { callBack.onSuccess(); }
            }

            @Override
            public void onError(int code, String error) {
                if(callBack != null) { callBack.onError(code,error); }
            }

            @Override
            public void onProgress(int progress, String status) {
                if(callBack != null) { callBack.onProgress(progress,status); }
            }
        });
    }

    @Override
    public void joinGroup(Context context,long qunId) {
        // Both methods open ChatActivity for qunId: joinGroup with the single-chat type, quitGroup
        // with the group-chat type.
        ChatActivity.startChat(context, EMConversation.EMConversationType.Chat,qunId);
    }

    @Override
    public void quitGroup(Context context,long qunId) {
        ChatActivity.startChat(context, EMConversation.EMConversationType.GroupChat,qunId);
    }

    private void addConnectionListener() {
        try {
            // Exceptions are printed and otherwise ignored, so a failed registration doesn't
            // interrupt onLoginSuccess.
            EMClient.getInstance().addConnectionListener(connectionListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeConnectionListener() {
        try {
            EMClient.getInstance().removeConnectionListener(connectionListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshConversations() {
       // Only recomputes the unread count; IMLifecycleObserve calls this one second after
       // creation, and queryPage calls it after marking messages read.
       ImUtils.refreshUnreadCount();
    }

    @Override
    public boolean isEnabled() {
        // Reports the SDK's live connection state, which can be false while a user id is still
        // stored.
        return EMClient.getInstance().isConnected();
    }

    public long getCurrentUserId() {
        // The notify conversation id comes from IdRegistry's default id, not the userId field;
        // queryPage and refresh both use it.
        return com.sytavik.welretra.config.IdRegistry.getDefaultId();
    }

    @Override
    public PageData<MessageNotifyInfo<GroupNotifyAttr>> queryPage(MessageNotifyInfo<GroupNotifyAttr> oldNotifyInfo, PageParam param) {
        // Returns null when the conversation or param is missing, when pageindex is past the last
        // page, or when there is no message id to page from. Every message in the conversation is
        // marked read before paging.
        long userId = getCurrentUserId();
        EMConversation conversation = EMClient.getInstance().chatManager()
                .getConversation(String.valueOf(userId), EMConversation.EMConversationType.Chat);
        if (conversation == null) {
            return null;
        }

        if (param == null) {
            return null;
        }

        conversation.markAllMessagesAsRead();
        refreshConversations();

        PageData<MessageNotifyInfo<GroupNotifyAttr>> pageData = new PageData<>();
        int msgCount = conversation.getAllMsgCount();
        // Example: 25 messages with pagesize 10 give 25/10 = 2 plus 1 for the remainder 5, so 3
        // pages. Pageindex 2 sets isend 0, 3 sets isend 1, and 4 returns null, so the last page's
        // index equals pageCount. With no messages or a pagesize of 0, isend is 1 and loading
        // still runs.
        if (msgCount > 0 && param.pagesize > 0) {
            int pageCount = msgCount / param.pagesize;
            if (msgCount % param.pagesize > 0) {
                pageCount += 1;
            }
            if (param.pageindex < pageCount) {
                pageData.isend = 0;
            } else if (param.pageindex == pageCount) {
                pageData.isend = 1;
            } else {
                pageData.isend = 1;
                return null;
            }
        } else {
            pageData.isend = 1;
        }

        EMMessage lastMessage = null;
        String msgId = null;
        int pageSize = param.pagesize;
        // On the first page the anchor is the latest message from others, and one fewer message is
        // loaded because the anchor is added itself below. Later pages anchor on the caller's
        // oldNotifyInfo message id.
        if (oldNotifyInfo == null) {
            lastMessage = conversation.getLatestMessageFromOthers();
            msgId = lastMessage != null ? lastMessage.getMsgId() : null;
            pageSize -= 1;
        } else {
            msgId = oldNotifyInfo.messageId;
        }
        if (msgId == null) {
            return null;
        }

        List<EMMessage> messages = conversation.loadMoreMsgFromDB(msgId, pageSize);
        List<MessageNotifyInfo<GroupNotifyAttr>> noifyList = null;
        if (messages != null && !messages.isEmpty()) {
            noifyList = new ArrayList<>();
            pageData.list = noifyList;

            for (EMMessage message : messages) {
                MessageNotifyInfo<GroupNotifyAttr> info = toNotifyInfo(message, userId);
                if (info != null) {
                    // Inserting each item at index 0 reverses the loaded order, and messages that
                    // fail conversion are skipped, so a page can come out shorter than pagesize.
                    noifyList.add(0, info);
                }
            }
        }

        if (oldNotifyInfo == null && lastMessage != null) {
            if (noifyList == null) {
                noifyList = new ArrayList<>();
                pageData.list = noifyList;
            }

            // The first-page anchor is also inserted at index 0, so it leads the list even when no
            // other messages loaded.
            MessageNotifyInfo<GroupNotifyAttr> info = toNotifyInfo(lastMessage, userId);
            if (info != null) {
                noifyList.add(0, info);
            }
        }

        return pageData;
    }

    private MessageNotifyInfo<GroupNotifyAttr> toNotifyInfo(EMMessage message, long userId) {
        // A non-text body, or a sender or receiver id that isn't numeric, throws and is turned
        // into null. Missing attributes default to 0, null, or -1 for type.
        try {
            MessageNotifyInfo<GroupNotifyAttr> notifyInfo = new MessageNotifyInfo<>();
            notifyInfo.conversationId = userId;
            notifyInfo.messageId = message.getMsgId();
            notifyInfo.message = ((EMTextMessageBody)message.getBody()).getMessage();
            notifyInfo.chatType = message.getChatType().ordinal();
            notifyInfo.messageType = message.getType().ordinal();
            notifyInfo.receiverId = Long.valueOf(message.getTo());
            notifyInfo.senderId = Long.valueOf(message.getFrom());
            notifyInfo.time = message.getMsgTime();
            GroupNotifyAttr groupNotifyAttr = new GroupNotifyAttr();
            groupNotifyAttr.groupid = message.getLongAttribute("groupid", 0);
            groupNotifyAttr.userid = message.getLongAttribute("userid", 0);
            groupNotifyAttr.headurl = message.getStringAttribute("headurl", null);
            groupNotifyAttr.nickname = message.getStringAttribute("nickname", null);
            groupNotifyAttr.subcontent = message.getStringAttribute("subcontent", null);
            groupNotifyAttr.type = message.getIntAttribute("type", -1);
            groupNotifyAttr.status = message.getIntAttribute("status", 0);
            notifyInfo.attr = groupNotifyAttr;
            return notifyInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public Observable<ApiResponse> fetchNotify(MessageNotifyInfo<GroupNotifyAttr> info) {
        // Status becomes 1 right away, before the request runs. The admission and the write-back
        // only happen when the caller subscribes to the returned Observable. Null info or attr
        // returns null instead of an Observable.
        if (info == null || info.attr == null) {
            return null;
        }
        QunUserAdmission admission = new QunUserAdmission(info.attr.groupid, info.attr.userid);
        info.attr.status = 1;
        return QunCache.getInstance().admitUser(admission, null)
                .doOnNext(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse res) {
                        // On code 0 or 32006, every attribute is written back onto the stored
                        // message, which is then marked read; any other code reverts status to 0
                        // on the caller's object only.
                        if (res.getCode() == 0 || res.getCode() == 32006) {
                            String conversationId = String.valueOf(info.conversationId);
                            EMConversation conversation = EMClient.getInstance().chatManager()
                                    .getConversation(conversationId, EMConversation.EMConversationType.Chat);
                            EMMessage message = conversation.getMessage(info.messageId, false);
                            message.setAttribute("groupid", info.attr.groupid);
                            message.setAttribute("userid", info.attr.userid);
                            message.setAttribute("headurl", info.attr.headurl);
                            message.setAttribute("nickname", info.attr.nickname);
                            message.setAttribute("subcontent", info.attr.subcontent);
                            message.setAttribute("type", info.attr.type);
                            message.setAttribute("status", info.attr.status);
                            conversation.updateMessage(message);
                            conversation.markMessageAsRead(message.getMsgId());
                        } else {
                            info.attr.status = 0;
                        }
                    }
                });
    }

    @Override
    public void refresh() {
        // Deletes the notify conversation through markRead.
        markRead(getCurrentUserId());
    }

    public String compressLogs() {
        try {
            // Returns the SDK's compressLogs result, or null when it throws.
            return EMClient.getInstance().compressLogs();
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void markRead(long userId) {
        String conversationId = String.valueOf(userId);
        // Deletes the whole conversation, with true so its messages go too, and cancels its
        // notification.
        EMClient.getInstance().chatManager().deleteConversation(conversationId, true);
        EaseManager.getInstance().getNotifier().cancel(userId);
    }

    public void shareGameCard(PushMessage pushMessage, long toChatUserId, int chatType){
        // chatType indexes EMMessage.ChatType.values(), so an out-of-range value throws; each
        // share method passes its own constant from 1 to 4 as the last argument.
        ImUtils.sendExtendMessage(pushMessage,getContext().getString(R.string.im_share_card_game_tips), toChatUserId
                , EMMessage.ChatType.values()[chatType], 1);
    }

    public void shareWebGameCard(WebGame game, long toChatUserId, int chatType){
        ImUtils.sendExtendMessage(game, getContext().getString(R.string.im_share_card_game_tips), toChatUserId
                , EMMessage.ChatType.values()[chatType], 2);
    }

    public void shareBusinessCard(UserInfo userInfo, long toChatUserId){
        // Here the chat type comes from the UserInfo object rather than from a parameter;
        // shareGroupCard reads it from the GroupInfo the same way.
        ImUtils.sendExtendMessage(userInfo, getContext().getString(R.string.im_share_card_businesscard_tips), toChatUserId
                , EMMessage.ChatType.values()[userInfo.chatType], 3);
    }

    public void shareGroupCard(GroupInfo groupInfo, long toChatUserId){
        ImUtils.sendExtendMessage(groupInfo,getContext().getString(R.string.im_share_card_group_tips), toChatUserId
                , EMMessage.ChatType.values()[groupInfo.chatType], 4);
    }

    //获取环信会话参与的用户&群列表
    public Flowable<List> loadConversationUsers() {

        // Maps each SDK conversation to a cached record: single chats to a contact and group chats
        // to a group, skipping ids with no cache entry. The result is a raw list that mixes both
        // kinds. Any error yields an empty list, and a null loader returns null.
        Flowable<List<EMBase<EMAConversation>>> loader = ConversationListLoader.loadAllConversations();
        if(loader != null)
            return loader.flatMap(new Function<List<EMBase<EMAConversation>>, Publisher<List>>() {
                @Override
                public Publisher<List> apply(final List<EMBase<EMAConversation>> conversations) throws Exception {

                    List users = new ArrayList();
                    if (conversations != null && !conversations.isEmpty()) {
                        for (EMBase<EMAConversation> conv : conversations) {
                            if(conv instanceof EMConversation){
                                final EMConversation conversation = (EMConversation) conv;
                                // A non-numeric conversation id throws here; onErrorReturn then
                                // replaces the whole result with an empty list.
                                final long conversationId = Long.valueOf(conversation.conversationId());
                                if (conversation.getType() == EMConversation.EMConversationType.Chat) {
                                    final WelretraContactUser user = ContactManager.getInstance().getContact(conversationId);
                                    if(user != null){
                                        users.add(user);
                                    }
                                } else if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
                                    QunRecord qunInfo = QunCache.getInstance().getQun(conversationId);
                                    if (qunInfo != null) {
                                        users.add(qunInfo);
                                    }
                                }
                            }
                        }
                    }

                    return Flowable.just(users);
                }
            }).onErrorReturn(new Function<Throwable, List>() {
                @Override
                public List apply(Throwable throwable) throws Exception {
                    return new ArrayList();
                }
            });

        return null;
    }

    //设置多个群离线不接收消息
    public void setGroupPush(List<String> groupIds,boolean noPush){
        // Applies one no-push flag to all the given groups in a single SDK call; a
        // HyphenateException is only printed, and the caller is not told.
        try {
            EMClient.getInstance().pushManager().updatePushServiceForGroup(groupIds, noPush);
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
    }
}
