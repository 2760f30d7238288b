/*
 * Drives a search results screen: paged search across users, chat groups, topics and posts, plus
 * follow toggling and chat-group joins started from result rows. search stores the keyword and
 * loads page 1, loadNextPage loads currentPage + 1, and currentPage moves only when a page
 * succeeds. A follow request starts when a value is set on followSource, which followResults
 * watches as a MediatorLiveData, so it runs only while followResults has an active observer. Group
 * joins report a loading state and then a success whose UserLabel code tells the outcome; all
 * outputs except followResults are SingleLiveEvent instances.
 */
package com.welretra.radella.ui.user;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.text.TextUtils;

import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.response.Status;
import com.sytavik.welretra.protocol.model.FollowParam;
import com.sytavik.welretra.protocol.model.FollowResult;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.Qun.QunAdmission;
import com.sytavik.welretra.protocol.model.SearchChatGroup;
import com.sytavik.welretra.protocol.model.SearchParamExt;
import com.sytavik.welretra.protocol.model.SearchResult;
import com.sytavik.welretra.protocol.model.SearchUser;
import com.sytavik.welretra.protocol.model.TopicInfo;
import com.sytavik.welretra.qun.QunCache;
import com.sytavik.welretra.util.SingleLiveEvent;
import com.welretra.radella.model.ApiResult;
import com.welretra.radella.model.ExtraHolder;
import com.welretra.radella.ui.ApiAndroidViewModel;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SearchResultVM extends ApiAndroidViewModel {
    private String keyword;
    private int currentPage = 0;
    /**
     * Fixed size of 10 sent with every search request.
     */
    private final int pageSize = 10;
    private MutableLiveData<ApiResult<SearchChatGroup, UserLabel>> chatGroupResult = new SingleLiveEvent<>();
    private MutableLiveData<Resource<ApiResult<SearchChatGroup, UserLabel>>> chatGroupJoin = new SingleLiveEvent<>();

    private MutableLiveData<Resource<PageData<Object>>> searchResults = new SingleLiveEvent<>();
    private MutableLiveData<ApiResult<SearchUser, FollowResult>> followSource = new SingleLiveEvent<>();
    private MediatorLiveData<Resource<ApiResult<SearchUser, FollowResult>>> followResults = new MediatorLiveData<>();

    public SearchResultVM(Application application) {
        super(application);
        // Each value set on followSource starts one follow request through handleFollowRequest.
        followResults.addSource(followSource, this::handleFollowRequest);
    }


    private void handleFollowRequest(ApiResult<SearchUser, FollowResult> target) {

        // Request and result both stay on the io scheduler, which is why postFollowResult uses
        // postValue.
        addDisposable(requestFollow(target.data)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe((resource) -> postFollowResult(target, resource)));
    }

    /**
     * handleFollowResult runs first; the resource's status is then kept while the original target
     * is carried with the returned FollowResult, so the UI can match the answer to its row.
     */
    private void postFollowResult(ApiResult<SearchUser, FollowResult> target, Resource<FollowResult> resource) {
        handleFollowResult(resource);
        followResults.postValue(Resource.copyWithData(resource, target.withResult(resource.data)));
    }

    public LiveData<Resource<ApiResult<SearchUser, FollowResult>>> getFollowResults() {
        return followResults;
    }
    private Flowable<Resource<FollowResult>> requestFollow(SearchUser user) {
        FollowParam param = new FollowParam();
        param.targetuserid = user.userid;
        // Toggles the follow state: isfollow 0 sends type 1, and any other value sends -1.
        param.type = user.isfollow == 0 ? 1 : -1;
        return follow(param)
                .compose(resultTransformer())
                .toFlowable(BackpressureStrategy.LATEST);
    }

    public MutableLiveData<ApiResult<SearchUser, FollowResult>> getFollowSource() {
        return followSource;
    }

    public void search(String keyword) {
        this.keyword = keyword;
        // A new keyword always restarts at page 1; currentPage stays as it was until that page
        // succeeds.
        loadPage(1);
    }


    /**
     * Re-reads the follow state from the local contact store on io and applies it on the main
     * thread; the emitted flag is true only when isfollow changed, and the holder is attached as
     * extra so the caller can find the row.
     */
    public Observable<ExtraHolder<Boolean>> checkFollowState(final ExtraHolder<SearchUser> holder) {
        return Observable.fromCallable(() -> queryFollowState(holder))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(integer -> applyFollowState(holder, integer));
    }

    private Integer queryFollowState(ExtraHolder<SearchUser> holder) {
        try {
            // A contact count of 0 gives 0 and any other count gives 1; a store failure is
            // reported as 0.
            return getStore().getContactCountFor(holder.getValue().userid) == 0 ? 0 : 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    private static ExtraHolder<Boolean> applyFollowState(ExtraHolder<SearchUser> holder, Integer fs) {
        // The user is updated in place, so every holder of this SearchUser sees the new state.
        if (holder.getValue().isfollow != fs) {
            holder.getValue().isfollow = fs;
            return ExtraHolder.of(true).withExtra(holder);
        }
        return ExtraHolder.of(false).withExtra(holder);
    }

    public void onSearch(String keyword) {
        search(keyword);
    }

    public LiveData<Resource<PageData<Object>>> getSearchResults() {
        return searchResults;
    }

    public void loadPage(final int page) {

        // Without a keyword nothing is loaded, which also covers loadNextPage before any search.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        SearchResultVM self = this;
        addDisposable(searchPage(keyword, page, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((rs) -> self.onPageLoaded(page, rs)));
    }

    private void onPageLoaded(int page, Resource<PageData<Object>> rs) {
        if (rs.status == Status.SUCCESS) {
            // A failed page leaves currentPage alone, so the next loadNextPage asks for the same
            // page again; after page 2 succeeds and page 3 fails, the next call requests page 3
            // again.
            currentPage = page;
        }
        // setValue is used because observeOn has moved delivery to the main thread.
        searchResults.setValue(rs);
    }


    public void loadNextPage() {
        final int next = currentPage + 1;
        loadPage(next);
    }


    public LiveData<Resource<ApiResult<SearchChatGroup, UserLabel>>> getChatGroupJoinResults() {
        return chatGroupJoin;
    }

    public MutableLiveData<ApiResult<SearchChatGroup, UserLabel>> getChatGroupResults() {
        return chatGroupResult;
    }

    /**
     * Marks the group as not requesting a join, with label code 1 and empty text, and emits
     * loading then success at once without any network call.
     */
    void handleChatGroupResult(ApiResult<SearchChatGroup, UserLabel> target) {
        UserLabel label = new UserLabel();
        target.withResult(label);
        target.data.requestJoin = false;
        label.text = "";
        label.code = 1;
        chatGroupJoin.setValue(Resource.loading(null));
        chatGroupJoin.setValue(Resource.success(target));
    }

    void joinGroup(final ApiResult<SearchChatGroup, UserLabel> target, final String message) {

        // An empty message is sent as null.
        final String msg = TextUtils.isEmpty(message) ? null : message;
        SearchResultVM self = this;
        addDisposable(requestGroupJoin(target, msg)
                .subscribe((resource) -> self.postGroupJoin(resource)));
    }


    private void postGroupJoin(Resource<ApiResult<SearchChatGroup, UserLabel>> resource) {
        chatGroupJoin.postValue(resource);
    }

    private Observable<Resource<ApiResult<SearchChatGroup, UserLabel>>> requestGroupJoin(final ApiResult<SearchChatGroup, UserLabel> target,
                                                                                final String validationMessage) {
        QunAdmission admission = new QunAdmission();
        admission.qunid = target.data.groupid;
        admission.validmessage = validationMessage;

        SearchResultVM self = this;
        // startWith emits the loading state first, then one success follows; a request or mapping
        // error becomes a success carrying an error label via onErrorReturn, so the stream does
        // not end in error.
        return QunCache.getInstance().setQunAdmission(admission)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(response -> joinResultFlow(target, response))
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(error -> self.joinErrorFlow(target, error))
                .observeOn(Schedulers.io())
                .startWith(Resource.loading(null));
    }

    /**
     * Maps the response code to a label code: 0 sets isjoin, raises membercount by one and uses
     * code 2; 32002 sets requestJoin, clears isjoin and uses code 3; any other code keeps the
     * server message with code 1.
     */
    private static Observable<Resource<ApiResult<SearchChatGroup, UserLabel>>> joinResultFlow(ApiResult<SearchChatGroup, UserLabel> target,
                                                                                     ApiResponse<?> response) {
        UserLabel label = new UserLabel();
        target.withResult(label);
        target.data.requestJoin = false;
        switch (response.getCode()) {
            case 0: {
                target.data.isjoin = true;
                ++(target.data.membercount);
                label.code = 2;
                break;
            }

            case 32002: {
                target.data.requestJoin = true;
                target.data.isjoin = false;
                label.code = 3;
                break;
            }
            default: {
                label.text = response.getMessage();
                label.code = 1;
            }
        }
        return Observable.just(Resource.success(target));
    }

    /**
     * The text comes from errorMessage, and code 1 matches the other-code case in joinResultFlow.
     */
    private Resource<ApiResult<SearchChatGroup, UserLabel>> joinErrorFlow(ApiResult<SearchChatGroup, UserLabel> target,
                                                                          Throwable error) {
        UserLabel label = new UserLabel();
        target.withResult(label);
        target.data.requestJoin = false;
        label.text = errorMessage(error, false);
        label.code = 1;
        return Resource.success(target);
    }

    /**
     * Conversion runs on io because convertSearchResult queries the contact store once per
     * examined user.
     */
    private Flowable<Resource<PageData<Object>>> searchPage(String keyword, int pageIndex, int pageSize) {
        SearchParamExt param = new SearchParamExt();
        param.word = keyword;
        param.pageindex = pageIndex;
        param.pagesize = pageSize;
        SearchResultVM self = this;
        return getApiService()
                .searchAll(param)
                .compose(resultTransformer())
                .observeOn(Schedulers.io())
                .map((resource) -> self.convertSearchResult(resource))
                .toFlowable(BackpressureStrategy.LATEST);
    }

    private Resource<PageData<Object>> convertSearchResult(Resource<SearchResult> resource) {
        // A non-success resource keeps its status but carries no data.
        if (resource.status != Status.SUCCESS) {
            return Resource.copyWithData(resource, null);
        }
        PageData<Object> pageData = new PageData<>();
        pageData.isend = resource.data.isend;
        pageData.list = new ArrayList<>();

        List<SearchUser> su = resource.data.userlist;
        if (su != null && su.size() > 0) {
            // the first two users are listed directly, up to five more are grouped
            SearchUserGroup searchUserGroup = new SearchUserGroup();
            // With 10 users, indexes 0–1 are listed, 2–6 go into the group and 7–9 are dropped;
            // with exactly 2 users no group is added.
            for (int i = 0; i < su.size() && i < 7; ++i) {
                SearchUser item = su.get(i);
                try {
                    // Refreshes the follow state from the contact store; on failure the server's
                    // value is kept.
                    item.isfollow = getStore().getContactCountFor(item.userid) == 0 ? 0 : 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (i < 2) {
                    pageData.list.add(item);
                } else {
                    if (searchUserGroup.searchUsers.size() < 5) {
                        searchUserGroup.searchUsers.add(item);
                    }
                }
            }
            if (searchUserGroup.searchUsers.size() > 0) {
                pageData.list.add(searchUserGroup);
            }
        }
        // Chat groups, then topics, then posts follow the users, each list added whole.
        List<SearchChatGroup> cg = resource.data.usergrouplist;
        if (cg != null && cg.size() > 0) {
            pageData.list.addAll(cg);
        }

        List<TopicInfo> topics = resource.data.topiclist;
        if (topics != null && topics.size() > 0) {
            pageData.list.addAll(topics);
        }

        // An empty or null post list marks the page as the end whatever isend the server sent, so
        // paging stops once posts run out.
        List<Post> post = prepareFeed(resource.data.postlist);
        if (post != null && post.size() > 0) {
            pageData.list.addAll(post);
        } else {
            pageData.isend = 1;
        }
        return Resource.copyWithData(resource, pageData);
    }
}
