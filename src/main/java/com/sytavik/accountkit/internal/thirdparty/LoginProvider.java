/*
 * Contract for a login provider: it is given a callback, started from an activity and a view, and
 * then offered activity results.
 */
package com.sytavik.accountkit.internal.thirdparty;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.sytavik.accountkit.common.Callback;

import java.util.Map;

public interface LoginProvider {

    void startLogin(FragmentActivity fragment, View label);

    void setCallback(Callback<Map<String, Object>> callback);

    /**
     * Returns whether this provider handled the given activity result.
     */
    boolean onActivityResult (int requestCode, int resultCode, Intent data);
}
