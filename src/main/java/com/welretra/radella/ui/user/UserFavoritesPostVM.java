/*
 * Reuses UserMainPostVM's post list behaviour but replaces both of its data sources. Pages come
 * from fetchMyPosts, and removing an item goes through FavoriteHelper.unfavorite.
 */
package com.welretra.radella.ui.user;

import android.app.Application;

import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.PageParam;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.response.ApiResponse;
import com.welretra.radella.common.FavoriteHelper;

public class UserFavoritesPostVM extends UserMainPostVM {
    public UserFavoritesPostVM(Application application) {
        super(application);
    }

    /**
     * Only pageindex and pagesize are set on the PageParam. The userId argument is not sent with
     * this page request.
     */
    @Override
    protected io.reactivex.Observable<ApiResponse<PageData<Post>>> requestUserPostPage(long userId,
                                                                  int pageindex, int pageSize) {
        PageParam postCommentListParam = new PageParam();
        postCommentListParam.pageindex = pageindex;
        postCommentListParam.pagesize = pageSize;
        return getApiService().fetchMyPosts(postCommentListParam);
    }

    /**
     * In this list, deleting a post means unfavoriting it. The application, userId and postId are
     * handed to FavoriteHelper, and its Observable is returned as is.
     */
    @Override
    protected io.reactivex.Observable<ApiResponse<SharedInstance>> requestDeletePost(long userId,
                                                                long postId) {
        return FavoriteHelper.unfavorite(getApplication(), userId, postId);
    }
}
