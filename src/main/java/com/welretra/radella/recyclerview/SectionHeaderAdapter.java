/*
 * Supplies sticky header views for a SectionAdapter to a StickyHeaderDecoration. A position is a
 * header when it is the first item of a section that has a non-empty title and at least one item.
 * Header views are inflated from a layout and styled with the colors read in the constructor and
 * the dp sizes from the setters. The setters affect only views created after they are called.
 * bindHeader writes the title of the section that contains a given position into a header view.
 */
package com.welretra.radella.recyclerview;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welretra.radella.helper.DisplayUtils;
import com.silkroadpk.meelan.R;

public class SectionHeaderAdapter implements StickyHeaderDecoration.HeaderAdapter {

    private SectionAdapter adapter;
    private Context context;
    private int headerBackground;
    private int headerTextColor;
    /**
     * These three sizes are dp values, converted to pixels in createHeaderView.
     */
    private int headerTextSize = 14;
    private int headerHeight = 36;
    private int headerMarginStart = 0;

    public SectionHeaderAdapter(Context context, SectionAdapter adapter) {
        this.adapter = adapter;
        // Keeps the application context for inflation, while the colors are read through the
        // context that was passed in.
        this.context = context.getApplicationContext();

        this.headerBackground = context.getResources().getColor(R.color.header_title_background);
        this.headerTextColor = context.getResources().getColor(R.color.black_666666);
    }

    public void setHeaderTextSize(int dp) {
        this.headerTextSize = dp;
    }

    public void setHeaderHeight(int dp) {
        this.headerHeight = dp;
    }

    public void setHeaderMarginStart(int dp) {
        this.headerMarginStart = dp;
    }

    private TextView findTitleView(View header) {
        TextView titleView = (TextView) header.findViewById(R.id.title);
        return titleView;
    }

    @Override
    public boolean isHeader(int position) {
        // The cast holds because SectionAdapter only accepts SectionDataSource stores.
        SectionDataSource ds = (SectionDataSource)adapter.getDataSource();
        SectionDataSource.SectionPosition sp = ds.sectionPositionAt(position);
        if (sp != null) {
            if (sp.itemIndex == 0) {
                SectionDataSource.Section s = ds.getSection(sp.sectionIndex);
                return hasTitle(s);
            }
        }
        return false;
    }

    @Override
    public int getHeaderId(int position) {
        // The same id is returned for every position.
        return 0;
    }

    @Override
    public View createHeaderView(int position) {
        // With a null parent, the root layout parameters from the layout file are not applied.
        View header = LayoutInflater.from(context).inflate(R.layout.list_header, null);
        header.setBackgroundColor(headerBackground);

        TextView titleView = findTitleView(header);
        titleView.setTextColor(headerTextColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, headerTextSize);

        ViewGroup.LayoutParams params = titleView.getLayoutParams();
        params.height = DisplayUtils.dpToPx(context, headerHeight);
        ((ViewGroup.MarginLayoutParams) params).setMarginStart(DisplayUtils.dpToPx(context, headerMarginStart));
        titleView.setLayoutParams(params);
        return header;
    }

    protected boolean hasTitle(SectionDataSource.Section s)
    {
        // A section with a title but no items never gets a header.
        return !TextUtils.isEmpty(s.title) && s.items.size() != 0;
    }

    @Override
    public void bindHeader(int position, View hd) {
        SectionDataSource ds = (SectionDataSource)adapter.getDataSource();
        // Uses the section containing any position, not only first items, so a stuck header shows
        // the current section's title; the view is left unchanged when the position is out of
        // range.
        SectionDataSource.SectionPosition sp = ds.sectionPositionAt(position);
        if (sp != null) {
            TextView title = (TextView)hd.findViewById(R.id.title);
            SectionDataSource.Section s = ds.getSection(sp.sectionIndex);
            title.setText(s.title);
        }
    }
}
