/*
 * Span styler that leaves the text and its spans untouched and only turns the underline off when a
 * user or topic quote span is drawn.
 */
package com.welretra.radella.ui.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.TextPaint;

import java.lang.ref.WeakReference;

public class NoUnderlineSpanStyler implements QuoteText.SpanStyler {
    protected WeakReference<Context> contextRef;
    /**
     * Fixed for every instance, so QuoteSpanBuilder treats any two of these stylers as the same
     * style and reuses its cached Spannable.
     */
    private final int styleId = 1027107;

    public NoUnderlineSpanStyler(Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    @Override
    public int getStyleId() {
        return styleId;
    }


    @Override
    public void applyPlain(Spannable sb, QuoteText.TextRange range) {
        // no op
    }

    @Override
    public void applyUser(Spannable sb, QuoteText.QuoteSpan span) {
        // no op
    }


    @Override
    public void styleUser(Spannable sb, TextPaint ds, QuoteText.QuoteSpan span) {
        ds.setUnderlineText(false);
    }

    @Override
    public void applyTopic(Spannable sb, QuoteText.QuoteSpan span) {
        // no op
    }


    @Override
    public void styleTopic(Spannable sb, TextPaint ds, QuoteText.QuoteSpan span) {
        ds.setUnderlineText(false);
    }
}
