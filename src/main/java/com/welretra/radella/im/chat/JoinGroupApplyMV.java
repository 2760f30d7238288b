package com.welretra.radella.im.chat;

import android.app.Application;
import android.arch.lifecycle.n;

import com.sytavik.welretra.protocol.model.Qun.QunAdmission;
import com.sytavik.welretra.protocol.model.Qun.QunItemInfo;
import com.sytavik.welretra.response.ApiResponse;
import com.welretra.radella.im.randomchat.IMBaseViewModel;

import io.reactivex.BackpressureStrategy;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Sends one join request per call and publishes each outcome through a single result stream.
 */
public class JoinGroupApplyMV extends IMBaseViewModel {

    private n<ApiResponse<QunItemInfo>> resultLiveData = new n<>();

    public JoinGroupApplyMV(Application application) {
        super(application);
    }

    public void joinGroup(long id, String prompt) {

        QunAdmission data=new QunAdmission();
        data.qunid=id;
        data.validmessage=prompt;
        // Registered through addDisposable so the base view model keeps track of the subscription.
        addDisposable(getApiService().joinQun(data)
                .a(BackpressureStrategy.LATEST)
                .a(Schedulers.b())
                .b(Schedulers.b())
                .a((Consumer<ApiResponse<QunItemInfo>>) user -> mapResult(user),
                        error -> postError(error)));
    }

    private void mapResult(ApiResponse data) {
        resultLiveData.a(data);
    }

    /**
     * Any failure becomes code -1. The screen then shows its generic error and still hides its
     * progress.
     */
    private void postError(Throwable error) {
        resultLiveData.a(ApiResponse.ofCode(-1));
    }


    public n<ApiResponse<QunItemInfo>> getResultLiveData() {
        return resultLiveData;
    }
}
