/*
 * Backs a post's comment list. init stores the post and user ids and starts two independent loads:
 * the post itself, whose first result becomes currentPost and is posted to postData, and a page of
 * comments, posted to commentPageData as Resource values. The page index lives in listParam and
 * advances only after a response with code 0. Comment counts, deletions and likes go through
 * currentPost and further LiveData fields the view observes.
 */
package com.welretra.radella.ui.post;

import android.app.Application;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;

import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.protocol.model.CommentParam;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.PostCommentInfo;
import com.sytavik.welretra.protocol.model.PostCommentListParam;
import com.sytavik.welretra.protocol.model.PostEventParam;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.response.Status;
import com.sytavik.welretra.util.SingleLiveEvent;
import com.welretra.radella.data.PostLoader;
import com.welretra.radella.ui.ApiAndroidViewModel;

import java.util.ArrayList;
import java.util.List;

public class CommentListMV extends ApiAndroidViewModel {
    private MutableLiveData<Resource<Post>> postResource = new SingleLiveEvent<>();
    private MutableLiveData<Post> postData = new MutableLiveData<>();
    private MutableLiveData<Long> commentCountData = new MutableLiveData<>();
    private MutableLiveData<Resource<PageData<PostCommentInfo>>> commentPageData = new MediatorLiveData<>();
    private long userId;
    private long postId;
    private PostCommentListParam listParam;
    private Post currentPost;
    private MutableLiveData<PostCommentInfo> removedCommentData = new MutableLiveData<>();

    public CommentListMV(Application application) {
        super(application);
    }

    public void init(long postId, long userId) {
        this.postId = postId;
        this.userId = userId;
        // The two loads run side by side; loadComments does not wait for the post.
        loadPost();
        loadComments();
    }

    public void loadPost() {
        List<Long> postIdList = new ArrayList<>();
        postIdList.add(postId);
        // Both subscribing and delivery happen on the io scheduler, which is why onPostLoaded
        // posts its value instead of setting it.
        addDisposable(PostLoader.loadPosts(postIdList).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(this::onPostLoaded));
    }

    private void onPostLoaded(List<Post> items) {
        // A null or empty result leaves currentPost unchanged, so the count methods stay no-ops
        // until a post has loaded.
        if (items != null && !items.isEmpty()) {
            currentPost = items.get(0);
            postData.postValue(currentPost);
        }
    }

    public void loadComments() {
        // Created on the first call and reused, so pageindex carries over from one call to the
        // next.
        if (listParam == null) {
            listParam = new PostCommentListParam();
            listParam.postid = postId;
        }
        addDisposable(getApiService().fetchPostComments(listParam)
                .doOnNext((io.reactivex.functions.Consumer<ApiResponse<PageData<PostCommentInfo>>>) this::advancePage)
                .compose(resultTransformer()).toFlowable(io.reactivex.BackpressureStrategy.LATEST).subscribe(this::publishCommentPage));
    }

    // Moves to the next page once a page was returned successfully.
    private void advancePage(ApiResponse<PageData<PostCommentInfo>> resource) {
        // Example: page 1 comes back with code 0, pageindex becomes 2 and the next loadComments
        // asks for page 2; any other code leaves it, so the same page is requested again.
        if (resource.getCode() == 0) {
            listParam.pageindex++;
        }
    }

    private void publishCommentPage(Resource<PageData<PostCommentInfo>> resource) {
        commentPageData.postValue(resource);
    }

    public void refresh() {
        // Needs an earlier loadComments, which creates listParam; the following load then asks for
        // page 1 again.
        listParam.pageindex = 1;
        loadComments();
    }

    public MutableLiveData<Long> getCommentCountData() {
        return commentCountData;
    }

    public MutableLiveData<Resource<PageData<PostCommentInfo>>> getCommentPageData() {
        return commentPageData;
    }

    public void likePost() {
        PostEventParam eventParam = new PostEventParam();
        // Reports an event for this post and its user; the response is dropped.
        eventParam.eventtype = 4;
        eventParam.targetpostid = postId;
        eventParam.targetuserid = userId;
        addDisposable(getApiService().reportPostEvent(eventParam).compose(resultTransformer())
                .subscribe(new io.reactivex.functions.Consumer<Resource<SharedInstance>>() {
                    @Override
                    public void accept(Resource<SharedInstance> sharedInstanceResource) {
                        // The result is not used.
                    }
                }));
    }

    public void increaseCommentCount() {
        if (currentPost != null) {
            // Changes the cached post in place and posts its new count to commentCountData.
            currentPost.commentCount++;
            commentCountData.postValue(currentPost.commentCount);
        }
    }

    public Post getPost() {
        return currentPost;
    }

    public void decreaseCommentCount() {
        if (currentPost != null) {
            currentPost.commentCount--;
            commentCountData.postValue(currentPost.commentCount);
        }
    }

    public void deleteComment(final PostCommentInfo comment) {
        CommentParam param = new CommentParam();
        param.commentid = comment.commentid;
        // The request carries only the commentid.
        addDisposable(getApiService().submitComment(param).compose(resultTransformer())
                .toFlowable(io.reactivex.BackpressureStrategy.LATEST).subscribe(new io.reactivex.functions.Consumer<Resource<SharedInstance>>() {
                    @Override
                    public void accept(Resource<SharedInstance> sharedInstance) {
                        // LOADING results are skipped; success posts the removed comment and
                        // lowers the count, and any other result posts null so observers can tell
                        // the removal did not happen.
                        if (sharedInstance != null && sharedInstance.status == Status.LOADING) {
                            return;
                        }
                        if (sharedInstance != null && sharedInstance.status == Status.SUCCESS) {
                            removedCommentData.postValue(comment);
                            decreaseCommentCount();
                        } else {
                            removedCommentData.postValue((PostCommentInfo) null);
                        }
                    }
                }));
    }

    public MutableLiveData<PostCommentInfo> getRemovedCommentData() {
        return removedCommentData;
    }
}
