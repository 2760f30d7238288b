/*
 * Builds the search screen's body: a LinearLayout inflated from a layout resource that holds a
 * hot-word grid with a search-history view as its header. Typed searches and taps on hot words
 * both pass the keyword to the hosting SearchActivity's search method. Hot words are requested on
 * lazy load, and the history reloads whenever the fragment is shown again.
 */
package com.welretra.radella.ui.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.silkroadpk.meelan.R;

public class SearchHotWordFragment extends BaseEventFragment {
    private SearchHotWordView hotWordView;
    private SearchHistoryView searchView;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = ((LinearLayout) inflater.inflate(R.layout.search_hotword_fragment, container, false));
        // The hot-word view is created before the history view so that the history view can be
        // installed as its header before attachTo sets the adapter.
        hotWordView = new SearchHotWordView(this);
        searchView = new SearchHistoryView(getContext());
        searchView.setSearchListener(word -> onSearch(word));
        hotWordView.setHeaderView(searchView);
        // Despite the setter's name, this listener receives taps on individual hot words, not
        // retries; retries go through the view model's trigger instead.
        hotWordView.setRetryListener(word -> onHotWordClick(word));
        hotWordView.attachTo(root);
        return root;
    }

    /**
     * The cast requires the host activity to be a SearchActivity; any other host throws
     * ClassCastException here.
     */
    private void onSearch(String keyword) {
        ((SearchActivity) getActivity()).search(keyword);
    }

    private void onHotWordClick(String keyword) {
        ((SearchActivity) getActivity()).search(keyword);
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle outState) {
        super.onActivityCreated(outState);
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // hotWordView is assigned in createContentView, so this relies on the content view having
        // been created before the lazy load fires.
        hotWordView.refresh();
    }

    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {
        super.onHiddenChanged(isVisibleToUser);
        // The search history reloads each time this fragment is shown again (hidden turns false).
        if (!isVisibleToUser) {
            searchView.reload();
        }
    }
}
