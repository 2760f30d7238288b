package com.welretra.radella.im.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Keeps the bottom of a full-screen page above the soft keyboard (Android issue 5497: adjustResize
 * does nothing in full-screen windows): the content view's height follows the visible area.
 */
public class AndroidBug5497Workaround {
    private final View content;
    private final FrameLayout.LayoutParams params;
    private int lastHeight;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout frame = activity.findViewById(android.R.id.content);
        content = frame.getChildAt(0);
        params = content == null ? null : (FrameLayout.LayoutParams) content.getLayoutParams();
        if (content != null) {
            content.getViewTreeObserver().addOnGlobalLayoutListener(this::resize);
        }
    }

    private void resize() {
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        int height = visible.bottom - visible.top;
        if (height == lastHeight || height <= 0) {
            return;
        }
        int full = content.getRootView().getHeight();
        params.height = full - height > full / 4 ? height : FrameLayout.LayoutParams.MATCH_PARENT;
        content.requestLayout();
        lastHeight = height;
    }
}
