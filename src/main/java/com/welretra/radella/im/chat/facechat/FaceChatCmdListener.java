/*
 * Turns incoming command messages into call-signalling events for a subclass: each command is
 * parsed into a FaceChatCmdMessage, dropped if invalid or if it does not match an existing
 * FaceChatManager session, and then routed by act type. Routing also cancels the matching manager
 * timer. The outcome reaches the subclass through four abstract hooks. Ordinary, read, delivered,
 * recalled and changed message callbacks are left empty.
 */
package com.welretra.radella.im.chat.facechat;

import android.util.Log;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMMessage;

import java.util.List;

public abstract class FaceChatCmdListener implements EMMessageListener {

    @Override
    public void onMessageReceived(List<EMMessage> list) {

    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        // Batches with more than one command are only logged; every message in the batch is still
        // handled in order below.
        if (list.size() > 1) {
            Log.i("im face chat flow", "onCmdMessageReceived in chatlistener" + list.size());
        }

        for (EMMessage message : list) {
            handleCommandMessage(message);
        }
    }

    private void handleCommandMessage(EMMessage emMessage) {

        try {

            Log.i("im face chat flow", "disposeCMDMessageAsFaceChat1");

            // Parsing never throws out of the constructor; a command whose action is not the
            // expected one comes back with valid false and is skipped here.
            FaceChatCmdMessage cmdMessage = new FaceChatCmdMessage(emMessage);
            if (!cmdMessage.valid) {
                return;
            }

            Log.i("im face chat flow", "status: acttype=" + cmdMessage.actType + "; subtype=" + cmdMessage.subType);

            FaceChatManager manager = FaceChatManager.getInstance();
            // While a session exists, any message that does not match it is dropped: the
            // manager, which gets every command, has answered a request busy.
            if (manager.hasSession() && !manager.isMatchingRequest(cmdMessage)) {
                Log.i("im face chat flow", "session exist and no match");
                return;
            }

            Log.i("im face chat flow", "session no exist or match");

            // Act type 2 cancels the request timer and type 4 the ack timer before routing by
            // subtype. Type 3 cancels all timers and passes the raw subtype straight to
            // onCallStatusChanged. Any other act type, including 1 and the default 0, does
            // nothing.
            switch (cmdMessage.actType) {
                case 2:
                    manager.cancelRequestTimer();
                    dispatchSubtype(cmdMessage);
                    break;
                case 3:
                    manager.cancelAllTimers();
                    onCallStatusChanged(cmdMessage.subType);
                    break;
                case 4:
                    manager.cancelAckTimer();
                    dispatchSubtype(cmdMessage);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subtype 3 is an accept, and only under act type 2 is the manager told to take up the
     * request. Subtype 2 is a reject. Every other subtype, including 0 from a message with no ext,
     * counts as a cancel.
     */
    private void dispatchSubtype(FaceChatCmdMessage cmdMessage) {
        switch (cmdMessage.subType) {
            case 3:
                if (cmdMessage.actType == 2) {
                    FaceChatManager.getInstance().acceptRequest(cmdMessage);
                }
                onCallAccepted();
                break;
            case 2:
                onCallRejected();
                break;
            default:
                onCallCanceled();
                break;
        }
    }

    /**
     * Hooks run on whatever thread delivers the command callback.
     */
    protected abstract void onCallAccepted();

    protected abstract void onCallStatusChanged(int status);

    protected abstract void onCallRejected();

    protected abstract void onCallCanceled();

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

}
