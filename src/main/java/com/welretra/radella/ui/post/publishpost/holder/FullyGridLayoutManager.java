/*
 * Grid layout manager that measures itself from its children. onMeasure walks every adapter
 * position and has measureChild fill the shared childSize array with one child's size plus
 * margins. It then adds up one extent per row in a vertical grid, or per column in a horizontal
 * one, and takes the cross-axis size from the first item alone. Any dimension whose spec is
 * EXACTLY takes the parent's size instead of the summed value.
 */
package com.welretra.radella.ui.post.publishpost.holder;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class FullyGridLayoutManager extends GridLayoutManager {
    /**
     * Created here and separate from the State passed to onMeasure; measureChild bounds-checks
     * positions against this instance, not against that argument.
     */
    final RecyclerView.State state = new RecyclerView.State();

    /**
     * Scratch buffer shared by all measureChild calls: index 0 is width plus left and right
     * margins, index 1 is height plus top and bottom margins. It is never cleared, so a skipped or
     * failed measurement leaves the previous item's values to be added again.
     */
    private int[] childSize = new int[2];

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    // Sizes the grid from the first item of each row (or column) along the layout direction.
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state,
                          int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        int width = 0;
        int height = 0;

        int itemCount = getItemCount();
        int spanCount = getSpanCount();

        for (int i = 0; i < itemCount; i++) {

            measureChild(recycler, i,
                    View.MeasureSpec.makeMeasureSpec(i,
                            View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(i,
                            View.MeasureSpec.UNSPECIFIED), childSize);

            // Horizontal grids mirror the vertical case: only items at multiples of spanCount
            // start a new column and add width, and height is taken from item 0.
            if (getOrientation() == HORIZONTAL) {
                if (i % spanCount == 0) {
                    width = width + childSize[0];
                }
                if (i == 0) {
                    height = childSize[1];
                }
            } else {
                // Only the first item of each row adds height. Example: spanCount 3 and seven
                // 100x100 items in a vertical grid; items 0, 3 and 6 start rows, so height is 300,
                // and width is 100 from item 0.
                if (i % spanCount == 0) {
                    height = height + childSize[1];
                }
                if (i == 0) {
                    width = childSize[0];
                }
            }

        }


        // An EXACTLY spec overrides the summed value for that axis, while AT_MOST and UNSPECIFIED
        // keep the computed one.
        if (widthMode == View.MeasureSpec.EXACTLY) {
            width = widthSize;
        }

        if (heightMode == View.MeasureSpec.EXACTLY) {
            height = heightSize;
        }

        setMeasuredDimension(width, height);
    }

    /**
     * Measures a view taken from the recycler against the given specs less this manager's padding,
     * then returns it with recycleView; an exception is printed and leaves childDimensions
     * unchanged.
     */
    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] childDimensions) {
        if (position < state.getItemCount()) {
            try {
                View view = recycler.getViewForPosition(0);
                if (view != null) {
                    RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                    view.measure(ViewGroup.getChildMeasureSpec(widthSpec,
                            getPaddingLeft() + getPaddingRight(), p.width),
                            ViewGroup.getChildMeasureSpec(heightSpec,
                                    getPaddingTop() + getPaddingBottom(), p.height));
                    childDimensions[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                    childDimensions[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                    recycler.recycleView(view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
