/*
 * Builds a two-column RecyclerView that shows an optional caller-supplied header, a titled "hot
 * words" row, and then either a loading or error row or the hot words two per row. A ViewModel
 * scoped to the fragment supplies a LiveData of Resource results, and each change is forwarded to
 * the adapter, which switches the list from its status row to the word grid. The span lookup, the
 * adapter's view types and the divider decoration all test positions against adapter.getItemOffset
 * to tell full-width rows from word cells. Callers construct it, set the header and word listener,
 * call attachTo, then refresh to start loading.
 */
package com.welretra.radella.ui.user;

import android.arch.lifecycle.ViewModelProviders;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytavik.welretra.lib.util.ThemeColors;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.response.Status;
import com.sytavik.welretra.util.ArabicUtils;
import com.welretra.radella.helper.DisplayUtils;
import com.welretra.radella.drawable.DrawableHelper;
import com.silkroadpk.meelan.R;

import java.util.List;

public class SearchHotWordView {
    private SearchHotWordVM viewModel;
    private HotWordAdapter adapter;
    private RecyclerView recyclerView;

    public SearchHotWordView(Fragment fragment) {
        // By default, a spinner row is shown while words are loading.
        this(fragment, /*showLoadingFooter*/true);
    }

    public SearchHotWordView(Fragment fragment, boolean showLoadingFooter) {
        GridLayoutManager layoutManager = new GridLayoutManager(fragment.getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // adapter is assigned later in this constructor, but the lookup only runs during
                // layout. Rows before the offset take both spans. With a header and a successful
                // load, the offset is 2, so rows 0 and 1 are full width and rows 2 and 3 share the
                // first row of words. Before success the offset is Integer.MAX_VALUE, so every row
                // is full width.
                if (position >= adapter.getItemOffset()) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });
        // ViewModelProviders.of(fragment) returns the same view model instance for the same
        // fragment, so it outlives configuration changes of that fragment.
        viewModel = ViewModelProviders.of(fragment).get(SearchHotWordVM.class);
        recyclerView = new RecyclerView(fragment.getContext());
        recyclerView.setBackgroundColor(ContextCompat.getColor(fragment.getContext(), R.color.colorPrimary));
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives the view model's trigger LiveData so that its error row can request
        // a reload.
        adapter = new HotWordAdapter(viewModel.getHotWordsTrigger(), showLoadingFooter);
        recyclerView.addItemDecoration(new HotWordDecoration(fragment.getContext()));
        // Observing with the fragment as lifecycle owner delivers results only while the fragment
        // is started and removes the observer when it is destroyed.
        viewModel.getHotWords().observe(fragment, result -> onResultChanged(result));
    }

    private void onResultChanged(Resource<List<String>> result) {
        adapter.onLoadStateChanged(result);
    }

    public void attachTo(ViewGroup group) {
        group.addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The adapter is set only here, so the layout has no rows until the view is attached.
        recyclerView.setAdapter(adapter);
    }

    public void setHeaderView(View view) {
        adapter.setHeader(view);
    }

    public void setRetryListener(SearchHistoryView.SearchListener listener) {
        adapter.setSearchListener(listener);
    }

    public void refresh() {
        viewModel.refresh();
    }

    private static class HotWordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private MutableLiveData<Object> retryData;
        private final boolean showLoadingFooter;
        private View headerView;
        private List<String> words;
        /**
         * Starting in LOADING means that, before any result arrives, the list shows the title row
         * plus a spinner row, or only the title when showLoadingFooter is false.
         */
        private Status loadState = Status.LOADING;
        private SearchHistoryView.SearchListener searchListener;

        public HotWordAdapter(MutableLiveData<Object> retryData, boolean showLoadingFooter) {
            this.retryData = retryData;
            this.showLoadingFooter = showLoadingFooter;
        }

        public void setHeader(View view) {
            this.headerView = view;
            notifyDataSetChanged();
        }

        public void setSearchListener(SearchHistoryView.SearchListener listener) {
            this.searchListener = listener;
        }

        public void onLoadStateChanged(Resource<List<String>> resource) {
            // After the first SUCCESS every later resource is ignored, so the words shown stay
            // fixed for the adapter's life even if refresh is called again.
            if (loadState == Status.SUCCESS) {
                return;
            }
            loadState = resource.status;
            // Words are taken only from results that are neither LOADING nor ERROR; otherwise the
            // previous list, possibly null, is kept.
            if (loadState != Status.LOADING && loadState != Status.ERROR) {
                words = resource.data;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Example: with a header and an ERROR state, the count is 2 + 1 = 3 (header, title,
            // error row). With a header and 5 words, it is 5 + 1 + 1 = 7.
            return headerView != null ? getFooterCount() + 1 : getFooterCount();
        }

        @Override
        public int getItemViewType(int position) {
            // The order of checks matters: word cells are tested first because, after success,
            // position 1 or 2 would otherwise be caught by the status-row tests below. The header
            // gets Integer.MAX_VALUE so that it cannot collide with the small type numbers.
            if (position >= getItemOffset()) {
                return 0;
            }
            if (headerView != null && position == 0) {
                return Integer.MAX_VALUE;
            }
            if ((headerView != null && position == 1) || headerView == null && position == 0) {
                return 1; // title
            }
            // This type is returned only when showLoadingFooter is set; otherwise getFooterCount
            // reserves no row for it.
            if (showLoadingFooter && loadState == Status.LOADING &&
                    (headerView != null && position == 2 || headerView == null && position == 1)) {
                return 2; // loading
            }
            if (loadState == Status.ERROR && (headerView != null && position == 2
                    || headerView == null && position == 1)) {
                return 3; // error
            }
            return 0;
        }

        /**
         * Counts the rows after the header: the title plus one status row, the title alone, or the
         * title plus one row per word.
         */
        private int getFooterCount() {
            if (loadState == Status.ERROR) {
                return 2;
            }
            if (loadState == Status.LOADING) {
                if (!showLoadingFooter) {
                    return 1;
                } else
                    return 2;
            }
            return words.size() + 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case Integer.MAX_VALUE:
                    // The caller's header view is wrapped as-is rather than inflated, so this one
                    // view instance backs every holder of this type.
                    return new CustomViewHolder(headerView);
                case 1:
                    return HotWordHeaderViewHolder.createHeader(parent);
                case 2:
                    return LoadingFooterViewHolder.createLoadingFooter(parent);
                case 3:
                    // The error row receives the shared trigger so that a tap can ask for the
                    // words again.
                    return ErrorFooterViewHolder.createErrorFooter(parent, this.retryData);
                default:
                    return HotWordViewHolder.createWordViewHolder(parent, searchListener);
            }
        }

        /**
         * Returns the adapter position of the first word. Integer.MAX_VALUE before success
         * guarantees that no position counts as a word cell.
         */
        public int getItemOffset() {
            if (loadState != Status.SUCCESS) {
                return Integer.MAX_VALUE;
            }
            if (headerView != null) {
                return 2;
            }
            return 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The header, title, loading and error rows get all their content at creation, so only
            // word cells need binding.
            if (holder instanceof HotWordHeaderViewHolder) {
                // nothing to do
            } else if (holder instanceof LoadingFooterViewHolder) {
                // nothing to do
            } else if (holder instanceof ErrorFooterViewHolder) {
                // nothing to do
            } else if (holder instanceof HotWordViewHolder) {
                // Example: with a header the offset is 2, so position 5 shows words.get(3).
                String word = words.get(position - getItemOffset());
                ((HotWordViewHolder) holder).bind(word);
            }
        }

    }

    private static class HotWordHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        /**
         * Configures the shared list_header layout as the hot-word title: text, leading icon, the
         * theme's colorPrimary background and a 16dp start padding, and it reveals the split view.
         */
        public HotWordHeaderViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.title);
            titleView.setText(R.string.search_hot_word);
            titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.hot_word, 0, 0, 0);
            titleView.setBackground(new ColorDrawable(ThemeColors.getThemeColor(view.getContext(), com.sytavik.accountkit.R.attr.colorPrimary)));
            titleView.setPaddingRelative(DisplayUtils.dpToPx(view.getContext(), 16), titleView.getPaddingTop(),
                    titleView.getPaddingEnd(), titleView.getPaddingBottom());
            View split = view.findViewById(R.id.split);
            split.setVisibility(View.VISIBLE);
        }

        public static RecyclerView.ViewHolder createHeader(ViewGroup parent) {
            // Inflating with a null parent drops the layout root's XML layout attributes, so
            // RecyclerView applies its default layout params to this row.
            View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header, null);
            return new HotWordHeaderViewHolder(header);
        }
    }

    private static class HotWordViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private SearchHistoryView.SearchListener listener;

        public HotWordViewHolder(View itemView, SearchHistoryView.SearchListener listener) {
            super(itemView);
            // The item view must itself be a TextView; createWordViewHolder supplies one.
            textView = ((TextView) itemView);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setTextColor(0xFF333333);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            this.listener = listener;
        }

        public static RecyclerView.ViewHolder createWordViewHolder(ViewGroup parent, SearchHistoryView.SearchListener listener) {
            TextView wordView = new TextView(parent.getContext());
            // Cells are 40dp tall, and MATCH_PARENT here fills the width of the cell's single
            // span.
            wordView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(parent.getContext(), 40)));
            int padding = DisplayUtils.dpToPx(wordView.getContext(), 16);
            int vPadding = DisplayUtils.getDimenPx(wordView.getContext(), R.dimen.content_vertical_margin);
            wordView.setPadding(padding, vPadding, padding, vPadding);
            return new HotWordViewHolder(wordView, listener);
        }

        public void bind(String word) {
            textView.setText(word);
            // The click listener is replaced on every bind, so a recycled holder always reports
            // the word it currently shows.
            textView.setOnClickListener(v -> onItemClick(word, v));
        }

        private void onItemClick(String word, View v) {
            // With no listener set, taps on words are ignored.
            if (this.listener != null) {
                listener.onSearch(word);
            }
        }
    }

    /**
     * This is a non-static inner class so that it can read the outer adapter's item offset on each
     * layout and draw pass.
     */
    private class HotWordDecoration extends RecyclerView.ItemDecoration {
        private Drawable dividerDrawable;
        private Drawable sideDrawable;
        private final int inset; // inset of 8 dp
        /**
         * This is a scratch rectangle reused by both draw helpers, so drawing allocates no new
         * Rect per child.
         */
        private Rect bounds;

        public HotWordDecoration(Context context) {
            dividerDrawable = DrawableHelper.createSolidDrawable(0xFFE9E9E9);
            sideDrawable = DrawableHelper.createSolidDrawable(0xFFE9E9E9);
            bounds = new Rect();
            this.inset = DisplayUtils.dpToPx(context, 8);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The header, title and status rows get no divider space.
            if (parent.getChildAdapterPosition(view) < adapter.getItemOffset()) {
                outRect.set(0, 0, 0, 0);
                return;
            }
            switch (getSpanType(view)) {
                case 0: // first column: bottom divider only
                    outRect.set(0, 0, 0, dividerDrawable.getIntrinsicHeight());
                    break;
                case 1: // second column: bottom divider and a side divider at its start
                    // The side gap sits on the left edge unless ArabicUtils.isArabic is true, in
                    // which case it moves to the right edge; drawVertical makes the same choice so
                    // that the line lands inside the gap.
                    if (!ArabicUtils.isArabic(view.getContext())) {
                        outRect.set(sideDrawable.getIntrinsicWidth(), 0, 0, dividerDrawable.getIntrinsicHeight());
                    } else {
                        outRect.set(0, 0, sideDrawable.getIntrinsicWidth(), dividerDrawable.getIntrinsicHeight());
                    }
                    break;
                default:
                    outRect.set(0, 0, 0, 0);
                    break;
            }
        }

        private int getSpanType(View view) {
            // GridLayoutManager reports a span index of -1 when the span is not yet assigned.
            int spanIndex = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
            int spanSize = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanSize();
            // Full-width rows and unassigned spans return -1, which both callers treat as "no
            // divider".
            if (spanIndex == -1 || spanSize >= 2) {
                return -1; // full-width or unknown span
            }
            if (spanIndex == 0) { // first column
                return 0;
            } else if (spanIndex == 1) { // second column
                return 1;
            }
            return -1;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                // The same offset test as in getItemOffsets keeps lines off the full-width rows.
                if (parent.getChildAdapterPosition(child) < adapter.getItemOffset()) {
                    continue;
                }
                switch (getSpanType(child)) {
                    case 0: // first column
                        drawHorizontal(0, c, parent, child);
                        break;
                    case 1: // second column
                        drawHorizontal(1, c, parent, child);
                        drawVertical(c, parent, child);
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Draws the bottom divider inside the gap reserved by getItemOffsets. It is shortened by
         * inset only at the grid's outer edge, so the two cells of a row form one line with
         * margins at both ends. Example: with a 360px-wide grid and a 16px inset, the first cell
         * draws from 16 to 180 and the second from 180 to 344.
         */
        private void drawHorizontal(int startSpanIndex, Canvas c, RecyclerView parent, View child) {
            parent.getDecoratedBoundsWithMargins(child, bounds);
            // Adding translationY makes the divider follow rows while they animate.
            final int bottom = bounds.bottom + Math.round(child.getTranslationY());
            final int top = bottom - dividerDrawable.getIntrinsicHeight();
            if (!ArabicUtils.isArabic(child.getContext())) {
                dividerDrawable.setBounds(bounds.left + (startSpanIndex == 0 ? inset : 0), top, bounds.right - (startSpanIndex == 1 ? inset : 0), bottom);
            } else {
                // The mirrored layout swaps which end gets the inset.
                dividerDrawable.setBounds(bounds.left + (startSpanIndex == 1 ? inset : 0), top, bounds.right - (startSpanIndex == 0 ? inset : 0), bottom);
            }
            dividerDrawable.draw(c);
        }

        /**
         * Draws the vertical line in the start gap of a second-column cell, shortened by 8dp at
         * the top and bottom. Example: at 2x density, a cell spanning y=100..180 gets a line from
         * 116 to 164.
         */
        private void drawVertical(Canvas c, RecyclerView parent, View child) {
            parent.getDecoratedBoundsWithMargins(child, bounds);
            // Offsetting by both translations keeps the line attached to an animating row.
            bounds.offset(Math.round(child.getTranslationX()), Math.round(child.getTranslationY()));
            final int top = bounds.top + DisplayUtils.dpToPx(child.getContext(), 8);
            final int bottom = bounds.bottom - DisplayUtils.dpToPx(child.getContext(), 8);
            if (!ArabicUtils.isArabic(child.getContext())) {
                final int left = bounds.left;
                final int right = bounds.left + sideDrawable.getIntrinsicWidth();
                sideDrawable.setBounds(left, top, right, bottom);
            } else {
                final int right = bounds.right;
                final int left = right - sideDrawable.getIntrinsicWidth();
                sideDrawable.setBounds(left, top, right, bottom);
            }
            sideDrawable.draw(c);
        }
    }

    private static class CustomViewHolder extends RecyclerView.ViewHolder {
        public CustomViewHolder(View headerView) {
            super(headerView);
        }
    }

    private static class LoadingFooterViewHolder extends RecyclerView.ViewHolder {
        public LoadingFooterViewHolder(View itemView) {
            super(itemView);
        }

        public static RecyclerView.ViewHolder createLoadingFooter(ViewGroup parent) {
            // Inflating with the parent but without attaching keeps the layout's XML layout
            // params.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.default_footer_vh_view, parent, false);
            ProgressBar progressBar = view.findViewById(R.id.loading);
            Drawable drawable = progressBar.getIndeterminateDrawable();
            // MULTIPLY tints the spinner's indeterminate drawable toward the fixed dark color.
            drawable.setColorFilter(0xFF3A3A3A, PorterDuff.Mode.MULTIPLY);
            return new LoadingFooterViewHolder(view);
        }
    }

    static class ErrorFooterViewHolder extends RecyclerView.ViewHolder {

        public ErrorFooterViewHolder(View itemView) {
            super(itemView);
        }

        public static RecyclerView.ViewHolder createErrorFooter(ViewGroup parent, MutableLiveData<Object> data) {
            // The error row reuses the loading layout with the spinner hidden and centered error
            // text shown instead.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.default_footer_vh_view, parent, false);
            view.findViewById(R.id.loading).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.textView)).setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            ((TextView) view.findViewById(R.id.textView)).setText(R.string.net_error);
            view.setOnClickListener(v -> onRetryClick(data, v));
            return new ErrorFooterViewHolder(view);
        }

        private static void onRetryClick(MutableLiveData data, View v) {
            // LiveData.setValue notifies every active observer of the trigger even though the
            // value is null each time, so every tap counts as a new request. It is called from a
            // click handler, which runs on the main thread as setValue requires.
            data.setValue(null);
        }
    }
}
