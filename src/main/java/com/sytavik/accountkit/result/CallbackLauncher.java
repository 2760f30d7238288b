/*
 * Starts a target activity for a result and turns its reply into a single call on a Callback.
 * launch copies the calling activity's extras into an explicit intent for the target class and
 * records a fresh request code. handleResult must then be fed the activity's results, and it acts
 * only on the one matching that code. It reads the code, description and extra parcel from the
 * result intent, or a network-error string when no intent came back, and delivers them once before
 * dropping the callback.
 */
package com.sytavik.accountkit.result;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.internal.util.ResourceUtil;

public class CallbackLauncher implements ResultHandler {

    private Class<?> targetClass;
    private Callback callback;
    private int pendingRequestCode;

    /**
     * Shared by all launchers. launch increments it before use, so the first code handed out is
     * 1001, then 1002, and so on.
     */
    private static int requestCounter = 1000;

    public CallbackLauncher(Callback callback, Class<?> targetClass) {
        this.callback = callback;
        this.targetClass = targetClass;
    }

    private Intent createIntent(Activity activity) {
        Intent intent = new Intent();

        Bundle extras = activity.getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }

        intent.setClass(activity, targetClass);
        return intent;
    }

    @Override
    public boolean handleResult(Activity activity, int requestCode, int resultCode, Intent result) {
        // Results for other request codes return false, so the caller can offer them to other
        // handlers.
        if (requestCode == pendingRequestCode) {
            if (callback == null) {
                return true;
            }

            // Integer.MIN_VALUE marks that no code was supplied, both when the intent is null and
            // when it lacks the code extra.
            int callbackResultCode = Integer.MIN_VALUE;
            String desc = null;
            Parcelable extraData = null;

            if (result == null) {
                desc = ResourceUtil.getResourceString(activity, R.string.mena_accountkit_request_net_error);
            } else {
                callbackResultCode = result.getIntExtra("intent_key_callback_result_code", Integer.MIN_VALUE);
                desc = result.getStringExtra("intent_key_callback_result_desc");
                extraData = result.getParcelableExtra("intent_key_callback_extradata");
            }

            callback.onResult(callbackResultCode, desc, extraData);
            // Nulling the callback makes a repeated result for the same code return true without
            // calling it again.
            callback = null; // clear references
            return true;
        }

        return false;
    }

    @Override
    public void launch(Activity activity) {
        pendingRequestCode = ++requestCounter;
        Intent intent = createIntent(activity);
        activity.startActivityForResult(intent, pendingRequestCode);
    }
}
