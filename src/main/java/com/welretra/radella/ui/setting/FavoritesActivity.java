/*
 * Shows the user's favorites in three swipeable tabs: posts, topics and music. The TabLayout is
 * linked to the ViewPager, and an anonymous FragmentPagerAdapter builds each page from a list of
 * providers. The order of that list sets the tab positions. Leaving the music tab resets that
 * fragment's player, and reselecting any tab hides its loading indicator if the fragment has one.
 */
package com.welretra.radella.ui.setting;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.welretra.radella.ui.base.LoadingIndicator;
import com.welretra.radella.ui.base.TabFragmentProvider;
import com.welretra.radella.ui.base.ToolbarActivity;
import com.welretra.radella.ui.music.FavoriteMusicFragment;
import com.welretra.radella.ui.topic.FavoritesTopicListFragment;
import com.welretra.radella.ui.user.UserMainPostFragment;
import com.silkroadpk.meelan.R;

import java.util.ArrayList;
import java.util.List;

public class FavoritesActivity extends ToolbarActivity {

    TabLayout tabLayout;
    FragmentPagerAdapter pagerAdapter;
    ViewPager viewPager;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_people_message);

        setupToolbarWithTitle((Toolbar) findViewById(R.id.toolbar),
            getString(R.string.title_favorites_post));

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The tabs are linked before any adapter exists. TabLayout fills its tabs when
        // viewPager.setAdapter runs at the end of onCreate.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override public void onTabUnselected(TabLayout.Tab tab) {
                // Position 2 is the music tab.
                if (tab.getPosition() == 2) {
                    // instantiateItem returns the fragment the FragmentManager already holds for
                    // this position, or creates one through getItem. resetPlayer runs only when
                    // that fragment really is a FavoriteMusicFragment. Any exception is printed
                    // and swallowed, so switching tabs goes on.
                    try {
                        Object fragment = viewPager.getAdapter().instantiateItem(viewPager, tab.getPosition());
                        if (fragment instanceof FavoriteMusicFragment) {
                            ((FavoriteMusicFragment) fragment).resetPlayer();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Fires when the current tab is tapped again. That page's fragment hides its loading
            // indicator if it implements LoadingIndicator.
            @Override public void onTabReselected(TabLayout.Tab tab) {
                try {
                    Object fragment = viewPager.getAdapter().instantiateItem(viewPager, tab.getPosition());
                    if (fragment instanceof LoadingIndicator) {
                        ((LoadingIndicator) fragment).hide();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override public void onTabSelected(TabLayout.Tab tab) {

            }
        });
        // The instance initializer fills the providers in order, which fixes the positions: 0 is
        // posts, 1 is topics, 2 is music. Position 2 must match the music check in
        // onTabUnselected.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            private List<TabFragmentProvider> fragmentProviders = new ArrayList<>(3);

            {
                fragmentProviders.add(new TabFragmentProvider() {

                    @Override
                    public Fragment getFragment() {
                        return UserMainPostFragment.newFavoritesInstance();
                    }

                    // getCount here returns the string resource id of the tab title, not a count.
                    // getPageTitle resolves it.
                    @Override
                    public int getCount() {
                        return R.string.title_search_result_post;
                    }
                });

                fragmentProviders.add(new TabFragmentProvider() {

                    @Override
                    public Fragment getFragment() {
                        return new FavoritesTopicListFragment();
                    }

                    @Override
                    public int getCount() {
                        return R.string.title_topic;
                    }
                });

                fragmentProviders.add(new TabFragmentProvider() {

                    @Override
                    public Fragment getFragment() {
                        return FavoriteMusicFragment.createFromFaceActivity();
                    }

                    @Override
                    public int getCount() {
                        return R.string.title_music;
                    }
                });
            }

            // FragmentPagerAdapter calls this only when no fragment exists yet for the position,
            // so each provider gives a new instance.
            @Override
            public Fragment getItem(int position) {
                return fragmentProviders.get(position).getFragment();
            }

            @Override
            public int getCount() {
                return fragmentProviders.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(fragmentProviders.get(position).getCount());
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 2 keeps every page alive from any position. Leaving the
        // music tab does not destroy FavoriteMusicFragment, so its player is reset explicitly in
        // onTabUnselected.
        viewPager.setOffscreenPageLimit(2);
    }
}
