/*
 * Runs a timed random-match search. startMatching reports the start, then a one-second interval
 * counts down over 120 seconds and sends a match request of the given chat type every fifth
 * second. A success response stores the matched user as a contact and posts it to matchResultLive,
 * holding back delivery until a minimum delay has passed since this view model was created. An
 * error response posts to errorLive, and reaching the timeout posts Status.ERROR to statusLive.
 * Each of these outcomes disposes the timer and the current request; exitMatching does the same
 * before telling the server. Subscriptions are also handed to addDisposable.
 */
package com.welretra.radella.im.randomchat;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;

import com.sytavik.welretra.analytics.AnalyticsLogger;
import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.protocol.model.WelretraContactUser;
import com.sytavik.welretra.protocol.model.ObjectActionEvent;
import com.sytavik.welretra.protocol.model.RandomMatchParam;
import com.sytavik.welretra.protocol.model.RandomMatchResult;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.response.Status;
import com.welretra.radella.im.ContactManager;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class RandomChatMatchVM extends IMBaseViewModel {
    /**
     * Total search length in seconds; it serves both as the take limit on the timer and as the
     * starting value of the countdown.
     */
    private final long matchTimeoutSeconds = 2*60;
    /**
     * A match request is sent once every this many seconds of the search.
     */
    private final long countdownPeriodSeconds = 5;
    /**
     * Minimum time, measured from startTimeMillis, before a match result is delivered.
     */
    private final long minMatchDelayMillis = 2000;

    private MutableLiveData<RandomMatchResult> matchResultLive = new MutableLiveData<>();
    private MutableLiveData<Long> countdownLive = new MutableLiveData<>();
    private MutableLiveData<Status> statusLive = new MutableLiveData<>();
    private MutableLiveData<String> errorLive = new MutableLiveData<>();

    /**
     * Whole seconds since startMatching; it is written by the io timer thread and read by the
     * subscriber callbacks.
     */
    private long elapsedSeconds;
    private Disposable timerSubscription;
    /**
     * Holds only the latest request, because each poll overwrites it; cancelPendingRequests
     * therefore disposes just that one request.
     */
    private Disposable matchSubscription;
    /**
     * Set when the view model is constructed, not when matching starts, so the minimum delay
     * counts from construction.
     */
    private long startTimeMillis = System.currentTimeMillis();

    public RandomChatMatchVM(Application application) {
        super(application);
    }

    public void startMatching(final int chattype) {
        reportAutoMatchStart(chattype);

        // Calling startMatching again disposes the running timer before the new one begins, so two
        // countdowns never post at once through this field.
        if (timerSubscription != null) {
            timerSubscription.dispose();
        }
        timerSubscription = Observable.interval(1, TimeUnit.SECONDS)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long tick) throws Exception {
                        // interval emits 0, 1, 2 and so on; adding 1 turns that into seconds
                        // elapsed, so the countdown posts 119 down to 0.
                        elapsedSeconds = tick + 1;
                        countdownLive.postValue(matchTimeoutSeconds - elapsedSeconds);
                        // Requests fire at elapsedSeconds 1, 6, 11 and so on up to 116, which is
                        // 24 polls; the second clause keeps the 120th second from sending one.
                        if ((elapsedSeconds - 1) % countdownPeriodSeconds == 0
                                && elapsedSeconds < matchTimeoutSeconds) {
                            requestMatch(chattype);
                        }
                        return elapsedSeconds;
                    }
                })
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .take(matchTimeoutSeconds)
                .subscribe(
                        new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                // take(120) lets exactly 120 ticks through, so this fires on the
                                // last tick, when elapsedSeconds reaches 120, unless a result or
                                // an error has already disposed the timer.
                                if (elapsedSeconds == RandomChatMatchVM.this.matchTimeoutSeconds) {
                                    onMatchFailed();
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // On a timer error, the failure is reported only if the error
                                // lands exactly at the timeout second; earlier errors end the
                                // countdown silently.
                                if (elapsedSeconds == RandomChatMatchVM.this.matchTimeoutSeconds) {
                                    onMatchFailed();
                                }
                            }
                        }
                );
        addDisposable(timerSubscription);
    }

    private void requestMatch(final int chattype) {
        RandomMatchParam matchParam = new RandomMatchParam();
        matchParam.chattype = chattype;
        // Each poll replaces matchSubscription, while addDisposable still tracks every request
        // that was sent.
        matchSubscription = getApiService().matchRandomChat(matchParam)
                .compose(getTransformer())
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribe(
                        new Consumer<Resource>() {
                            @Override
                            public void accept(Resource resource) throws Exception {
                                handleMatchResponse(chattype, resource);
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                ignoreRequestError(throwable);
                            }
                        }
                );
        addDisposable(matchSubscription);
    }

    private void handleMatchResponse(final int chattype, Resource resource) {
        if (resource == null) {
            return;
        }
        // LOADING is skipped; the poll counts as handled only once a final status arrives.
        if (resource.status == Status.LOADING) {
            return;
        }
        if (resource.status == Status.SUCCESS) {
            // SUCCESS data is cast to RandomMatchResult and passed on together with the chat type
            // used for the request.
            handleMatchSuccess((RandomMatchResult) resource.data, chattype);
        } else if (resource.errorCode != 58001) {
            // error code 58001 is not reported; the timer keeps polling
            onMatchError(resource.message);
        }
    }

    private void onMatchFailed() {
        // Timeout path: it posts Status.ERROR rather than a message, then stops polling.
        statusLive.postValue(Status.ERROR);
        AnalyticsLogger.logEvent(getContext(), "速聊", "智能匹配", "匹配失败", 1L);
        cancelPendingRequests();
    }

    private void onMatchError(String error) {
        errorLive.postValue(error);
        AnalyticsLogger.logEvent(getContext(), "速聊", "智能匹配", "匹配失败", 1L);
        cancelPendingRequests();
    }

    /**
     * Delivers the result no sooner than minMatchDelayMillis after this view model was created.
     */
    private void handleMatchSuccess(final RandomMatchResult result, int chattype) {
        AnalyticsLogger.logEvent(getContext(), "速聊", "智能匹配", "匹配成功", 1L);
        // For example, a success 800 ms after construction waits 1200 ms more, while one at 2500
        // ms goes straight on. Exactly 2000 ms takes the timer path with a 0 ms wait.
        long delayTime = System.currentTimeMillis() - startTimeMillis;
        if (delayTime > minMatchDelayMillis) {
            saveContactAndNavigate(result, chattype);
        } else {
            // This delayed delivery is tracked only through addDisposable, so
            // cancelPendingRequests does not stop it.
            addDisposable(Observable.timer(minMatchDelayMillis - delayTime, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long delay) {
                            saveContactAndNavigate(result, chattype);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            ignoreDelayError(throwable);
                        }
                    }));
        }
    }

    /**
     * Stores the matched user as a contact on an io thread before the result is posted. If
     * addRandomUser throws, onNext is never reached, so no result is published and onSaveError
     * reports failure and stops polling.
     */
    private void saveContactAndNavigate(final RandomMatchResult result, final int chattype) {
        Observable.create(new ObservableOnSubscribe<RandomMatchResult>() {
            @Override
            public void subscribe(ObservableEmitter<RandomMatchResult> e) throws Exception {
                // Only the id, avatar, vip level and nickname of the result are copied into the
                // contact.
                WelretraContactUser contact = new WelretraContactUser();
                contact.userid = result.userid;
                contact.avatar = result.headicon;
                contact.viplevel = result.viplevel;
                contact.nickname = result.nickname;
                ContactManager.getInstance().addRandomUser(contact);
                e.onNext(result);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(
                        new Consumer<RandomMatchResult>() {
                            @Override
                            public void accept(RandomMatchResult randomMatchResult) throws Exception {
                                publishMatchResult(randomMatchResult);
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                onSaveError(throwable);
                            }
                        }
                );
    }

    private void publishMatchResult(RandomMatchResult result) {
        // Posting the result also stops the countdown and the request still held in
        // matchSubscription.
        matchResultLive.postValue(result);
        cancelPendingRequests();
    }

    /**
     * A failed contact save posts Status.ERROR and stops matching.
     */
    private void onSaveError(Throwable throwable) {
        statusLive.postValue(Status.ERROR);
        cancelPendingRequests();
    }

    private void cancelPendingRequests() {
        // Both handles are null if matching never started; disposing an already disposed Rx handle
        // has no effect, so repeated calls are harmless.
        if (timerSubscription != null) {
            timerSubscription.dispose();
        }
        if (matchSubscription != null) {
            matchSubscription.dispose();
        }
    }

    /**
     * Stops the search first, then logs the exit and calls joinChat; that call's response and
     * errors are both ignored.
     */
    public void exitMatching() {
        cancelPendingRequests();
        AnalyticsLogger.logEvent(getContext(), "速聊", "智能匹配", "退出", 1L);
        addDisposable(getApiService().joinChat(SharedInstance.instance)
                .compose(getTransformer())
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(
                        new Consumer<Resource>() {
                            @Override
                            public void accept(Resource resource) throws Exception {
                                ignoreExitResource(resource);
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                ignoreExitError(throwable);
                            }
                        }
                )
        );
    }

    private void reportAutoMatchStart(int chattype) {
        final ObjectActionEvent data;
        try {
            // The report is built inside try, so a JSON failure only prints a stack trace and
            // skips the report; startMatching still goes on to start the timer.
            data = ObjectActionEvent.imAutoMatchEvent(0);
            JSONObject jobject = new JSONObject();
            jobject.put("chattype", chattype);
            // objectextend carries the chat type as a one-field JSON object, for example chattype
            // 2.
            data.objectextend = jobject.toString();

            addDisposable(getApiService().logObjectAction(data)
                    .observeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .compose(getTransformer())
                    .toFlowable(BackpressureStrategy.LATEST)
                    .subscribe(
                            new Consumer<Resource>() {
                                @Override
                                public void accept(Resource resp) throws Exception {
                                    ignoreResource(resp);
                                }
                            },
                            new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    ignoreSaveError(throwable);
                                }
                            }
                    )
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands out the mutable LiveData itself, so observers can also post to it.
     */
    public MutableLiveData<RandomMatchResult> getMatchResult() {
        return matchResultLive;
    }

    public MutableLiveData<Long> getCountdown() {
        return countdownLive;
    }

    public MutableLiveData<Status> getStatus() {
        return statusLive;
    }

    public MutableLiveData<String> getErrorMessage() {
        return errorLive;
    }

    private static void ignoreResource(Resource resp) {
    }

    private static void ignoreExitResource(Resource resource) {
    }

    private static void ignoreSaveError(Throwable throwable) {
    }

    private static void ignoreExitError(Throwable throwable) {
    }

    private static void ignoreRequestError(Throwable throwable) {
    }

    private static void ignoreDelayError(Throwable e) {
    }
}
