/*
 * Turns IM client messages into the short texts the app shows, and builds the big-expression text
 * message. The three attribute keys link the parts: createBigExpressionMessage sets the flag that
 * getMessageDigest reads, so such a message shows the expression digest instead of its bracketed
 * name. toConversationType maps a message's chat type to the conversation type the client uses to
 * look conversations up.
 */
package com.welretra.radella.im.easeui.utils;

import android.content.Context;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.welretra.radella.im.R;

/** Texts and kinds of messages. */
public class EaseMessageTextUtils {
    /**
     * Boolean attribute that marks a text message as one big expression; when it is absent,
     * getMessageDigest reads it as false.
     */
    public static final String ATTR_BIG_EXPRESSION = "em_is_big_expression";
    public static final String ATTR_EXPRESSION_ID = "em_expression_id";
    public static final String ATTR_EXPRESSION_GROUP = "em_expression_group";

    /** A one-line summary of message, as lists and notifications show it. */
    public static String getMessageDigest(EMMessage message, Context context) {
        // Each case casts the body to the class that goes with its type; any type not listed here
        // gives an empty digest.
        switch (message.getType()) {
            case TXT:
                if (message.getBooleanAttribute(ATTR_BIG_EXPRESSION, false)) {
                    return context.getString(R.string.im_digest_expression);
                }
                return ((EMTextMessageBody) message.getBody()).getMessage();
            case IMAGE:
                return context.getString(R.string.im_digest_picture);
            case VOICE:
                return context.getString(R.string.im_digest_voice);
            case VIDEO:
                return context.getString(R.string.im_digest_video);
            case LOCATION:
                // The location digest is a format string filled in with the body's address.
                return context.getString(R.string.im_digest_location, ((EMLocationMessageBody) message.getBody()).getAddress());
            case FILE:
                return context.getString(R.string.im_digest_file);
            default:
                return "";
        }
    }

    public static EMConversation.EMConversationType toConversationType(EMMessage.ChatType chatType) {
        if (chatType == EMMessage.ChatType.GroupChat) {
            return EMConversation.EMConversationType.GroupChat;
        }
        // Every chat type other than group chat and chat room, a null one included, maps to a
        // one-to-one chat.
        return chatType == EMMessage.ChatType.ChatRoom ? EMConversation.EMConversationType.ChatRoom
                : EMConversation.EMConversationType.Chat;
    }

    /** A message of one big expression: text "[name]", the expression's id and set. */
    public static EMMessage createBigExpressionMessage(String to, String name, String expressionId, String groupName) {
        // For name "smile" the text is "[smile]"; getMessageDigest shows the expression string
        // instead because of the flag set next.
        EMMessage message = EMMessage.createTxtSendMessage("[" + name + "]", to);
        message.setAttribute(ATTR_BIG_EXPRESSION, true);
        // A null id or set leaves that attribute off the message, so readers must allow for it
        // being absent.
        if (expressionId != null) {
            message.setAttribute(ATTR_EXPRESSION_ID, expressionId);
        }
        if (groupName != null) {
            message.setAttribute(ATTR_EXPRESSION_GROUP, groupName);
        }
        return message;
    }
}
