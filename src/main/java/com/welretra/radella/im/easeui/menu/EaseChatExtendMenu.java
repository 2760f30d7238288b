package com.welretra.radella.im.easeui.menu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

/** The grid of extra actions (picture, file, location, call ...) under the input bar. */
public class EaseChatExtendMenu extends GridLayout {
    public interface EaseChatExtendMenuItemClickListener {
        void onClick(int itemId, View view);
    }

    public EaseChatExtendMenu(Context context) {
        super(context);
        setColumnCount(4);
    }

    /** Adds an item: its title and icon, and the id that the listener gets. */
    void registerMenuItem(int nameRes, int drawableRes, final int itemId, final EaseChatExtendMenuItemClickListener listener) {
        TextView item = new TextView(getContext());
        item.setText(nameRes);
        item.setGravity(Gravity.CENTER);
        item.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        item.setPadding(pad, pad, pad, pad);
        item.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(itemId, v);
            }
        });
        addView(item);
    }
}
