/*
 * Routes an incoming command message by its action string. Face-chat actions go to FaceChatManager
 * and the revoke action goes to RevokeHelper. Face-chat is tested first, and any other action is
 * ignored.
 */
package com.welretra.radella.im.chat.message;

import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.welretra.radella.im.chat.facechat.FaceChatCmdMessage;
import com.welretra.radella.im.chat.facechat.FaceChatManager;

public class CmdMessageHandler {
    public static void dispatchCmdMessage(EMMessage message) {
        EMCmdMessageBody cmdBody = (EMCmdMessageBody) message.getBody();
        String action = cmdBody.action();

        if (FaceChatCmdMessage.isFaceTimeAction(action)) {
            FaceChatManager.getInstance().handleCmdMessage(message);
        }
        else if(MessageHelper.isRevokeAction(action)) {
            RevokeHelper.onRevokeCmdReceived(message);
        }
    }
}
