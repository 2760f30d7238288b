/*
 * Static helpers that read and write custom attributes on Hyphenate EMMessage objects: call-type
 * flags, a tips marker, the sender's nickname and the revoke command format. createRevokeMessage
 * builds a CMD message whose action is "RevokeMessage" and whose RevokeMessageId attribute names
 * the target. isRevokeAction, isRevokeMessage and getRevokedMessageId are the matching readers
 * used when such a command arrives.
 */
package com.welretra.radella.im.chat.message;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.sytavik.welretra.cache.SessionManager;
import com.welretra.radella.im.ImManager;

public class MessageHelper {
    /**
     * A call record is a TXT message carrying a true boolean attribute. A message of any other
     * type is never treated as a call, even if flagged.
     */
    public static boolean isVideoCall(EMMessage message) {
        return message.getType() == EMMessage.Type.TXT &&
            message.getBooleanAttribute("is_video_call", false);
    }

    public static boolean isVoiceCall(EMMessage message) {
        return message.getType() == EMMessage.Type.TXT &&
            message.getBooleanAttribute("is_voice_call", false);
    }

    /**
     * 标记为提示消息
     */
    public static void setTipsMessage(EMMessage message) {
        message.setAttribute("message_attr_is_tips_message", true);
    }

    /**
     * Copies the logged-in user's nickname from the session into the message. Any exception while
     * reading the session is printed and leaves the attribute unset.
     */
    public static void attachNickname(EMMessage message) {
        try {
            Context context = ImManager.getInstance().getContext();
            SessionManager sessionManager = SessionManager.fromContext(context);
            String nickname = sessionManager.getSession().role.nickname;
            message.setAttribute("message_attr_nickname", nickname);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the attribute read throws HyphenateException, so callers must handle a
     * missing nickname.
     */
    public static String getNickname(EMMessage message) {
        String nickname = null;
        try {
            nickname = message.getStringAttribute("message_attr_nickname");
        }
        catch (HyphenateException e) {
            e.printStackTrace();
        }
        return nickname;
    }

    /**
     * @return 非单聊时为“昵称: ”前缀，否则为空字符串
     */
    public static String getNicknamePrefix(EMMessage message) {
        String nickname = getNickname(message);
        String nicknamePrefix = "";
        // Only a non-empty nickname in a non-single chat gets a prefix. A 14-character name keeps
        // its first 10 characters plus "..: ", while "Ann" becomes "Ann: ".
        if(!TextUtils.isEmpty(nickname) && message.getChatType() != EMMessage.ChatType.Chat) {
            // 昵称太长则缩短
            if (nickname.length() > 10) {
                nicknamePrefix = nickname.substring(0, 10) + "..: ";
            }
            else {
                nicknamePrefix = nickname + ": ";
            }
        }
        return nicknamePrefix;
    }

    public static boolean isRevokeAction(String action) {
        return !TextUtils.isEmpty(action) && action.equals("RevokeMessage");
    }

    public static boolean isRevokeMessage(EMMessage message) {
        if (message != null && message.getType() == EMMessage.Type.CMD) {
            EMCmdMessageBody cmdBody = (EMCmdMessageBody) message.getBody();
            String action = cmdBody.action();
            if (!TextUtils.isEmpty(action) && action.equals("RevokeMessage")) {
                return true;
            }
        }
        return false;
    }

    public static EMMessage createRevokeMessage(EMMessage revokeMessage) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        // The command goes to the original message's conversation with the same chat type, so it
        // reaches the same peer or group.
        message.setTo(String.valueOf(revokeMessage.conversationId()));
        message.setChatType(revokeMessage.getChatType());
        message.setAttribute("RevokeMessageId", revokeMessage.getMsgId());
        EMCmdMessageBody cmdBody = new EMCmdMessageBody("RevokeMessage");
        message.addBody(cmdBody);
        // The nickname travels with the command so recipients can name the revoker in their tip.
        attachNickname(message);
        return message;
    }

    public static String getRevokedMessageId(EMMessage cmdMessage) {
        // Reads the raw ext map, which yields null when the attribute is absent.
        // onRevokeCmdReceived treats an empty or null id as nothing to revoke.
        return (String)cmdMessage.ext().get("RevokeMessageId");
    }
}
