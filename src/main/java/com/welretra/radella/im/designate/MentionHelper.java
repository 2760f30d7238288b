/*
 * Connects the chat input menu to the mention data. It inserts an "@name" object into the input,
 * gathers those objects when a group or chat-room message is sent, and lets DesignatedMessages add
 * them as attributes. The other methods read DesignatedCache: whether an entry exists for an id, a
 * nickname from the stored message, and how far from the end of a message list that message sits.
 * removeDesignated subscribes on IO threads, while findDesignatedIndex returns an unscheduled
 * Observable.
 */
package com.welretra.radella.im.designate;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.db.IMDesignatedEntity;
import com.welretra.radella.im.R;
import com.welretra.radella.im.chat.message.MessageHelper;
import com.welretra.radella.im.easeui.menu.EaseChatInputMenu;
import com.welretra.radella.im.easeui.utils.EaseSmileUtils;
import com.welretra.radella.im.widget.IMDesignateTextObject;
import com.welretra.radella.im.widget.IMTextInsertObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.List;

public class MentionHelper {

    public static void insertDesignate(long userId, String userName, EaseChatInputMenu chatInputMenu) {
        IMDesignateTextObject object = new IMDesignateTextObject();
        object.setObjectText("@" + userName);
        object.setUserId(userId);
        chatInputMenu.insertTextObject(object);
    }

    public static EMMessage attachDesignates(EaseChatInputMenu chatInputMenu, EMMessage message) {
        if (message.getChatType() == EMMessage.ChatType.GroupChat || message.getChatType() == EMMessage.ChatType.ChatRoom) {
            List<IMDesignateTextObject> designateTextObjectList = getInsertedDesignates(chatInputMenu);
            // A null list (no inserted objects at all) and an empty one (none of them are
            // mentions) both leave the message unchanged.
            return (designateTextObjectList == null || designateTextObjectList.isEmpty()) ? message : DesignatedMessages.attachDesignateAttributes(message, designateTextObjectList);
        }
        return message;
    }

    private static List<IMDesignateTextObject> getInsertedDesignates(EaseChatInputMenu chatInputMenu) {
        List<IMTextInsertObject> insertTextObjectList = chatInputMenu.getInsertTextObjectList();
        if (insertTextObjectList == null || insertTextObjectList.isEmpty()) {
            return null;
        }
        List<IMDesignateTextObject> designateTextObjects = new ArrayList<>();
        for (IMTextInsertObject obj : insertTextObjectList) {
            if (obj instanceof IMDesignateTextObject) {
                designateTextObjects.add((IMDesignateTextObject) obj);
            }
        }
        return designateTextObjects;
    }

    public static boolean isDesignated(long userId) {
        return DesignatedCache.getInstance().getDesignated(userId) != null;
    }

    /**
     * Returns null when no entry exists for the id, when the conversation is null, or when the
     * stored message id is not found in it. Otherwise it returns what MessageHelper.getNickname
     * gives for that message, not the message body.
     */
    public static String getDesignatedText(long userId, EMConversation conversation) {
        IMDesignatedEntity entity = DesignatedCache.getInstance().getDesignated(userId);
        if (entity != null && conversation != null) {
            EMMessage message = conversation.getMessage(String.valueOf(entity.messageId), false);
            if (message != null) {
                return MessageHelper.getNickname(message);
            }
        }
        return null;
    }

    public static void removeDesignated(long friendId) {
        // Subscribes on IO so the database delete runs off the caller's thread. The Boolean
        // outcome and any error are not used.
        DesignatedCache.getInstance().removeDesignated(friendId)
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(MentionHelper::onSuccess, MentionHelper::onError);
    }

    private static void onSuccess(Boolean deleted) {
    }

    private static void onError(Throwable throwable) {
    }

    public static Observable<Integer> findDesignatedIndex(List<EMMessage> userMessages, long userId) {
        return Observable.create(emitter -> computeDesignatedIndex(userId, userMessages, emitter));
    }

    /**
     * Scans from the newest end and stops at the first message whose id equals the stored
     * messageId. The result counts from the end starting at 1: with 10 messages and a match at
     * index 7 it is 10 - 7 = 3. It stays 0 when no entry exists, when the list is null or empty,
     * or when no id matches.
     */
    private static void computeDesignatedIndex(long userId, List messages, ObservableEmitter<Integer> emitter) {
        IMDesignatedEntity designatedEntity = DesignatedCache.getInstance().getDesignated(userId);
        int findIndex = 0;
        if (designatedEntity != null && messages != null && !messages.isEmpty()) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                // The raw list must hold only EMMessage items, because any other element fails
                // this cast.
                EMMessage message = (EMMessage) messages.get(i);
                if (message != null) {
                    String msgId = message.getMsgId();
                    if (msgId.equals(String.valueOf(designatedEntity.messageId))) {
                        findIndex = messages.size() - i;
                        break;
                    }
                }
            }
        }
        emitter.onNext(findIndex);
    }

    public static SpannableStringBuilder buildDesignateSpan(Context context, String content) {
        String designateText = context.getString(R.string.im_designateme_prefix);
        SpannableStringBuilder builder = new SpannableStringBuilder(designateText);
        builder.append(" ");
        CharSequence smiledBuilder = EaseSmileUtils.getSmiledText(context, content);
        builder.append(smiledBuilder);
        int color = context.getResources().getColor(R.color.im_color_02b154);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        // Only the prefix characters are coloured; the space and the emoji-converted content keep
        // their default colour. With a 4-character prefix the span covers indices 0 to 4, end
        // exclusive.
        builder.setSpan(span,0,designateText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
