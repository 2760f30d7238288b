/*
 * Activity base that sizes its window as a dialog from the current configuration before creation
 * when the build flag dialogStyle is set, and keeps touches outside from finishing it.
 */
package com.sytavik.accountkit.ui;

import android.content.res.Configuration;
import android.os.Bundle;

import com.sytavik.accountkit.BuildConfig;
import com.sytavik.accountkit.ui.util.DialogSizer;

public class StyledActivity extends ViewControllerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (BuildConfig.dialogStyle) {
            Configuration config = getResources().getConfiguration();
            DialogSizer.setDialogSize(this, config);
        }
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);

    }
}
