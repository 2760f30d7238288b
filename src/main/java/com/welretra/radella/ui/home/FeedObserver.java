package com.welretra.radella.ui.home;

import io.b.t;

/**
 * Hands success and failure to one callback; exactly one of result and err is non-null.
 * Subscription and completion are ignored.
 */
class FeedObserver<T> implements t<T> {
    public interface FeedCallback<T> {
        void onResult(T result, Throwable err, FeedObserver observer);
    }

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
    public void a(io.b.b.b_2 disposable) {

    }

    @Override
    public void a_(T result) {
        callback.onResult(result, null, this);
    }

    @Override
    public void a(Throwable err) {
        callback.onResult(null, err, this);
    }

    @Override
    public void x_() {

    }
}
