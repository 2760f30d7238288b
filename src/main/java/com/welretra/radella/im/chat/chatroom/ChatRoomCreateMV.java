/*
 * Creates a chat room on the server for the view that observes result. On a success code with
 * data, the room is added to ChatRoomCache and its table. For a positive room id, a local tip
 * message is also saved into that room's group conversation and tagged with markMessage.
 * getTransformer turns the response stream into Resource values that are posted to result. A
 * stream error is posted as an error Resource with a generic message string.
 */
package com.welretra.radella.im.chat.chatroom;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.protocol.model.ChatRoom;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.response.Resource;
import com.welretra.radella.im.R;
import com.welretra.radella.im.ImUtils;
import com.welretra.radella.im.randomchat.IMBaseViewModel;

import io.reactivex.BackpressureStrategy;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ChatRoomCreateMV extends IMBaseViewModel {

  private MutableLiveData<Resource<ChatRoom>> result = new MutableLiveData<>();

  public ChatRoomCreateMV(Application application) {
    super(application);
  }

  public void createRoom() {
    addDisposable(getApiService().createChatRoom(SharedInstance.instance).doOnNext(new Consumer<ApiResponse<ChatRoom>>() {
      @Override
      public void accept(ApiResponse<ChatRoom> response) {
        // Only code 0 with a body adds the room. Other responses still flow on to result through
        // the transformer.
        if(response != null && response.getCode() == 0 && response.getData() != null) {
          ChatRoomCache.getInstance().addRoom(getContext(), response.getData());
          if (response.getData() != null && response.getData().roomid > 0) {
            sendEnterTipMessage(getApplication(), response.getData().roomid);
          }
        }
      }
    }).compose(getTransformer())
      .toFlowable(BackpressureStrategy.LATEST)
      .subscribeOn(Schedulers.io())
      .observeOn(Schedulers.io())
      .subscribe(this::postResult, this::onCreateError));
  }

  private void postResult(Resource<ChatRoom> chatRoomApiResponse) {
    // postValue is used because the subscriber runs on an io thread.
    result.postValue(chatRoomApiResponse);
  }

  private void onCreateError(Throwable throwable) {
    result.postValue(Resource.error(getContext().getString(R.string.im_msgs_error_inner), null));
  }

  public MutableLiveData<Resource<ChatRoom>> getResult() {
    return result;
  }



  private void sendEnterTipMessage(Context context, long roomId) {
    String content = context.getString(R.string.im_chatroom_frist_enter_tips);
    // The tip is dated 50 seconds before now, and the same millisecond value doubles as the local
    // id. Example: now=1,000,000 gives time and id 950,000.
    long msgTime = System.currentTimeMillis() - 50 * 1000;
    String localId = String.valueOf(msgTime);
    String roomIdString = String.valueOf(roomId);
    // The room id string is used for both the conversation and the second id argument.
    EMMessage message = ImUtils.createTipMessage(localId, content, roomIdString, roomIdString, msgTime, EMMessage.ChatType.GroupChat);
    // The tag lets isChatRoomIntent recognise the conversation through hasMarkedMessage while this
    // tip is its last message.
    ImUtils.saveMessage(ChatRoomCache.getInstance().markMessage(message));
  }

}
