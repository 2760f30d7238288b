/*
 * Contract for group notifications. It covers local state that can be cleared or refreshed, an
 * enabled flag, per-group read marking, sending to a target id, and joining or leaving groups.
 * Results come back either as a synchronous page of notifications or as an Observable of a raw
 * ApiResponse.
 */
package com.sytavik.welretra.api;

import android.content.Context;

import com.sytavik.welretra.protocol.model.GroupNotifyAttr;
import com.sytavik.welretra.protocol.model.MessageNotifyInfo;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.PageParam;
import com.sytavik.welretra.response.ApiResponse;

import io.reactivex.Observable;

public interface GroupNotifyApi {

    void clear();

    void refresh();

    boolean isEnabled();

    void markRead(long groupId);

    void sendNotify(long targetId, String type, String content);

    void joinGroup(Context context, long groupId);

    void quitGroup(Context context, long groupId);

    PageData<MessageNotifyInfo<GroupNotifyAttr>> queryPage(MessageNotifyInfo<GroupNotifyAttr> param, PageParam pageParam);

    Observable<ApiResponse> fetchNotify(MessageNotifyInfo<GroupNotifyAttr> param);
}
