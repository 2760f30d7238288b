/*
 * Draws a header view above each row that the HeaderAdapter marks as a header. The first time a
 * header id is met, getItemOffsets creates the view, caches it by that id and measures it, then
 * reserves its height above the row. onDraw rebinds the cached view and draws it at the row's
 * decorated top. Rows sharing a header id share one view.
 */
package com.welretra.radella.recyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private HeaderAdapter adapter;
    /**
     * Entries are added in getItemOffsets and never removed in this class, so a header's size is
     * fixed after its first measurement.
     */
    private SparseArray<View> headerViews;

    public StickyHeaderDecoration(HeaderAdapter headerAdapter) {
        super();
        this.adapter = headerAdapter;
        this.headerViews = new SparseArray<>();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildLayoutPosition(view);
        if (pos != RecyclerView.NO_POSITION && adapter.isHeader(pos)) {
            int headerId = adapter.getHeaderId(pos);
            View header = headerViews.get(headerId);
            if (header == null) {
                header = adapter.createHeaderView(headerId);
                headerViews.put(headerId, header);
                layoutHeader(header, parent);
            }
            // The reserved gap equals the header's laid-out height, so the row's decorated top is
            // where the header starts.
            outRect.top = header.getHeight();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(view);
            if (pos != RecyclerView.NO_POSITION && adapter.isHeader(pos)) {
                c.save();
                int headerId = adapter.getHeaderId(pos);
                View header = headerViews.get(headerId);
                // Rebinding on every draw lets one cached view show the right content for each row
                // that shares its id.
                adapter.bindHeader(pos, header);
                // Translating to the decorated top puts the header into the gap from
                // getItemOffsets, and adding translationY makes it follow animated rows.
                c.translate(0, parent.getLayoutManager().getDecoratedTop(view) + (int) view.getTranslationY());
                header.draw(c);
                c.restore();
            }
        }
    }

    /**
     * Measures against the full screen size minus the parent's padding, then lays the view out at
     * the origin, because onDraw positions it by translating the canvas. With the default
     * MATCH_PARENT width on a 1080 px screen and 16 px side paddings, the header is 1048 px wide.
     * A WRAP_CONTENT height may grow up to the screen height minus the vertical padding.
     */
    protected void layoutHeader(View headerView, ViewGroup parent) {
        if (headerView.getLayoutParams() == null) {
            headerView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
        }
        DisplayMetrics metrics = parent.getContext().getResources().getDisplayMetrics();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(metrics.widthPixels,
                View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(metrics.heightPixels,
                View.MeasureSpec.EXACTLY);
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(),
                headerView.getLayoutParams().width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                parent.getPaddingTop() + parent.getPaddingBottom(),
                headerView.getLayoutParams().height);
        headerView.measure(childWidthSpec, childHeightSpec);
        headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
    }

    public interface HeaderAdapter {

        /**
         * Returns true if the position is in fact a header - not your normal everyday view.
         */
        boolean isHeader(int position);

        /**
         * Create the header view for the given header id.
         *
         * @see #getHeaderId(int)
         */
        View createHeaderView(int headerId);

        /**
         * Retrieve the id that is the same for consecutive headers that are the <i>same</i>.
         */
        int getHeaderId(int position);

        /**
         * Here you should bind whatever data you want to the header view--This method will be
         * called each time the header is drawn.
         *
         * @see #getHeaderId(int)
         * @see #createHeaderView(int)
         */
        void bindHeader(int position, View header);
    }
}
