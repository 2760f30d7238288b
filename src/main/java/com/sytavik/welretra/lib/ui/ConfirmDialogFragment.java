/*
 * Confirmation dialog whose message comes from the "desc" argument and whose outcome is published
 * on a LiveData. It emits true when OK is pressed, and false on the cancel button or when the
 * dialog is cancelled. The "cancel" and "cancel_outside" arguments default to true when absent,
 * and newInstance leaves them absent. Subclasses can change the theme and the OK label through
 * getThemeRes and getOkButtonText.
 */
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

public class ConfirmDialogFragment extends DialogFragment {

    private MutableLiveData<Boolean> dismissEvent = new SingleLiveEvent<>();

    public static ConfirmDialogFragment newInstance(String desc) {
        ConfirmDialogFragment frag = new ConfirmDialogFragment();
        Bundle args = new Bundle();

        args.putString("desc", desc);

        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), getThemeRes());

        // With "cancel" false the builder is made non-cancelable and no cancel button is added.
        builder.setCancelable(getArguments().getBoolean("cancel", true));
        builder.setMessage(getArguments().getString("desc", ""));

        if (getArguments().getBoolean("cancel", true))
            builder.setNegativeButton(R.string.dialog_cancel, this::onCancelClicked);
        builder.setPositiveButton(getOkButtonText(), this::onOkClicked);

        Dialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(getArguments().getBoolean("cancel_outside", true));
        // When outside touches may not cancel, a key listener returning true consumes every key,
        // including back, so keys cannot dismiss the dialog.
        if (!getArguments().getBoolean("cancel_outside", true))
            dialog.setOnKeyListener((dialogInterface, i, keyEvent) -> true);

        return dialog;
    }

    private void onCancelClicked(DialogInterface dialog, int which) {
        notifyCancelled();
    }

    private void onOkClicked(DialogInterface dialog, int which) {
        notifyConfirmed();
    }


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

    /**
     * Public so callers can report an outcome without a click; each call sets a new value on the
     * SingleLiveEvent that getDismissEvent exposes.
     */
    public void notifyCancelled() {
        dismissEvent.setValue(false);
    }

    public void notifyConfirmed() {
        dismissEvent.setValue(true);
    }

    public LiveData<Boolean> getDismissEvent() {
        return dismissEvent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
