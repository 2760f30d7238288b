/*
 * Layout that finds a content text view and a count bubble among its children by id. It forwards
 * text and the selected and pressed states to the content view, and shows or hides the bubble.
 */
package com.welretra.radella.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.widget.TextView;

import com.silkroadpk.meelan.R;

public class TextBubbleView extends ConstraintLayout {
    public int maxBubbleCount = 99;

    public TextBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private TextView getBubbleView() {
        return findViewById(R.id.bubble_txtview);
    }

    /**
     * Shows the count, capped at maxBubbleCount; hides the bubble when it is not positive.
     */
    public void setBubble(int numOfMessages) {
        // Counts above the cap show the cap, so 150 with the default 99 shows 99; zero or a
        // negative count hides the bubble.
        int cnt = Math.min(numOfMessages, maxBubbleCount);

        TextView tv = getBubbleView();
        // A missing bubble view is skipped, whereas the content-view methods below have no null
        // check and need content_txtview present.
        if (tv != null) {
            tv.setText(cnt + "");
            tv.setVisibility(cnt > 0 ? VISIBLE : GONE);
        }
    }

    /**
     * Shows or hides an empty bubble.
     */
    public void setBubble(boolean unread) {

        TextView tv = getBubbleView();

        if (tv != null) {
            // The text is a single space, so no number shows.
            tv.setText(" ");
            tv.setVisibility(unread ? VISIBLE: GONE);
        }
    }

    public void setText(int resId) {
        getContentView().setText(resId);
    }

    public void setText(CharSequence text) {
        getContentView().setText(text);
    }

    private TextView getContentView() {
        return findViewById(R.id.content_txtview);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        getContentView().setSelected(selected);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        getContentView().setPressed(pressed);
    }
}
