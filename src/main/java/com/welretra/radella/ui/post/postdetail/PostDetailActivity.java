/*
 * Opens a single post by ID. onCreate reads the post and poster IDs from the intent, observes the
 * nested VM and asks it to load the post. The VM maps the raw response through
 * PostLoader.mergePost, converts it to a Resource and posts it to postDetailResult. On success,
 * showPost opens a PostBrowseController, and any post result from it finishes the activity. On
 * error, a toast is shown and the activity finishes.
 */
package com.welretra.radella.ui.post.postdetail;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;

import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.PostContent;
import com.sytavik.welretra.protocol.model.PostDetailParam;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.response.Status;
import com.sytavik.welretra.util.SingleLiveEvent;
import com.sytavik.welretra.util.ToastUtil;
import com.welretra.radella.data.PostLoader;
import com.welretra.radella.ui.ApiAndroidViewModel;
import com.welretra.radella.ui.post.PostBrowseController;
import com.silkroadpk.meelan.R;

import io.reactivex.BackpressureStrategy;

public class PostDetailActivity extends LoginAwareActivity {

    private long postId;
    private PostBrowseController contentDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        rtlThemeEnabled = false;
        setTheme(R.style.LinkTheme);
        super.onCreate(savedInstanceState);
        // Must run before load, which uses postId and postUserId.
        readIntentExtras();

        // The observer is registered before load starts the request.
        getViewModel().getPostDetailResult().observe(this, result -> {
            onDetailResult(result);
        });

        getViewModel().load(postId, postUserId);
    }

    private long postUserId;

    private void onDetailResult(Resource result) {
        if (result.status == Status.LOADING) {
            setProgressVisible(false);
        } else if (result.status == Status.SUCCESS) {
            hideProgress();
            Post post = (Post)result.data;
            showPost(post);
        } else {
            hideProgress();
            // These two error codes get their own string resources, and any other error shows the
            // server message; every error ends with finish.
            if (result.errorCode == 4001) {
                ToastUtil.showToast(this, R.string.comment_post_been_deleted);
            } else if (result.errorCode == 6020) {
                ToastUtil.showToast(this, R.string.im_postdetail_private_account_tips);
            } else {
                ToastUtil.showToast(this, result.message);
            }

            finish();
        }
    }

    private void showPost(Post post) {
        // Any controller already open is closed first, so a second result does not stack two.
        if (contentDialog != null) {
            contentDialog.close();
        }

        // 打开post页面，关闭时结束本Activity
        contentDialog = new PostBrowseController.SinglePostBrowseController(this, post, 0);
        // Whatever result the browser reports, the activity finishes.
        contentDialog.setBrowseListener(new PostBrowseController.EmptyBrowseListener() {
            @Override
            public void onPostResult(PostContent postContent, PostBrowseController.PostBrowseState state) {
                finish();
            }
        });
        contentDialog.openAt(Gravity.CENTER);
    }

    private void readIntentExtras() {
        // A missing post ID reads as -1 and a missing poster ID as 0.
        postId = getIntent().getLongExtra(EXTRA_POST_ID, -1L);
        postUserId = getIntent().getLongExtra(EXTRA_POST_USERID, 0L);
    }

    private VM getViewModel() {
        return ViewModelProviders.of(this).get(VM.class);
    }

    private static final String EXTRA_POST_ID = "postId";
    private static final String EXTRA_POST_USERID = "postUserId";
    private static final String EXTRA_ISPLAYINGVIDEO = "PostIsPlayingVideo";

    public static void start(Context context, long postId, long posterUserId) {
        // Only this overload rejects a post ID of 0; the four-argument overload starts the
        // activity for any value.
        if (postId == 0) {
            return;
        }
        start(context, postId, posterUserId, false);
    }

    public static void start(Context context, long postId, long posterUserId, boolean isPlayingVideo) {
        Intent intent = new Intent(context, PostDetailActivity.class);
        intent.putExtra(EXTRA_POST_ID, postId);
        intent.putExtra(EXTRA_POST_USERID, posterUserId);
        intent.putExtra(EXTRA_ISPLAYINGVIDEO, isPlayingVideo);
        // A context that is not an Activity has no task to join, so starting an activity from it
        // needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static class VM extends ApiAndroidViewModel {

        private long postId;
        private long posterUserId;
        private MutableLiveData<Resource<Post>> postDetailResult;

        public VM(Application application) {
            super(application);
            postDetailResult = new SingleLiveEvent<>();
        }

        public void load(long postId, long posterUserId) {
            this.postId = postId;
            this.posterUserId = posterUserId;
            fetchDetail();
        }

        public LiveData<Resource<Post>> getPostDetailResult() {
            return postDetailResult;
        }

        private void fetchDetail() {
            PostDetailParam param = new PostDetailParam();
            param.postid = postId;
            param.posteruserid = posterUserId;
            // Order of the chain: fetch, merge the raw response, convert it to a Resource, then
            // switch to a Flowable that keeps only the latest item.
            addDisposable(getApiService()
                    .fetchPostDetail(param)
                    .<ApiResponse<Post>>map(VM::mergePost)
                    .compose(resultTransformer())
                    .toFlowable(BackpressureStrategy.LATEST)
                    .subscribe((io.reactivex.functions.Consumer<Resource>) this::postResult));
        }

        /**
         * merge post
         */
        private static ApiResponse mergePost(final ApiResponse rs) {
            // Only a response with code 0 and data is merged; any other response, including null,
            // passes through unchanged.
            if (rs != null && rs.getCode() == 0 && rs.getData() != null) {
                Post post = (Post) rs.getData();
                post = PostLoader.mergePost(post, false);
                rs.setData(post);
            }
            return rs;
        }

        private void postResult(Resource result) {
            // postValue can be called from the subscriber's thread; the value reaches the observer
            // on the main thread.
            this.postDetailResult.postValue(result);
        }
    }

}
