/*
 * View model for a user profile page: it holds the id of the user being shown and reloads that
 * user's info whenever the id is set. It also runs follow, block, batch-follow and report requests
 * and publishes each outcome as a Resource on its own LiveData. The report, follow-status,
 * block-status and follow-result channels are SingleLiveEvent instances; user info is a mediator
 * over the id; batch results use a plain MutableLiveData. Every request goes through
 * addDisposable, and results are sent with postValue because they arrive off the main thread. The
 * id must be set through queryLocalFollow before refreshCurrentUser, isCurrentUser or reportUser
 * are called.
 */
package com.welretra.radella.ui.user;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;

import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.protocol.model.FollowBatchParam;
import com.sytavik.welretra.protocol.model.FollowParam;
import com.sytavik.welretra.protocol.model.FollowResult;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.RecommendUser;
import com.sytavik.welretra.protocol.model.ReportType;
import com.sytavik.welretra.protocol.model.ReportUserParam;
import com.sytavik.welretra.protocol.model.User;
import com.sytavik.welretra.protocol.model.UserParam;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.util.SingleLiveEvent;
import com.welretra.radella.common.RxTransformers.ApiException;
import com.welretra.radella.data.BlockManager;
import com.welretra.radella.ui.ApiAndroidViewModel;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class UserMainVM extends ApiAndroidViewModel {

    private MutableLiveData<Resource<SharedInstance>> reportResult;

    private MediatorLiveData<Resource<User>> userInfo;
    private MutableLiveData<Long> currentUserId;
    private MutableLiveData<Resource<FollowResult>> followResult;
    private MutableLiveData<Resource<PageData<FollowResult>>> batchFollowResult;

    private MutableLiveData<Resource<SharedInstance>> followStatus;
    private MutableLiveData<Resource<Long>> blockStatus;

    public UserMainVM(Application application) {
        super(application);
        reportResult = new SingleLiveEvent<>();
        followStatus = new SingleLiveEvent<>();
        blockStatus = new SingleLiveEvent<>();

        currentUserId = new MutableLiveData<>();
        userInfo = new MediatorLiveData<>();
        // LiveData dispatches every setValue, even with an equal value, so setting the same id
        // again reloads the user, which is what refreshCurrentUser relies on.
        userInfo.addSource(currentUserId, userid-> loadUserInfo(userid));

        followResult = new SingleLiveEvent<>();
        batchFollowResult = new MutableLiveData<>();
    }

    private void loadUserInfo(Long userid) {
        addDisposable(buildUserRequest(userid).subscribe(this::postUserInfo));
    }

    private void postUserInfo(Resource<User> value) {
        userInfo.postValue(value);
    }

    public void toggleFollow(User user, boolean follow) {
        addDisposable(buildFollowUserRequest(user, follow)
                .subscribe(this::postFollowResult));
    }

    private void postFollowResult(Resource<FollowResult> resource) {
        // handleFollowResult runs before the result is posted to observers.
        handleFollowResult(resource);
        followResult.postValue(resource);
    }

    public LiveData<Resource<SharedInstance>> getFollowStatus() {
        return followStatus;
    }

    public LiveData<Resource<Long>> getBlockStatus() {
        return blockStatus;
    }

    /**
     * The follow flag selects blocking or unblocking through BlockManager; failures that are
     * ApiExceptions come back as ordinary responses through toErrorResult.
     */
    public void updateFollowStatus(long uid, boolean follow) {
        addDisposable(buildFollowIdRequest(uid, follow)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .compose(resultTransformer())
                .subscribe(this::postFollowStatus));
    }

    private void postFollowStatus(Resource<SharedInstance> resource) {
        followStatus.postValue(resource);
    }

    /**
     * The result of this lookup is published on the block-status channel.
     */
    public void queryRemoteFollow(long uid) {
        addDisposable(followStatus(uid)
                .compose(resultTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(this::postBlockStatus));
    }

    private void postBlockStatus(Resource<Long> blockResult) {
        blockStatus.postValue(blockResult);
    }

    private Observable<ApiResponse<SharedInstance>> buildFollowIdRequest(long uid, boolean follow) {
        Observable<SharedInstance> source;
        if (follow) {
            source = BlockManager.getInstance().blockUser(uid);
        } else {
            source = BlockManager.getInstance().unblockUser(uid);
        }

        return source
                .observeOn(Schedulers.io())
                .map(UserMainVM::toApiResponse)
                .onErrorResumeNext(UserMainVM::toErrorResult);
    }

    private static ApiResponse toApiResponse(SharedInstance ins) {
        // Wraps a successful value with an empty message so it fits the same response type as
        // server calls.
        return ApiResponse.ofSuccess("", ins);
    }

    /**
     * An ApiException becomes a normal response carrying its result and null data, so it reaches
     * subscribers as a value; any other error keeps propagating.
     */
    private static ObservableSource toErrorResult(Throwable t) {
        if (t instanceof ApiException) {
            return Observable.just(ApiResponse.withData(((ApiException) t).result, null));
        } else {
            return Observable.error(t);
        }
    }

    private void postBatchFollowResult(Resource<PageData<FollowResult>> resource) {
        batchFollowResult.postValue(resource);
    }

    public void followRecommendUsers(List<RecommendUser> latestItems) {
        addDisposable(buildBatchFollowRequest(latestItems).subscribe(this::postBatchFollowResult));
    }

    private Flowable<Resource<PageData<FollowResult>>> buildBatchFollowRequest(List<RecommendUser> latestItems) {
        FollowBatchParam param = new FollowBatchParam();

        // Joins the user ids with commas, for example ids 7, 12 and 30 become "7,12,30"; an empty
        // list gives an empty string.
        StringBuilder userids = new StringBuilder();
        for (int i = 0; i < latestItems.size(); ++i) {
            if (i != 0) {
                userids.append(",");
            }
            userids.append(latestItems.get(i).userid);
        }

        param.userids = userids.toString();

        return getApiService().followUsersBatch(param)
                .observeOn(Schedulers.io())
                .map(this::wrapBatchFollowResult)
                .compose(resultTransformer())
                .toFlowable(BackpressureStrategy.LATEST);
    }

    private ApiResponse<PageData<FollowResult>> wrapBatchFollowResult(ApiResponse<List<FollowResult>> r) {
        // Code 0 counts as success: local follow state is updated for each returned user, and the
        // list is wrapped as one page whose isend is 1, so there are no further pages.
        if (r.getCode() == 0) {
            updateFollowedUsers(r.getData());

            PageData<FollowResult> pageData = new PageData<>();
            pageData.isend = 1;
            pageData.list = r.getData();

            return ApiResponse.withData(r, pageData);
        }
        return ApiResponse.withData(r, null);
    }

    private void updateFollowedUsers(List<FollowResult> data) {
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); ++i) {
                updateFollowLocal(data.get(i));
            }
        }
    }

    private Flowable<Resource<User>> buildUserRequest(long userid) {
        UserParam param = new UserParam();
        param.userId = Long.toString(userid);
        // Asks for no related users when viewing one's own profile and 6 otherwise; isCurrentUser
        // can read the id here because this runs from the id source.
        param.giverelationusercount = isCurrentUser() ? 0 : 6;

        return getApiService().fetchUsers(param)
                .map(UserMainVM::unwrapFirstUser)
                .map(this::applyLocalRelations)
                .compose(resultTransformer())
                .toFlowable(BackpressureStrategy.LATEST);
    }

    /**
     * Reduces a list response to its first user; when the code is 0 the list is expected to hold
     * at least one user.
     */
    private static ApiResponse<User> unwrapFirstUser(ApiResponse<List<User>> r) {
        ApiResponse<User> ins = new ApiResponse<>();
        ins.setCode(r.getCode());
        ins.setMessage(r.getMessage());
        if (r.getCode() == 0) {
            ins.setData(r.getData().get(0));
        }
        return ins;
    }

    private ApiResponse<User> applyLocalRelations(ApiResponse<User> response) {
        if (response.getCode() == 0) {
            // Overwrites the follow and block flags from the user-id lookups shown, replacing
            // whatever the server sent for them.
            response.getData().isFollow = isFollowedLocally(response.getData().userid);
            response.getData().isBlock = isFollowedOnline(response.getData().userid);
        }
        return response;
    }

    private Flowable<Resource<FollowResult>> buildFollowUserRequest(User user, boolean follow) {
        FollowParam param = new FollowParam();
        param.targetuserid = user.userid;
        // The server's follow type is 1 to follow and -1 to unfollow.
        if (follow) {
            param.type = 1;
        } else {
            param.type = -1;
        }

        return follow(param)
                .compose(resultTransformer())
                .toFlowable(BackpressureStrategy.LATEST);
    }

    public LiveData<Resource<User>> getUserInfo() {
        return userInfo;
    }

    public LiveData<Resource<FollowResult>> getFollowResult() {
        return followResult;
    }

    public LiveData<Long> getCurrentUserId(){
        return currentUserId;
    }

    public void queryLocalFollow(long uid) {
        currentUserId.setValue(uid);
    }

    public void refreshCurrentUser() {
        // Unboxes the current id, so a value must already have been set.
        queryLocalFollow(currentUserId.getValue());
    }

    public boolean isCurrentUser() {
        return getCurrentUserId().getValue().equals(getSettings().getCurrentUid());
    }

    public LiveData<Resource<PageData<FollowResult>>> getBatchFollowResult() {
        return batchFollowResult;
    }

    void reportUser(int type, ReportType vulgar) {
        ReportUserParam param = new ReportUserParam();
        param.type = type;
        // The reason id and reason text both come from the chosen ReportType, and the reported
        // user is the currently shown one.
        param.reportreasonid = vulgar.typeID;
        param.reportreasonvalue = vulgar.name;
        param.userid = getCurrentUserId().getValue();

        addDisposable(getApiService().reportUser(param).subscribeOn(Schedulers.io())
                .compose(resultTransformer())
                .observeOn(Schedulers.io())
                .subscribe(this::postReportResult));
    }

    private void postReportResult(Resource<SharedInstance> resource) {
        reportResult.postValue(resource);
    }

    public LiveData<Resource<SharedInstance>> getReportResult() {
        return reportResult;
    }

}
