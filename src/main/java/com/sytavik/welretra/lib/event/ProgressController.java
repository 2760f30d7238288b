/*
 * Shows one shared progress dialog for an activity while calls to show outnumber calls to hide.
 * depth counts outstanding show calls. The dialog exists only while depth is positive and the
 * activity is at least STARTED; it is dismissed on ON_STOP and rebuilt on ON_START. The lifecycle
 * callbacks run only after a caller adds this object as an observer.
 */
package com.sytavik.welretra.lib.event;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialog;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.sytavik.welretra.lib.R;

public class ProgressController implements LifecycleObserver {
    private int depth = 0;
    private Lifecycle lifecycle;
    private AppCompatDialog dialog;
    private AppCompatActivity activity;

    public ProgressController(AppCompatActivity activity) {
        this.lifecycle = activity.getLifecycle();
        this.activity = activity;
    }

    public void show(boolean cancelable) {
        depth ++;
        if(lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            showDialog(cancelable);
        }
    }

    public void hide() {
        // Nested calls balance: show, show, hide leaves depth at 1 and the dialog open; a second
        // hide reaches 0 and dismisses it. A value below zero is logged and clamped back to 0.
        depth --;
        if(depth <= 0) {
            doDismiss();
            if (depth < 0) {
                Log.e("ProgressController", "showProgress-hideProgress not match");
            }
            depth = 0;
        }
    }

    public void showDialog(boolean cancelable) {
        if(depth <= 0) {
            return;
        }
        if(dialog == null) {
            dialog = new AppCompatDialog(activity);
            dialog.setCanceledOnTouchOutside(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog_progress);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(dialogInterface -> onDialogCancelled(dialogInterface));
            dialog.show();
        }
    }

    private void onDialogCancelled(DialogInterface dialogInterface) {
        // A user cancel removes one level and drops the dialog, so a later matching hide can take
        // depth below zero, which hide then reports and clamps.
        depth --;
        dialog = null;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void doShow() {
        // A dialog rebuilt on start is always cancelable, whatever flag show received.
        showDialog(true);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void doDismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
