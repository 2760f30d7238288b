/*
 * Builds a collapsing world tab: a toolbar whose search view only launches SearchActivity, a
 * header fragment with a banner, and a recommended-topic list below. onViewReady wires up the
 * toolbar, the search view and an AppBarLayout offset listener. onLazyLoad puts
 * WorldContentFragment in R.id.header and RecommendTopicListFragment in R.id.content. The expanded
 * flag, driven by the app bar offset, decides whether the header banner auto-plays; onResume,
 * onVisibilityChanged and onInvisible switch that play through setBannerAutoPlay.
 */
package com.welretra.radella.ui.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.lib.util.StatusBarHelper;
import com.welretra.radella.helper.DisplayUtils;
import com.welretra.radella.ui.topic.RecommendTopicListFragment;
import com.welretra.radella.ui.user.SearchActivity;
import com.silkroadpk.meelan.R;

public class WorldFragment extends BaseEventFragment {

    private Toolbar toolbar;
    /**
     * Tracks whether the app bar is at least half open; it starts true to match a fully expanded
     * bar.
     */
    private boolean expanded = true;
    private SearchView searchView;

    public static WorldFragment newInstance(int position, String path) {
        WorldFragment f = new WorldFragment();
        return f;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.createContentView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.activity_main_world, container, false);
    }

    @Override
    protected void onViewReady(View rootView, Bundle savedInstanceState) {
        super.onViewReady(rootView, savedInstanceState);

        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle("");

        Activity activity = getActivity();
        StatusBarHelper.applyStatusBarMargin(activity, toolbar);
        toolbar.setOnClickListener(v -> onToolbarClick(v));

        searchView = toolbar.findViewById(R.id.action_search);

        // Unlimited max width and non-iconified mode keep the search field expanded across the
        // toolbar; clearFocus keeps it from holding focus when shown.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        searchView.clearFocus();

        // Every child of the search view gets the same listeners, so a tap or long press anywhere
        // on it opens the search screen instead of editing the field.
        setClickListenersRecursively(searchView, (l) -> onSearchClick(l), v -> onSearchLongClick(v));

        //customized style
        View editFrame = searchView.findViewById(com.sytavik.accountkit.R.id.search_edit_frame);
        // Restyles the SearchView's internal edit frame and text field, looked up by their ids.
        editFrame.setBackgroundResource(R.drawable.search_background);

        View srcText = searchView.findViewById(com.sytavik.accountkit.R.id.search_src_text);
        srcText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);

        // The height is written into the existing layout params, so requestLayout is needed for it
        // to take effect.
        searchView.getLayoutParams().height = DisplayUtils.getDimenPx(getContext(), R.dimen.search_view_height);
        searchView.requestLayout();

        AppBarLayout appbarLayout = rootView.findViewById(R.id.app_bar);
        appbarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> onOffsetChanged(appBarLayout, verticalOffset));
    }

    private void onToolbarClick(View l) {
        openSearch();
    }

    private void onSearchClick(View v) {
        openSearch();
    }

    private boolean onSearchLongClick(View view) {
        openSearch();
        return true;
    }

    private void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

        final int scrollDistance = appBarLayout.getTotalScrollRange();
        // verticalOffset runs from 0 when the bar is fully expanded down to minus the total scroll
        // range when it is collapsed. Example: a range of 400 and an offset of -250 give 150 <
        // 200, so the bar counts as collapsed; an offset of -100 gives 300 and counts as expanded.
        // The expanded flag lets the banner call run only on a change of state.
        if (scrollDistance + verticalOffset < scrollDistance / 2) {
            if (!expanded) {
                return;
            }
            expanded = false;
            setBannerAutoPlay(false);
        } else {
            if (expanded) {
                return;
            }
            expanded = true;
            setBannerAutoPlay(true);
        }
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // Both children go into getFragmentManager, the same manager getHeaderFragment searches,
        // so the two must stay in step.
        getFragmentManager().beginTransaction().replace(R.id.header, new WorldContentFragment()).commit();
        getFragmentManager().beginTransaction().replace(R.id.content, new RecommendTopicListFragment()).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resumes the banner only when this fragment is showing and the bar is expanded.
        if (isVisible() && expanded) {
            setBannerAutoPlay(true);
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // Reinstalls this fragment's toolbar as the activity's support action bar with its title
        // hidden; the host activity must be an AppCompatActivity or the cast fails.
        setupActionBar();

        if (expanded) {
            setBannerAutoPlay(true);
        }
    }

    private void setBannerAutoPlay(boolean visible) {
        // Does nothing until onLazyLoad has added the header fragment.
        WorldContentFragment fragment = getHeaderFragment();
        if (fragment != null) {
            fragment.setBannerAutoPlay(visible);
        }
    }

    private WorldContentFragment getHeaderFragment() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.header);
        if (fragment instanceof WorldContentFragment) {
            return (WorldContentFragment) fragment;
        }
        return null;
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        setBannerAutoPlay(false);
    }

    private void setupActionBar() {

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        setTitleVisible(false);
    }

    private void setTitleVisible(boolean visible) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(visible);
    }

    /**
     * Recurses only into LinearLayout and RelativeLayout children, but every direct child, layouts
     * included, receives both listeners. TextViews, EditText included, are made non-focusable so a
     * tap reaches the click listener instead of starting text entry.
     */
    public static void setClickListenersRecursively(View view, View.OnClickListener listener, View.OnLongClickListener l) {
        if (view instanceof ViewGroup) {
            for (int idx = 0, count = ((ViewGroup) view).getChildCount(); idx < count; ++idx) {
                View child = ((ViewGroup) view).getChildAt(idx);
                if (child instanceof LinearLayout || child instanceof RelativeLayout) {
                    setClickListenersRecursively(child, listener, l);
                }

                if (child instanceof TextView) {
                    ((TextView) child).setFocusable(false);
                }
                child.setOnClickListener(listener);
                child.setOnLongClickListener(l);
            }
        }
    }

    private void openSearch() {
        // Opens SearchActivity with an empty string argument.
        SearchActivity.launch(getActivity(), "");
    }
}
