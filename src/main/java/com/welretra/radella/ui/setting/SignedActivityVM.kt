/*
 * Loads sign-in page data and sends sign requests through apiService, and publishes each result on
 * its own LiveData for SignedActivity to observe. postValue may be called from any thread, and if
 * values are posted quickly only the latest reaches observers. When a stream fails, null is posted
 * instead of a Resource.
 */
package com.welretra.radella.ui.setting

import android.app.Application
import android.arch.lifecycle.MutableLiveData
import com.sytavik.welretra.api.SharedInstance
import com.sytavik.welretra.protocol.model.SignedPageInfo
import com.sytavik.welretra.protocol.model.SignedResult
import com.sytavik.welretra.response.Resource
import com.welretra.radella.ui.ApiAndroidViewModel
import io.reactivex.BackpressureStrategy

class SignedActivityVM(application: Application) : ApiAndroidViewModel(application) {

    val pageInfoLiveData = MutableLiveData<Resource<SignedPageInfo>>()
    val signResultLiveData = MutableLiveData<Resource<SignedResult>>()

    fun loadPageInfo() {
        // The subscription is handed to addDisposable, and each call starts a new request even if
        // one is still running.
        addDisposable(apiService.fetchSignInInfo(SharedInstance.instance)
                .compose(resultTransformer())
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribe({ pageInfoLiveData.postValue(it) }) { pageInfoLiveData.postValue(null) })
    }

    fun requestSign() {
        addDisposable(apiService.signIn(SharedInstance.instance)
                .compose(resultTransformer())
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribe({ signResultLiveData.postValue(it) }) { signResultLiveData.postValue(null) })
    }
}
