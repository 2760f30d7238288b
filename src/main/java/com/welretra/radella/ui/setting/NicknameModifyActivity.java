/*
 * Hosts the nickname-setting fragment, passing along whether the screen was opened from the guide
 * flow through the "guide" intent extra. Leaving by back or toolbar up stores a "skip_nick_name"
 * preference, and when opened from the guide it also logs an analytics event with a count of 1.
 */
package com.welretra.radella.ui.setting;

import android.os.Bundle;

import com.sytavik.welretra.analytics.AnalyticsLogger;
import com.sytavik.welretra.cache.PrivatePrefs;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.welretra.radella.ui.user.SetNicknameFragment;
import com.silkroadpk.meelan.R;

public class NicknameModifyActivity extends LoginAwareActivity {

    private boolean fromGuide = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nickname_modify);
        fromGuide = getIntent().getBooleanExtra("guide", false);

        // Looked up by tag first, so a fragment restored after recreation is reused instead of a
        // second one being added.
        SetNicknameFragment fragment = (SetNicknameFragment) getSupportFragmentManager().findFragmentByTag(SetNicknameFragment.class.getSimpleName());
        if (fragment == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, SetNicknameFragment.newInstance(fromGuide), SetNicknameFragment.class.getSimpleName())
                    .commit();
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes toolbar up through onBackPressed so both exits record the skip.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Written on every back exit, whatever happened in the fragment.
        PrivatePrefs.putPrivateBoolean(this, "skip_nick_name", true);
        if (fromGuide) {
            AnalyticsLogger.logEvent(this, "昵称", "引导设置", "跳过", 1L);
        }
        super.onBackPressed();
    }
}
