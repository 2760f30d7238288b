/*
 * Confirm dialog from the shared library, fixed to this app's login dialog theme and OK label.
 * newInstance packs into the fragment arguments the message, whether a cancel button appears and
 * whether outside taps cancel; fragment arguments survive fragment recreation.
 */
package com.welretra.radella.widget;

import android.os.Bundle;

import com.silkroadpk.meelan.R;

public class ConfirmDialogFragment extends com.sytavik.welretra.lib.ui.ConfirmDialogFragment {
    public static ConfirmDialogFragment newInstance(String desc,
                                                    boolean showCancelBtn,
                                                    boolean cancelOnTouchOutside
                                                    )
    {
        ConfirmDialogFragment f = new ConfirmDialogFragment();
        final Bundle args = new Bundle();

        args.putString("desc", desc);
        args.putBoolean("cancel", showCancelBtn);
        args.putBoolean("cancel_outside", cancelOnTouchOutside);

        f.setArguments(args);
        return f;
    }

    @Override
    protected int getThemeRes() {
        return R.style.confirm_dialog_theme_login;
    }

    @Override
    protected int getOkButtonText() {
        return R.string.dialog_ok;
    }
}
