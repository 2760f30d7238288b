/*
 * Base for dialogs whose content view comes from a subclass. onCreate inflates through createView
 * with a LayoutInflater bound to the constructor's context, installs the result, then calls
 * onViewCreated so subclasses can look up children there. show can also resize the window width
 * from the screen size minus side margins.
 */
package com.sytavik.accountkit.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.sytavik.accountkit.internal.util.DeviceUtils;
import com.welretra.radella.helper.DisplayUtils;

public abstract class BaseDialog extends AppCompatDialog {

    protected Context context;
    /**
     * Only read in show; while false, the window keeps the width given by its theme.
     */
    private boolean adjustWidthOnShow = false;

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = createView(inflater);
        setContentView(view);
        onViewCreated(view);
    }

    protected void onViewCreated(View view) {

    }

    protected abstract View createView(LayoutInflater inflater);

    @Override
    public void show() {
        super.show();

        if (adjustWidthOnShow) {
            updateWidth();
        }
    }

    private void updateWidth() {
        // If the orientation is neither portrait nor landscape, the width stays 0.
        int width = 0;
        int currentOrientation = DeviceUtils.getOrientation(getOwnerActivity());
        // 18 dp per side; at density 2 that is 36 px, so 72 px is subtracted from the screen
        // dimension.
        int margins = DisplayUtils.dpToPx(context, 18);
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            width = DeviceUtils.getScreenHeight(context) - (margins * 2);
        } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = DeviceUtils.getScreenWidth(context) - (margins * 2);
        }
        getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
