/*
 * Sends a join-group request with the group id and message as a QunAdmission through the API
 * service. The outcome is published on resultLiveData for JoinGroupApplyActivity to observe.
 * Subscription and observation both run on the io scheduler, which is why results are set with
 * postValue. A failed request is turned into a response with code -1 rather than an error, so the
 * observer handles a single type.
 */
package com.welretra.radella.im.chat;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;

import com.sytavik.welretra.protocol.model.Qun.QunAdmission;
import com.sytavik.welretra.protocol.model.Qun.QunItemInfo;
import com.sytavik.welretra.response.ApiResponse;
import com.welretra.radella.im.randomchat.IMBaseViewModel;

import io.reactivex.BackpressureStrategy;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class JoinGroupApplyMV extends IMBaseViewModel {

    private MutableLiveData<ApiResponse<QunItemInfo>> resultLiveData = new MutableLiveData<>();

    public JoinGroupApplyMV(Application application) {
        super(application);
    }

    public void joinGroup(long id, String prompt) {

        QunAdmission data=new QunAdmission();
        data.qunid=id;
        data.validmessage=prompt;
        // The subscription goes to addDisposable in the base ViewModel.
        addDisposable(getApiService().admitToGroup(data)
                .toFlowable(BackpressureStrategy.LATEST)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe((Consumer<ApiResponse<QunItemInfo>>) user -> mapResult(user),
                        error -> postError(error)));
    }

    private void mapResult(ApiResponse data) {
        resultLiveData.postValue(data);
    }

    private void postError(Throwable error) {
        // The Throwable is dropped; observers see only the code -1, which JoinGroupApplyActivity
        // treats through its default error branch.
        resultLiveData.postValue(ApiResponse.ofCode(-1));
    }


    public MutableLiveData<ApiResponse<QunItemInfo>> getResultLiveData() {
        return resultLiveData;
    }
}
