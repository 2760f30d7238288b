/*
 * Full-screen one-time guide over the post browser: opening it clears the browser_guide preference
 * so shouldShowGuide returns false afterwards, and any touch on the image closes it with a fade.
 */
package com.welretra.radella.ui.post;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.sytavik.welretra.cache.UserPrefs;
import com.silkroadpk.meelan.R;

public class PostBrowserGuideActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The existing UI flags are kept and the full-screen and stable-layout flags are added
        // before super.onCreate.
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        super.onCreate(savedInstanceState);
        // Cleared as soon as the guide opens, so leaving it in any way still counts as seen.
        UserPrefs.putBooleanPref(this, Long.MAX_VALUE, "common_config", "browser_guide", false);
        setContentView(R.layout.layout_browser_guide);
        ((ImageView) findViewById(com.sytavik.accountkit.R.id.image)).setOnTouchListener(this::onGuideTouched);
    }

    private boolean onGuideTouched(View view, MotionEvent event) {
        finish();
        return true;
    }

    public static boolean shouldShowGuide(Context context) {
        // Defaults to true, so the guide shows until the flag has been written.
        return UserPrefs.getBooleanPref(context, Long.MAX_VALUE, "common_config", "browser_guide", true);
    }

    @Override
    public void finish() {
        // Every finish, including one from a touch, uses the fade transition.
        super.finish();
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
    }
}
