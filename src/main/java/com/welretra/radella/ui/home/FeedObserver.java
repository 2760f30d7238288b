/*
 * Adapts an RxJava Observer to one callback: each emitted value goes to FeedCallback.onResult with
 * a null error, and each error goes there with a null result. The observer passes itself along, so
 * the callback can read pageType, refresh and showError to decide how to merge the result.
 * onSubscribe and onComplete do nothing.
 */
package com.welretra.radella.ui.home;

import io.reactivex.Observer;

class FeedObserver<T> implements Observer<T> {
    public interface FeedCallback<T> {
        void onResult(T result, Throwable err, FeedObserver observer);
    }

    /**
     * Public and set once by the constructor; onNext and onError call it without a null check.
     */
    public FeedCallback<T> callback;
    public FeedObserver(int pageType, boolean refresh, FeedCallback<T> cb){
        this.pageType = pageType;
        this.refresh = refresh;
        callback=cb;
    }

    public boolean isPageType(int pageType){return this.pageType == pageType;}
    // page type 0 refreshes, 1 loads more
    public boolean isFirstPage(){return isPageType(0);}

    public boolean refresh = false;
    public int pageType = 0;
    public boolean showError = false;

    @Override
    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

    }

    @Override
    public void onNext(T result) {
        callback.onResult(result, null, this);
    }

    @Override
    public void onError(Throwable err) {
        callback.onResult(null, err, this);
    }

    @Override
    public void onComplete() {

    }
}
