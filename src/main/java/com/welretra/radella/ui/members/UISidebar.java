/*
 * Draws a vertical column of section letters and reports touches on them to a SidebarListener.
 * setData replaces the letters, which are A to Z until then, and forces a relayout. onDraw lazily
 * builds the paint and text metrics, then recomputes the geometry when the size has changed.
 * onTouchEvent maps the touch y to a letter index using the same geometry.
 */
package com.welretra.radella.ui.members;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.silkroadpk.meelan.R;

import java.util.ArrayList;

/**
 * Side bar for alphabet sections
 */

public class UISidebar extends View {

    public interface SidebarListener {
        void onSectionSelected(UISidebar sidebar, int index, String letter);
    }

    private SidebarListener listener;

    /**
     * Starts as A to Z; setData replaces the contents in place.
     */
    private ArrayList<String> letters = createLetters();
    private Paint paint = null;

    private float lineHeight;	// text line-height
    private float textBaselineOffset = 0;
    private float textStartY;

    private float minItemHeight;		// min height of each item
    private float maxItemHeight;		// max height of each item
    /**
     * Step between letters, derived in updateLayout and capped at maxItemHeight.
     */
    private float itemHeight;

    private RectF bounds = new RectF();

    private float centerX;
    private float pressRadius;
    private float verticalPadding;

    private int lastWidth = 0;
    private int lastHeight = 0;

    public UISidebar(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setSelected(true);
    }

    private ArrayList<String> createLetters() {
        ArrayList<String> strings = new ArrayList<>();
        for (char i = 'A'; i <= 'Z'; i++) {
            strings.add(String.valueOf(i));
        }
        return strings;
    }

    public void setData(ArrayList<String> shortLetters, SidebarListener listener) {
        letters.clear();
        if (shortLetters != null) letters.addAll(shortLetters);
        if (letters.isEmpty()) {
            setBackgroundColor(Color.TRANSPARENT);
        }

        this.listener = listener;
        // -1 never matches a real width, so the next updateLayout recomputes the geometry for the
        // new letter count.
        lastWidth = -1;
        invalidate();
    }

    private Paint getPaint() {
        if (null == paint) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0xff8c8c8c);
            paint.setTextAlign(Align.CENTER);

            int textSize = getContext().getResources().getDimensionPixelSize(R.dimen.sidebar_txt_size);
            paint.setTextSize(textSize);

            Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
            // lineHeight spans top to bottom, and the baseline offset centres the glyph box on a
            // point. Example: top -30 and bottom 8 give a line height of 38 and an offset of 11.
            // The min and max item heights are 1.4 and 2.2 times the line height.
            lineHeight = -metrics.top + metrics.bottom;
            textBaselineOffset = (-metrics.top - metrics.bottom) / 2.0f;
            minItemHeight = lineHeight * 1.4f;
            maxItemHeight = lineHeight * 2.2f;
        }
        return paint;
    }

    private void updateLayout() {
        int height = this.getHeight();
        int width = this.getWidth();
        // Layout is recomputed only when the view size changes or setData has run.
        if (lastHeight == height && lastWidth == width) return;
        lastHeight = height;
        lastWidth = width;

        // The padding is half the press radius, which is half the width. Example: width 40, height
        // 1000 and 5 letters give radius 20, padding 10 and a raw item height of 196, capped to
        // 83.6 for a 38 px line. The content height of 438 then leaves 281 px above and below, so
        // the letters sit centred.
        centerX = width / 2.0f;
        pressRadius = centerX;
        verticalPadding = pressRadius / 2.0f;

        float itemCount = letters.size();
        itemHeight = (height - verticalPadding - verticalPadding) / itemCount;
        if (itemHeight > maxItemHeight) {
            itemHeight = maxItemHeight;
        } else if (itemHeight < minItemHeight) {
            // the minimum height is not enforced
        }

        float contentHeight = itemHeight * itemCount + verticalPadding + verticalPadding;
        float extraSpace = Math.max(0, (height - contentHeight) / 2.0f);
        bounds.top = extraSpace;
        bounds.bottom = height - extraSpace;
        bounds.left = 0;
        bounds.right = width;

        // The first baseline is the first item's centre plus the baseline offset; each later
        // letter is one itemHeight lower.
        float firstItemCenterY = bounds.top + verticalPadding + (itemHeight / 2.0f);
        textStartY = firstItemCenterY + textBaselineOffset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (letters.isEmpty()) return;

        Paint paint = getPaint();

        // Must run after getPaint, since the item height limits come from the font metrics.
        updateLayout();

        // draw background if pressed
        if (isPressed()) {
            // The shared paint is recoloured for the pressed background, then set back to grey
            // before the letters are drawn.
            paint.setColor(0x50000000);
            canvas.drawRoundRect(bounds, pressRadius, pressRadius, paint);
        }

        float textY = textStartY;
        paint.setColor(0xff8c8c8c);

        for (String letter : letters) {
            canvas.drawText(letter, centerX, textY, paint);
            textY += itemHeight;
        }
    }

    private int getIndexAt(float y) {
        // Inverts the layout from updateLayout. The int cast truncates toward zero, so a point
        // less than one item above the first letter still maps to 0.
        return (int)((y - bounds.top - verticalPadding) / itemHeight);
    }

    private void notifySelected(MotionEvent event) {
        // Without a listener the index is -1 and nothing is reported; indexes outside the letter
        // list are also dropped.
        final int index = listener == null ? -1 : getIndexAt(event.getY());
        if (index >= 0 && index < letters.size()) {
            listener.onSectionSelected(this, index, letters.get(index));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);

        switch (event.getAction()) {
            // ACTION_DOWN falls through to ACTION_MOVE: it redraws for the pressed background and
            // reports the letter under the finger.
            case MotionEvent.ACTION_DOWN:
                invalidate();
            case MotionEvent.ACTION_MOVE:
                notifySelected(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Redraws after release or cancel so the pressed background can clear.
                postInvalidate();
                break;
        }

        return result;
    }

}
