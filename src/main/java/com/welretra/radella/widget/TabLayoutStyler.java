package com.welretra.radella.widget;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;

import com.silkroadpk.meelan.R;

/**
 * The look of the tab rows over the user, topic and music pages: tabs share the width, the chosen
 * tab's text and underline take the accent colour.
 */
public class TabLayoutStyler {

    public static void style(TabLayout tabLayout) {
        Context context = tabLayout.getContext();
        int accent = ContextCompat.getColor(context, R.color.tab_selected_color);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setSelectedTabIndicatorColor(accent);
        tabLayout.setTabTextColors(ContextCompat.getColor(context, R.color.black_666666), accent);
    }
}
