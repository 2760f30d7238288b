/*
 * Parses a command message's ext map into act type, subtype and channel id, keyed by the numeric
 * conversation id. Validity depends only on the command action, and equality and hashing use only
 * messageId.
 */
package com.welretra.radella.im.chat.facechat;

import android.text.TextUtils;

import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.welretra.radella.im.ImUtils;

public class FaceChatCmdMessage {
    public long messageId;
    public int actType;
    public int subType;
    public String channelId;
    public boolean valid;
    public int firstSubType;

    public FaceChatCmdMessage(long messageId, String channelId, int actType, int subType, int firstSubType) {
        this.messageId = messageId;
        this.channelId = channelId;
        this.actType = actType;
        this.subType = subType;
        this.firstSubType = firstSubType;
    }

    public FaceChatCmdMessage(EMMessage emMessage) {

        // The body is cast to EMCmdMessageBody without a check, so this constructor expects a
        // command message. With a matching action but an empty or null ext, valid stays true while
        // every other field keeps its default of 0 or null.
        valid = isFaceTimeAction(((EMCmdMessageBody) emMessage.getBody()).action());
        if (!valid || emMessage.ext() == null || emMessage.ext().isEmpty()) {
            return;
        }

        try {
            // A non-numeric conversation id throws here, and the catch leaves the remaining fields
            // at their defaults with valid still true.
            messageId = Long.valueOf(ImUtils.getConversationId(emMessage));
            // The casts unbox Integer values from the ext map; a missing key or a different stored
            // type throws and is caught below.
            actType = (int) emMessage.ext().get("acttype");
            subType = (int) emMessage.ext().get("subtype");
            channelId = (String) emMessage.ext().get("channelID");
            // firstSubType is recorded only for act type 1 and otherwise stays 0 unless set
            // through the other constructor.
            if (actType == 1) {
                firstSubType = subType;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int hashCode() {
        // Folds the high half of the id into the low half, matching equals on messageId: an id of
        // 0x1_00000002 hashes to 1 ^ 2 = 3.
        return (int) (messageId ^ (messageId >>> 32));
    }

    @Override
    public boolean equals(Object object) {
        if (object == null || !(object instanceof FaceChatCmdMessage)) {
            return false;
        }
        return this.messageId == ((FaceChatCmdMessage) object).messageId;

    }

    public static boolean isFaceTimeAction(String action) {
        return !TextUtils.isEmpty(action) && action.equals("FaceTime");
    }
}
