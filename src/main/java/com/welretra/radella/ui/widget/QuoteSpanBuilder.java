/*
 * Turns the rendered text and its ranges into a Spannable, caching the result until a styler with
 * a different style id is used. The styler and click listener are held through weak references.
 * Each quote range gets a ClickableSpan that looks them up only when it is tapped or drawn and
 * then routes by range type to the user or topic callback; if the reference has been collected,
 * the event is skipped.
 */
package com.welretra.radella.ui.widget;

import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class QuoteSpanBuilder {


    /**
     * Style id of the cached spannable; it is 0 while spannable is still null.
     */
    private int styleId;
    private Spannable spannable;

    private WeakReference<QuoteText.SpanStyler> styleRef;

    /**
     * Strong reference that keeps a default styler created in build alive while styleRef points at
     * it.
     */
    private QuoteText.SpanStyler defaultStyler;

    private WeakReference<QuoteText.SpanClickListener> clickListenerRef;


    private static <T> T deref(WeakReference<T> ref) {
        return ref != null ? ref.get() : null;
    }


    private void dispatchClick(QuoteText.QuoteSpan us) {
        QuoteText.SpanClickListener listener = deref(clickListenerRef);
        if (listener == null) {
            return;
        }

        switch (us.type) {
            case QuoteText.USER:
                listener.onUserSpanClick(us);
                break;
            case QuoteText.TOPIC:
                listener.onTopicSpanClick(us);
                break;
        }
    }

    private void dispatchStyle(TextPaint ds, QuoteText.QuoteSpan us) {
        QuoteText.SpanStyler styler = deref(styleRef);
        if (styler == null) {
            return;
        }

        switch (us.type) {
            case QuoteText.USER:
                styler.styleUser(spannable, ds, us);
                break;
            case QuoteText.TOPIC:
                styler.styleTopic(spannable, ds, us);
                break;
        }
    }

    public boolean needsRebuild(QuoteText.SpanStyler spanStyler) {
        // A null styler never forces a rebuild, because build falls back to the stored one.
        return spanStyler != null && styleId != spanStyler.getStyleId();
    }

    public Spannable build(String text, ArrayList<QuoteText.TextRange> ranges,
                           QuoteText.SpanStyler styler,
                           QuoteText.SpanClickListener clickListener) {
        // still need to update weakref to get to the freshest object
        clickListenerRef = clickListener == null ? null : new WeakReference<>(clickListener);

        // won't reset styler if same and not null
        if (styleRef == null || (styleRef.get() != styler && styler != null)) {
            // The default styler is also held by defaultStyler, so it is not collected. The
            // fallback below creates a new one if a stored styler was collected.
            styleRef = new WeakReference<QuoteText.SpanStyler>(styler != null ? styler : (defaultStyler = new NoUnderlineSpanStyler(null)));
        }

        // without a styler, use the stored one or a default one
        if (styler == null) {
            styler = deref(styleRef);
            if (styler == null) {
                styler = new NoUnderlineSpanStyler(null);
            }
        }

        // same styler id, reuse existing spannable
        int styleId = styler.getStyleId();
        // The cached spannable is returned without looking at text or ranges, so changed text
        // needs a new builder.
        if (styleId == this.styleId && spannable != null) {
            return spannable;
        }

        this.styleId = styleId;
        spannable = Spannable.Factory.getInstance().newSpannable(text);

        for (QuoteText.TextRange range : ranges) {
            applyRange(range, styler);
        }
        return spannable;
    }

    private void applyRange(QuoteText.TextRange range, QuoteText.SpanStyler styler) {
        // Plain ranges only get applyPlain; user and topic ranges also get a click span.
        switch (range.type) {
            case QuoteText.PLAIN:
                styler.applyPlain(spannable, range);
                break;
            case QuoteText.USER: {
                QuoteText.QuoteSpan span = (QuoteText.QuoteSpan) range;
                styler.applyUser(spannable, span);
                addClickSpan(span);
                break;
            }
            case QuoteText.TOPIC: {
                QuoteText.QuoteSpan span = (QuoteText.QuoteSpan) range;
                styler.applyTopic(spannable, span);
                addClickSpan(span);
                break;
            }
        }
    }

    private void addClickSpan(QuoteText.QuoteSpan span) {
        spannable.setSpan(new ClickableSpan() {
                              @Override
                              public void onClick(View widget) {
                                  dispatchClick(span);
                              }

                              @Override
                              public void updateDrawState(TextPaint ds) {
                                  // The base ClickableSpan draw state applies the link colour and
                                  // underline. The styler runs after it so it can override both,
                                  // as NoUnderlineSpanStyler does with the underline.
                                  super.updateDrawState(ds);
                                  dispatchStyle(ds, span);
                              }
                          },
                span.start, span.end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }

}
