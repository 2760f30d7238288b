/*
 * Generic envelope for an API result holding a numeric code, a message and a typed payload. Its
 * factories build it from a code and message, or from another response's code and message plus new
 * data. ofSuccess uses code 0, the value ApiResponseDeserializer treats as success.
 */
package com.sytavik.welretra.response;

public final class ApiResponse<T> {
    private int code;
    /**
     * Defaults to an empty string for the no-argument constructor. setMessage and the
     * three-argument constructor can still store null.
     */
    private String message = "";
    private T data;

    public ApiResponse() {
    }

    public ApiResponse(int code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public static <R> ApiResponse<R> withData(ApiResponse<?> srcResponse, R data) {
        // Keeps the code and message but swaps in a new payload, so a response can be retyped
        // after its data is transformed.
        return new ApiResponse<>(srcResponse.code, srcResponse.message, data);
    }

    public static <R> ApiResponse<R> ofCode(int code) {
        // The message is empty and the data stays null.
        return of(code, "");
    }

    public static <R> ApiResponse<R> of(int code, String message) {
        ApiResponse<R> response = new ApiResponse<>();
        response.setCode(code);
        response.setMessage(message);
        return response;
    }

    public static <R> ApiResponse<R> ofSuccess(String message, R data) {
        ApiResponse<R> response = new ApiResponse<>();
        response.setCode(0);
        response.setMessage(message);
        response.setData(data);
        return response;
    }

    @Override
    public String toString() {
        return "MResponse{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
