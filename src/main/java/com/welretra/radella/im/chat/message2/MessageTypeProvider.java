/*
 * Maps each chat message to a numeric list view type and to the provider that builds its row. Both
 * decisions read message attributes in a fixed order: only text messages qualify, a voice call
 * flag beats a video call flag, both beat the tips flag, and the tips flag beats a positive extend
 * type. View types come from MessageViewType through toViewType. Providers are created new on each
 * getProvider call, with extend types 1 to 4 mapped to their own provider and any larger value to
 * UnsupportedCardProvider.
 */
package com.welretra.radella.im.chat.message2;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.welretra.radella.im.easeui.chatrow.MessageListAdapter;
import com.welretra.radella.im.easeui.provider.BaseMessageProvider;

public class MessageTypeProvider implements MessageListAdapter {

    private Context context;

    /**
     * Reads the extend type attribute, which is 0 when absent; only values above 0 mark a custom
     * card.
     */
    public static int getExtendType(EMMessage emMessage) {
        final String tag = "txt_messge_extend_type";
        return emMessage.getIntAttribute(tag, 0);
    }

    public MessageTypeProvider(Context context) {
        this.context = context;
    }

    @Override
    public int getViewTypeCount() {
        return MessageViewType.values().length;
    }

    @Override
    public int getItemViewType(EMMessage message) {
        // A non-TXT message gets view type 0. So does a TXT message with no flag set and an extend
        // type of 0 or less.
        if (message.getType() == EMMessage.Type.TXT) {
            if (message.getBooleanAttribute("is_voice_call", false)) {
                return message.direct() == EMMessage.Direct.RECEIVE ? toViewType(MessageViewType.RECV_VOICE_CALL) : toViewType(MessageViewType.SENT_VOICE_CALL);
            }

            if (message.getBooleanAttribute("is_video_call", false)) {
                return message.direct() == EMMessage.Direct.RECEIVE ? toViewType(MessageViewType.RECV_VIDEO_CALL) : toViewType(MessageViewType.SENT_VIDEO_CALL);
            }

            if (message.getBooleanAttribute("message_attr_is_tips_message", false)) {
                return toViewType(MessageViewType.TIPS_MESSAGE);
            }

            int extendType = getExtendType(message);
            if (extendType > 0) {
                // Any direction other than RECEIVE counts as outgoing. Example: a received message
                // with extend type 3 becomes CUSTOM_RECV_BUSINESSCARD, ordinal 10, view type 11;
                // extend type 9 gets the DEFAULT type for its direction.
                boolean outgoing = message.direct() != EMMessage.Direct.RECEIVE;
                if (outgoing) {
                    switch (extendType) {
                        case 1:
                            return toViewType(MessageViewType.CUSTOM_SENT_POST);
                        case 2:
                            return toViewType(MessageViewType.CUSTOM_SENT_GAME);
                        case 3:
                            return toViewType(MessageViewType.CUSTOM_SENT_BUSINESSCARD);
                        case 4:
                            return toViewType(MessageViewType.CUSTOM_SENT_GROUPCARD);
                        default:
                            return toViewType(MessageViewType.CUSTOM_SENT_DEFAULT);
                    }
                } else {
                    switch (extendType) {
                        case 1:
                            return toViewType(MessageViewType.CUSTOM_RECV_POST);
                        case 2:
                            return toViewType(MessageViewType.CUSTOM_RECV_GAME);
                        case 3:
                            return toViewType(MessageViewType.CUSTOM_RECV_BUSINESSCARD);
                        case 4:
                            return toViewType(MessageViewType.CUSTOM_RECV_GROUPCARD);
                        default:
                            return toViewType(MessageViewType.CUSTOM_RECV_DEFAULT);
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public BaseMessageProvider getProvider(EMMessage message, int position, BaseAdapter adapter) {
        BaseMessageProvider provider = null;
        if (message.getType() == EMMessage.Type.TXT) {
            int extendType = getExtendType(message);
            // Same order as getItemViewType: call flags, tips, then a positive extend type.
            if (message.getBooleanAttribute("is_voice_call", false) ||
                    message.getBooleanAttribute("is_video_call", false)) {
                provider = new CallProvider();

            } else if (message.getBooleanAttribute("message_attr_is_tips_message", false)) {
                provider = new CustomMessageProvider();

            } else if (extendType > 0) {
                provider = createCustomProvider(extendType);
            } else if (message.getBooleanAttribute("sysnoticemessage", false)) {
                provider = new TipsMessageProvider();
            }
        }
        // Null when no branch matches, which includes every non-TXT message.
        return provider;
    }

    /**
     * Follows the same extend type switch as getItemViewType; any value other than 1 to 4 that
     * reaches here, such as 5, gets UnsupportedCardProvider.
     */
    private BaseMessageProvider createCustomProvider(int extendType) {
        BaseMessageProvider provider;
        switch (extendType) {
            case 1:
                provider = new PostMessageProvider();
                break;
            case 2:
                provider = new GameMessageProvider();
                break;
            case 3:
                provider = new BusinessCardMessageProvider();
                break;
            case 4:
                provider = new GroupCardMessageProvider();
                break;
            default:
                provider = new UnsupportedCardProvider();
                break;
        }
        return provider;
    }

    /**
     * View type numbers come from declaration order, so inserting or reordering constants changes
     * the number that each existing type maps to.
     */
    public enum MessageViewType {
        SENT_VOICE_CALL,
        RECV_VOICE_CALL,

        SENT_VIDEO_CALL,
        RECV_VIDEO_CALL,

        TIPS_MESSAGE,

        CUSTOM_SENT_POST,
        CUSTOM_RECV_POST,
        CUSTOM_SENT_GAME,
        CUSTOM_RECV_GAME,

        CUSTOM_SENT_BUSINESSCARD,
        CUSTOM_RECV_BUSINESSCARD,

        CUSTOM_SENT_GROUPCARD,
        CUSTOM_RECV_GROUPCARD,

        CUSTOM_SENT_DEFAULT,
        CUSTOM_RECV_DEFAULT,
    }

    // view type 0 is left for messages this provider does not handle
    private int toViewType(MessageViewType viewType) {
        // SENT_VOICE_CALL (ordinal 0) maps to 1 and CUSTOM_RECV_DEFAULT (ordinal 14) maps to 15.
        return viewType.ordinal() + 1;
    }
}
