/*
 * Base for screens stacked by a ViewControllerManager inside one activity. The manager drives each
 * instance: createView, then onViewCreated, then dispatchShow for the first show. dispatchShow
 * runs again on return or resume, onPause when the screen is covered and onDestroy when it is
 * removed. A controller can launch an activity for a result and gets it back through
 * dispatchActivityResult. Its navigation and finish calls all forward to the manager. It owns a
 * loading dialog, opened through showLoading and closed with dismissLoading.
 */
package com.sytavik.accountkit.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.sytavik.accountkit.internal.util.DeviceUtils;

public class ViewController {
    private ViewControllerManager manager;
    /**
     * 0 means no request is pending, and dispatchActivityResult never matches a 0 code.
     */
    private int requestCode = 0;
    /**
     * Orientation seen at construction or at the last relayout, compared on each later show.
     */
    private int lastOrientation = -1;
    private Bundle savedState;
    private static int nextId;

    /**
     * Set by pushOver; marks the entry at which popToRoot's removal stops.
     */
    boolean retained = false;
    private LoadingDialog loadingDialog;

    public ViewController(ViewControllerManager manager) {
        this.manager = manager;
        // Built against the manager's activity, so the manager must already hold an activity when
        // a controller is constructed.
        this.loadingDialog = new LoadingDialog(getActivity());
        lastOrientation = DeviceUtils.getOrientation(getActivity());
    }

    protected final void saveState(Bundle state) {
        savedState = state;
    }

    protected int getLastOrientation() {
        return lastOrientation;
    }

    final void dispatchShow(
            ViewControllerManager.StackEntry controllerState,
            boolean firstTime,
            Bundle extraState) {
        if (firstTime) {
            onShow(true, extraState);
        } else {
            // relayout
            int nowOrientation = DeviceUtils.getOrientation(getActivity());
            // Relayout fires only on a changed orientation, such as portrait before leaving and
            // landscape on return. The new value is then stored, so a later show with no change
            // skips relayout.
            if (nowOrientation != lastOrientation) {
                onRelayout();
                lastOrientation = nowOrientation;
            }

            onShow(false, extraState);
        }
    }

    public final ViewControllerManager getManager() {
        return manager;
    }

    public void startForResult(int requestCode, Intent intent) {
        this.requestCode = requestCode;
        manager.getActivity().startActivityForResult(intent, this.requestCode);
        manager.getActivity().overridePendingTransition(0, 0);  // disable the animation
    }

    final boolean dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // Clears the code before calling onActivityResult, so a second delivery with the same code
        // falls through to handleActivityResult.
        if (this.requestCode != 0 && this.requestCode == requestCode) {
            this.requestCode = 0;
            onActivityResult(requestCode, resultCode, data);
            return true;
        } else {
            // Lets a subclass claim results it did not start through startForResult; returning
            // true stops the manager's search down the stack.
            return handleActivityResult(requestCode, resultCode, data);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    protected View createView(Activity activity) {
        return null;
    }

    // -- Public APIs --
    public final void finish() {
        manager.finishAll();
    }

    public final void replaceWith(ViewController controller, Bundle extra) {
        manager.replaceWith(controller, extra);
    }

    public final void pushOver(ViewController controller, Bundle extra) {
        manager.pushOver(controller, extra);
    }

    public final boolean popToRoot(Bundle extra) {
        return manager.popToRoot(extra);
    }

    final boolean isRetained() {
        return retained;
    }

    public final boolean popView(Bundle extra) {
        return manager.popView(extra);
    }

    /**
     * Writes the same extra keys CallbackLauncher reads, always with RESULT_OK; the actual outcome
     * is resultCode.
     */
    public final <T extends Parcelable> void setCallbackResult(int resultCode, String desc, T extraData) {
        Intent data = new Intent();
        data.putExtra("intent_key_callback_result_code", resultCode);
        data.putExtra("intent_key_callback_result_desc", desc);
        data.putExtra("intent_key_callback_extradata", extraData);
        getActivity().setResult(Activity.RESULT_OK, data);
    }

    public final <T extends Parcelable> void finishWithResult(int resultCode, String desc, T extraData) {
        // The result is set before finish so the activity carries it when it closes.
        setCallbackResult(resultCode, desc, extraData);
        finish();
    }

    protected void onShow(boolean firstTime, Bundle extra) {
    }

    protected void onViewCreated(Activity activity, View rootView) {
    }

    protected void onRelayout() {
    }

    protected void onPause() {
    }

    protected void onDestroy() {
    }

    /**
     * Returning true makes the manager consume the back press without popping this controller.
     */
    public boolean handlesBack() {
        return false;
    }

    public final Context getAppContext() {
        return manager.getActivity().getApplicationContext();
    }

    public final Activity getActivity() {
        return manager.getActivity();
    }

    public final void showLoading(String message) {
        loadingDialog.setMessage(message);
    }

    public final void dismissLoading() {
        loadingDialog.dismiss();
    }
}
