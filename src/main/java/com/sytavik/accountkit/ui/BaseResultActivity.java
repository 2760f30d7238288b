/*
 * Common activity base for the kit's screens. Before the framework's onCreate runs, it picks the
 * right-to-left theme when needed, locks the orientation to the current one and sets the window's
 * layout direction. The setResult helpers package a code and description under the same extra keys
 * CallbackLauncher reads. They always report RESULT_OK, so the real outcome travels in the extras.
 */
package com.sytavik.accountkit.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.internal.AccountKit;
import com.sytavik.accountkit.internal.util.DeviceUtils;
import com.sytavik.accountkit.ui.util.RtlHelper;

public class BaseResultActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must come before super.onCreate to apply to the views that call creates.
        if (RtlHelper.isRtl()) {
            setTheme(R.style.mena_accountkit_style_fullscreen_AR);
        }
        requestOrientation();
        requestDirection();
        super.onCreate(savedInstanceState);
    }

    private void requestOrientation() {
        // Anything that is not landscape, including an undefined orientation, is locked to
        // portrait.
        if (DeviceUtils.getScreenOrientation(this) != Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping here makes resources resolve through the session's localized context from the
        // start, so AccountKit's session must exist before the activity attaches.
        super.attachBaseContext(AccountKit.getSession().localizedContext(newBase));
    }

    private void requestDirection() {
        if (RtlHelper.isRtl()) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    protected void setCancelResult(
            String desc) {
        setResult(-2000, desc);
    }

    protected void setResult(int resultCode, String desc) {
        Intent result = new Intent();
        result.putExtra("intent_key_callback_result_code", resultCode);
        result.putExtra("intent_key_callback_result_desc", desc);
        setResult(Activity.RESULT_OK, result);
    }

}
