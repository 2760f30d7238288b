/*
 * Loads the search hot words and exposes them as LiveData of Resource. From construction until
 * onCleared the view model observes its own trigger LiveData forever, and each value set on the
 * trigger starts a fetch, while refresh fetches only when no successful result is held yet.
 * Results are delivered with postValue, so a fetch may complete on any thread, and each
 * subscription is registered through addDisposable.
 */
package com.welretra.radella.ui.user;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;

import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.response.Status;
import com.welretra.radella.ui.ApiAndroidViewModel;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.util.List;

public class SearchHotWordVM extends ApiAndroidViewModel implements Observer<Object> {
    private final MutableLiveData<Resource<List<String>>> hotWords = new MutableLiveData<>();
    private final MutableLiveData<Object> hotWordsTrigger = new MutableLiveData<>();

    public SearchHotWordVM(Application application) {
        super(application);
        // observeForever needs no lifecycle owner, so onCleared must remove it, or the trigger
        // keeps holding this view model.
        hotWordsTrigger.observeForever(this);
    }

    public void refresh() {
        Resource<List<String>> r = hotWords.getValue();
        // A null or non-success value, for example after an error, leads to a new fetch; an
        // existing success is kept as is.
        if (r != null && r.status == Status.SUCCESS) {
            return;
        }
        fetchHotWords();
    }

    private void postHotWords(Resource<List<String>> resource) {
        hotWords.postValue(resource);
    }

    private void fetchHotWords() {
        SearchHotWordVM self = this;
        addDisposable(buildHotWordsRequest()
                .subscribe(self::postHotWords));
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        hotWordsTrigger.removeObserver(this);
    }

    private Flowable<Resource<List<String>>> buildHotWordsRequest() {
        return getApiService().fetchSearchKeywords(SharedInstance.instance)
                .compose(resultTransformer())
                .toFlowable(BackpressureStrategy.LATEST);
    }

    @Override
    public void onChanged(Object aVoid) {
        fetchHotWords();
    }

    public LiveData<Resource<List<String>>> getHotWords() {
        return hotWords;
    }

    public MutableLiveData<Object> getHotWordsTrigger() {
        return hotWordsTrigger;
    }
}
