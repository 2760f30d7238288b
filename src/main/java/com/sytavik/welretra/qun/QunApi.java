/*
 * Wraps group-related requests on a WelretraApi service in callback-style methods. Each public
 * method hands its request model to one service call, subscribes it on RxJava's io scheduler, and
 * passes the stream to an ApiObserver that turns each outcome into a netDidFinish call. setService
 * must run before any request method, because service starts out null. No observeOn is applied, so
 * callbacks arrive on whichever thread the service's stream emits on.
 */
package com.sytavik.welretra.qun;

import com.sytavik.welretra.api.WelretraApi;
import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.protocol.model.Qun.QunAdmission;
import com.sytavik.welretra.protocol.model.Qun.QunAllMembers;
import com.sytavik.welretra.protocol.model.Qun.QunCreation;
import com.sytavik.welretra.protocol.model.Qun.QunID;
import com.sytavik.welretra.protocol.model.Qun.QunItemInfo;
import com.sytavik.welretra.protocol.model.Qun.QunModifiedInfo;
import com.sytavik.welretra.protocol.model.Qun.QunSomeMems;
import com.sytavik.welretra.protocol.model.Qun.QunUserAdmission;
import com.sytavik.welretra.response.ApiResponse;

import io.reactivex.Observer;
import io.reactivex.Scheduler;

import java.util.List;

class QunApi {
    private WelretraApi service;

    public void setService(WelretraApi service) {
        this.service = service;
    }

    /**
     * The returned scheduler is passed to subscribeOn, so each service call is started on RxJava's
     * shared io pool.
     */
    private Scheduler getObserveScheduler() {
        return io.reactivex.schedulers.Schedulers.io();
    }

    /**
     * success is true only when the response code is 0. On a stream error, data and res are null
     * and error is set; otherwise error is null.
     */
    public interface ApiCallback<D> {
        void netDidFinish(boolean success, D data, ApiResponse res, Throwable error);
    }

    /**
     * Unlike the other methods, this one takes a raw long and wraps it with QunID.with itself.
     */
    public void fetchQunItems(long qunid, final ApiCallback<List<QunItemInfo>> cb) {
        service.fetchGroupMembers(QunID.with(qunid)).subscribeOn(getObserveScheduler()).subscribe(new ApiObserver<>(cb));
    }

    public void modifyQun(QunModifiedInfo info, final ApiCallback<SharedInstance> cb) {
        service.modifyGroupInfo(info).subscribeOn(getObserveScheduler()).subscribe(new ApiObserver<>(cb));
    }

    public void dismissQun(QunID qunid, final ApiCallback<SharedInstance> cb) {
        service.dismissGroup(qunid).subscribeOn(getObserveScheduler()).subscribe(new ApiObserver<>(cb));
    }

    public void createQun(QunCreation creation, final ApiCallback<QunID> cb) {
        service.createGroup(creation).subscribeOn(getObserveScheduler()).subscribe(new ApiObserver<>(cb));
    }

    public void setQunAdmission(QunAdmission admission, final ApiCallback<QunItemInfo> cb) {
        service.admitToGroup(admission).subscribeOn(getObserveScheduler()).subscribe(new ApiObserver<>(cb));
    }

    public void admitUser(QunUserAdmission admission, final ApiCallback<SharedInstance> cb) {
        service.reviewGroupAdmission(admission).subscribeOn(getObserveScheduler()).subscribe(new ApiObserver<>(cb));
    }

    public void quitQun(QunID qunid, final ApiCallback<SharedInstance> cb) {
        service.quitGroup(qunid).subscribeOn(getObserveScheduler()).subscribe(new ApiObserver<>(cb));
    }

    public void fetchAllMembers(QunID qunid, final ApiCallback<QunAllMembers> cb) {
        service.fetchAllGroupMembers(qunid).subscribeOn(getObserveScheduler()).subscribe(new ApiObserver<>(cb));
    }

    public void addMembers(QunSomeMems addMems, final ApiCallback<SharedInstance> cb) {
        service.manageGroupMembers(addMems).subscribeOn(getObserveScheduler()).subscribe(new ApiObserver<>(cb));
    }

    /**
     * Takes the same QunSomeMems type as addMembers, but routes it to a different service call.
     */
    public void removeMembers(QunSomeMems removeMems, final ApiCallback<SharedInstance> cb) {
        service.removeGroupMembers(removeMems).subscribeOn(getObserveScheduler()).subscribe(new ApiObserver<>(cb));
    }

    private static class ApiObserver<D> implements Observer<ApiResponse<D>> {

        private ApiCallback<D> callback;

        public ApiObserver(ApiCallback<D> cb) {
            callback = cb;
        }

        /**
         * The Disposable is not kept, so a request started here cannot be cancelled.
         */
        @Override
        public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
        }

        @Override
        public void onNext(ApiResponse<D> res) {
            onResponse(res);
        }

        /**
         * A non-zero code still passes data and res through. For example, code 3 gives success
         * false with the body intact, so callers can inspect the response.
         */
        public void onResponse(ApiResponse<D> res) {
            D data = res.getData();
            boolean success = res.getCode() == 0;
            callback.netDidFinish(success, data, res, null);
        }

        @Override
        public void onError(Throwable error) {
            // This covers stream failures, where no ApiResponse exists at all.
            callback.netDidFinish(false, null, null, error);
        }

        /**
         * Nothing is reported on completion; callers hear only from onNext or onError.
         */
        @Override
        public void onComplete() {
        }
    }
}
