/*
 * Turns incoming Hyphenate CMD messages into call-screen callbacks and ignores every other message
 * event. Each message is parsed, invalid ones are dropped, and messages outside the manager's
 * active session are dropped too. Requests go to the manager's cache. Replies stop the manager's
 * retry loops and map to busy, accept, unconnected or cancelled callbacks for subclasses.
 */
package com.welretra.radella.im.chat.facechat;

import android.util.Log;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMMessage;

import java.util.List;

public abstract class FaceChatMessageListener implements EMMessageListener {

    /**
     * Set when an act type 2 reply with subtype 3 arrives; it is never reset.
     */
    private boolean accepted;

    @Override
    public void onMessageReceived(List<EMMessage> list) {

    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> list) {
        // Each message is handled on its own. An exception in one is caught and printed, and the
        // rest of the list still runs.
        if (list != null && !list.isEmpty()) {
            if (list.size() > 1) {
                Log.i("im face chat flow", "onCmdMessageReceived in chatlistener" + list.size());
            }
            for (EMMessage emMessage : list) {
                dispatchCmdMessage(emMessage);
            }
        }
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
    public void onMessageChanged(EMMessage emMessage, Object o) {

    }

    private void dispatchCmdMessage(EMMessage emMessage) {
        try {
            Log.i("im face chat flow", "disposeCMDMessageAsFaceChat1");
            FaceChatCmdMessage faceChatCmdMessage = new FaceChatCmdMessage(emMessage);
            if (faceChatCmdMessage.valid) {
                Log.i("im face chat flow", "status: acttype=" + faceChatCmdMessage.actType
                        + "; subtype=" + faceChatCmdMessage.subType);
            } else {
                return;
            }
            // A message that does not belong to the active session goes no further. Only a
            // request gets a busy ack.
            if (FaceChatManager.getInstance().hasSession()
                    && !FaceChatManager.getInstance().isMatchingRequest(faceChatCmdMessage)) {
                if (faceChatCmdMessage.actType == 1) {
                    FaceChatManager.getInstance().sendBusyAck(faceChatCmdMessage.messageId, faceChatCmdMessage.channelId);
                }
                Log.i("im face chat flow", "session exist and no match");
                return;
            }
            Log.i("im face chat flow", "session no exist or match");
            // Act type 2 stops only the request retries, act type 3 stops all retries, and other
            // act types, such as 4, do nothing here.
            switch (faceChatCmdMessage.actType) {
                case 1:
                    FaceChatManager.getInstance().onCmdMessage(emMessage);
                    break;
                case 2:
                    FaceChatManager.getInstance().cancelRequestTimer();
                    handleFaceChatAction(faceChatCmdMessage.subType);
                    break;
                case 3:
                    FaceChatManager.getInstance().cancelAllTimers();
                    onCancelAction(faceChatCmdMessage.subType);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleFaceChatAction(int showType) {
        // Subtype 2 means busy and 3 means accepted. Any other subtype, such as the 1 in a busy
        // ack, reports unconnected.
        switch (showType) {
            case 2:
                onBusy();
                break;
            case 3:
                accepted = true;
                onAccept();
                break;
            default:
                onUnconnected();
                break;

        }
    }

    public boolean isAccepted() {
        return accepted;
    }

    protected abstract void onBusy();

    protected abstract void onUnconnected();

    protected abstract void onAccept();

    private void onCancelAction(int showType) {
        // Every subtype leads to onCancelled.
        switch (showType) {
            default:
                onCancelled();
                break;
        }
    }

    protected abstract void onCancelled();
}
