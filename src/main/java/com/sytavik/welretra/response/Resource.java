/*
 * Holder pairing a Status with optional data, a message and an error code, built through static
 * factories for success, error and loading. SUCCESS always forces errorCode to 0. Other statuses
 * keep the given code, or Integer.MIN_VALUE when none is given. equals and hashCode compare only
 * status, message and data, so resources that differ only in errorCode are equal.
 */
package com.sytavik.welretra.response;

/**
 * A generic class that describes a data with a status
 */
public class Resource<T> {
    public final Status status;

    public final String message;

    public final T data;

    /**
     * Integer.MIN_VALUE marks that no code was given. The constructor always overwrites this
     * initializer, and the field stays writable afterwards.
     */
    public  int errorCode = Integer.MIN_VALUE;

    public Resource(Status status, T data,
                    String message) {
        this(status, data, message, Integer.MIN_VALUE);
    }
    public Resource(Status status, T data,
                    String message, int errorCode) {
        this.status = status;
        this.data = data;
        this.message = message;
        // For example, new Resource(SUCCESS, d, m, 500) still gets errorCode 0.
        if (status == Status.SUCCESS) {
            this.errorCode = 0;
        } else {
            this.errorCode = errorCode;
        }
    }

    public static <T> Resource<T> success(T data) {
        return new Resource<>(Status.SUCCESS, data, null);
    }

    public static <T> Resource<T> successWithMessage(T data, String msg) {
        return new Resource<>(Status.SUCCESS, data, msg);
    }

    /**
     * errorCode stays Integer.MIN_VALUE here; errorWithCode is the factory that carries a code.
     */
    public static <T> Resource<T> error(String msg, T data) {
        return new Resource<>(Status.ERROR, data, msg);
    }

    public static <T> Resource<T> errorWithCode(String msg, int code) {
        return new Resource<>(Status.ERROR, null, msg,code);
    }

    public static <T> Resource<T> loading(T data) {
        return new Resource<>(Status.LOADING, data, null);
    }

    public static <T> Resource<T> copyWithData(Resource<?> resource, T data) {
        // Copies errorCode too, but a SUCCESS source still ends up with 0 while an error source
        // keeps its code.
        return new Resource<>(resource.status, data, resource.message,resource.errorCode);
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means a subclass instance is never equal to a plain Resource.
        if (o == null || getClass() != o.getClass()) return false;

        Resource<?> resource = (Resource<?>) o;

        if (status != resource.status) return false;
        if (message != null ? !message.equals(resource.message) : resource.message != null)
            return false;
        // errorCode is left out here and in hashCode, which keeps the two consistent.
        return data != null ? data.equals(resource.data) : resource.data == null;

    }

    @Override
    public int hashCode() {
        int result = status.hashCode();
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Resource{" +
                "status=" + status +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
