package com.sytavik.welretra.lib.ui;

import android.app.Dialog;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.sytavik.welretra.lib.R;
import com.sytavik.welretra.util.SingleLiveEvent;

/**
 * Confirm dialog whose outcome is posted to getDismissEvent(): true for OK, false for the cancel
 * button or a cancel.
 */
public class ConfirmDialogFragment extends DialogFragment {

    private MutableLiveData<Boolean> dismissEvent = new SingleLiveEvent<>();

    public static ConfirmDialogFragment newInstance(String desc) {
        ConfirmDialogFragment frag = new ConfirmDialogFragment();
        Bundle args = new Bundle();

        // Only "desc" is set here; "cancel" and "cancel_outside" default to true when absent.
        args.putString("desc", desc);

        frag.g(args);
        return frag;
    }

    @Override
    public Dialog d(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(p(), getThemeRes());

        builder.a(l().getBoolean("cancel", true));
        builder.b(l().getString("desc", ""));

        // When "cancel" is false, no cancel button is added.
        if (l().getBoolean("cancel", true))
            builder.b(R.string.dialog_cancel, this::onCancelClicked);
        builder.a(getOkButtonText(), this::onOkClicked);

        Dialog dialog = builder.b();

        dialog.setCanceledOnTouchOutside(l().getBoolean("cancel_outside", true));
        // This key listener returns true for every key, so the back key is consumed too when
        // "cancel_outside" is false.
        if (!l().getBoolean("cancel_outside", true))
            dialog.setOnKeyListener((dialogInterface, i, keyEvent) -> true);

        return dialog;
    }

    private void onCancelClicked(DialogInterface dialog, int which) {
        notifyCancelled();
    }

    private void onOkClicked(DialogInterface dialog, int which) {
        notifyConfirmed();
    }


    /**
     * Override this or getOkButtonText to change the theme or the OK label.
     */
    protected int getThemeRes() {
        return R.style.confirm_dialog_theme;
    }

    protected int getOkButtonText() {
        return R.string.dialog_ok;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        notifyCancelled();
    }

    public void notifyCancelled() {
        dismissEvent.b(false);
    }

    public void notifyConfirmed() {
        dismissEvent.b(true);
    }

    public LiveData<Boolean> getDismissEvent() {
        return dismissEvent;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }
}
