/*
 * Reusable RxJava transformers for API calls. One moves subscription to the io scheduler and
 * results to the main thread. Two unwrap ApiResponse envelopes, turning code 0 into a plain value
 * and any other code into an ApiException error. unwrapResponse emits the response data, while
 * unwrapUserResponse discards it and emits SharedInstance.instance. The schedule flag chooses
 * whether emissions are moved to the main thread.
 */
package com.welretra.radella.common;

import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.response.ApiResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

public class RxTransformers {

    public static <T> ObservableTransformer<T,T> applySchedulers() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * Extends Throwable directly rather than Exception. It carries the failed response in result
     * so subscribers can read its code and message, and resp must be non-null since its message is
     * read here.
     */
    public static class ApiException extends Throwable {
        /**
         * One shared object is used for every code-0 response with null data, so callers can
         * detect that case by identity.
         */
        public static Throwable EMPTY = new Throwable();
        public ApiResponse result;

        public ApiException(ApiResponse resp) {
            super(resp.getMessage());
            this.result = resp;
        }
    }

    public static <T> ObservableTransformer<ApiResponse<T>, T> unwrapResponse(boolean schedule) {
        return new ObservableTransformer<ApiResponse<T>, T>() {
            @Override
            public ObservableSource<T> apply(Observable<ApiResponse<T>> upstream) {
                // With schedule true, the flatMap below runs on the main thread after observeOn.
                // With schedule false, the upstream is subscribed on io and no observeOn is added.
                Observable<ApiResponse<T>> observable = schedule ? upstream.compose(applySchedulers()) : upstream.subscribeOn(io.reactivex.schedulers.Schedulers.io());
                return observable
                        .flatMap(new io.reactivex.functions.Function<ApiResponse<T>, ObservableSource<T>>() {
                            @Override
                            public ObservableSource<T> apply(ApiResponse<T> result) {
                                if (result.getCode() == 0) {
                                    T data = result.getData();
                                    // Code 0 with null data becomes an error, since RxJava 2 does
                                    // not allow null items.
                                    if (data == null) {
                                        return Observable.error(ApiException.EMPTY);
                                    }
                                    return Observable.just(data);
                                } else {
                                    return Observable.error(new ApiException(result));
                                }
                            }
                        });
            }
        };
    }

    public static ObservableTransformer<ApiResponse<SharedInstance>, SharedInstance> unwrapUserDefault() {
        return unwrapUserResponse(true);
    }

    public static ObservableTransformer<ApiResponse<SharedInstance>, SharedInstance> unwrapUserResponse(boolean schedule) {
        return new ObservableTransformer<ApiResponse<SharedInstance>, SharedInstance>() {
            @Override
            public ObservableSource<SharedInstance> apply(Observable<ApiResponse<SharedInstance>> upstream) {
                Observable<SharedInstance> o = upstream
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .flatMap(new io.reactivex.functions.Function<ApiResponse<SharedInstance>, ObservableSource<SharedInstance>>() {
                            @Override
                            public ObservableSource<SharedInstance> apply(ApiResponse<SharedInstance> result) {
                                if (result.getCode() == 0) {
                                    // The response data is ignored; success yields the same
                                    // SharedInstance.instance every time.
                                    return Observable.just(SharedInstance.instance);
                                } else {
                                    return Observable.error(new ApiException(result));
                                }
                            }
                        });
                // Here observeOn comes after flatMap, so the unwrap runs on io even when
                // scheduling is on, unlike in unwrapResponse.
                if (schedule) {
                    return o.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
                } else {
                    return o;
                }
            }
        };
    }
}
