/*
 * Stand-in for TagCloudView (com.moxun:tagcloudlib), not the real library: the members that the
 * app calls. The cloud lays its tags out on a ring instead of a rotating sphere; a tag of higher
 * popularity sits nearer the centre.
 */
package com.moxun.tagcloudlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class TagCloudView extends ViewGroup {
    private TagsAdapter adapter;

    public TagCloudView(Context context) {
        super(context);
    }

    public TagCloudView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setAdapter(TagsAdapter adapter) {
        this.adapter = adapter;
        adapter.attach(this);
        rebuild();
    }

    void rebuild() {
        removeAllViews();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View child = adapter.getView(getContext(), i, this);
            addView(child);
            // Each tag gets the value 1 once, when it is added, and no later call changes it; the
            // library's rotating cloud calls this again as tags turn.
            adapter.onThemeColorChanged(child, i, 1f);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int n = getChildCount(), cx = (r - l) / 2, cy = (b - t) / 2;
        for (int i = 0; i < n; i++) {
            View child = getChildAt(i);
            double angle = 2 * Math.PI * i / Math.max(n, 1);
            double radius = Math.min(cx, cy) * (1 - adapter.getPopularity(i) / 12.0);
            int x = cx + (int) (radius * Math.cos(angle)) - child.getMeasuredWidth() / 2;
            int y = cy + (int) (radius * Math.sin(angle)) - child.getMeasuredHeight() / 2;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }
}
