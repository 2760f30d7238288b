/*
 * Revokes chat messages on both ends. revokeMessage sends a RevokeMessage command, deletes the
 * local copy and saves a tip in its place. onRevokeCmdReceived finds the target by id, checks that
 * the command came from the target's sender or the group owner, then deletes the target and saves
 * a tip. Each tip reuses the revoked message's id and time, so it sits where the original was, and
 * its wording depends on who sent the original and who revoked it. Group ownership is read from
 * QunCache by parsing the conversation id as a long.
 */
package com.welretra.radella.im.chat.message;

import com.sytavik.welretra.qun.QunCache;
import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.qun.QunRecord;
import com.welretra.radella.im.ContactManager;
import com.welretra.radella.im.ImManager;
import com.welretra.radella.im.ImUtils;
import com.welretra.radella.im.R;

public class RevokeHelper {
    /**
     * 发表后超过4天的消息无法撤销
     */
    private static boolean isRecentMessage(EMMessage message) {
        // Four days in milliseconds: 24*60*60*1000*4 = 345,600,000, which fits in an int before
        // widening. Because the comparison is strict, a message exactly four days old is no longer
        // recent.
        long expectedDelta = 24 * 60 * 60 * 1000 * 4;
        long messageTime = message.getMsgTime();
        long now = System.currentTimeMillis();
        return expectedDelta > now - messageTime;
    }

    public static boolean canRevoke(EMMessage message) {
        // The OR is applied before the AND, so the sender or the group owner may revoke, but
        // either one only within four days. For example, an owner cannot revoke a five-day-old
        // message.
        boolean canRevoke = RevokeHelper.isSentByMe(message);
        canRevoke |= RevokeHelper.isGroupOwner(message);
        canRevoke &= RevokeHelper.isRecentMessage(message);
        return canRevoke;
    }

    private static boolean isSentByMe(EMMessage message) {
        String sender = ImUtils.getSenderId(message);
        String me = String.valueOf(ContactManager.getInstance().getLoginUid());
        // Sender ids are compared as strings against the login uid written in decimal.
        if(sender.equals(me))
            return true;
        return false;
    }

    private static boolean isGroupOwner(EMMessage message) {
        // True only for a non-single chat whose cached group record lists the logged-in uid as
        // owner. A group absent from the cache counts as not owned.
        long conversationId = Long.valueOf(message.conversationId());
        if(message.getChatType() != EMMessage.ChatType.Chat) {
            QunRecord qunRecord = QunCache.getInstance().getQun(conversationId);
            if (qunRecord != null && qunRecord.ownerUid == ContactManager.getInstance().getLoginUid())
                return true;
        }
        return false;
    }

    /**
     * Unlike isGroupOwner, this checks who sent the given message rather than who is logged in.
     * Any parse or lookup exception is caught and reported as false.
     */
    private static boolean isSentByGroupOwner(EMMessage message) {
        try {
            long conversationId = Long.valueOf(message.conversationId());
            if(message.getChatType() != EMMessage.ChatType.Chat) {
                QunRecord qunRecord = QunCache.getInstance().getQun(conversationId);
                if (qunRecord != null) {
                    long sender = Long.valueOf(ImUtils.getSenderId(message));
                    if (qunRecord.ownerUid == sender)
                        return true;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void revokeMessage(Context context, EMConversation conversation, EMMessage revokeMessage) {
        // The order is: send the command, drop the local message, then save a tip under the same
        // id.
        sendRevokeCmd(revokeMessage);
        removeLocalMessage(conversation, revokeMessage);

        // tip is null when the user is neither the sender nor the group owner.
        String tip = getSelfRevokeTip(context, revokeMessage);
        insertRevokeTip(tip, revokeMessage);
    }

    private static void sendRevokeCmd(EMMessage revokeMessage) {
        EMMessage message = MessageHelper.createRevokeMessage(revokeMessage);
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    public static void removeLocalMessage(EMConversation conversation, EMMessage message) {
        // Removes the message from the in-memory list and from the stored conversation by id.
        conversation.getAllMessages().remove(message);
        conversation.removeMessage(message.getMsgId());
    }

    private static void insertRevokeTip(String tip, EMMessage revokeMessage) {
        // Insert tip message
        EMMessage replaceTipMessage = EMMessage.createTxtSendMessage(
            tip, revokeMessage.conversationId());
        // The tip is marked FAIL and flagged as a tips message. It keeps the original's id and
        // time, and saveMessage stores it locally without sending it.
        replaceTipMessage.setStatus(EMMessage.Status.FAIL);
        replaceTipMessage.setMsgId(revokeMessage.getMsgId());
        replaceTipMessage.setMsgTime(revokeMessage.getMsgTime());
        MessageHelper.setTipsMessage(replaceTipMessage);
        EMClient.getInstance().chatManager().saveMessage(replaceTipMessage);
    }

    /**
     * 自己撤回消息时的提示：撤回自己发的消息，或作为群主撤回群消息；其他情况返回 null
     */
    private static String getSelfRevokeTip(Context context, EMMessage revokeMessage) {
        String tip = null;
        if(RevokeHelper.isSentByMe(revokeMessage)){ // It's revoked self
            tip = context.getString(R.string.im_revoke_tips_send_ower);
        }
        else if(RevokeHelper.isGroupOwner(revokeMessage)){
            tip = context.getString(R.string.im_revoke_tips_send_qunower);
        }
        return tip;
    }

    /**
     * 收到撤回命令时，根据撤回者和原消息的发送者生成提示
     * @param revokeMessage the recorded message that was revoked
     */
    private static String getRecipientRevokeTip(Context context, EMMessage cmdMessage, EMMessage revokeMessage) {
        // Branches are checked in order. If the original came from the group owner, the tip names
        // the revoker by nickname, falling back to sender id. Otherwise a command from the owner
        // gives the owner tip, and a command from another member names that member. A command from
        // the logged-in uid, sent from another device, gives the self tip.
        String tip = null;
        if(isSentByGroupOwner(revokeMessage)) {
            // The message was sent by group owner
            String nickname = MessageHelper.getNickname(cmdMessage);
            if(TextUtils.isEmpty(nickname))
                nickname = ImUtils.getSenderId(cmdMessage);
            tip = context.getString(R.string.im_revoke_tips_rec_nonower, nickname);
        }
        else if(isSentByGroupOwner(cmdMessage)) {
            // It's revoked by group owner
            tip = context.getString(R.string.im_revoke_tips_rec_qunower);
        }
        else if(!isSentByMe(cmdMessage)) {
            // It's revoked by member
            String nickname = MessageHelper.getNickname(cmdMessage);
            if(TextUtils.isEmpty(nickname))
                nickname = ImUtils.getSenderId(cmdMessage);
            tip = context.getString(R.string.im_revoke_tips_rec_nonower, nickname);
        }
        else {
            // It's revoked by me from another device
            tip = context.getString(R.string.im_revoke_tips_send_ower);
        }

        return tip;
    }

    /**
     * synchronized on the class, so revoke commands are handled one at a time. A missing
     * conversation, revoke id or target message, or a disallowed sender, ends the handling with
     * nothing changed.
     */
    public static synchronized void onRevokeCmdReceived(EMMessage cmdMessage) {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(
            cmdMessage.conversationId());
        if(conversation == null)
            return;

        String revokeId = MessageHelper.getRevokedMessageId(cmdMessage);
        if(TextUtils.isEmpty(revokeId))
            return;
        EMMessage revokeMessage = conversation.getMessage(revokeId, false);
        if(revokeMessage == null)
            return;
        if(!isRevokeAllowed(cmdMessage, revokeMessage))
            return;
        RevokeHelper.removeLocalMessage(conversation, revokeMessage);

        Context context = ImManager.getInstance().getContext();
        String tip = getRecipientRevokeTip(context, cmdMessage, revokeMessage);
        RevokeHelper.insertRevokeTip(tip, revokeMessage);
    }

    /**
     * 只有原消息的发送者或群主才能撤回消息
     */
    private static boolean isRevokeAllowed(EMMessage cmdMessage, EMMessage revokeMessage) {
        String cmdSender = ImUtils.getSenderId(cmdMessage);
        String originalSender = ImUtils.getSenderId(revokeMessage);
        // The original sender may always revoke. Otherwise the command is allowed only when its
        // sender is the cached group owner.
        if (cmdSender != null && cmdSender.equals(originalSender))
            return true;
        return isSentByGroupOwner(cmdMessage);
    }

    public static boolean isRevokeInConversation(String conversationId, EMMessage cmdMessage) {
        // True only for a revoke command whose conversation id equals the given one.
        return MessageHelper.isRevokeMessage(cmdMessage) &&
            conversationId.equals(cmdMessage.conversationId());
    }

    public static boolean isOwnedGroup(EMConversation conversation) {
        // Only GroupChat conversations can be owned. Ownership compares the cached group's
        // ownerUid with the login uid, as isGroupOwner does for messages.
        if(conversation.getType() == EMConversation.EMConversationType.GroupChat) {
            long conversationId = Long.valueOf(conversation.conversationId());
            QunRecord qunRecord = QunCache.getInstance().getQun(conversationId);
            if(qunRecord != null && qunRecord.ownerUid == ContactManager.getInstance().getLoginUid())
                return true;
        }
        return false;
    }
}
