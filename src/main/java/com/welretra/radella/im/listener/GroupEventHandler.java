/*
 * Handles being removed from a group, or the group being destroyed, by starting a background fetch
 * of that group's info. It then immediately posts a conversation-refresh NotifyHolder on the
 * default EventBus, without waiting for the fetch.
 */
package com.welretra.radella.im.listener;

import com.sytavik.welretra.response.ApiResponse;
import com.welretra.radella.im.ImUtils;
import com.welretra.radella.im.easeui.EaseGroupChangeListener;
import com.welretra.radella.im.notify.NotifyHolder;

public class GroupEventHandler extends EaseGroupChangeListener {

    @Override
    public void onUserRemoved(String groupId, String groupName) {
        loadConversation(groupId);
        NotifyHolder holder = new NotifyHolder();
        holder.type = NotifyHolder.NotifyType.NOTIFY_CONVERSATION_FRESH;
        org.greenrobot.eventbus.EventBus.getDefault().post(holder);
    }

    @Override
    public void onGroupDestroyed(String groupId, String groupName) {
        loadConversation(groupId);
        NotifyHolder holder = new NotifyHolder();
        holder.type = NotifyHolder.NotifyType.NOTIFY_CONVERSATION_FRESH;
        org.greenrobot.eventbus.EventBus.getDefault().post(holder);
    }

    /**
     * The group id must be numeric, since Long.valueOf otherwise throws NumberFormatException,
     * which is caught and printed. Subscription and observation both use the RxJava io scheduler,
     * so results and errors reach handleConversation and handleLoadError off the main thread.
     */
    public static void loadConversation(String groupId) {
        try {
            ImUtils.fetchQunInfo(Long.valueOf(groupId))
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(GroupEventHandler::handleConversation,
                            GroupEventHandler::handleLoadError);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void handleLoadError(Throwable throwable) {
    }

    private static void handleConversation(ApiResponse response) {

    }

}
