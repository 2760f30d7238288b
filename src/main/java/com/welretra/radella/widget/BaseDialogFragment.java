/*
 * Base for dialogs that sit at the bottom of the screen. The subclass supplies the content view,
 * then sets up views and data in that order once the view exists. onStart reshapes the window into
 * a full-width, undimmed sheet with a transparent background, whose height wraps or fills
 * according to isFullScreen. showIn is the guarded way to show it.
 */
package com.welretra.radella.widget;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseDialogFragment extends DialogFragment {

    protected boolean shown = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return createContentView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window settings are applied here because the dialog and its window exist by onStart;
        // width always fills, height follows isFullScreen, and dimAmount 0 leaves the activity
        // behind undimmed.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = isFullScreen() ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.dimAmount = 0f;
        window.setAttributes(attributes);

    }

    public void showIn(FragmentActivity activity) {
        // Once shown is set, later calls return without showing, and this class never clears it.
        // Every subclass is shown under the base class name as its tag.
        if (shown) return;
        shown = true;
        show(activity.getSupportFragmentManager(), BaseDialogFragment.class.getName());
    }

    public boolean isVisibleNow() {
        return isVisible();
    }

    protected boolean isFullScreen() {
        return false;
    }

    protected abstract View createContentView();

    protected abstract void initViews();

    protected abstract void initData();
}
