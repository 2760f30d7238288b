/*
 * Builds the expression menu in code from a list of sets. Each plain set becomes its own
 * horizontally scrolling row of 48dp image views. The pages that the emoji provider makes for gift
 * sets are gathered into one extra row, added after all the others. Taps of both kinds go through
 * the single listener that the input menu sets.
 */
package com.welretra.radella.im.easeui.menu;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welretra.radella.im.easeui.EaseManager;
import com.welretra.radella.im.easeui.model.BigExpressionBean;
import com.welretra.radella.im.easeui.model.EaseEmoticonSet;
import com.welretra.radella.im.expression.GiftExpressionSet;

import java.util.List;

/**
 * The expression menu: one scrolling row per set, and one of the provider's pages of the VIP gift
 * sets; a tap on an expression goes to the listener.
 */
public class EaseEmojiconMenu extends LinearLayout {
    private EaseEmojiconPagerView.EaseEmojiconPagerViewListener listener;

    public EaseEmojiconMenu(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    void setListener(EaseEmojiconPagerView.EaseEmojiconPagerViewListener listener) {
        this.listener = listener;
    }

    public void addEmojiconGroup(List<EaseEmoticonSet> sets) {
        // 48dp in pixels; at density 2.0 that is 96.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        LinearLayout gifts = new LinearLayout(getContext());
        for (EaseEmoticonSet set : sets) {
            if (set instanceof GiftExpressionSet) {
                // a VIP gift set: the expression provider draws its page, the pages side by side in one row
                for (View page : EaseManager.getInstance().getEmojiProvider().createEmojiViews(getContext(), set, bean -> {
                    if (listener != null) {
                        listener.onExpressionClicked(bean);
                    }
                })) {
                    gifts.addView(page);
                }
                continue;
            }
            LinearLayout row = new LinearLayout(getContext());
            for (Object item : set.getItems()) {
                // Items of a plain set must be BigExpressionBean; the cast fails for anything
                // else.
                final BigExpressionBean bean = (BigExpressionBean) item;
                ImageView view = new ImageView(getContext());
                // A resource id is used when it is non-zero; with id 0 the drawable is used
                // instead.
                if (bean.getIcon() != 0) {
                    view.setImageResource(bean.getIcon());
                } else {
                    view.setImageDrawable(bean.getNormalIcon());
                }
                view.setContentDescription(bean.getText());
                view.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onExpressionClicked(bean);
                    }
                });
                row.addView(view, new LayoutParams(size, size));
            }
            HorizontalScrollView scroll = new HorizontalScrollView(getContext());
            scroll.addView(row);
            addView(scroll);
        }
        // The gift row is added only when some gift page was made; each call appends new rows and
        // does not replace earlier ones.
        if (gifts.getChildCount() > 0) {
            HorizontalScrollView scroll = new HorizontalScrollView(getContext());
            scroll.addView(gifts);
            addView(scroll);
        }
    }
}
