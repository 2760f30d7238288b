/*
 * Changes the signed-in user's nickname on the server and, when the server reports success, copies
 * the new name into local state. setNickName starts the request. requestModifyNickName builds the
 * parameter from the session role id and runs the call on the io scheduler. onModifyResult updates
 * the session role, the contact store entry and BriefUserInfoCache only when the status is
 * SUCCESS. Every Resource that reaches the subscriber is posted to the LiveData returned by
 * getResult, whatever its status.
 */
package com.welretra.radella.ui.user;

import android.app.Application;
import android.arch.lifecycle.LiveData;

import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.protocol.model.ModifyUserParam;
import com.sytavik.welretra.protocol.model.WelretraContactUser;
import com.sytavik.welretra.protocol.model.Role;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.response.RoleSession;
import com.sytavik.welretra.response.Status;
import com.sytavik.welretra.userinfo.BriefUserInfoCache;
import com.welretra.radella.ui.ApiAndroidViewModel;

public class SetNickNameVM extends ApiAndroidViewModel {
    /**
     * Holds the latest Resource from the nickname request. postValue is used because emissions
     * arrive on an io thread rather than the main thread.
     */
    private android.arch.lifecycle.MutableLiveData<Resource<?>> resultLiveData = new android.arch.lifecycle.MutableLiveData<>();

    public SetNickNameVM(Application application) {
        super(application);
    }

    private void postResult(Resource resource) {
        resultLiveData.postValue(resource);
    }

    /**
     * The subscription is registered through addDisposable so it is kept with the view model's
     * other subscriptions. Each emitted Resource, not only the success one, is posted.
     */
    public void setNickName(String nickName) {
        addDisposable(requestModifyNickName(nickName)
                .subscribe(this::postResult));
    }

    /**
     * Because of observeOn(io), the map step and the local updates in onModifyResult run on an io
     * thread. toFlowable with LATEST keeps only the newest item if the consumer falls behind.
     */
    private io.reactivex.Flowable<Resource<SharedInstance>> requestModifyNickName(String nickname) {
        ModifyUserParam param = ModifyUserParam.who(getSettings().getSession().role.id)
                .modifyNickName(nickname);
        return getApiService().modifyUser(param)
                .compose(resultTransformer())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .map(r -> this.onModifyResult(nickname, param, r))
                .toFlowable(io.reactivex.BackpressureStrategy.LATEST);
    }

    /**
     * Returns the resource unchanged. Non-success results skip all local updates, so the cached
     * nickname changes only after the server accepts it.
     */
    private Resource<SharedInstance> onModifyResult(String nickname, ModifyUserParam param,
                                    Resource<SharedInstance> resource) {
        if (resource.status == Status.SUCCESS) {
            updateLocalNickname(nickname);
            BriefUserInfoCache.getInstance().modifyUserInfo(param);
        }
        return resource;
    }

    public LiveData<Resource<?>> getResult() {
        return resultLiveData;
    }

    /**
     * Clears iseditnickname together with setting the name. A null session, role or contact entry
     * is skipped rather than failing.
     */
    private void updateLocalNickname(String nickname) {
        RoleSession roleSession = getSettings().getSession();
        if (roleSession != null) {
            Role role = roleSession.role;
            if (role != null) {
                role.nickname = nickname;
                role.iseditnickname = false;
            }
        }

        WelretraContactUser u = getStore().getContact(getSettings().getCurrentUid());
        if (u != null) {
            u.setNickname(nickname);
        }
    }
}
