/*
 * Replaces every URLSpan in a TextView's spannable text with a UrlClickSpan that routes taps to
 * the in-app web route, and tints the same range with a fixed colour. The static highlight entry
 * creates a throwaway instance and runs the private pass. Text that is not Spannable, or that
 * holds no URLSpan, is left as it is.
 */
package com.welretra.radella.ui.widget

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.widget.TextView

class UrlSpanHighlighter {

    private fun highlightUrls(tv: TextView) {
        val text = tv.text
        if (text !is Spannable) {
            return
        }
        val end = text.length
        val spannable: Spannable = tv.text as Spannable
        val urlSpans = spannable.getSpans(0, end, URLSpan::class.java)
        if (urlSpans.isEmpty()) {
            return
        }
        // The builder copies the existing spans; each original URLSpan is removed from it so the
        // added span handles the click.
        val ssb = SpannableStringBuilder(text)
        // Ranges are read from the original spannable; the builder holds the same characters, so
        // the positions match.
        for (span in urlSpans) {
            ssb.removeSpan(span)
            ssb.setSpan(
                UrlClickSpan(span),
                spannable.getSpanStart(span),
                spannable.getSpanEnd(span),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            val colorSpan = ForegroundColorSpan(Color.rgb(0xF4, 0x73, 0x21))
            ssb.setSpan(
                colorSpan,
                spannable.getSpanStart(span),
                spannable.getSpanEnd(span),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        tv.text = ssb
    }

    companion object {
        @JvmStatic
        fun highlight(textView: TextView) {
            UrlSpanHighlighter().highlightUrls(textView)
        }
    }
}
