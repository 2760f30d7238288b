/*
 * View model behind the chat screen. Each public load method starts an RxJava request on the io
 * scheduler, registers it with addDisposable, and posts the outcome into one of the LiveData
 * fields that the screen reads through the getters. Requests cover the peer's permission, user
 * reports, group members, stored group records, the peer's nickname and face chat permission. Most
 * network calls pass through getTransformer and arrive as Resource values. Failures become error
 * resources or fallback values, or are dropped rather than thrown. The static deleteCount, shared
 * by every instance, decides whether onMessageReceived must first load the chat room list.
 */
package com.welretra.radella.im.chat;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.util.Pair;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.db.IMOtherSideUserPermissionEntity;
import com.sytavik.welretra.protocol.model.ChatRoom;
import com.sytavik.welretra.protocol.model.ChatRoomCheckResult;
import com.sytavik.welretra.protocol.model.FaceChatPermissionCheckParam;
import com.sytavik.welretra.protocol.model.IMFaceChatPermission;
import com.sytavik.welretra.protocol.model.IMOtherSideUserPermissionResult;
import com.sytavik.welretra.protocol.model.Qun.QunID;
import com.sytavik.welretra.protocol.model.Qun.QunItemInfo;
import com.sytavik.welretra.protocol.model.ReportChatUserParams;
import com.sytavik.welretra.protocol.model.User;
import com.sytavik.welretra.protocol.model.UserIdParam;
import com.sytavik.welretra.protocol.model.UserParam;
import com.sytavik.welretra.qun.QunRecord;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.response.Status;
import com.welretra.radella.im.ImUtils;
import com.welretra.radella.im.R;
import com.welretra.radella.im.chat.chatroom.ChatRoomCache;
import com.welretra.radella.im.randomchat.IMBaseViewModel;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ChatMV extends IMBaseViewModel {

  private MutableLiveData<IMOtherSideUserPermissionEntity> permissionLiveData = new MutableLiveData<>();

  private MutableLiveData<Resource<SharedInstance>> reportLiveData = new MutableLiveData<>();

  private MutableLiveData<Boolean> deleteLiveData = new MutableLiveData<>();

  private MutableLiveData<Resource<QunItemInfo>> qunLiveData = new MutableLiveData<>();

  private MutableLiveData<QunRecord> groupLiveData = new MutableLiveData<>();

  private MutableLiveData<String> nicknameLiveData = new MutableLiveData<>();

  private MutableLiveData<Pair<Integer, Resource<IMFaceChatPermission>>> faceChatLiveData = new MutableLiveData<>();

  /**
   * Counts successful chat room list loads across all instances. A value of 1 or more means the
   * list is in ChatRoomCache and can be checked directly.
   */
  private static int deleteCount = 0;

  public ChatMV(Application application) {
    super(application);
  }

  /**
   * Posts the stored value and also fetches a fresh one. Both reach permissionLiveData, so an
   * observer may see two values, in either order, since both run on io threads.
   */
  public void loadPermission(long userId) {
    queryLocalPermission(userId);
    fetchRemotePermission(userId);
  }

  private void queryLocalPermission(long userid) {
    // Read errors go to onFaceChatLoadError, which drops them.
    addDisposable(
            Observable.create(new ObservableOnSubscribe<IMOtherSideUserPermissionEntity>() {
              @Override
              public void subscribe(ObservableEmitter<IMOtherSideUserPermissionEntity> emitter) {
                // Reads the cached permission for this user from the local database.
                IMOtherSideUserPermissionEntity entity = getApp().getDatabase().getUserDb().imOtherSideUserPermissionDao().fetchByID(userid);
                emitter.onNext(entity);
              }
            }).toFlowable(BackpressureStrategy.LATEST)
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io())
                    .subscribe(entity -> savePermission(entity), ChatMV::onFaceChatLoadError)
    );
  }

  private void savePermission(IMOtherSideUserPermissionEntity entity) {
    permissionLiveData.postValue(entity);
  }

  private void fetchRemotePermission(long userid) {
    UserIdParam params = new UserIdParam(userid);
    addDisposable(
            getApiService().checkOtherSidePermission(params)
                    .compose(getTransformer())
                    .toFlowable(BackpressureStrategy.LATEST)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(d -> onPermissionFetched(userid, d), ChatMV::onPermissionLoadError)
    );
  }

  private static void onPermissionLoadError(Throwable throwable) {

  }

  private void onPermissionFetched(long userid, Resource<IMOtherSideUserPermissionResult> resource) {
    // Only a successful response with data is stored and posted. Anything else leaves the last
    // posted value in place.
    if (resource != null && resource.status == Status.SUCCESS && resource.data != null) {
      IMOtherSideUserPermissionEntity entity = new IMOtherSideUserPermissionEntity();
      entity.userid = userid;
      entity.permissioncode = resource.data.permissioncode;
      entity.permissioninfo = resource.data.permissioninfo;
      // Written to the database before posting, so the next queryLocalPermission for this user
      // reads this result.
      getApp().getDatabase().getUserDb().imOtherSideUserPermissionDao().insert(entity);
      permissionLiveData.postValue(entity);
    }
  }

  public void reportUser(long reportedId, int type, long groupId) {
    ReportChatUserParams params = new ReportChatUserParams();
    params.groupid = groupId;
    params.type = type;
    params.userid = reportedId;
    // The result is posted as is. A thrown error becomes an error resource with a localized
    // message, so reportLiveData gets a value either way.
    addDisposable(
            getApiService().reportChatUser(params)
                    .compose(getTransformer())
                    .toFlowable(BackpressureStrategy.LATEST)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(d -> onReportResult(d), e -> onReportError(e))
    );
  }

  private void onReportResult(Resource<SharedInstance> resource) {
    reportLiveData.postValue(resource);
  }

  private void onReportError(Throwable throwable) {
    reportLiveData.postValue(Resource.error(getContext().getString(R.string.im_msgs_error_inner), null));
  }

  public void onMessageReceived(long convsationUserId, EMMessage message) {
    // Only messages that ChatRoomCache marks are checked, and all others return at once.
    if (message == null || !ChatRoomCache.getInstance().isMessageMarked(message)) {
      return;
    }
    //聊天室列表已加载过时直接检查
    if (deleteCount >= 1) {
      // With the room list already loaded, a conversation whose id is not a listed room is deleted
      // locally and deleteLiveData is told.
      if (!ChatRoomCache.getInstance().containsRoom(convsationUserId)) {
        //聊天室不存在列表中时删除对应的会话
        EMClient.getInstance().chatManager().deleteConversation(String.valueOf(convsationUserId), true);
        deleteLiveData.postValue(true);
      }
      return;
    }
    // First check in this process: the room list is loaded, then onConversationDeleted makes the
    // same check.
    addDisposable(ChatRoomCache.getInstance().loadRooms(getApplication()).compose(getTransformer())
            .toFlowable(BackpressureStrategy.LATEST).subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(response -> onConversationDeleted(convsationUserId, response), th -> onUserLoadError(th)));
  }

  private static void onUserLoadError(Throwable throwable) {

  }

  private void onConversationDeleted(long convsationUserId, Resource<ChatRoomCheckResult> response) {
    // A failed or loading response returns before the increment, so the next marked message loads
    // the list again.
    if (response == null || response.status != Status.SUCCESS) {
      return;
    }
    if (!ChatRoomCache.getInstance().containsRoom(convsationUserId)) {
      EMClient.getInstance().chatManager().deleteConversation(String.valueOf(convsationUserId), true);
      deleteLiveData.postValue(true);

    }
    // For example, on the first marked message the list loads, the count becomes 1, and later
    // messages skip the request. Messages arriving before that first load finishes each start
    // their own load, and each success adds one.
    deleteCount++;
  }

  public void loadQunInfo(long qunid) {
    QunID qunID = new QunID();
    qunID.qunid = qunid;
    addDisposable(
            getApiService().fetchGroupMembers(qunID)
                    .compose(getTransformer())
                    .toFlowable(BackpressureStrategy.LATEST)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(response -> onQunInfo(response), th -> onQunError(th))
    );
  }

  private void onQunInfo(Resource<List<QunItemInfo>> response) {
    // A null response posts an error with no message.
    if (response == null) {
      qunLiveData.postValue(Resource.error(null, null));
      return;
    }

    // Loading states are skipped, so only a final result is posted.
    if (response.status == Status.LOADING) {
      return;
    }

    // Success needs a non-empty list with a non-null first item, which is posted with the server
    // message. Any other result posts an error that keeps that message.
    if (response.status == Status.SUCCESS
            && response.data != null
            && !response.data.isEmpty()
            && response.data.get(0) != null) {
      qunLiveData.postValue(Resource.successWithMessage(response.data.get(0), response.message));
    } else {
      qunLiveData.postValue(Resource.error(response.message, null));
    }
  }

  private void onQunError(Throwable throwable) {
    qunLiveData.postValue(Resource.error(null, null));
  }

  public void loadGroupInfo(long groupId) {
    // observeQunRecords may return null, in which case nothing is subscribed and groupLiveData
    // keeps its value.
    Observable<List<QunRecord>> qunRecordObserver = ImUtils.observeQunRecords(groupId);
    if (qunRecordObserver != null) {
      addDisposable(qunRecordObserver.toFlowable(BackpressureStrategy.LATEST).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(records -> onGroupInfo(records),
              throwable -> onGroupLoadError(throwable)));
    }
  }

  private static void onGroupLoadError(Throwable throwable) {

  }

  private void onGroupInfo(List<QunRecord> response) {
    // Each emission posts its first record, and an empty or null list posts nothing.
    if (response != null && !response.isEmpty()) {
      QunRecord record = response.get(0);
      groupLiveData.postValue(record);
    }
  }

  public void loadUserNickname(long userId) {
    UserParam param = new UserParam();
    param.userId = String.valueOf(userId);
    // Skips getTransformer and reads the ApiResponse directly. Code 0 with a non-empty list posts
    // the first user's nickname.
    addDisposable(getApiService().fetchUsers(param)
            .toFlowable(BackpressureStrategy.LATEST).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
            .subscribe(new Consumer<ApiResponse<List<User>>>() {
              @Override
              public void accept(ApiResponse<List<User>> response) throws Exception {
                if (response.getCode() == 0 && response.getData() != null && !response.getData().isEmpty()) {
                  User user = response.getData().get(0);
                  nicknameLiveData.postValue(user.nickname);
                } else {
                  // Any other outcome, errors included, posts the id as text. For example, user
                  // 1234 gets the title "1234".
                  nicknameLiveData.postValue(param.userId);
                }
              }
            }, throwable -> nicknameLiveData.postValue(param.userId)));
  }

  private static void onPermissionError(Throwable throwable) {
  }

  /**
   * Sends the chat type and the peer id to the server.
   */
  public void checkFaceChatPermission(int chatType, long userId) {
    FaceChatPermissionCheckParam params = new FaceChatPermissionCheckParam();
    params.chattype = chatType;
    params.conversationuserid = userId;
    addDisposable(
            getApiService().checkFaceChatPermission(params)
                    .compose(getTransformer())
                    .toFlowable(BackpressureStrategy.LATEST)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(response -> onFaceChatResult(chatType, response),
                            throwable -> onFaceChatError(chatType, throwable))
    );
  }

  private void onFaceChatResult(int chatType, Resource<IMFaceChatPermission> response) {
    // Pairs the result with the chat type it was requested for, so the observer can tell answers
    // for different types apart.
    faceChatLiveData.postValue(new Pair(chatType, response));
  }

  private void onFaceChatError(int chatType, Throwable throwable) {
    // Errors post an error resource with no message under the same chat type.
    faceChatLiveData.postValue(new Pair(chatType, Resource.error(null, null)));
  }

  private static void onFaceChatLoadError(Throwable throwable) {

  }

  /**
   * Returned as MutableLiveData, so callers can also post values. The same holds for every getter
   * below.
   */
  public MutableLiveData<QunRecord> getGroupLiveData() {
    return groupLiveData;
  }

  public MutableLiveData<String> getNicknameLiveData() {
    return nicknameLiveData;
  }

  public MutableLiveData<IMOtherSideUserPermissionEntity> getPermissionLiveData() {
    return permissionLiveData;
  }

  public MutableLiveData<Resource<SharedInstance>> getReportLiveData() {
    return reportLiveData;
  }

  public MutableLiveData<Boolean> getDeleteLiveData() {
    return deleteLiveData;
  }

  public MutableLiveData<Resource<QunItemInfo>> getQunLiveData() {
    return qunLiveData;
  }

  public MutableLiveData<Pair<Integer, Resource<IMFaceChatPermission>>> getFaceChatLiveData() {
    return faceChatLiveData;
  }

}
