/*
 * A view model that adds a loading flag, exposed as LiveData, and a fetch of the app configuration
 * to the base class's API helpers.
 */
package com.welretra.radella.ui;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.sytavik.welretra.protocol.model.AppConfig;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.util.SingleLiveEvent;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class WelretraVM extends ApiAndroidViewModel {
    /**
     * Exposed read-only through getLoading; setValue has to be called on the main thread, as with
     * any LiveData.
     */
    private MutableLiveData<Boolean> loading = new SingleLiveEvent<>();

    public WelretraVM(Application application) {
        super(application);
    }

    public void setLoading(boolean value) {
        this.loading.setValue(value);
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public Observable<ApiResponse<AppConfig.Config>> fetchAppConfig() {
        // Only the subscription runs on the io scheduler; callers have to switch threads
        // themselves before touching the UI.
        return getWelretraApplication().getUserConfig().getScaledConfig().subscribeOn(Schedulers.io());
    }
}
