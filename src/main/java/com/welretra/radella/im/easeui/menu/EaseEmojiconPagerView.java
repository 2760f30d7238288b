package com.welretra.radella.im.easeui.menu;

import com.welretra.radella.im.easeui.model.BigExpressionBean;

/** Holds the listener of the expression pages. */
public final class EaseEmojiconPagerView {
    public interface EaseEmojiconPagerViewListener {
        void onExpressionClicked(BigExpressionBean expression);
    }

    private EaseEmojiconPagerView() {
    }
}
