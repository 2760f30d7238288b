/*
 * Base for login providers that keeps one result callback and reports at most one outcome to it:
 * success gives code 0 and the response map, cancel gives -2000, and error gives Integer.MIN_VALUE
 * with the message. Each report then clears the callback, so any later outcome is dropped.
 */
package com.sytavik.accountkit.internal.thirdparty;

import com.sytavik.accountkit.common.Callback;

import java.util.Map;

abstract public class AbstractLoginProvider implements LoginProvider {

    protected Callback<Map<String,Object>> callback;

    @Override
    public void setCallback(Callback<Map<String, Object>> callback) {
        this.callback = callback;
    }

    protected void onSuccess(Map<String,Object> response) {
        if (callback != null){
            callback.onResult(0, "", response);
            callback = null;
        }
    }

    public final void onCancel() {
        if (callback != null) {
          callback.onResult(-2000, "", null);
          callback = null;
        }
    }

    public void onError(String msg) {
        if (callback != null){
            callback.onResult(Integer.MIN_VALUE, msg, null);
            callback = null;
        }
    }

    protected boolean hasCallback(){
        return callback != null;
    }
}
