/*
 * Backs ChatRoomSettingActivity. exitChatRoom calls the server, and on code 0 it removes the room
 * from ChatRoomCache and its table and deletes the IM conversation before posting the transformed
 * Resource to exitResult. setNoDisturb writes the notification flag on an io thread and then posts
 * the same value to noDisturbLive, which the screen uses to refresh its toggle.
 */
package com.welretra.radella.im.chat.chatroom;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;

import com.hyphenate.chat.EMClient;
import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.protocol.model.ExitChatRoomParams;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.response.Resource;
import com.welretra.radella.im.R;
import com.welretra.radella.im.randomchat.IMBaseViewModel;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ChatRoomSettingMV extends IMBaseViewModel {

    private MutableLiveData<Resource<SharedInstance>> exitResult = new MutableLiveData<>();


    private MutableLiveData<Boolean> noDisturbLive = new MutableLiveData<>();


    public ChatRoomSettingMV(Application application) {
        super (application);
    }


    public void exitChatRoom(long roomId) {
        ExitChatRoomParams params= new ExitChatRoomParams();
        params.roomid = roomId;
        addDisposable(getApiService().exitChatRoom(params).doOnNext(new Consumer<ApiResponse<SharedInstance>>() {
            @Override
            public void accept(ApiResponse<SharedInstance> response) {
                // A non-zero code leaves the cache and the conversation alone, but the response is
                // still posted.
                if(response != null && response.getCode() == 0) {
                    ChatRoomCache.getInstance().removeRoom(getContext(), roomId);
                    EMClient.getInstance().chatManager().deleteConversation(String.valueOf(roomId), true);
                    // The id is also removed from the map that getAllConversations returns.
                    EMClient.getInstance().chatManager().getAllConversations().remove(String.valueOf(roomId));
                }
            }
        }).compose(getTransformer())
          .toFlowable(BackpressureStrategy.LATEST)
          .subscribeOn(Schedulers.io())
          .observeOn(Schedulers.io())
          .subscribe(this::postExitResult, this::onExitError));
    }

    private void postExitResult(Resource<SharedInstance> response) {
        exitResult.postValue(response);
    }

    private void onExitError(Throwable throwable) {
        // A stream error still produces a non-loading Resource, so the screen hides progress and
        // finishes.
        exitResult.postValue(Resource.error(getContext().getString(R.string.im_msgs_error_inner), null));
    }

    public void setNoDisturb(long roomId, boolean noDisturb) {
        addDisposable(Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> emitter) {
                // The value is handed over as setNotifyEnabled's open argument. Example: a checked
                // switch passes true, which stores msgdisturb false.
                ChatRoomCache.getInstance().setNotifyEnabled(getContext(), roomId, noDisturb);
                // Posted after the database write. For an uncached room setNotifyEnabled returns
                // early, but the value is still posted.
                noDisturbLive.postValue(noDisturb);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
          .observeOn(Schedulers.io())
          .subscribe(ChatRoomSettingMV::onNoDisturbSaved, ChatRoomSettingMV::onNoDisturbError));
    }

    public MutableLiveData<Resource<SharedInstance>> getExitResult() {
        return exitResult;
    }


    public MutableLiveData<Boolean> getNoDisturb() {
        return noDisturbLive;
    }

    private static void onNoDisturbSaved(Void value) {

    }

    private static void onNoDisturbError(Throwable err) {

    }

}
