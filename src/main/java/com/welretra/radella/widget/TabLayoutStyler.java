package com.welretra.radella.widget;

import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;

import com.silkroadpk.meelan.R;

/**
 * The look shared by the tab strips of the profile, topic and music pages: fixed tabs filling the
 * width, the selected title and its indicator in the accent colour.
 */
public class TabLayoutStyler {

    public static void apply(TabLayout tabLayout) {
        int normal = ContextCompat.getColor(tabLayout.getContext(), R.color.tab_text_normal);
        int selected = ContextCompat.getColor(tabLayout.getContext(), R.color.tab_text_selected);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabTextColors(normal, selected);
        tabLayout.setSelectedTabIndicatorColor(selected);
    }
}
