/*
 * Fetches the reward coin summary and pages reward notices, publishing each response as a Resource
 * on its own LiveData. The first notice page is requested only after the coin fetch succeeds.
 * Paging state lives in a single NoticeParam that refresh and next-page both modify before calling
 * the same request.
 */
package com.welretra.radella.ui.notice

import android.app.Application
import android.arch.lifecycle.MutableLiveData
import com.sytavik.welretra.api.SharedInstance
import com.sytavik.welretra.protocol.model.NoticeParam
import com.sytavik.welretra.protocol.model.NoticeResult
import com.sytavik.welretra.protocol.model.RTMsg
import com.sytavik.welretra.response.Resource
import com.sytavik.welretra.response.Status
import com.welretra.radella.ui.ApiAndroidViewModel
import io.reactivex.BackpressureStrategy

class RewardsActivityVM(application: Application): ApiAndroidViewModel(application){

    var rewardLiveData: MutableLiveData<Resource<RTMsg>>? = MutableLiveData()
        private set
    var noticeLiveData: MutableLiveData<Resource<NoticeResult>>? = MutableLiveData()
        private set

    private var noticeParam: NoticeParam? = NoticeParam(3)

    /**
     * 获取赠送的金币数
     */
    fun loadRewardCoins() {
        addDisposable(apiService.fetchRtMessages(SharedInstance.instance)
                .compose(resultTransformer())
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribe({
                    // postValue hands the value to main-thread observers, whatever thread the
                    // subscription emits on.
                    rewardLiveData?.postValue(it)
                    if (it?.status == Status.SUCCESS){
                        loadNotices()
                    }
                }) { rewardLiveData?.postValue(Resource.error(null, null)) })
    }
    /**
     * 下一页
     */
    fun loadNextPage(){
        // Page 2 becomes 3, for example; a null param or page number stays null.
        noticeParam?.pageNumber = noticeParam?.pageNumber?.plus(1)
        loadNotices()
    }
    /**
     * 更新
     */
    fun refresh(){
        noticeParam?.pageNumber = 1
        loadNotices()
    }
    /**
     * 获取数据源中的打赏记录
     */
    private fun loadNotices(){
        addDisposable(apiService.fetchNotices(noticeParam)
                .compose(resultTransformer())
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribe({
                    // A failure posts null rather than an error Resource, which the activity
                    // handles by removing the footer.
                    noticeLiveData?.postValue(it)
                }) { noticeLiveData?.postValue(null) })
    }
}
