/*
 * onViewReady builds a ViewPager with a child-fragment adapter and links the TabLayout to it;
 * selectTab and refreshContent do nothing until that has run, while viewPager is still null. The
 * adapter keeps one instance per sub-tab and takes back those the child FragmentManager restored
 * after recreation. That way refreshContent reaches the same fragment that is on screen.
 */
package com.welretra.radella.ui.home;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.silkroadpk.meelan.R;

/**
 * The home tab: two sub-tabs, 0 the feed of followed users (FollowFragment) and 1 the
 * recommended posts (RecommendFragment).
 */
public class HomeTabFragment extends BaseEventFragment {
    private ViewPager viewPager;
    private SubTabAdapter adapter;

    public static HomeTabFragment newInstance(int position, String title) {
        return new HomeTabFragment();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_tab, container, false);
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);
        viewPager = view.findViewById(R.id.viewpager);
        adapter = new SubTabAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Shows the sub-tab with this index; an index without a sub-tab is ignored.
     */
    public void selectTab(int subTab) {
        // adapter is set in the same step as viewPager, so it is non-null here. With a count of 2,
        // selectTab(2) or selectTab(-1) leaves the current page unchanged.
        if (viewPager != null && subTab >= 0 && subTab < adapter.getCount()) {
            viewPager.setCurrentItem(subTab);
        }
    }

    /**
     * Re-selecting the home tab refreshes the sub-tab on screen.
     */
    @Override
    public void refreshContent() {
        if (viewPager == null) {
            return;
        }
        // getItem returns the adapter's cached fragment for that position, creating it only if
        // this sub-tab has none yet, so this is the fragment the pager shows.
        Fragment current = adapter.getItem(viewPager.getCurrentItem());
        if (current instanceof BaseEventFragment) {
            ((BaseEventFragment) current).refreshContent();
        }
    }

    private class SubTabAdapter extends FragmentPagerAdapter {
        private FollowFragment followFragment;
        private RecommendFragment recommendFragment;

        SubTabAdapter(FragmentManager fm) {
            super(fm);
            // fragments the manager restored are reused
            for (Fragment fragment : fm.getFragments()) {
                if (fragment instanceof FollowFragment) {
                    followFragment = (FollowFragment) fragment;
                } else if (fragment instanceof RecommendFragment) {
                    recommendFragment = (RecommendFragment) fragment;
                }
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 yields the recommend fragment.
            if (position == 0) {
                if (followFragment == null) {
                    followFragment = FollowFragment.newInstance(0, getString(R.string.home_tab_follow));
                }
                return followFragment;
            }
            if (recommendFragment == null) {
                recommendFragment = RecommendFragment.newInstance(1, getString(R.string.home_tab_recommend));
            }
            return recommendFragment;
        }

        @Override
        public int getCount() {
            // Must agree with getItem and getPageTitle, which treat 0 as follow and every other
            // index as recommend.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.home_tab_follow : R.string.home_tab_recommend);
        }
    }
}
