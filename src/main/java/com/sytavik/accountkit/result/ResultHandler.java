/*
 * Contract for starting a screen and then claiming the matching activity result.
 */
package com.sytavik.accountkit.result;

import android.app.Activity;
import android.content.Intent;

public interface ResultHandler {
    void launch(Activity activity);

    boolean handleResult(Activity activity, int requestCode, int resultCode, Intent result);
}
