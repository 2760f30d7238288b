/*
 * Turns API response streams into Resource streams for subclasses, collects their subscriptions,
 * and caches a localized context used for error text. A subclass composes getTransformer into an
 * ApiResponse observable. The resulting stream first emits a loading resource, then a success or
 * error resource chosen by the response code. A thrown error becomes an error resource carrying a
 * generic connection message. Subscriptions passed to addDisposable go into a composite that is
 * created on first use and disposed in onCleared, which also drops the cached context.
 */
package com.welretra.radella.im.randomchat;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.content.Context;
import android.text.TextUtils;

import com.sytavik.welretra.AppComponent;
import com.sytavik.welretra.api.WelretraApi;
import com.sytavik.welretra.lib.R;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.util.LocaleContextUtils;

import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

public class IMBaseViewModel extends AndroidViewModel {
    /**
     * Built lazily by getContext and set back to null in onCleared.
     */
    private Context context;

    /**
     * Stays null until the first addDisposable call and returns to null after onCleared disposes
     * it.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = null;

    public IMBaseViewModel(Application application) {
        super(application);
    }

    /**
     * Localizes the application context once and reuses it. After onCleared clears it, the next
     * call builds it again.
     */
    protected Context getContext() {
        if (context == null) {
            context = LocaleContextUtils.localize(getApplication());
        }
        return context;
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        // The null check covers a view model that never subscribed to anything, so no composite
        // was ever created.
        if (disposables != null) {
            disposables.dispose();
            disposables = null;
        }
        context = null;
    }

    /**
     * The first call creates the composite already holding this disposable, and later calls add to
     * it.
     */
    protected void addDisposable(io.reactivex.disposables.Disposable disposable) {
        if (disposables == null) {
            disposables = new io.reactivex.disposables.CompositeDisposable(disposable);
        } else {
            disposables.add(disposable);
        }
    }

    protected AppComponent getApp() {
        return (AppComponent) getApplication();
    }

    protected WelretraApi getApiService() {
        return getApp().getAccountApi();
    }

    /**
     * flatMap maps each response to a success or error item. onErrorReturn turns a thrown error
     * into one last error item, so subscribers do not receive onError for upstream failures.
     * startWith places the loading item ahead of everything else.
     */
    private ObservableSource requestData(Observable upstream) {
        // 将上游的 ApiResponse<T> 合并到 Resource
        return upstream
                .flatMap((Function<ApiResponse, ObservableSource>) IMBaseViewModel::mapResult)
                .onErrorReturn((Function<Throwable, Resource>) this::errorResult)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .startWith(Resource.loading(null));
    }

    public <T> ObservableTransformer<ApiResponse<T>, Resource<T>> getTransformer() {
        return (upstream) -> requestData(upstream);
    }

    /**
     * Code 0 yields success with the response's data and message. Any other code yields an error
     * with the message and that code, so code 3 becomes errorWithCode(message, 3).
     */
    private static ObservableSource mapResult(ApiResponse response) {
        if (response.getCode() == 0) {
            return Observable.just(Resource.successWithMessage(response.getData(), response.getMessage()));
        } else {
            return Observable.just(Resource.errorWithCode(response.getMessage(), response.getCode()));
        }
    }

    protected <T> Resource<T> errorResult(Throwable throwable) {
        return buildErrorResult(throwable, false);
    }

    /**
     * With keepOriginalMessage true, the throwable's own text is returned. With false, that text
     * is replaced by the localized connection_error string. If no context is available, a fixed
     * English sentence is used instead.
     */
    protected <T> Resource<T> buildErrorResult(Throwable throwable, boolean keepOriginalMessage) {
        String message = throwable.getMessage();
        // An exception with a null or empty message falls back to toString(), which still gives at
        // least the class name.
        if (TextUtils.isEmpty(message)) {
            message = throwable.toString();
        }
        if (keepOriginalMessage) {
            return Resource.error(message, null);
        } else {
            Context context = getContext();
            if (context != null) {
                message = context.getString(R.string.connection_error);
                return Resource.error(message, null);
            } else {
                return Resource.error("Server connection exception, please try again", null);
            }
        }
    }
}
