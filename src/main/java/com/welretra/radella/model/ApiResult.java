/*
 * Carries a payload with a status code; of sets both, and withResult attaches a second value to
 * the same instance and returns it for chaining.
 */
package com.welretra.radella.model;

public class ApiResult<Data, Result> {
    public Data data;
    public Result result;
    public int code;

    private ApiResult() {

    }

    public static <D, S> ApiResult<D, S> of(D data, int code) {
        ApiResult<D, S> apiResult = new ApiResult<>();
        apiResult.data = data;
        apiResult.code = code;
        return apiResult;
    }

    public ApiResult withResult(Result result) {
        this.result = result;
        return this;
    }
}
