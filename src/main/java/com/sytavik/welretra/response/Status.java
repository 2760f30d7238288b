package com.sytavik.welretra.response;

//
// The state of a Resource.
//
public enum Status {

    /**
     * Resource forces errorCode to 0 for this state.
     */
    SUCCESS,
    ERROR,
    LOADING
}
