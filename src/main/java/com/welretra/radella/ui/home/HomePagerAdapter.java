/*
 * Supplies the four home tabs to a ViewPager, in normal or reversed order. The constructor takes
 * back the tab fragments the FragmentManager already holds, matched by class. getItem then returns
 * those instances and creates only the missing ones. refreshPage goes through getItem, so the
 * reversed mapping also applies to it, and it may create a fragment.
 */
package com.welretra.radella.ui.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sytavik.welretra.lib.ui.BaseEventFragment;

import java.util.Collections;
import java.util.List;

/**
 * Provide the fragment views
 */
public class HomePagerAdapter extends FragmentPagerAdapter{
    /**
     * Fixed at construction; when true, pager position 0 maps to the last tab.
     */
    private boolean reversed = false;

    public HomePagerAdapter(FragmentManager fm, boolean reversed) {
        super(fm);

        this.reversed = reversed;

        List<Fragment> fragList = fm.getFragments();
        // getFragments may return null, so an empty list is used instead; the last fragment of
        // each class found is the one kept.
        for(Fragment frag: fragList == null ? Collections.<Fragment>emptyList() : fragList) {
            if(frag instanceof HomeTabFragment) {
                homeFragment = (HomeTabFragment) frag;
            } else if(frag instanceof MainContactsFragment) {
                secondFragment = (MainContactsFragment) frag;
            } else if (frag instanceof WorldFragment) {
                thirdFragment = (WorldFragment) frag;
            } else if (frag instanceof MineFragment) {
                mineFragment = (MineFragment) frag;
            }
        }
    }

    @Override
    public int getCount() {
        return 4; //get item count - equal to number of tabs
    }

    @Override
    public Fragment getItem(int position) {
        if (reversed) {
            // Mirrors the index: with 4 tabs, position 0 becomes 3 (MineFragment) and 3 becomes 0
            // (HomeTabFragment).
            position = getCount() - 1 - position;
        }
        switch (position) {
            case 0:
                if(homeFragment==null) {
                    homeFragment = HomeTabFragment.newInstance(0, "Page # 1");
                }
                return homeFragment;
            case 1:
                if (secondFragment==null) {
                    secondFragment = MainContactsFragment.newInstance(1, "Page # 2");
                }
                return secondFragment;
            case 2:
                if (thirdFragment==null) {
                    thirdFragment = WorldFragment.newInstance(2, "Page # 3");
                }
                return thirdFragment;
            case 3:
                if (mineFragment == null) {
                    mineFragment = MineFragment.newInstance(3, "Page # 4");
                }
                return mineFragment;
            default:
                break;
        }
        // Positions outside 0..3 return null.
        return null;
    }


    public void refreshPage(int pageIndex) {
        // Can create the fragment if it did not exist yet; refreshContent is only called on
        // BaseEventFragment instances.
        Fragment fragment = getItem(pageIndex);
        if (fragment instanceof BaseEventFragment) {
            ((BaseEventFragment)fragment).refreshContent();
        }
    }

    private HomeTabFragment homeFragment;
    private MainContactsFragment secondFragment;
    private WorldFragment thirdFragment;
    private MineFragment mineFragment;


}
