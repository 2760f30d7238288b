/*
 * Each call creates a new divider decoration from the light divider color resource, the fixed
 * value 76 and the shared dividerStyle of all ones.
 */
package com.welretra.radella.helper;

import android.content.Context;

import com.welretra.radella.recyclerview.DividerItemDecoration;
import com.silkroadpk.meelan.R;

public class DividerFactory {
    private static int dividerStyle = 0xffffffff;

    public static DividerItemDecoration createDivider(Context context) {
        int replaceColor = context.getResources().getColor(R.color.line_divider_light_white);

        DividerItemDecoration decor = new DividerItemDecoration(context, replaceColor, 76, dividerStyle);
        return decor;
    }
}
