/*
 * Sends a reward-coin request. On server code 0 it posts reward and balance update events on the
 * default EventBus and then reports a post event. Other codes skip both steps. The original reward
 * response is always what comes downstream.
 */
package com.welretra.radella.common

import android.content.Context
import com.sytavik.welretra.cache.SessionManager
import com.sytavik.welretra.event.BalanceEvent
import com.sytavik.welretra.event.RewardEvent
import com.sytavik.welretra.protocol.model.PostEventParam
import com.sytavik.welretra.protocol.model.RewardCoinParam
import com.sytavik.welretra.protocol.model.RewardCoinResult
import com.sytavik.welretra.protocol.userManagerOf
import com.sytavik.welretra.response.ApiResponse
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus

object RewardCoins {

    @JvmStatic
    fun requestRewardCoin(ctx: Context,
                          postId: Long,
                          posterUserId: Long,
                          param: RewardCoinParam): Observable<ApiResponse<RewardCoinResult>> {
        val api = ctx.userManagerOf()
        // flatMap keeps the reward response as the emitted item; errors from rewardCoins itself
        // are not caught here and reach the subscriber.
        return api.rewardCoins(param).flatMap { resp ->
            if (resp.code != 0) {
                Observable.just(resp)
            } else {
                // If a data field is missing, the !! throws; the exception is printed and
                // swallowed, and the post event is still reported.
                try {
                    EventBus.getDefault().post(RewardEvent.Update(postId, resp.data!!.rewardcoincount!!))
                    EventBus.getDefault().post(BalanceEvent.Update(SessionManager.fromContext(ctx.applicationContext).getCurrentUid(), resp.data!!.givecoin!!))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The report's own result is discarded and any failure is turned back into resp,
                // so reporting never changes what the caller receives.
                ctx.userManagerOf().reportPostEvent(PostEventParam().apply {
                    // reward event
                    eventtype = 41
                    targetpostid = postId
                    targetuserid = posterUserId
                }).map { resp }.onErrorReturnItem(resp)
            }
        }
    }

}
