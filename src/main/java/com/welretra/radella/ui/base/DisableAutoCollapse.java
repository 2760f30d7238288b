/*
 * Scrolling-view behavior that passes only immediate requests to bring a child rectangle on screen
 * to AppBarLayout.ScrollingViewBehavior. Non-immediate requests return false and this behavior
 * does nothing for them.
 */
package com.welretra.radella.ui.base;

import android.content.Context;
import android.graphics.Rect;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * 控制特定页面是否允许 AppbarLayout 自动折叠
 */
public class DisableAutoCollapse extends AppBarLayout.ScrollingViewBehavior {
    public DisableAutoCollapse() {
    }

    public DisableAutoCollapse(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onRequestChildRectangleOnScreen(CoordinatorLayout parent, View child, Rect rectangle, boolean immediate) {
        // 控制是否允许 AppbarLayout 自动折叠
        if (immediate) {
            return super.onRequestChildRectangleOnScreen(parent, child, rectangle, immediate);
        } else {
            return false;
        }
    }
}
