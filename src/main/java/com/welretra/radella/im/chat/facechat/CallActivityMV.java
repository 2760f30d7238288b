/*
 * Runs the network steps of a face chat call inside a view model: a channel token request and a
 * permission check, each retried once after a first failure, a connected report repeated until
 * accepted, a report each minute while connected, an end report and an exit request. Every request
 * is subscribed and observed on the RxJava io scheduler, so results leave through postValue on
 * LiveData. Each subscription goes to addDisposable, and the two repeating reports are also kept
 * in fields so cancelTimers can stop them. Attempt counters, shared by each request method and its
 * result and retry handlers, set the Boolean in each posted pair.
 */
package com.welretra.radella.im.chat.facechat;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.sytavik.welretra.analytics.AnalyticsLogger;
import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.protocol.model.FaceChatPermissionCheckParam;
import com.sytavik.welretra.protocol.model.IMAgoraToken;
import com.sytavik.welretra.protocol.model.IMAgoraTokenParam;
import com.sytavik.welretra.protocol.model.IMFaceChatPermission;
import com.sytavik.welretra.protocol.model.ImFaceChatConnectedReportParam;
import com.sytavik.welretra.protocol.model.ImFaceChatTimerReportParam;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.response.Status;
import com.welretra.radella.im.randomchat.IMBaseViewModel;
import com.welretra.radella.im.util.CallStateUtils;

import io.reactivex.ObservableSource;

import java.util.concurrent.TimeUnit;

public class CallActivityMV extends IMBaseViewModel {

    /**
     * Seconds before scheduleConnectCheck posts true to connectedLiveData.
     */
    private int connectTimeoutSeconds = 10;
    /**
     * Used as a period, not a delay: the connected report is sent at once and then every 3
     * seconds.
     */
    private int reportDelaySeconds = 3;
    /**
     * Period of the in-call report; the first one goes out one minute after startConnectedTimer,
     * not at once.
     */
    private int timerIntervalMinutes = 1;

    /**
     * The Boolean is false for the first token request and its retry and true for any later
     * request; the Resource holds the result or an error.
     */
    private MutableLiveData<Pair<Boolean, Resource<IMAgoraToken>>> agoraTokenLiveData = new MutableLiveData<>();
    private MutableLiveData<Pair<Boolean, Resource<IMFaceChatPermission>>> permissionLiveData = new MutableLiveData<>();
    private MutableLiveData<Pair<Integer, Boolean>> chatStatusLiveData = new MutableLiveData<>();
    private MutableLiveData<Integer> stateLiveData = new MutableLiveData<>();
    private MutableLiveData<Pair<Integer, Integer>> durationLiveData = new MutableLiveData<>();
    private MutableLiveData<Pair<Integer, String>> errorLiveData = new MutableLiveData<>();
    private MutableLiveData<Boolean> connectedLiveData = new MutableLiveData<>();
    private MutableLiveData<Boolean> reportFailLiveData = new MutableLiveData<>();
    private MutableLiveData<Boolean> finishLiveData = new MutableLiveData<>();

    /**
     * Counts permission checks; it jumps to 999 before the single retry so the retry counts as
     * 1000, which onPermissionResult treats like the first check.
     */
    private int permissionAttempts;
    /**
     * Same scheme for token requests, read by onAgoraTokenResult and retryAgoraToken.
     */
    private int tokenAttempts;
    /**
     * Set once any connected report succeeds; from then on report errors are no longer posted to
     * errorLiveData.
     */
    private boolean isReported;

    /**
     * Kept in a field so the connected report can stop itself from onReportConnectedResult and can
     * be stopped by cancelTimers.
     */
    private io.reactivex.disposables.Disposable reportDisposable;
    private io.reactivex.disposables.Disposable timerDisposable;

    public CallActivityMV(Application application) {
        super(application);
    }

    /**
     * Fires once, after connectTimeoutSeconds; onConnectCheck then posts true whatever the call
     * state, and a timer error is ignored.
     */
    public void scheduleConnectCheck() {
        io.reactivex.disposables.Disposable disposable = io.reactivex.Observable.timer(connectTimeoutSeconds, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe((io.reactivex.functions.Consumer<Long>) CallActivityMV.this::onConnectCheck, CallActivityMV::onConnectCheckError);

        addDisposable(disposable);
    }

    private static void onConnectCheckError(Throwable e) {
    }

    private void onConnectCheck(Long tick) {
        connectedLiveData.postValue(true);
    }

    /**
     * Posts the token result to agoraTokenLiveData; an empty or null channel posts a false-flagged
     * error at once, with no network call and no attempt counted.
     */
    public void requestAgoraToken(String channelName) {

        if (TextUtils.isEmpty(channelName)) {
            agoraTokenLiveData.postValue(new Pair<>(false, Resource.error(null, null)));
            return;
        }

        // Counted before the request so the result and retry handlers see this call's number, e.g.
        // 1 for the first call.
        tokenAttempts++;

        IMAgoraTokenParam param = new IMAgoraTokenParam();
        param.channel = channelName;

        // The stream is read as Resource after getTransformer; a failed request goes to
        // retryAgoraToken instead of the result handler.
        io.reactivex.disposables.Disposable disposable = getApiService().fetchAgoraToken(param)
                .compose(getTransformer())
                .toFlowable(io.reactivex.BackpressureStrategy.LATEST)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe((io.reactivex.functions.Consumer<Resource>) result -> CallActivityMV.this.onAgoraTokenResult(result),
                        (e) -> retryAgoraToken(channelName, e));

        addDisposable(disposable);
    }

    // the first request and its single retry are flagged false, later requests true
    private void onAgoraTokenResult(Resource<IMAgoraToken> resource) {
        // Trace: the first call fails, so the counter goes 1 to 999 and the retry raises it to
        // 1000, and the retry's outcome still posts false. A first success followed by a new call
        // gives 2, and a new call after a retry gives 1001; both post true.
        if (tokenAttempts == 1 || tokenAttempts == 1000) {
            agoraTokenLiveData.postValue(new Pair<>(false, resource));
        } else {
            agoraTokenLiveData.postValue(new Pair<>(true, resource));
        }
    }

    // retries once after the first request fails
    private void retryAgoraToken(String channelName, Throwable throwable) {
        // Only a failure of the very first request retries. A failed retry (1000) or any later
        // failure is posted as a failed result.
        if (tokenAttempts == 1) {
            tokenAttempts = 999;
            requestAgoraToken(channelName);
        } else {
            onAgoraTokenResult(Resource.error(null, null));
        }
    }

    /**
     * Posts the permission result for the given chat type and peer user to permissionLiveData,
     * with the same one-retry counter scheme as the token request.
     */
    public void checkFaceChatPermission(int chattype, long userId) {

        // No empty-input guard here, unlike requestAgoraToken: every call is counted and sent.
        permissionAttempts++;

        FaceChatPermissionCheckParam param = new FaceChatPermissionCheckParam();
        param.chattype = chattype;
        param.conversationuserid = userId;

        io.reactivex.disposables.Disposable disposable = getApiService().checkFaceChatPermission(param)
                .compose(getTransformer())
                .toFlowable(io.reactivex.BackpressureStrategy.LATEST)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe((io.reactivex.functions.Consumer<Resource>) result -> CallActivityMV.this.onPermissionResult(result), (e) -> retryPermissionCheck(chattype, userId, e));

        addDisposable(disposable);
    }

    /**
     * The first check or its retry (1000) posts false; a second check after a success (counter 2)
     * posts true.
     */
    private void onPermissionResult(Resource<IMFaceChatPermission> resource) {
        if (permissionAttempts == 1 || permissionAttempts == 1000) {
            permissionLiveData.postValue(new Pair<>(false, resource));
        } else {
            permissionLiveData.postValue(new Pair<>(true, resource));
        }
    }

    private void retryPermissionCheck(int chattype, long userId, Throwable e) {
        // Only the first check retries, and only once. Later failures are posted as failed results.
        if (permissionAttempts == 1) {
            permissionAttempts = 999;
            checkFaceChatPermission(chattype, userId);
        } else {
            onPermissionResult(Resource.error(null, null));
        }
    }

    /**
     * Repeats the connected report for the given chat type and conversation until
     * onReportConnectedResult disposes the stream.
     */
    public void startReportConnected(int chattype, long conversationid) {
        Log.i("im face chat flow", "start reportImFaceChatConnected");

        // The interval ticks at once and then every reportDelaySeconds; flatMap starts one request
        // per tick without waiting for the last, so replies can overlap or arrive out of order.
        reportDisposable = io.reactivex.Observable.interval(0L, reportDelaySeconds, TimeUnit.SECONDS)
                .flatMap(new io.reactivex.functions.Function<Long, ObservableSource<ApiResponse<SharedInstance>>>() {
                    @Override
                    public ObservableSource<ApiResponse<SharedInstance>> apply(Long tick) {
                        Log.i("im face chat flow", "reportImFaceChatConnected");
                        ImFaceChatConnectedReportParam reportParam = new ImFaceChatConnectedReportParam();
                        reportParam.chattype = chattype;
                        reportParam.conversationid = conversationid;
                        return getApiService().reportFaceChatConnected(reportParam);
                    }
                })
                .compose(getTransformer())
                .toFlowable(io.reactivex.BackpressureStrategy.LATEST)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe((io.reactivex.functions.Consumer<Resource>) result -> CallActivityMV.this.onReportConnectedResult(result), CallActivityMV::onConnectedReportError);

        addDisposable(reportDisposable);
    }

    private void onReportConnectedResult(Resource<SharedInstance> resource) {
        // Loading states are skipped, so only final results decide whether reporting stops.
        if (resource != null && resource.status == Status.LOADING) {
            return;
        }
        Log.i("im face chat flow", "isReportConnected:" + isReported);

        // Success stops the reports. Error code 89001 leaves them running so the next tick reports
        // again, and a null resource changes nothing.
        if (resource != null && resource.status == Status.SUCCESS) {
            isReported = true;
            reportDisposable.dispose();
        } else if (resource != null && resource.errorCode != 89001) {
            // any error other than 89001 stops the repeated report
            reportDisposable.dispose();
            // An error is posted only while no report has succeeded, as its error code plus a
            // message built from the server text.
            if (!isReported && errorLiveData != null) {
                errorLiveData.postValue(new Pair<>(resource.errorCode, "上报89接口错误：" + resource.message));
            }
        }
    }

    private static void onConnectedReportError(Throwable e) {
    }

    /**
     * Sends a non-final duration report (isend false) each timerIntervalMinutes for the given chat
     * type, user and conversation until cancelTimers disposes it. Replies are ignored, and a
     * stream error ends the reports without posting anything.
     */
    public void startConnectedTimer(int chattype, long userId, long conversationId) {

        Log.i("im face chat flow", "start reportConnectedTimer");

        timerDisposable = io.reactivex.Observable.interval(timerIntervalMinutes, TimeUnit.MINUTES)
                .flatMap(new io.reactivex.functions.Function<Long, ObservableSource<ApiResponse<SharedInstance>>>() {
                    @Override
                    public ObservableSource<ApiResponse<SharedInstance>> apply(Long tick) {
                        Log.i("im face chat flow", "reportConnectedTimer");
                        ImFaceChatTimerReportParam reportParam = new ImFaceChatTimerReportParam();
                        reportParam.chattype = chattype;
                        reportParam.userid = userId;
                        reportParam.conversationid = conversationId;
                        reportParam.isend = false;
                        return getApiService().reportFaceChatTimer(reportParam);
                    }
                })
                .compose(getTransformer())
                .toFlowable(io.reactivex.BackpressureStrategy.LATEST)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe((io.reactivex.functions.Consumer<Resource>) CallActivityMV::onTimerResult, CallActivityMV::onTimerError);

        addDisposable(timerDisposable);
    }

    private static void onTimerResult(Resource<SharedInstance> resource) {
    }

    private static void onTimerError(Throwable throwable) {

    }

    /**
     * Sends one final report (isend true) with the same fields as the minute report; nothing is
     * sent while CallStateUtils.isCalling() returns true.
     */
    public void reportFaceChatEnd(int chattype, long userId, long conversationId) {

        if (CallStateUtils.isCalling()) {
            return;
        }

        Log.i("im face chat flow", "reportFaceChatEnd");
        ImFaceChatTimerReportParam reportParam = new ImFaceChatTimerReportParam();
        reportParam.chattype = chattype;
        reportParam.userid = userId;
        reportParam.conversationid = conversationId;
        reportParam.isend = true;

        io.reactivex.disposables.Disposable disposable = getApiService().reportFaceChatTimer(reportParam)
                .compose(getTransformer())
                .toFlowable(io.reactivex.BackpressureStrategy.LATEST)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe((io.reactivex.functions.Consumer<Resource>) CallActivityMV::onEndResult, CallActivityMV::onEndError);

        addDisposable(disposable);
    }

    private static void onEndResult(Resource<SharedInstance> resource) {

    }

    private static void onEndError(Throwable throwable) {

    }

    /**
     * Logs an analytics event, then sends the joinChat request with the shared SharedInstance; its
     * reply and any error are ignored.
     */
    public void exitChat() {
        AnalyticsLogger.logEvent(getContext(), "速聊","智能匹配","退出",1L);
        io.reactivex.disposables.Disposable disposable = getApiService().joinChat(SharedInstance.instance)
                .compose(getTransformer())
                .toFlowable(io.reactivex.BackpressureStrategy.LATEST)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe((io.reactivex.functions.Consumer<Resource>) CallActivityMV::onExitResult, CallActivityMV::onExitError);

        addDisposable(disposable);
    }

    private static void onExitResult(Resource<SharedInstance> resource) {

    }

    private static void onExitError(Throwable throwable) {

    }

    public MutableLiveData<Pair<Boolean, Resource<IMAgoraToken>>> getAgoraTokenLiveData() {
        return agoraTokenLiveData;
    }

    public MutableLiveData<Pair<Boolean, Resource<IMFaceChatPermission>>> getPermissionLiveData() {
        return permissionLiveData;
    }

    public MutableLiveData<Pair<Integer, Boolean>> getChatStatusLiveData() {
        return chatStatusLiveData;
    }

    public MutableLiveData<Integer> getStateLiveData() {
        return stateLiveData;
    }

    public MutableLiveData<Pair<Integer, Integer>> getDurationLiveData() {
        return durationLiveData;
    }

    public MutableLiveData<Pair<Integer, String>> getErrorLiveData() {
        return errorLiveData;
    }

    public MutableLiveData<Boolean> getConnectedLiveData() {
        return connectedLiveData;
    }

    public MutableLiveData<Boolean> getFinishLiveData() {
        return finishLiveData;
    }

    /**
     * Stops only the connected report and the minute report. Each field stays null until its start
     * method runs, and a stream already disposed is skipped; subscriptions made elsewhere in this
     * class are not touched here.
     */
    public void cancelTimers() {
        if (reportDisposable != null && !reportDisposable.isDisposed()) {
            reportDisposable.dispose();
        }

        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
    }
}
