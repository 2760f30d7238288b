/*
 * Attached to a BaseActivity; supplies a result code and receives request results.
 */
package com.sytavik.welretra.lib.ui;

import android.content.Intent;

public interface ResultCallback {
    void onResult(int requestCode, Intent data);

    void attach(BaseActivity activity);

    int getResultCode();
}
