/*
 * Queries coin figures from the account API and reduces each response to an ApiResponse<Long>:
 * either the current user's givecoin balance or a post's total rewarded coins. Server error codes
 * pass through with their message, and a missing or unexpected payload becomes code Int.MIN_VALUE.
 * The post query also writes the fresh count into the given Post and merges it through PostLoader.
 */
package com.welretra.radella.data

import android.content.Context
import com.sytavik.welretra.AppComponent
import com.sytavik.welretra.cache.SessionManager
import com.sytavik.welretra.protocol.model.Post
import com.sytavik.welretra.protocol.model.PostDetailParam
import com.sytavik.welretra.protocol.model.User
import com.sytavik.welretra.protocol.model.UserParam
import com.sytavik.welretra.response.ApiResponse
import io.reactivex.Observable

object RewardHelper {

    object UserCoinMapper {

        /**
         * Succeeds only when exactly one user comes back; an empty list, two or more users, or
         * null data all give Int.MIN_VALUE.
         */
        fun mapUserCoin(apiUsers: ApiResponse<List<User>>): ApiResponse<Long> {
            val users = apiUsers.data
            return when {
                apiUsers.code != 0 ->
                    ApiResponse.of(apiUsers.code, apiUsers.message)
                users != null && users.size == 1 ->
                    ApiResponse.ofSuccess(apiUsers.message, users[0].givecoin)
                else ->
                    ApiResponse.of(Int.MIN_VALUE, "get user info fail, server error")
            }
        }
    }

    /**
     * 返回当前用户金币信息
     */
    @JvmStatic
    fun queryUserCoin(ctx: Context): Observable<ApiResponse<Long>> {
        val app = ctx.applicationContext
        // The application context must implement AppComponent, or this cast throws
        // ClassCastException.
        val api = (app as AppComponent).getAccountApi()
        val param = UserParam().apply {
            userId = SessionManager.fromContext(app).getCurrentUid().toString()
        }
        return api.fetchUsers(param)
            .map(UserCoinMapper::mapUserCoin)
    }

    /**
     * 返回帖子被打赏的总金币数
     */
    @JvmStatic
    fun queryPostRewardCoin(ctx: Context, post: Post): Observable<ApiResponse<Long>> {
        val iApp = ctx.applicationContext as AppComponent
        val api = iApp.getAccountApi()
        val param = PostDetailParam().apply {
            this.postid = post.postId
            this.posteruserid = post.posterUserId
        }
        return api.fetchPostDetail(param)
            .map { resp ->
                val postDetail = resp.data
                when {
                    resp.code != 0 -> ApiResponse.of(resp.code, resp.message)
                    postDetail == null ->
                        ApiResponse.of(Int.MIN_VALUE, "error:get post info fail")
                    else -> {
                        // The caller's Post is changed in place inside map, so this happens only
                        // on a successful response and only once the Observable is subscribed.
                        post.rewardcoincount = postDetail.rewardcoincount
                        // 缓存最新的打赏金额到本地帖子
                        PostLoader.mergePost(post, false)
                        ApiResponse.ofSuccess(resp.message, postDetail.rewardcoincount)
                    }
                }
            }
    }
}
