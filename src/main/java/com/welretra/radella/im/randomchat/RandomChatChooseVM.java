/*
 * Feeds the choose screen's user list from two sources: a locally saved list read when the view
 * model is built, and a server list fetched by refresh. Both paths post to userListLiveData while
 * holding this object's lock. The serverListLoaded flag keeps a slow local read from replacing a
 * server list that already arrived. A non-empty server list is saved back through
 * ConversationHelper, so the next construction starts from it. loadMore is separate and posts
 * paged random-user results to pageLiveData. Every value is posted from io threads with postValue.
 */
package com.welretra.radella.im.randomchat;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;

import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.protocol.model.RandomChatUserInfo;
import com.sytavik.welretra.protocol.model.RandomUserListPageResult;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.response.Status;
import com.welretra.radella.im.util.ConversationHelper;

import io.reactivex.functions.Consumer;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public class RandomChatChooseVM extends IMBaseViewModel {
    /**
     * Holds the last list posted, and serves as the fallback when a refresh brings back nothing
     * usable.
     */
    private List<RandomChatUserInfo> userList = new ArrayList<>();
    /**
     * Set once a server list has been applied. After that, the local loader's result is ignored.
     */
    private boolean serverListLoaded;
    private MutableLiveData<ApiResponse<List<RandomChatUserInfo>>> userListLiveData = new MutableLiveData();
    private MutableLiveData<Resource<RandomUserListPageResult>> pageLiveData = new MutableLiveData();

    public RandomChatChooseVM(Application application) {
        super(application);
        // Starting the local read here lets cached users appear before any refresh completes.
        loadUsers();
    }

    private void loadUsers() {
        // The source reads the saved users on an io thread and emits one list.
        addDisposable(io.reactivex.Observable.create(new ObservableOnSubscribe<List<RandomChatUserInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<RandomChatUserInfo>> e) {
                List<RandomChatUserInfo> userList = ConversationHelper.getRandomChatUsers(getApplication());
                // A null from the helper becomes an empty list, which updateUserList then drops
                // without posting.
                if (userList == null) userList = new ArrayList<>();
                e.onNext(userList);
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<List<RandomChatUserInfo>>() {
                    @Override
                    public void accept(List<RandomChatUserInfo> value) {
                        updateUserList(value);
                    }

                    public void updateUserList(List<RandomChatUserInfo> value) {
                        // An empty local list posts nothing, so the observer waits for refresh to
                        // decide what to show.
                        if (value == null || value.isEmpty()) return;
                        synchronized (RandomChatChooseVM.this) {
                            // refresh may finish before this read. Checking the flag under the
                            // same lock as handleRefresh keeps the server list from being
                            // overwritten.
                            if (serverListLoaded) return;
                            RandomChatChooseVM.this.userList = value;
                            userListLiveData.postValue(ApiResponse.ofSuccess(null, value));
                        }
                    }
                })
        );
    }

    /**
     * Each call adds a new subscription. Through the transformer, the stream emits a loading item
     * and then one success or error item.
     */
    public void refresh() {
        addDisposable(getApiService().fetchRandomChatUsers(SharedInstance.instance)
                .compose(getTransformer())
                .toFlowable(io.reactivex.BackpressureStrategy.LATEST)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe((Consumer<Resource>) o -> {
                    handleRefresh(o);
                }));
    }

    /**
     * There are three outcomes. A non-empty server list is stored, saved, flagged and posted.
     * Otherwise, any earlier non-empty list is posted again. Failing both, ApiResponse.ofCode(-1)
     * is posted. For example, a failed request while 5 cached users are held re-posts those 5
     * users.
     */
    private synchronized void handleRefresh(Resource o) {
        List<RandomChatUserInfo> list = null;
        if (o != null) {
            // Loading items are skipped, so this LiveData only ever receives final results.
            if (o.status == Status.LOADING) {
                return;
            }

            if (o.status == Status.SUCCESS && o.data != null && !((List<RandomChatUserInfo>) o.data).isEmpty()) {
                list = (List<RandomChatUserInfo>) o.data;
                ConversationHelper.saveRandomChatUsers(getApplication(), (List<RandomChatUserInfo>) o.data);
            }
        }
        if (list != null && !list.isEmpty()) {
            userList = list;
            serverListLoaded = true;
            userListLiveData.postValue(ApiResponse.ofSuccess(null, list));
        } else if (userList != null && !userList.isEmpty()) {
            userListLiveData.postValue(ApiResponse.ofSuccess(null, userList));
        } else {
            userListLiveData.postValue(ApiResponse.ofCode(-1));
        }
    }

    /**
     * Unlike refresh, every Resource is posted as it comes, including the leading loading item.
     * The error consumer covers only errors the transformer did not already turn into a resource,
     * and it posts an error with no message.
     */
    public void loadMore() {
        addDisposable(getApiService().fetchRandomUserList(SharedInstance.instance)
                .compose(getTransformer())
                .toFlowable(io.reactivex.BackpressureStrategy.LATEST)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe((Consumer<Resource>) o -> {
                    postPage(o);
                }, throwable -> {
                    handleError(throwable);
                }));
    }

    private void postPage(Resource o) {
        pageLiveData.postValue(o);
    }

    private void handleError(Throwable throwable) {
        pageLiveData.postValue(Resource.error(null, null));
    }

    public MutableLiveData<ApiResponse<List<RandomChatUserInfo>>> getUserList() {
        return userListLiveData;
    }

    public MutableLiveData<Resource<RandomUserListPageResult>> getPageData() {
        return pageLiveData;
    }
}
