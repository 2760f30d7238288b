/*
 * Coordinates one face-chat call at a time over Hyphenate CMD messages. It caches incoming and
 * outgoing call requests per peer, tracks the single active session, and answers requests that
 * don't match the session with busy acks. Request and ack messages are resent from a main-looper
 * Handler until they are stopped or reach a send limit. Creating a session loads config and starts
 * a call-length timer that notifies a listener, and call results are collected per peer.
 * cleanSession turns those results into local chat entries or failed tips, then drops the session,
 * cached requests, timeout and retry timers. A request's messageId is also used as the peer's user
 * id and as its map key.
 */
package com.welretra.radella.im.chat.facechat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.sytavik.welretra.AppComponent;
import com.sytavik.welretra.cache.ConfigRepository;
import com.sytavik.welretra.protocol.model.AppConfig;
import com.sytavik.welretra.response.ApiResponse;
import com.welretra.radella.im.ImManager;
import com.welretra.radella.im.ImUtils;
import com.welretra.radella.im.R;

import io.reactivex.Observable;

import java.util.Hashtable;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * All call state lives in one shared instance obtained through getInstance.
 */
public class FaceChatManager {

    /**
     * Cached call requests keyed by messageId, which the code also passes as the peer's user id.
     * sendRequest, resumeSession and cleanSession clear it; rejectOtherSessions busy-acks entries
     * but leaves them in place.
     */
    private Hashtable<Long, FaceChatCmdMessage> pendingRequests = null;
    /**
     * Per-peer call results from recordCallResult. Only the first result stored for a peer is
     * kept, and flushCallRecords turns them into chat entries.
     */
    private Hashtable<Long, FaceChatRecord> callRecords = new Hashtable<>();
    /**
     * The current call, or null when there is none. label holds the channel id (null for an
     * outgoing call made by sendRequest), userId the peer and level the call type.
     */
    private FaceChatInfo session;
    private static FaceChatManager instance = null;

    public interface TimeoutListener {
        void onTimeout();
    }

    /**
     * Minutes read from the loaded config. A value of 0 or less counts as unset and
     * scheduleTimeout falls back; both keep their last values when a load fails.
     */
    public int voiceTimeoutMinutes;
    public int videoTimeoutMinutes;
    /**
     * At most one call-length timer runs, because cancelTimeout disposes the old one before each
     * new one is started.
     */
    private io.reactivex.disposables.Disposable timeoutSubscription;
    private TimeoutListener timeoutListener;

    private FaceChatManager() {
        // Retry loop on the main thread. Each delayed message carries the seq it was posted with
        // in arg1 and the cached message in obj.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                synchronized (msg) {
                    int what = msg.what;
                    int seq = msg.arg1;
                    switch (what) {
                        case reqWhat:
                            // Trace: the first send posts seq 1, and seqs 1 to 9 each resend and
                            // post the next. Seq 10 therefore arrives about 30 s after the first
                            // send and ends the loop after ten sends in all.
                            if (seq == 10) {
                                cancelRequestTimer();
                                return;
                            }
                            Log.i("im face chat flow", "send req message" + seq);
                            FaceChatCmdMessage request = (FaceChatCmdMessage) msg.obj;
                            if (request != null) {
                                sendRequestMessage(request);
                            }
                            break;
                        case ackWhat:
                            // Acks follow the same ten-send limit, and arg2 keeps the act type to
                            // resend with.
                            if (seq == 10) {
                                cancelAckTimer();
                                return;
                            }
                            Log.i("im face chat flow", "send ack connected message" + seq);
                            int code = msg.arg2;
                            FaceChatCmdMessage faceChatCmdMsg = (FaceChatCmdMessage) msg.obj;
                            if (faceChatCmdMsg != null) {
                                sendAckMessage(code, faceChatCmdMsg);
                            }
                            break;
                    }
                }
            }
        };
        pendingRequests = new Hashtable<>();
    }

    /**
     * Creates the instance on first use and returns that same instance afterwards.
     */
    public static FaceChatManager getInstance() {
        if (instance == null) {
            instance = new FaceChatManager();
        }
        return instance;
    }

    /**
     * 用户判断是否为同一个对话请求
     */
    public synchronized boolean isSameSession(long userId, String channelId) {
        // With no call, any request counts as the same session. Otherwise the channel must equal
        // the non-empty label, and the user id must equal the positive session peer.
        if (session == null) {
            return true;
        }
        return !TextUtils.isEmpty(session.label) && channelId.equals(session.label)
                && session.userId > 0 && userId == session.userId;
    }

    public synchronized void handleCmdMessage(EMMessage emMessage) {
        FaceChatCmdMessage faceChatCmdMessage = new FaceChatCmdMessage(emMessage);
        Log.d("face in im", "status:" + faceChatCmdMessage.actType + ",subtype:" + faceChatCmdMessage.subType);
        // While a session exists, a matching message is ignored and a non-matching request gets a
        // busy ack. The actType switch below runs only when there is no session.
        if (session != null) {
            // Non-matching messages of any other act type are dropped without a reply.
            if (!isMatchingRequest(faceChatCmdMessage) && faceChatCmdMessage.actType == 1) {
                sendBusyAck(faceChatCmdMessage.messageId, faceChatCmdMessage.channelId);
                // The busy record keeps the turned-away request's own kind for its summary.
                FaceChatRecord record = callRecords.get(faceChatCmdMessage.messageId);
                if (record != null && record.type == 0) {
                    record.type = faceChatCmdMessage.firstSubType;
                }
            }
            return;
        }
        switch (faceChatCmdMessage.actType) {
            case 1:
                // A request for a call type other than 3 or 4 is ignored. A call request is cached
                // and acked with retries.
                if (isCallSubtype(faceChatCmdMessage)) {
                    onCmdRequestReceived(faceChatCmdMessage);
                }
                break;
            case 4:
                // Act type 4 carries the peer's acceptance. checkPendingRequest copies
                // firstSubType from the cached request, which isCallSubtype then checks; with no
                // matching cache entry the sender gets a busy ack.
                if (checkPendingRequest(faceChatCmdMessage)) {
                    if (isCallSubtype(faceChatCmdMessage)) {
                        if (checkRequestAcceptable(faceChatCmdMessage)) {
                            // Ack retries stop before the session is created, then the screen for
                            // the call type opens.
                            cancelAckTimer();
                            createSession(faceChatCmdMessage.messageId, faceChatCmdMessage.firstSubType, faceChatCmdMessage.channelId);
                            startCallActivity(faceChatCmdMessage);
                        }
                    }
                } else {
                    sendBusyAck(faceChatCmdMessage.messageId, faceChatCmdMessage.channelId);
                }
                break;
            case 3:
                if (isMatchingRequest(faceChatCmdMessage)) {
                    cleanSession();
                }
                break;
        }
    }

    private void startCallActivity(FaceChatCmdMessage faceChatCmdMessage) {
        // Type 4 opens the video screen; every other type, including 3, opens the voice screen.
        if (faceChatCmdMessage.firstSubType == 4) {
            VideoCallActivity.startRecCall(faceChatCmdMessage.messageId, faceChatCmdMessage.channelId);
        } else {
            VoiceCallActivity.navigateToRecCall(faceChatCmdMessage.messageId, faceChatCmdMessage.channelId);
        }
    }

    /**
     * 接受通话请求
     */
    public void acceptRequest(FaceChatCmdMessage faceChatCmdMessage) {
        if (faceChatCmdMessage == null) {
            return;
        }
        // On a match, all retries stop and an act type 4 ack (subtype 3) starts its own retry
        // loop. Otherwise the sender gets a busy ack.
        if (isMatchingRequest(faceChatCmdMessage)) {
            cancelAllTimers();
            sendAckMessage(4, faceChatCmdMessage);
        } else {
            sendBusyAck(faceChatCmdMessage.messageId, faceChatCmdMessage.channelId);
        }
    }

    private boolean checkPendingRequest(FaceChatCmdMessage faceChatCmdMessage) {
        // Returns true whenever a session exists. Without one it needs a cached request with the
        // same id and an equal, non-empty channel, and it copies that request's firstSubType into
        // the incoming message as a side effect.
        boolean pendingAcceptable = true;
        if (session != null) {
            pendingAcceptable = true;
        } else {
            FaceChatCmdMessage pending = findPendingRequest(faceChatCmdMessage.messageId);
            if (TextUtils.isEmpty(faceChatCmdMessage.channelId) || pending == null
                    || !faceChatCmdMessage.channelId.equals(pending.channelId)
                    || faceChatCmdMessage.messageId != pending.messageId) {
                pendingAcceptable = false;
            } else {
                faceChatCmdMessage.firstSubType = pending.firstSubType;
            }
        }
        return pendingAcceptable;

    }

    private boolean isCallSubtype(FaceChatCmdMessage faceChatCmdMessage) {
        // Only types 3 and 4 count as calls; every other value returns false.
        switch (faceChatCmdMessage.firstSubType) {
            case 3:
            case 4:
                return true;
            default:
                return false;
        }
    }

    /**
     * 接收到 CMD 请求, 缓存请求并回复 ack
     */
    public synchronized void onCmdRequestReceived(FaceChatCmdMessage faceChatCmdMessage) {
        // Invalid messages and anything other than a request are ignored.
        if (faceChatCmdMessage.valid
                && faceChatCmdMessage.actType == 1) {
            if (session != null) {
                if (isMatchingRequest(faceChatCmdMessage)) {
                    Log.i("im face chat flow", "recReq CMD session exist and match");
                } else {
                    Log.i("im face chat flow", "recReq CMD session exist and no match");
                    sendBusyAck(faceChatCmdMessage.messageId, faceChatCmdMessage.channelId);
                }
                return;
            }
            Log.i("im face chat flow", "recReq CMD session no exist");
            // A repeat of a cached request on the same non-empty channel returns early, so the
            // running ack loop is not restarted. A request from the same peer on another channel
            // replaces the old entry.
            FaceChatCmdMessage requestMessage = findPendingRequest(faceChatCmdMessage.messageId);
            if (requestMessage != null && requestMessage.messageId == faceChatCmdMessage.messageId) {
                if (!TextUtils.isEmpty(requestMessage.channelId)
                        && requestMessage.channelId.equals(faceChatCmdMessage.channelId)) {
                    return;
                }
                pendingRequests.remove(requestMessage.messageId);
            }

            pendingRequests.put(faceChatCmdMessage.messageId, faceChatCmdMessage);
            // Acks with act type 2 and subtype 3, then resends until cancelled or ten sends are
            // made.
            sendAckMessage(2, faceChatCmdMessage);
        }
    }

    /**
     * 检查 请求是否可接受, ack 或 received
     */
    private synchronized boolean checkRequestAcceptable(FaceChatCmdMessage faceChatCmdMessage) {
        // Returns true only with no session and a cached request that has the same positive id and
        // an equal channel. While a session exists the result is always false: a match stops both
        // retry loops and a mismatch gets a busy ack.
        if (faceChatCmdMessage == null) {
            return false;
        }
        if (faceChatCmdMessage.valid
                && (faceChatCmdMessage.actType == 2
                || faceChatCmdMessage.actType == 4)) {
            if (session != null) {
                if (isMatchingRequest(faceChatCmdMessage)) {
                    Log.i("im face chat flow", "recReq CMD session exist and match");
                    cancelRequestTimer();
                    cancelAckTimer();
                    return false;
                } else {
                    Log.i("im face chat flow", "recReq CMD session exist and no match");
                    sendBusyAck(faceChatCmdMessage.messageId, faceChatCmdMessage.channelId);
                    return false;
                }
            }
            Log.i("im face chat flow", "recReq CMD session no exist");
            FaceChatCmdMessage requestMessage = findPendingRequest(faceChatCmdMessage.messageId);
            // A missing or mismatched cached request gets a reject, which is act type 3 with
            // subtype 3.
            if (requestMessage == null
                    || !requestMessage.channelId.equals(faceChatCmdMessage.channelId)
                    || faceChatCmdMessage.messageId != requestMessage.messageId || requestMessage.messageId <= 0) {
                sendRejectCmd(faceChatCmdMessage.messageId, faceChatCmdMessage.channelId);
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * 缓存发给对方的请求并创建会话
     *
     * @param toUid
     * @param type  通话类型
     */
    public synchronized void sendRequest(long toUid, int type) {
        // Busy-acks cached requests from other peers, then keeps only the new outgoing one keyed
        // by the peer id. Nothing is sent here, and the session starts with a null channel.
        rejectOtherSessions(toUid);
        pendingRequests.clear();
        FaceChatCmdMessage faceChatCmdMessage = new FaceChatCmdMessage(toUid, null,
                1, type, type);
        pendingRequests.put(toUid, faceChatCmdMessage);
        createSession(toUid, type, null);
    }

    /**
     * 创建会话并发送 CMD 请求消息
     */
    public synchronized void resumeSession(FaceChatCmdMessage faceChatCmdMessage) {
        // Works like sendRequest but keeps the message's channel and also sends it, which starts
        // the request retry loop.
        rejectOtherSessions(faceChatCmdMessage.messageId);
        pendingRequests.clear();
        pendingRequests.put(faceChatCmdMessage.messageId, faceChatCmdMessage);
        createSession(faceChatCmdMessage.messageId,
                faceChatCmdMessage.firstSubType, faceChatCmdMessage.channelId);
        sendRequestMessage(faceChatCmdMessage);
    }

    public void onCmdMessage(EMMessage emMessage) {
        // FaceChatMessageListener routes act type 1 messages here.
        cacheRequest(new FaceChatCmdMessage(emMessage));
    }

    /**
     * 接收到 CMD 请求后, 回复 ack 或缓存请求
     */
    private synchronized void cacheRequest(FaceChatCmdMessage faceChatCmdMessage) {
        if (faceChatCmdMessage == null) {
            return;
        }
        if (faceChatCmdMessage.valid
                && faceChatCmdMessage.actType == 1) {
            // A session with an empty label, such as an outgoing call from sendRequest, does not
            // count here. The request is then cached without an ack instead of being turned away.
            if (session != null && !TextUtils.isEmpty(session.label)) {
                if (isMatchingRequest(faceChatCmdMessage)) {
                    Log.i("im face chat flow", "recReq CMD session exist and match");
                    // A repeat of the current call's request is acked again, starting another ack
                    // send.
                    sendAckMessage(2, faceChatCmdMessage);
                } else {
                    Log.i("im face chat flow", "recReq CMD session exist and no match");
                    sendBusyAck(faceChatCmdMessage.messageId, faceChatCmdMessage.channelId);
                }
            } else {
                Log.i("im face chat flow", "recReq CMD session no exist");
                pendingRequests.put(faceChatCmdMessage.messageId, faceChatCmdMessage);
            }
        }
    }

    /**
     * Caches a request that arrives during random matching, without acking it or checking the
     * session.
     */
    public synchronized void cacheRandomMatchRequest(EMMessage emMessage) {
        Log.i("im face chat flow", "recReqAsCMDMessageInRandomMatch");
        FaceChatCmdMessage faceChatCmdMessage = new FaceChatCmdMessage(emMessage);
        if (faceChatCmdMessage.valid
                && faceChatCmdMessage.actType == 1) {
            Log.i("im face chat flow", "recReq CMD in random match");
            FaceChatCmdMessage requestMessage = findPendingRequest(faceChatCmdMessage.messageId);
            // A new peer, or the same peer on another channel, has its entry stored. The same
            // non-empty channel keeps the existing entry.
            if (requestMessage == null || requestMessage.messageId != faceChatCmdMessage.messageId) {
                pendingRequests.put(faceChatCmdMessage.messageId, faceChatCmdMessage);
            } else {
                if (!TextUtils.isEmpty(requestMessage.channelId)
                        && requestMessage.channelId.equals(faceChatCmdMessage.channelId)) {
                    return;
                }
                pendingRequests.put(faceChatCmdMessage.messageId, faceChatCmdMessage);
            }
        } else {
            Log.i("im face chat flow", "check recReqAsCMDMessageInRandomMatch" + faceChatCmdMessage.actType);
        }
    }

    public synchronized void onRandomMatchSuccess(FaceChatCmdMessage faceChatCmdMessage) {
        Log.i("im face chat flow", "randomMatchSuccess");
        if (faceChatCmdMessage == null) {
            return;
        }
        // The session and the request retries start first. Cached requests from other peers are
        // then busy-acked, and a cached request from the matched peer on the same channel is
        // acked.
        createSession(faceChatCmdMessage.messageId,
                faceChatCmdMessage.firstSubType, faceChatCmdMessage.channelId);
        sendRequestMessage(faceChatCmdMessage);
        if (pendingRequests != null && !pendingRequests.isEmpty()) {
            rejectOtherSessions(faceChatCmdMessage.messageId);
            FaceChatCmdMessage needed = pendingRequests.get(faceChatCmdMessage.messageId);
            if (needed != null && (needed.channelId.equals(faceChatCmdMessage.channelId))
                    && faceChatCmdMessage.messageId > 0) {
                sendAckMessage(2, needed);
                Log.i("im face chat flow", "randomMatchSuccess has match session");
            }
        }
    }

    private synchronized void createSession(long userId, int type, String channelId) {
        // Other cached peers are busy-acked first. Recreating the same call (same non-empty
        // channel, same positive peer) returns early and keeps the running timeout; anything else
        // replaces the session and restarts the timeout from a fresh config load.
        rejectOtherSessions(userId);
        if (session != null && !TextUtils.isEmpty(session.label)
                && session.label.equals(channelId) && session.userId == userId && session.userId > 0) {
            return;
        }
        Context context = ImManager.getInstance().getContext();
        session = new FaceChatInfo();
        session.label = channelId;
        session.userId = userId;
        session.level = type;
        loadConfigAndStart(context);
    }

    private void rejectOtherSessions(long messageId) {
        // Each busy ack also stores a call record for that peer through sendBusyAck.
        if (pendingRequests != null && !pendingRequests.isEmpty()) {
            for (FaceChatCmdMessage faceChatCmdMessage : pendingRequests.values()) {
                if (messageId != faceChatCmdMessage.messageId) {
                    sendBusyAck(faceChatCmdMessage.messageId,
                            faceChatCmdMessage.channelId);
                }
            }
        }
    }

    /**
     * 判断 CMD 请求是否对应当前 session
     */
    public boolean isMatchingRequest(FaceChatCmdMessage message) {
        // A session with an empty label, such as an outgoing call from sendRequest, matches no
        // message.
        return message != null && message.valid
                && session != null && !TextUtils.isEmpty(session.label)
                && message.channelId.equals(session.label)
                && session.userId > 0 && message.messageId == session.userId;
    }

    /**
     * 当前是否存在一个活跃的聊灵会话
     */
    public boolean hasSession() {
        return session != null;
    }

    /**
     * 清理会话
     */
    public void cleanSession() {
        Log.i("im face chat flow", "clean session");
        // Records are flushed before the clear below, because flushCallRecords looks up each
        // peer's cached request to get the call type.
        flushCallRecords();
        session = null;
        pendingRequests.clear();
        callRecords.clear();
        cancelTimeout();
        cancelAllTimers();
    }

    public void sendBusyAck(long toUid, String channelId) {
        Log.i("im face chat flow", "send ack busy message:" + toUid);
        // Wire values are act type 2 and subtype 1. The peer's record becomes the cancelled text
        // with status 0 unless a record is already stored.
        sendCmdMessage(2, 1, toUid, channelId);
        recordCallResult(toUid, true, 1, false, "");
    }

    private Handler handler;

    private Handler getHandler() {
        return handler;
    }

    /**
     * The two distinct what codes let each retry loop be removed on its own.
     */
    private final int reqWhat = 1;
    private final int ackWhat = 2;
    /**
     * 发送 CMD 消息时, 延迟 3s 无响应后重发, 30s 后停止
     */
    private long messageDelayMillis = 3000;
    /**
     * Count of sends in each loop. A cancel resets it to 0, so the next loop again allows ten
     * sends.
     */
    private int reqSeq = 0;
    private int ackSeq = 0;

    private void sendRequestMessage(FaceChatCmdMessage request) {
        // Sends now (only while a session exists) and schedules the next resend. Each call bumps
        // reqSeq, which the handler compares with 10.
        sendRequestIfSession(request);
        reqSeq++;
        Message message = new Message();
        message.arg1 = reqSeq;
        message.what = reqWhat;
        message.obj = request;
        getHandler().sendMessageDelayed(message, messageDelayMillis);
    }

    public void sendAckMessage(int code, FaceChatCmdMessage faceChatCmdMessage) {
        // Unlike requests, acks are sent whether or not a session exists.
        sendConnectedAck(code, faceChatCmdMessage);
        ackSeq++;
        Message message = new Message();
        message.arg1 = ackSeq;
        message.arg2 = code;
        message.what = ackWhat;
        message.obj = faceChatCmdMessage;
        getHandler().sendMessageDelayed(message, messageDelayMillis);
    }

    private void sendRequestIfSession(FaceChatCmdMessage requestMessage) {
        if (session == null || requestMessage == null) {
            return;
        }
        Log.i("im face chat flow", "send req message");
        sendCmdMessage(1, requestMessage.subType,
                requestMessage.messageId, requestMessage.channelId);
    }

    private void sendConnectedAck(int code, FaceChatCmdMessage faceChatCmdMessage) {
        Log.i("im face chat flow", "send ack connected message");
        // The code becomes the act type, and the subtype is always 3.
        sendCmdMessage(code, 3,
                faceChatCmdMessage.messageId, faceChatCmdMessage.channelId);
    }

    public void cancelAllTimers() {
        cancelRequestTimer();
        cancelAckTimer();
    }

    public void cancelRequestTimer() {
        reqSeq = 0;
        // removeMessages drops every pending retry of this kind, which ends the loop.
        getHandler().removeMessages(reqWhat);
    }

    public void cancelAckTimer() {
        ackSeq = 0;
        getHandler().removeMessages(ackWhat);
    }

    private synchronized void sendCmdMessage(final int actType, final int subType, final long toUsrId, final String channelId) {
        // Ids of 0 or less return without sending or logging.
        if (toUsrId <= 0) {
            return;
        }
        Log.i("im face chat flow", "sendCMDMessage");
        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        cmdMsg.setTo(String.valueOf(toUsrId));
        cmdMsg.setAttribute("acttype", actType);
        cmdMsg.setAttribute("subtype", subType);
        cmdMsg.setAttribute("channelID", channelId);
        cmdMsg.addBody(new EMCmdMessageBody("FaceTime"));
        // The callback only logs; resends come only from the Handler loops.
        cmdMsg.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                Log.i("im face chat flow", "sendCMDMessage success acttype:" + actType + "subtype:" + subType);
            }

            @Override
            public void onError(int i, String s) {
                Log.i("im face chat flow", "sendCMDMessage fail acttype:" + actType + "subtype:" + subType);
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
        EMClient.getInstance().chatManager().sendMessage(cmdMsg);
    }

    public synchronized String recordCallResult(long userId, boolean isByPeer, int status, boolean isDuration, String callText) {
        // Returns the stored text, or null when this peer already has a record.
        Context appContext = ImManager.getInstance().getContext();
        int callStatus = 0;
        String callResultText = callText;
        // A duration result is stored as the formatted time text with status 0 and skips the
        // status switch.
        if (isDuration) {
            callResultText = appContext.getString(R.string.im_facechat_time, callText);
            if (callRecords != null && !callRecords.containsKey(userId)) {
                callRecords.put(userId, new FaceChatRecord(callStatus, callResultText));
                return callResultText;
            }
            return null;
        }
        // Status 6 with non-empty text keeps that text at status 1, which the flush saves as a
        // failed tip. Every other path stores status 0, which becomes a summary message. Example:
        // status 2 not by the peer stores the no-response text.
        switch (status) {
            case 4:
                if (isDuration) {
                    callResultText = appContext.getString(R.string.im_facechat_time, callText);
                } else {
                    callResultText = appContext.getString(R.string.im_facechat_hangup);
                }
                callStatus = 0;
                break;
            case 1:
                if (isByPeer) {
                    callResultText = appContext.getString(R.string.im_facechat_be_cancelled);
                } else {
                    callResultText = appContext.getString(R.string.im_other_facechating);
                }
                callStatus = 0;
                break;
            case 5:
                if (isDuration) {
                    callResultText = appContext.getString(R.string.im_facechat_time, callText);
                    callStatus = 0;
                } else {
                    callResultText = appContext.getString(R.string.im_facechat_be_cancelled);
                    callStatus = 0;
                }
                break;
            case 2:
                if (isByPeer) {
                    callResultText = appContext.getString(R.string.im_facechat_be_cancelled);
                } else {
                    callResultText = appContext.getString(R.string.im_other_no_response);
                }
                callStatus = 0;
                break;
            case 6:
                if (!TextUtils.isEmpty(callText)) {
                    callResultText = callText;
                    callStatus = 1;
                } else {
                    callResultText = appContext.getString(R.string.im_facechat_unconnect);
                    callStatus = 0;
                }
                break;
            default:
                callResultText = appContext.getString(R.string.im_facechat_unconnect);
                callStatus = 0;
                break;

        }
        // The first result for a peer wins; later calls return null and change nothing.
        if (callRecords != null && !callRecords.containsKey(userId)) {
            callRecords.put(userId, new FaceChatRecord(callStatus, callResultText));
            return callResultText;
        }
        return null;
    }

    private void flushCallRecords() {
        synchronized (FaceChatManager.this) {
            if (callRecords != null && !callRecords.isEmpty()) {
                Context appContext = ImManager.getInstance().getContext();
                // Status 0 becomes a local summary message and any other status a failed tip. The
                // call type is the record's own (a request turned away as busy), else the one of
                // the peer's cached request, or 4 (video) if none is cached.
                for (Long userId : callRecords.keySet()) {
                    FaceChatCmdMessage faceChatCmdMessage = findPendingRequest(userId);
                    FaceChatRecord callRecord = callRecords.get(userId);
                    int type = callRecord.type > 0 ? callRecord.type : 4;
                    if (callRecord.type == 0 && faceChatCmdMessage != null) {
                        type = faceChatCmdMessage.firstSubType;
                    }
                    if (callRecord.status == 0) {
                        sendSummaryMessage(appContext, userId, type, callRecord.text);
                    } else {
                        ImUtils.saveFailedTip(callRecord.text, userId);
                    }
                }
            }
            // After clearing, a second flush finds nothing to write again.
            callRecords.clear();
        }
    }

    private FaceChatCmdMessage findPendingRequest(long messageId) {
        if (pendingRequests == null || pendingRequests.isEmpty()) {
            return null;
        }
        // Requests are keyed by messageId, the same value passed as the peer's user id.
        return pendingRequests.get(messageId);
    }

    public void sendSummaryMessage(Context context, long userId, int type, String text) {
        EMMessage emMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);
        // The application context must be an AppComponent. A current uid below 0 leaves the sender
        // unset.
        long currentUserId = ((AppComponent) context.getApplicationContext())
                .getUserStore().getCurrentUid();
        if (currentUserId >= 0) {
            emMessage.setFrom(String.valueOf(currentUserId));
        }
        emMessage.setTo(String.valueOf(userId));
        // Types 1 and 3 mark a voice call; any other type, including the fallback 4, marks a video
        // call.
        if (type != 1 && type != 3) {
            emMessage.setAttribute("is_video_call", true);
        } else {
            emMessage.setAttribute("is_voice_call", true);
        }
        emMessage.addBody(new EMTextMessageBody(text));
        // A random UUID id and SUCCESS status are set, and saveMessage stores the entry in local
        // chat history instead of handing it to sendMessage.
        emMessage.setMsgId(UUID.randomUUID().toString());
        emMessage.setStatus(EMMessage.Status.SUCCESS);
        EMClient.getInstance().chatManager().saveMessage(emMessage);
    }

    public void sendHangUpCmd(final long toUsrId, final String channelId) {
        Log.i("im face chat flow", "sendEndHangUp");
        // Hang-up is act type 3 with subtype 1; a reject is act type 3 with subtype 3.
        sendCmdMessage(3, 1, toUsrId, channelId);
    }

    public void sendRejectCmd(long toUsrId, String channelId) {
        sendCmdMessage(3, 3, toUsrId, channelId);
    }

    private void loadConfigAndStart(Context context) {
        // Any running timeout stops here. Success and failure of the load both schedule a new one.
        cancelTimeout();
        ConfigRepository.getInstance(context).getScaledConfig()
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(response -> onConfigLoaded(response),
                        error -> onConfigError(error));
    }

    private void onConfigLoaded(ApiResponse<AppConfig.Config> response) {
        // The timeouts update only on code 0 with commonconfig present; otherwise the earlier
        // values stay.
        if (response != null && response.getCode() == 0 && response.getData() != null &&
                response.getData().commonconfig != null) {
            voiceTimeoutMinutes = response.getData().commonconfig.intellijvoicetime;
            videoTimeoutMinutes = response.getData().commonconfig.intellijvideotime;
        }
        scheduleTimeout();
    }

    private void onConfigError(Throwable error) {
        error.printStackTrace();
        scheduleTimeout();
    }

    private void scheduleTimeout() {
        // A session cleaned before the config arrived gets no timer.
        if (session == null) {
            return;
        }
        long minutes = 60;
        // Odd levels (voice calls) prefer the voice limit and fall back to the video limit. For
        // example, level 3 with voice 0 and video 5 gives 5 minutes; if both are 0 or less, it gives 60.
        if (session.level % 2 > 0 && voiceTimeoutMinutes > 0) {
            minutes = voiceTimeoutMinutes;
        } else if (videoTimeoutMinutes > 0) {
            minutes = videoTimeoutMinutes;
        }
        cancelTimeout();
        // The timer fires once on an IO thread, so the listener runs off the main thread.
        timeoutSubscription = Observable.timer(minutes, TimeUnit.MINUTES)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(ticks -> onTimeout(ticks),
                        error -> onTimeoutError(error));
    }

    private void onTimeout(Long ticks) {
        if (timeoutListener != null) {
            timeoutListener.onTimeout();
        }
    }

    private void onTimeoutError(Throwable error) {
        // A timer error is handled the same way as a timeout.
        if (timeoutListener != null) {
            timeoutListener.onTimeout();
        }
    }

    private void cancelTimeout() {
        // Dispose runs only on a live subscription; an already disposed one is left in the field.
        if (timeoutSubscription != null && !timeoutSubscription.isDisposed()) {
            timeoutSubscription.dispose();
            timeoutSubscription = null;
        }
    }

    public void setTimeoutListener(TimeoutListener timeoutListener) {
        // Only one listener is held. A new call replaces it, and null silences timeouts.
        this.timeoutListener = timeoutListener;
    }
}
