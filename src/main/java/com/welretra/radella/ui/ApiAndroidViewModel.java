/*
 * A base AndroidViewModel for screens backed by the API. resultTransformer turns an ApiResponse
 * stream into Resources: first a loading value, then success or error depending on whether the
 * response code is 0, with thrown errors mapped to a connection message. observeResult is the
 * UI-side counterpart: it toggles progress, shows errors as toasts and calls a callback.
 * Subscriptions passed to addDisposable are disposed in onCleared. Follow helpers combine remote
 * and local lookups into bit flags, send follow requests and update the local contact store.
 */
package com.welretra.radella.ui;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.text.TextUtils;

import com.sytavik.welretra.AppComponent;
import com.sytavik.welretra.api.WelretraApi;
import com.sytavik.welretra.api.WelretraContactDao;
import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.protocol.model.FollowParam;
import com.sytavik.welretra.protocol.model.FollowResult;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.response.Status;
import com.sytavik.welretra.util.LocaleContextUtils;
import com.sytavik.welretra.util.ToastUtil;
import com.welretra.radella.data.BlockManager;
import com.welretra.radella.data.PostLoader;
import com.silkroadpk.meelan.R;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ApiAndroidViewModel extends AndroidViewModel {
    /**
     * Created on the first addDisposable; reset to null in onCleared, so a later add starts a new
     * one.
     */
    private CompositeDisposable disposable = null;
    private Context appContext;

    public ApiAndroidViewModel(Application application) {
        super(application);
    }

    /**
     * Built on first use and cleared in onCleared, so a call after clearing builds it again.
     */
    protected Context getAppContext() {
        if (appContext == null) {
            appContext = LocaleContextUtils.localize(getApplication());
        }

        return appContext;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }

        appContext = null;
    }

    protected void addDisposable(Disposable disposable) {
        if (this.disposable == null) {
            this.disposable = new CompositeDisposable(disposable);
        } else {
            this.disposable.add(disposable);
        }
    }

    /**
     * Assumes the Application object implements AppComponent; otherwise the cast throws.
     */
    protected AppComponent getWelretraApplication() {
        return (AppComponent) getApplication();
    }

    protected WelretraApi getApiService() {
        return getWelretraApplication().getAccountApi();
    }

    protected WelretraContactDao getStore() {
        return getWelretraApplication().getNotifyApi();
    }

    protected SessionManager getSettings() {
        return getWelretraApplication().getUserStore();
    }

    // 转换返回结果 T 为 Resource，并处理ErrorCode
    private ObservableSource transformResult(Observable upstream) {
        // toResource maps each response. A failure becomes an error Resource with the generic
        // connection message. Resource.loading(null) is supplied as the first value.
        return upstream.flatMap((Function<ApiResponse, ObservableSource>) response -> toResource(response))
                .onErrorReturn((Function<Throwable, Object>) this::errorResult).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .startWith(Resource.loading(null));
    }

    /**
     * Meant for compose(); the raw ObservableSource types are unchecked.
     */
    public <T> ObservableTransformer<ApiResponse<T>, Resource<T>> resultTransformer() {
        return this::transformResult;
    }

    private static <T> ObservableSource toResource(ApiResponse<T> response) {
        // Code 0 means success; the server message is kept in both cases.
        if (response.getCode() == 0) {
            return Observable.just(Resource.successWithMessage(response.getData(), response.getMessage()));
        } else {
            return Observable.just(Resource.errorWithCode(response.getMessage(), response.getCode()));
        }
    }

    protected <T> Resource<T> errorResult(Throwable throwable) {
        return errorResult(throwable, false);
    }

    /**
     * Uses the data passed in rather than the response's data; on a non-zero code the resulting
     * Resource carries null data.
     */
    protected <T> Resource<T> successResult(ApiResponse<?> response, T data) {
        if (response.getCode() == 0) {
            return Resource.success(data);
        } else {
            return Resource.error(response.getMessage(), null);
        }
    }

    protected <T> Resource<T> errorResult(Throwable throwable, boolean useMessage) {
        return errorResult(throwable, useMessage, null);
    }

    protected <T> Resource<T> errorResult(Throwable throwable, boolean useMessage, T data) {
        return Resource.error(errorMessage(throwable, useMessage), data);
    }

    /**
     * With useMessage, returns the exception's message or, if that is empty, its toString().
     * Otherwise it returns the localized connection-error string, or a fixed English text if no
     * context is available.
     */
    protected String errorMessage(Throwable throwable, boolean useMessage) {
        if (useMessage) {
            String msg = throwable.getMessage();
            if (TextUtils.isEmpty(msg)) {
                msg = throwable.toString();
            }
            return msg;
        }

        if (getAppContext() != null)
            return getAppContext().getString(R.string.connection_error);
        else return "Server connection exception, please try again";
    }

    public <T> Observer<Resource<T>> observeResult(Activity context, boolean showLoading, boolean showError, ResultCallback<T> callback) {
        return result -> dispatchResult(showLoading, context, showError, callback, result);
    }

    /**
     * Loading values call setProgressVisible(false) when showLoading is set and the activity is a
     * LoginAwareActivity, and they never reach the callback. Every other value hides the progress.
     * ERROR then shows a toast if requested and calls onError. Any other status calls onSuccess. A
     * null callback is allowed.
     */
    private static <T> void dispatchResult(boolean showLoading, Activity context, boolean showError, ResultCallback<T> callback, Resource<T> result) {
        if (result.status == Status.LOADING) {
            if (showLoading && context instanceof LoginAwareActivity) {
                ((LoginAwareActivity) context).setProgressVisible(false);
            }
            return;
        }

        // not loading
        if (showLoading && context instanceof LoginAwareActivity) {
            ((LoginAwareActivity) context).hideProgress();
        }

        if (result.status == Status.ERROR) {
            if (showError) {
                ToastUtil.showToast(context, result.message);
            }

            if (callback != null) {
                callback.onError(result);
            }
        } else {
            if (callback != null) {
                callback.onSuccess(result);
            }
        }
    }

    public void updateUserState(Context context, long uid) {
        getWelretraApplication().getGroupNotifyApi().joinGroup(context, uid);
    }

    private Boolean queryLocalFollow(long userid)
    {
        return isFollowedLocally(userid);
    }

    /**
     * Any exception in the lookup becomes false, so the zip in followStatus always receives a
     * value.
     */
    protected Observable<Boolean> localFollowStatus(long userid)
    {
        return Observable.fromCallable(() -> queryLocalFollow(userid)).onErrorReturnItem(false)
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io());
    }

    private Boolean queryRemoteFollow(long userid)
    {
        return isFollowedOnline(userid);
    }

    protected Observable<Boolean> remoteFollowStatus(long userid)
    {
        return Observable.fromCallable(()->queryRemoteFollow(userid)).onErrorReturnItem(false)
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io());
    }

    // merge status of local/online follow and ban
    public Observable<ApiResponse<Long>> followStatus(long userid) {
        // zip waits for one value from each source before combining them.
        return Observable.zip(remoteFollowStatus(userid),localFollowStatus(userid), ApiAndroidViewModel::combineFollowStatus)
                .subscribeOn(Schedulers.io());
    }

    private static ApiResponse<Long> combineFollowStatus(Boolean won, Boolean local) {
        // The remote result sets bit 16 and the local result sets bit 1, so both true gives 17,
        // remote only gives 16, and local only gives 1.
        long status = (won ? 16L : 0L) | (local ? 1L : 0L);
        return ApiResponse.ofSuccess("", status);
    }

    /**
     * Returns BlockManager's isBlockedUser answer for this id, and false if that call throws.
     */
    protected boolean isFollowedOnline(long senderid)
    {
        try {
            return BlockManager.getInstance().isBlockedUser(senderid);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True when the contact store holds at least one entry for the user; an exception leaves it
     * false.
     */
    protected boolean isFollowedLocally(long userid)
    {
        boolean flag = false;
        try {
            int count = getStore().getContactCountFor(userid);
            flag = count != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Only SUCCESS resources reach the local store.
     */
    protected void handleFollowResult(Resource<FollowResult> resource) {
        if (resource.status != com.sytavik.welretra.response.Status.SUCCESS) {
            return;
        }

        updateFollowLocal(resource.data);
    }

    /**
     * A cancelled follow deletes the contact by user id, and anything else saves it. Exceptions,
     * including one from null data, are printed and swallowed.
     */
    protected void updateFollowLocal(FollowResult result) {
        try {
            if (!result.cancelFollowResult) {
                getStore().saveContact(result);
            } else {
                getStore().deleteContact(result.userid);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    protected final Observable<ApiResponse<FollowResult>> follow(FollowParam param) {
        // After a successful unfollow, the response data is replaced so that handleFollowResult
        // deletes the local contact.
        return getApiService().followUser(param).map(response -> applyUnfollow(param, response));
    }

    private static ApiResponse<FollowResult> applyUnfollow(FollowParam param, ApiResponse<FollowResult> response) {
        if (response.getCode() == 0 && param.isUnFollow()) {
            FollowResult result = new FollowResult();
            result.userid = param.targetuserid;
            result.cancelFollowResult = true;
            response.setData(result);
        }

        return response;
    }

    protected static List<Post> prepareFeed(List<Post> list)
    {
        // A null list stays null rather than being passed to the merge.
        if (list == null) return null;

        return PostLoader.mergeWithMemory(list, false);
    }

    public interface ResultCallback<T> {
        void onError(Resource<T> result);

        void onSuccess(Resource<T> result);
    }

    /**
     * Lets a caller override only the callback it needs.
     */
    public static class SimpleResultCallback<T> implements ResultCallback<T> {
        @Override
        public void onError(Resource<T> result) {

        }

        @Override
        public void onSuccess(Resource<T> result) {

        }
    }
}
