/*
 * Styles user and topic spans like its parent styler, then paints them in a fixed color at 16sp
 * and bold. getStyleId returns one more than the parent's id so the two stylers report different
 * ids. The extra paint is applied only while the weakly held context is still alive; otherwise the
 * parent's styling stands unchanged.
 */
package com.welretra.radella.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.TextPaint;

import com.welretra.radella.helper.DisplayUtils;

import java.lang.ref.WeakReference;

public class HighlightSpan extends NoUnderlineSpanStyler {

    public HighlightSpan(Context context) {
        super(context);
    }

    @Override
    public int getStyleId() {
        return super.getStyleId() + 1;
    }

    @Override
    public void styleUser(Spannable spannable, TextPaint paint, QuoteText.QuoteSpan span) {
        super.styleUser(spannable, paint, span);
        applyEmphasisPaint(this.contextRef, paint);
    }

    @Override
    public void styleTopic(Spannable spannable, TextPaint paint, QuoteText.QuoteSpan span) {
        super.styleTopic(spannable, paint, span);
        applyEmphasisPaint(this.contextRef, paint);
    }

    private static void applyEmphasisPaint(WeakReference<Context> context, TextPaint paint) {
        if (context != null && context.get() != null) {
            paint.setColor(-1974048);
            paint.setTextSize(DisplayUtils.spToPx(context.get(), 16.0D));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }
}
