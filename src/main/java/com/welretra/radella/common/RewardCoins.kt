package com.welretra.radella.common

import android.content.Context
import com.sytavik.welretra.cache.UserManager
import com.sytavik.welretra.event.BalanceEvent
import com.sytavik.welretra.event.RewardEvent
import com.sytavik.welretra.protocol.model.PostEventParam
import com.sytavik.welretra.protocol.model.RewardCoinParam
import com.sytavik.welretra.protocol.model.RewardCoinResult
import com.sytavik.welretra.protocol.welretraApi
import com.sytavik.welretra.response.ApiResponse
import io.b.n
import org.greenrobot.eventbus.EventBus

object RewardCoins {

    @JvmStatic
    fun requestRewardCoin(ctx: Context,
                          postId: Long,
                          posterUserId: Long,
                          param: RewardCoinParam): n<ApiResponse<RewardCoinResult>> {
        val api = ctx.welretraApi()
        return api.rewardCoins(param).b { resp ->
            if (resp.code != 0) {
                n.b(resp)
            } else {
                // Posting failures, including a null data or count field, are only logged, so the
                // report below still runs.
                try {
                    EventBus.getDefault().c(RewardEvent.RewardUpdate(postId, resp.data!!.rewardcoincount!!))
                    EventBus.getDefault().c(BalanceEvent.BalanceUpdate(UserManager.with(ctx.applicationContext).getCurrentUid(), resp.data!!.givecoin!!))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                ctx.welretraApi().reportPostEvent(PostEventParam().apply {
                    // reward event
                    eventtype = 41
                    targetpostid = postId
                    targetuserid = posterUserId
                }).c { resp }.c(resp)
            }
        }
    }

}
