/*
 * Builds uniform call results. A success carries ResultCode.SUCCESS, a message and data; an error
 * carries a code and message chosen by the caller.
 */
package com.sytavik.accountkit.common;

public class Result<T> {

    public int code;
    public String message;
    public T data;

    public static <T> Result<T> success(String message, T data) {
        Result<T> result = new Result<>();
        result.code = ResultCode.SUCCESS;
        result.message = message;
        result.data = data;
        return result;
    }

    /**
     * Data stays null in an error result.
     */
    public static <T> Result<T> error(int code, String message) {
        Result<T> result = new Result<>();
        result.code = code;
        result.message = message;
        return result;
    }
}
