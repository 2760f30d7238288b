/*
 * Draws a background highlight behind a link while a finger is down on it. It also records, for
 * each TextView, when a tap was released on a clickable span, so click handlers can ignore repeat
 * taps within 500 ms. onTouchEvent lets LinkMovementMethod handle the touch first, then stamps the
 * time through hitClickableSpan and moves the highlight through updateSelection. The highlight
 * span and the selStart/selEnd range are single fields. Every TextView that uses one instance,
 * including the shared one from getInstance, therefore shares them.
 */
package com.welretra.radella.ui.widget;

import android.os.SystemClock;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.WeakHashMap;

public class HighlightLinkMovement extends LinkMovementMethod {
    private static HighlightLinkMovement sInstance = null;
    /**
     * Weak keys let a TextView be garbage-collected even though its last tap time is still stored
     * here.
     */
    private WeakHashMap<TextView, Long> lastClickTimes = new WeakHashMap<>();
    private final BackgroundColorSpan highlightSpan;
    private int selStart = -1;
    private int selEnd = -1;

    public HighlightLinkMovement(int color) {
        this.highlightSpan = new BackgroundColorSpan(color);
    }

    public static HighlightLinkMovement getInstance() {
        if (sInstance == null) {
            sInstance = new HighlightLinkMovement(-3552823);
        }

        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable spannable, MotionEvent event) {
        // On release, the link's onClick runs inside this call, before the time below is stored.
        // So isDebounceElapsed, called from that handler, compares against the previous tap.
        boolean r = super.onTouchEvent(widget, spannable, event);
        if (r) {
            event.getAction();
        }

        if (hitClickableSpan(widget, spannable, event)) {
            this.lastClickTimes.put(widget, SystemClock.elapsedRealtime());
        }

        // highlight the selection on down, clear it on up and cancel
        switch(event.getAction()) {
            case 0:
                // On press the superclass selects the range of the touched link, and this reads
                // that range. When the range is empty or negative, updateSelection adds no
                // highlight.
                int clickStart = Selection.getSelectionStart(spannable);
                int clickEnd = Selection.getSelectionEnd(spannable);
                this.updateSelection(clickStart, clickEnd, spannable);
                return r;
            case 1:
            case 3:
                this.updateSelection(-1, -1, spannable);
                Selection.removeSelection(spannable);
                return r;
            default:
                return r;
        }
    }

    public boolean isDebounceElapsed(TextView view) {
        Long lt0 = this.lastClickTimes.get(view);
        if (lt0 != null) {
            long pt = lt0.longValue();
            long cur = SystemClock.elapsedRealtime();
            // Example: a tap stored at 10,000 ms and a check at 10,400 ms gives 400 <= 500, so the
            // result is false. A check at 10,600 ms gives true. A view that was never tapped also
            // gives true.
            if (Math.abs(cur - pt) <= 500L) {
                return false;
            }
        }

        return true;
    }

    private boolean hitClickableSpan(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == 1) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Touch coordinates are relative to the view. Removing the padding and adding the
            // scroll turns them into layout coordinates before the character offset is looked up.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, (float) x);
            ClickableSpan[] spans = buffer.getSpans(off, off, ClickableSpan.class);
            return spans.length != 0;
        } else {
            return false;
        }
    }

    private void updateSelection(int start, int end, Spannable span) {
        // Re-applying the same range is skipped. The old span is removed only when its range was
        // non-empty, since only then was it set.
        if (start != this.selStart || end != this.selEnd) {
            if (this.selStart >= 0 && this.selStart < this.selEnd) {
                span.removeSpan(this.highlightSpan);
            }

            this.selStart = start;
            this.selEnd = end;
            if (start >= 0 && start < end) {
                span.setSpan(this.highlightSpan, start, end, 17);
            }
        }

    }
}
