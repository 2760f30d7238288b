package com.welretra.radella.common;

import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.response.ApiResponse;

import io.b.n;
import io.b.r;
import io.b.s;

public class RxTransformers {

    /**
     * The same two scheduler calls reused by unwrapResponse when schedule is true.
     */
    public static <T> s<T,T> applySchedulers() {
        return new s<T, T>() {
            @Override
            public r<T> apply(n<T> upstream) {
                return upstream
                        .b(io.b.h.a_2.b())
                        .a(io.b.a.b.a_2.a());
            }
        };
    }

    public static class ApiException extends Throwable {
        /**
         * One shared instance, used for code 0 with null data. Compare by reference to tell it
         * apart from a failed response.
         */
        public static Throwable EMPTY = new Throwable();
        public ApiResponse result;

        public ApiException(ApiResponse resp) {
            super(resp.getMessage());
            this.result = resp;
        }
    }

    public static <T> s<ApiResponse<T>, T> unwrapResponse(boolean schedule) {
        return new s<ApiResponse<T>, T>() {
            @Override
            public r<T> apply(n<ApiResponse<T>> upstream) {
                // With schedule false, only the first of applySchedulers' two calls is applied.
                n<ApiResponse<T>> observable = schedule ? upstream.a(applySchedulers()) : upstream.b(io.b.h.a_2.b());
                return observable
                        .b(new io.b.d.f_2<ApiResponse<T>, r<T>>() {
                            @Override
                            public r<T> apply(ApiResponse<T> result) {
                                // Code 0 with data maps to the data, and code 0 without data maps
                                // to EMPTY. Any other code maps to an ApiException wrapping the
                                // response.
                                if (result.getCode() == 0) {
                                    T data = result.getData();
                                    if (data == null) {
                                        return n.b(ApiException.EMPTY);
                                    }
                                    return n.b(data);
                                } else {
                                    return n.b(new ApiException(result));
                                }
                            }
                        });
            }
        };
    }

    public static s<ApiResponse<SharedInstance>, SharedInstance> unwrapUserDefault() {
        return unwrapUserResponse(true);
    }

    /**
     * Unlike unwrapResponse, data is ignored: any code 0 gives the shared SharedInstance.instance.
     * schedule adds the second scheduler call after the mapping.
     */
    public static s<ApiResponse<SharedInstance>, SharedInstance> unwrapUserResponse(boolean schedule) {
        return new s<ApiResponse<SharedInstance>, SharedInstance>() {
            @Override
            public r<SharedInstance> apply(n<ApiResponse<SharedInstance>> upstream) {
                n<SharedInstance> o = upstream
                        .b(io.b.h.a_2.b())
                        .b(new io.b.d.f_2<ApiResponse<SharedInstance>, r<SharedInstance>>() {
                            @Override
                            public r<SharedInstance> apply(ApiResponse<SharedInstance> result) {
                                if (result.getCode() == 0) {
                                    return n.b(SharedInstance.instance);
                                } else {
                                    return n.b(new ApiException(result));
                                }
                            }
                        });
                if (schedule) {
                    return o.a(io.b.a.b.a_2.a());
                } else {
                    return o;
                }
            }
        };
    }
}
