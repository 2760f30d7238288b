/*
 * Tags outgoing text messages with the ids of mentioned users, tests incoming ones for a mention
 * of the logged-in user, and stores a mention through DesignatedCache. The mention travels in two
 * message attributes: MENA_SUB_TYPE set to 8, and userIds holding a comma-separated id list.
 * attachDesignateAttributes writes these attributes and isDesignatedForMe reads them back.
 * saveDesignated turns a message into an entity on an IO thread and hands it to addDesignated.
 */
package com.welretra.radella.im.designate;

import android.text.TextUtils;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.sytavik.welretra.db.IMDesignatedEntity;
import com.welretra.radella.im.ContactManager;
import com.welretra.radella.im.ImUtils;
import com.welretra.radella.im.widget.IMDesignateTextObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;

import java.util.List;

public class DesignatedMessages {

    /**
     * Returns the same message, changed in place; non-text messages and null or empty lists pass
     * through untouched. Null entries are skipped, so ids 12, null, 34 give userIds "12,34". If
     * every entry is null, the attributes are still set, with an empty id list.
     */
    public static EMMessage attachDesignateAttributes(EMMessage message, List<IMDesignateTextObject> userIds) {
        if (message == null || message.getType() != EMMessage.Type.TXT || userIds == null || userIds.isEmpty()) {
            return message;
        } else {
            StringBuffer buffer = new StringBuffer();
            // Despite its name, this becomes true once any id has been written, so every later id
            // gets a leading comma.
            boolean first = false;
            for (IMDesignateTextObject obj : userIds) {
                if (obj == null) {
                    continue;
                }
                if (!first) {
                    buffer.append(String.valueOf(obj.getUserId()));
                    first = true;
                } else {
                    buffer.append("," + obj.getUserId());
                }
            }
            message.setAttribute("MENA_SUB_TYPE", 8L);
            message.setAttribute("userIds", buffer.toString());
            return message;
        }
    }

    public static boolean isDesignatedForMe(EMMessage message) {
        if (message == null || message.getType() != EMMessage.Type.TXT || (message.getChatType() != EMMessage.ChatType.GroupChat && message.getChatType() != EMMessage.ChatType.ChatRoom)) { //群消息|room
            return false;
        }
        if (ImUtils.isCurrentChat(message))  {  //当前会话的全部不显示
            return false;
        }
        Object ext = message.ext().get("MENA_SUB_TYPE");
        // The cast assumes the attribute is stored as a Long, which is how
        // attachDesignateAttributes writes it.
        if (ext != null && (Long) ext == 8L) {
            String userids = (String) message.ext().get("userIds");
            if (!TextUtils.isEmpty(userids)) {
                String[] ids = userids.split(",");
                if (ids != null && ids.length > 0) {
                    long currentUserId = ContactManager.getInstance().getLoginUid();
                    for (String id : ids) {
                        // An id that does not parse is logged and skipped, so "12,abc,34" with
                        // login id 34 still returns true.
                        try {
                            long userId = Long.valueOf(id);
                            if (userId == currentUserId) {
                                return true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return false;
    }

    public static void saveDesignated(EMMessage message) {
        // Runs entirely on an IO thread. A conversation or message id that is not numeric, or a
        // non-text body, makes buildEntity throw, and the error reaches onError as a printed stack
        // trace.
        Observable.create(e->emitEntity(message, e))
            .flatMap(DesignatedMessages::toSaveCompletable)
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(DesignatedMessages::onSaved, DesignatedMessages::onError);
    }

    private static void emitEntity(EMMessage message, ObservableEmitter emitter) {
        emitter.onNext(buildEntity(message));
    }

    private static ObservableSource<Boolean> toSaveCompletable(Object entity) {
        IMDesignatedEntity e = (IMDesignatedEntity) entity;
        return DesignatedCache.getInstance().addDesignated(e);
    }

    private static void onSaved(Boolean result) {
    }

    private static void onError(Throwable error) {
        error.printStackTrace();
    }

    private static IMDesignatedEntity buildEntity(EMMessage message) {
        IMDesignatedEntity entity = new IMDesignatedEntity();
        entity.chatId = Long.valueOf(message.conversationId());
        entity.messageId = Long.valueOf(message.getMsgId());
        entity.message = ((EMTextMessageBody)message.getBody()).getMessage();
        return entity;
    }
}
