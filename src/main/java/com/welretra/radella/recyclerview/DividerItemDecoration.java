/*
 * Draws a horizontal divider strip at the bottom of each RecyclerView row, optionally inset on the
 * layout's start side and with an extra drawable painted beneath it. getItemOffsets reserves the
 * divider's intrinsic height under each row, and onDraw paints into that same strip. Both ask
 * shouldDrawDivider, which applies the skipLastDivider flag first and then the optional
 * DividerFilter. InsetDividerDrawable picks the side that gets the inset from the RecyclerView's
 * layout direction.
 */
package com.welretra.radella.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welretra.radella.helper.DisplayUtils;
import com.welretra.radella.drawable.DrawableHelper;

/**
 * the implement of divider using ItemDecoration, you can apply this strategy to your RecycleView
 * easily.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private InsetDividerDrawable insetDivider;
    private Drawable extraDrawable = null;
    /**
     * Scratch rectangle reused for every child in onDraw, so drawing allocates no Rect per row.
     */
    private final Rect bounds = new Rect();
    private DividerFilter filter;

    private boolean drawLast = true;

    public void setFilter(DividerFilter filter) {
        this.filter = filter;
    }

    /**
     * Holds the divider and an inset in pixels, and hands out a copy padded on the start side.
     */
    private static class InsetDividerDrawable {
        Drawable drawable;
        int inset;
        private boolean lastRtl = false;
        private Drawable insetDrawable;

        public InsetDividerDrawable(Drawable drawable, int i) {
            this.drawable = drawable;
            this.inset = i;
        }

        /**
         * With inset 0 the raw drawable is returned. Otherwise an InsetDrawable is built when none
         * is held or rtl differs from lastRtl; it is padded on the left for left-to-right layouts
         * and on the right for right-to-left ones. Example: a 16 px inset in a 1080 px wide
         * left-to-right list shows the divider from x=16 to x=1080.
         */
        public Drawable getInsetDrawable(boolean rtl) {
            if (inset != 0) {

                if (insetDrawable == null || rtl != lastRtl) {
                    if (rtl) {
                        insetDrawable = new InsetDrawable(drawable, 0, 0, inset, 0);
                    } else {
                        insetDrawable = new InsetDrawable(drawable, inset, 0, 0, 0);
                    }
                }

                return insetDrawable;
            } else
                return drawable;
        }
    }

    // t -> target, standing for a rgb int color value
    public DividerItemDecoration(int t) {
        this.setDivider(DrawableHelper.createSolidDrawable(t));
    }

    public DividerItemDecoration(Context ctx, int id) {
        Drawable d = ctx.getResources().getDrawable(id);
        this.setDivider(d);
    }

    /**
     * insetDp is converted to pixels through DisplayUtils, and a null extra drawable means nothing
     * is painted underneath.
     */
    public DividerItemDecoration(Context context, int drawableId, int insetDp) {
        this(context, drawableId, insetDp, (Drawable) null);
    }

    /**
     * The color becomes a ColorDrawable that fills the whole divider rectangle beneath the inset
     * divider, so it shows through the inset gap.
     */
    public DividerItemDecoration(Context context, int drawableId, int insetDp, int color) {
        this(context, drawableId, insetDp, new ColorDrawable(color));
    }

    public DividerItemDecoration(Context context, int drawableId, int insetDp, Drawable extra) {
        int insetPx = DisplayUtils.dpToPx(context, (float) insetDp);
        this.setDivider(DrawableHelper.createSolidDrawable(drawableId), insetPx);
        extraDrawable = extra;
    }

    public void skipLastDivider() {
        drawLast = false;
    }

    private void setDivider(Drawable dr) {
        setDivider(dr, 0);
    }

    private void setDivider(Drawable dr, int insetPx) {
        insetDivider = new InsetDividerDrawable(dr, insetPx);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent,
                       RecyclerView.State state) {

        if (parent.getLayoutManager() == null || insetDivider == null)
            return;

        final boolean rtl = parent.getLayoutDirection() ==
                View.LAYOUT_DIRECTION_RTL;
        Drawable insetDrawable = insetDivider.getInsetDrawable(rtl);
        if (insetDrawable == null)
            return;

        // The save and the restore at the end bracket the padding clip, so the clip does not carry
        // over to later drawing on the same canvas.
        c.save();
        final int left;
        final int right;

        // When the list clips to its padding, the divider spans only the content between the
        // horizontal paddings and is clipped on all four sides; otherwise it spans the full width
        // with no clip.
        if (parent.getClipToPadding()) {
            if (rtl) {
                left = parent.getPaddingEnd();
                right = parent.getWidth() - parent.getPaddingStart();
            } else {
                left = parent.getPaddingStart();
                right = parent.getWidth() - parent.getPaddingEnd();
            }
            c.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (shouldDrawDivider(child, parent, state)) {
                parent.getDecoratedBoundsWithMargins(child, bounds);
                // Adding the translation keeps the divider attached to rows that are moving in
                // item animations.
                final int bottom = bounds.bottom + Math.round(child.getTranslationY());
                // The strip is the bottom intrinsic-height pixels of the decorated bounds, which
                // is exactly the offset getItemOffsets reserved; for example, bounds bottom 300
                // and height 2 give top 298.
                final int top = bottom - insetDrawable.getIntrinsicHeight();

                if (extraDrawable != null) {
                    extraDrawable.setBounds(left, top, right, bottom);
                    extraDrawable.draw(c);
                }


                insetDrawable.setBounds(left, top, right, bottom);
                insetDrawable.draw(c);
            }
        }
        c.restore();

    }

    /**
     * The last-row check uses the count of whatever adapter is set on the RecyclerView. A child
     * without an adapter position yields -1, and that value is passed on to the filter as is.
     */
    protected boolean shouldDrawDivider(View child,
                                        RecyclerView parent,
                                        RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(child);
        if (!drawLast && position == parent.getAdapter().getItemCount() - 1)
            return false;
        if (filter != null)
            return filter.isDividerVisible(position);
        else
            return true;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {

        final boolean rtl = parent.getLayoutDirection() ==
                View.LAYOUT_DIRECTION_RTL;
        Drawable insetDrawable = insetDivider == null ?
                null : insetDivider.getInsetDrawable(rtl);
        // Only the bottom edge gets an offset, equal to the divider's intrinsic height, and only
        // for rows that shouldDrawDivider accepts; every other case gets zero.
        if (insetDrawable == null) {
            outRect.set(0, 0, 0, 0);
        } else if (shouldDrawDivider(view, parent, state)) {
            outRect.set(0, 0, 0, insetDrawable.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, 0, 0);
        }

    }

    public interface DividerFilter {
        boolean isDividerVisible(int position);
    }
}
