/*
 * Shows saved search strings as a vertical list of rows loaded from a SearchHistory store. Each
 * row can re-run its search or delete itself. Loading starts when the view is attached and again
 * on reload(). The store is read on the io scheduler and the rows are built on the main thread.
 * Detaching disposes every subscription, and attaching again creates a fresh CompositeDisposable.
 * Rows are reused by index, extra rows are removed, and only the last row hides its divider.
 */
package com.welretra.radella.ui.user;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytavik.welretra.cache.SearchHistory;
import com.welretra.radella.helper.DisplayUtils;
import com.silkroadpk.meelan.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class SearchHistoryView extends LinearLayout {

    private SearchListener listener;
    private SearchHistory historyStore;

    /**
     * Holds the history subscriptions for the current attachment; it is disposed on detach and
     * replaced on the next attach.
     */
    private CompositeDisposable disposables;

    public SearchHistoryView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);

        historyStore = new SearchHistory(getContext());
        disposables = new CompositeDisposable();
    }

    public void setSearchListener(SearchListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A disposed CompositeDisposable immediately disposes anything added to it, so without a
        // new one the history would never load after re-attachment.
        if (disposables.isDisposed()) {
            disposables = new CompositeDisposable();
        }

        subscribeHistory();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        disposables.dispose();
    }

    private void subscribeHistory() {
        // The store is read on the io scheduler and results arrive on the main thread, because
        // showHistory changes views.
        disposables.add(
                historyStore.getHistory()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::showHistory)
        );
    }

    private void showHistory(List<String> strings) {
        // An empty history hides the whole view but keeps any existing rows, which the next
        // non-empty result reuses.
        if (strings.isEmpty()) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.background_gray));

        renderHistory(strings);
    }

    public void reload() {
        subscribeHistory();
    }

    /**
     * Reuses child i for string i and inflates a row only when there are fewer children than
     * strings; leftover children are then removed. For example, with 5 rows and 3 strings, rows 0
     * to 2 are rewritten and removeViews(3, 2) drops the other two.
     */
    private void renderHistory(List<String> strings) {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        for (int i = 0; i < strings.size(); i++) {
            ViewGroup v;

            if (i < getChildCount()) {
                v = (ViewGroup) getChildAt(i);
            } else {
                v = (ViewGroup) inflater.inflate(R.layout.search_history_row, this, false);
                addView(v, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }

            TextView t = (TextView) v.findViewById(R.id.history);
            String s = strings.get(i);
            t.setText(s);
            // Both listeners are set again on every render because a reused row would otherwise
            // still act on its previous string.
            v.setOnClickListener((view) -> onItemClick(s, view));
            v.findViewById(R.id.delete).setOnClickListener((view) -> removeHistoryItem(s, this, v, view));

            // INVISIBLE rather than GONE keeps the last row the same height as the others.
            if (i == strings.size() - 1) {
                v.findViewById(R.id.split).setVisibility(INVISIBLE);
            } else {
                v.findViewById(R.id.split).setVisibility(VISIBLE);
            }
        }

        if (strings.size() < getChildCount()) {
            removeViews(strings.size(), getChildCount() - strings.size());
        }

        setPadding(0, 0, 0, DisplayUtils.dpToPx(getContext(), 10));
    }

    private void onItemClick(String s, View v) {
        // The tapped entry is recorded in the store before the listener runs its search.
        historyStore.addSearch(s);

        if (listener != null) {
            listener.onSearch(s);
        }
    }

    /**
     * Deletes from the store and removes the row from this layout directly, without reloading. If
     * rows remain, the dividers are recomputed so that the new last row hides its own.
     */
    private void removeHistoryItem(String s, LinearLayout parent, ViewGroup child, View v) {
        historyStore.removeSearch(s);

        parent.removeView(child);
        if (parent.getChildCount() <= 0) {
            parent.setVisibility(GONE);
        } else {
            // update the split line visibility
            for (int i = 0; i < parent.getChildCount(); i++) {
                View vv = parent.getChildAt(i);
                if (i == parent.getChildCount() - 1) {
                    vv.findViewById(R.id.split).setVisibility(INVISIBLE);
                } else {
                    vv.findViewById(R.id.split).setVisibility(VISIBLE);
                }
            }
        }
    }

    public interface SearchListener {

        void onSearch(String query);
    }
}
