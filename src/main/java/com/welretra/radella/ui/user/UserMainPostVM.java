/*
 * Loads one user's posts page by page and keeps every loaded page in a single list, which getPosts
 * and selectPost hand out by reference. refresh asks for page 1 and loadNextPage for the page
 * after the last loaded one. fetchPage runs the request and prepareFeed filtering on a
 * single-thread executor, then on the main thread updates pageIndex, the cached list and hasEnd,
 * but only for response code 0. queryRemoteFollow must set the user id before the first load.
 * deletePost tags the result with the caller's object, drops the post from the cache on success
 * and publishes the outcome on the action live data.
 */
package com.welretra.radella.ui.user;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.util.Pair;

import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.protocol.model.DeletePostParam;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.PostContent;
import com.sytavik.welretra.protocol.model.UserMainPostPageParam;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.response.Status;
import com.sytavik.welretra.util.SingleLiveEvent;
import com.welretra.radella.ui.ApiAndroidViewModel;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * ViewModel that loads a user's posts page by page and deletes posts.
 */
public class UserMainPostVM extends ApiAndroidViewModel {
    /**
     * Static, so every instance shares one thread and page requests from all of them run one after
     * another.
     */
    private static Executor executor = Executors.newSingleThreadExecutor();
    private long userId;
    /**
     * The last page that loaded successfully; 0 until the first one does, so the first
     * loadNextPage asks for page 1.
     */
    private int pageIndex = 0;
    private final int pageSize = 10;
    /**
     * Holds all loaded pages in order. The fragment and browser read this same list, so it is
     * changed only on the main thread.
     */
    private ArrayList<Post> posts = new ArrayList<>(pageSize);
    private boolean hasEnd = false;

    private SingleLiveEvent<Resource<PageData<Post>>> pageLiveData = new SingleLiveEvent<>();
    private MutableLiveData<Resource<Object>> actionLiveData = new SingleLiveEvent<>();
    private SingleLiveEvent<Pair<PageData<Post>, Integer>> selectedPostLiveData = new SingleLiveEvent<>();
    private MutableLiveData<SharedInstance> postEventLiveData = new SingleLiveEvent<>();

    public UserMainPostVM(Application app) {
        super(app);
    }

    public MutableLiveData<SharedInstance> getPostEvents() {
        return postEventLiveData;
    }

    /**
     * Loads the page after the last loaded one.
     */
    public void loadNextPage() {
        // After pages 1 and 2 have loaded, pageIndex is 2 and page 3 is requested. A failed page
        // leaves pageIndex unchanged, so the next call asks for the same page again.
        loadPage(pageIndex + 1);
    }

    /**
     * Loads the given page and publishes the result to the page live data.
     *
     * @param pageIndex The page index to query, starting from 1.
     */
    public void loadPage(int pageIndex) {
        UserMainPostVM self = this;
        addDisposable(fetchPage(userId, pageIndex, pageSize)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(resource -> {
                    self.publishPage(resource);
                }));
    }

    private void publishPage(Resource<PageData<Post>> result) {
        pageLiveData.setValue(result);
    }

    /**
     * Fetches the next page without publishing it; loading states are filtered out
     * and the page live data is cleared for each result.
     *
     * @return Flowable of the next page {@link Resource}
     */
    public io.reactivex.Flowable<Resource<PageData<Post>>> observeNextPage() {
        UserMainPostVM self = this;
        // The page still passes through updatePageIndex inside fetchPage, so pageIndex and the
        // cached list advance exactly as with loadNextPage.
        return fetchPage(userId, pageIndex + 1, pageSize)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .filter((io.reactivex.functions.Predicate<Resource<PageData<Post>>>) UserMainPostVM::isNotLoading)
                .doOnNext(self::clearPageResult);
    }

    private static boolean isNotLoading(Resource<PageData<Post>> r) {
        return r.status != Status.LOADING;
    }

    private void clearPageResult(Resource<PageData<Post>> ret) {
        pageLiveData.postValue((Resource<PageData<Post>>) null);
    }

    public void selectPost(PostContent post) {
        PageData<Post> pageData = new PageData<>();
        // shares the list reference
        pageData.list = posts;
        // A post no longer in the cache falls back to index 0.
        int index = posts.indexOf(post);
        if (index == -1) {
            index = 0;
        }
        pageData.isend = hasEnd ? 1 : 0;
        selectedPostLiveData.setValue(Pair.create(pageData, index));
    }

    public LiveData<Pair<PageData<Post>, Integer>> getSelectedPost() {
        return selectedPostLiveData;
    }

    private io.reactivex.Flowable<Resource<PageData<Post>>> fetchPage(long uid, int pageIndex, int pageSize) {
        UserMainPostVM self = this;
        // Requesting and filtering run on the shared executor. updatePageIndex switches to the
        // main thread so the cached list is changed where the fragment reads it.
        // compose(resultTransformer()) turns each response into the Resource values the callers
        // receive.
        return requestUserPostPage(uid, pageIndex, pageSize)
                .map(data -> self.checkPageResult(uid, data))
                .subscribeOn(io.reactivex.schedulers.Schedulers.from(executor))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(data -> self.updatePageIndex(pageIndex, data))
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .compose(resultTransformer())
                .toFlowable(io.reactivex.BackpressureStrategy.LATEST);
    }

    private ApiResponse<PageData<Post>> checkPageResult(long uid, ApiResponse<PageData<Post>> data) {
        // Failed responses are passed through untouched; only code 0 pages are filtered.
        if (data.getCode() == 0) {
            filterPosts(uid, data);
        }
        return data;
    }

    private ApiResponse<PageData<Post>> updatePageIndex(int pageIndex, ApiResponse<PageData<Post>> data) {
        if (data.getCode() == 0) {
            // Only a successful page moves pageIndex, extends the cache and updates hasEnd.
            this.pageIndex = pageIndex;
            applyPage(pageIndex, data);
            hasEnd = data.getData().isend != 0;
        }
        return data;
    }

    /**
     * Protected, so a subclass can change the filtering; this version runs the list through
     * prepareFeed.
     */
    protected void filterPosts(long uid, ApiResponse<PageData<Post>> data) {
        data.getData().list = prepareFeed(data.getData().list);
    }

    private void applyPage(int pageIndex, ApiResponse<PageData<Post>> data) {
        // Page 1 clears the cache first. A refresh after three pages therefore leaves only the new
        // page 1, while later pages are appended.
        if (pageIndex == 1) {
            posts.clear();
        }
        posts.addAll(data.getData().list);
    }

    /**
     * Protected, so a subclass can request a different list while keeping this paging.
     */
    protected io.reactivex.Observable<ApiResponse<PageData<Post>>> requestUserPostPage(long uid, int pageIndex, int pageSize) {
        UserMainPostPageParam param = new UserMainPostPageParam();
        param.pageindex = pageIndex;
        param.pagesize = pageSize;
        param.userid = uid;
        return getApiService().fetchUserPosts(param);
    }

    public void deletePost(long postId, long posterUid, Object tag) {
        UserMainPostVM self = this;
        // The tag replaces the resource data so the fragment gets its (position, post) pair back.
        // The cache is pruned on the main thread and only on success, and the result is then
        // posted from an io thread with postValue.
        addDisposable(requestDelete(postId, posterUid)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .map(resource -> attachTag(tag, resource))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnNext(resource -> self.removeDeletedPost(postId, resource))
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(resource -> {
                    self.postDeleteResult(resource);
                }));
    }

    private static Resource attachTag(Object tag, Resource resource) {
        return Resource.copyWithData(resource, tag);
    }

    private void removeDeletedPost(long postId, Resource resource) {
        if (resource.status == Status.SUCCESS) {
            queryLocalFollow(postId);
        }
    }

    private void postDeleteResult(Resource resource) {
        actionLiveData.postValue(resource);
    }

    // removes the post with the given id from the cached list
    private void queryLocalFollow(long feedId) {
        // Searches from the end and removes only the first matching id; nothing happens when the
        // id is absent.
        for (int i = posts.size() - 1; i >= 0; i--) {
            if (posts.get(i).postId == feedId) {
                posts.remove(i);
                break;
            }
        }
    }

    private io.reactivex.Flowable<Resource<SharedInstance>> requestDelete(long postId, long posterUid) {
        return requestDeletePost(postId, posterUid)
                .map(UserMainPostVM::identity)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .compose(resultTransformer())
                .toFlowable(io.reactivex.BackpressureStrategy.LATEST);
    }

    protected io.reactivex.Observable<ApiResponse<SharedInstance>> requestDeletePost(long postId, long posterUid) {
        DeletePostParam param = new DeletePostParam();
        param.postid = postId;
        param.posteruserid = posterUid;
        return getApiService().deletePost(param);
    }

    private static <T> ApiResponse<T> identity(ApiResponse<T> rawResp) {
        return rawResp;
    }

    /**
     * Sets the user whose posts are loaded.
     *
     * @param uid Post query target user id.
     */
    public void queryRemoteFollow(long uid) {
        // Must run before refresh; without it the user id stays 0.
        this.userId = uid;
    }

    public void refresh() {
        loadPage(1);
    }

    /**
     * Get the currently loaded posts.
     */
    public ArrayList<Post> getPosts() {
        return posts;
    }

    public LiveData<Resource<PageData<Post>>> getPageLiveData() {
        return pageLiveData;
    }

    public LiveData<Resource<Object>> getActionLiveData() {
        return actionLiveData;
    }
}
