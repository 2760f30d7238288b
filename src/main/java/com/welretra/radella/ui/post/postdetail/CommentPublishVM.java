/*
 * Builds a publish-comment request for one post, sends it and exposes the outcome as LiveData.
 * setPostIds must be called before publishComment, because the request takes its post and poster
 * IDs from fields that stay 0 until then. Each publish logs one request count. onPublishResult
 * posts every Resource, but only SUCCESS and ERROR are counted in the log.
 */
package com.welretra.radella.ui.post.postdetail;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;

import com.sytavik.welretra.analytics.AnalyticsLogger;
import com.sytavik.welretra.protocol.model.PostCommentInfo;
import com.sytavik.welretra.protocol.model.PublishCommentParam;
import com.sytavik.welretra.protocol.model.QuoteInfo;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.response.Status;
import com.welretra.radella.ui.ApiAndroidViewModel;

import java.util.List;

public class CommentPublishVM extends ApiAndroidViewModel {
    private long postId;
    private long posterUserId;
    /**
     * Created once for the view model's lifetime; each publish posts its result here, where the
     * fragment's observer reads it.
     */
    private MutableLiveData<Resource<PostCommentInfo>> publishResult = new MutableLiveData<>();

    public CommentPublishVM(Application application) {
        super(application);
    }

    /**
     * 设置新的postId
     */
    public void setPostIds(long postId, long posterUserId) {
        this.postId = postId;
        this.posterUserId = posterUserId;
    }

    /**
     * 发布评论
     * @param quoteComment : 回复别人的评论时，就需要传入。
     * @param quoteUserList : 需要提醒的用户列表
     */
    public void publishComment(String commentContent, PostCommentInfo quoteComment, List<QuoteInfo> quoteUserList) {
        // params
        PublishCommentParam param = new PublishCommentParam();
        param.postid = this.postId;
        param.postuserid = this.posterUserId;
        param.content = commentContent;
        // The reply fields are filled only when replying to a comment; for a plain comment they
        // keep PublishCommentParam's defaults.
        if (quoteComment != null) {
            param.recontent = quoteComment.content;
            param.recommentuserid = quoteComment.userid;
            param.recommentid = quoteComment.commentid;
        }

        // process @ user
        param.atnicknamelist = quoteUserList;

        // log
        AnalyticsLogger.logEvent(getAppContext(),"接口统计", "评论接口", "总请求数", 1L);

        // 调用
        addDisposable(getApiService()
                .publishComment(param)
                .compose(resultTransformer())
                .subscribe(this::onPublishResult));
    }

    private void onPublishResult(Resource result) {
        // postValue can be called from any thread; the value reaches observers on the main thread.
        publishResult.postValue(result);

        // log result
        if (result != null && result.status == Status.SUCCESS) {
            AnalyticsLogger.logEvent(getAppContext(),"接口统计", "评论接口", "接口处理成功数", 1L);
        } else if (result != null && result.status == Status.ERROR) {
            AnalyticsLogger.logEvent(getAppContext(),"接口统计", "评论接口", "接口处理失败数", 1L);
        }
    }

    public MutableLiveData<Resource<PostCommentInfo>> getPublishResult() {
        return publishResult;
    }
}
