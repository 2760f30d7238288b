/*
 * Splits post text into consecutive ranges of plain text and @user or #topic quotes, pads each
 * quote with spaces, and builds a clickable Spannable from the result. parse scans the text with
 * QuoteMatcher. The constructor renders the padded string once and shifts the ranges to match it.
 * buildSpannable passes both to a QuoteSpanBuilder that is kept per instance and replaced when the
 * styler's id changes.
 */
package com.welretra.radella.ui.widget;

import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.sytavik.welretra.protocol.model.QuoteInfo;

import java.util.ArrayList;
import java.util.List;

public class QuoteText {
    public static final int PLAIN = 0;
    public static final int USER = 1;
    public static final int TOPIC = 2;

    private final String text;
    private final ArrayList<TextRange> ranges;
    /**
     * True when there is no text or no ranges; such an instance renders the text unchanged and
     * builds no spannable.
     */
    private final boolean plain;

    private final String renderedText;
    private QuoteSpanBuilder spanBuilder;

    public static QuoteText parse(String s, List<QuoteInfo> users, List<QuoteInfo> topics) {
        int userCount = users == null ? 0 : users.size();
        int topicCount = topics == null ? 0 : topics.size();
        // Returns null for empty text, or when both quote lists are null or empty.
        if (!TextUtils.isEmpty(s) && userCount + topicCount > 0) {
            ArrayList<TextRange> ranges = new ArrayList<>(userCount + topicCount);
            findRanges(s, QuoteMatcher.createUserMatcher(users), QuoteMatcher.createTopicMatcher(topics), ranges);
            return new QuoteText(s, ranges);
        }
        return null;
    }

    private static void findRanges(String s, QuoteMatcher.UserMatcher userMatcher, QuoteMatcher.TopicMatcher topicMatcher, ArrayList<TextRange> ranges) {
        int maxLen = s.length();
        int last = 0;
        int i = 0;
        // Example: the text hi @bob! with user bob gives plain [0,3), user [3,7) and plain [7,8).
        // A marker with no matching name stays plain text.
        while (i < maxLen) {
            QuoteMatcher.MatchResult matchResult = null;
            QuoteText.TextRange span = null;
            switch (s.charAt(i)) {
                case '@':
                    matchResult = userMatcher.findMatch(s, i + 1, maxLen);
                    span = userMatcher.toRange(matchResult, i);
                    break;
                case '#':
                    matchResult = topicMatcher.findMatch(s, i + 1, maxLen);
                    span = topicMatcher.toRange(matchResult, i);
                    break;
            }
            if (matchResult != null) {
                if (i > last) {
                    ranges.add(new TextRange(last, i - last));
                }
                ranges.add(span);
                last = matchResult.end;
                // Scanning resumes after the name, so quotes never overlap.
                i = last;
            } else {
                i++;
            }
        }
        if (i > last) {
            ranges.add(new TextRange(last, i - last));
        }
    }

    public interface SpanClickListener {
        void onUserSpanClick(QuoteSpan us);

        void onTopicSpanClick(QuoteSpan ts);
    }

    public interface SpanStyler {
        void applyPlain(Spannable sb, TextRange range);

        void applyUser(Spannable sb, QuoteSpan us);

        void styleUser(Spannable sb, TextPaint paint, QuoteSpan us);

        void applyTopic(Spannable sb, QuoteSpan ts);

        void styleTopic(Spannable sb, TextPaint paint, QuoteSpan ts);

        int getStyleId();
    }


    public static class TextRange {
        public int start;
        public int end;

        /**
         * PLAIN, USER or TOPIC; it selects how QuoteSpanBuilder styles the range.
         */
        final int type;

        public TextRange(int start, int len) {
            this(PLAIN);
            setRange(start, len);
        }

        protected TextRange(int type) {
            this.type = type;
        }

        protected void setRange(int start, int len) {
            this.start = start;
            this.end = start + len;
        }

        void shift(int size) {
            start += size;
            end += size;
        }

    }

    public static class QuoteSpan extends TextRange {

        public final QuoteInfo quote;

        protected QuoteSpan(int type, int start, int len, QuoteInfo quote) {
            super(type);
            setRange(start, len);
            this.quote = quote;
        }


        public static QuoteSpan createUserSpan(int start, int len, QuoteInfo quote) {
            return new QuoteSpan(USER, start, len, quote);
        }

        public static QuoteSpan createTopicSpan(int start, int len, QuoteInfo quote) {
            return new QuoteSpan(TOPIC, start, len, quote);
        }

    }

    public QuoteText(String text, ArrayList<TextRange> ranges) {
        this.text = text;
        this.ranges = ranges;
        this.plain = TextUtils.isEmpty(text) || ranges == null || ranges.isEmpty();
        this.renderedText = render();
    }

    public boolean isSameText(String str) {
        // Compares references, not contents, so an equal string held in a different object counts
        // as changed and is parsed again.
        return text == str;
    }

    public boolean isTextChanged(String str) {
        return !isSameText(str);
    }


    public static boolean isNullOrEmpty(List list) {
        return list == null || list.isEmpty();
    }


    /**
     * Render quote text with prepended & appended blanks
     */
    private String render() {
        if (plain) {
            return text;
        }

        // Ranges hold positions in the original text, and offset adds the spaces inserted for
        // earlier quotes. The ranges in the list are changed in place.
        int offset = 0;
        StringBuilder sb = new StringBuilder(text);
        for (TextRange span : ranges) {
            span.shift(offset);
            if (span.type == PLAIN) {
                continue;
            }
            // Each side is padded so that three whitespace characters separate the quote from
            // adjacent text. For hi @bob! the side before needs 2, because one space is already
            // there, and the side after needs 3. This gives hi   @bob   ! with the span moved to
            // [5,9).
            int insertCountBefore = countSpaces(sb, span.start - 1, -1, 3);
            int insertCountAfter = countSpaces(sb, span.end, 1, 3);
            // Inserting at the end first keeps span.start valid for the second insert.
            insertSpaces(sb, span.end, insertCountAfter);
            insertSpaces(sb, span.start, insertCountBefore);

            span.shift(insertCountBefore);
            offset += insertCountBefore + insertCountAfter;
        }
        return sb.toString();
    }

    private void insertSpaces(StringBuilder sb, int pos, int count) {
        if (count <= 0) {
            return;
        }
        sb.insert(pos, "   ", 0, count);
    }

    /**
     * Walks from pos in the direction of stepping. Once it reaches a non-whitespace character it
     * returns maxN minus the whitespace already seen. It returns 0 at a line break, at either end
     * of the text, or after maxN whitespace characters.
     */
    private int countSpaces(StringBuilder sb, int pos, int stepping, int maxN) {
        int n = 0;

        while (pos >= 0 && pos < sb.length()) {
            char c = sb.charAt(pos);
            if ('\n' == c || '\r' == c) {
                return 0;
            }

            if (!Character.isWhitespace(c)) {
                return maxN - n;
            }

            pos += stepping;
            if (++n >= maxN) {
                return 0;
            }
        }
        return 0;
    }

    public Spannable buildSpannable(SpanClickListener spanClickListener, QuoteText.SpanStyler spanStyler) {
        if (plain) {
            // Plain text yields no spannable.
            return null;
        }

        if (spanBuilder == null || spanBuilder.needsRebuild(spanStyler)) {
            spanBuilder = new QuoteSpanBuilder();
        }
        Spannable spanned = spanBuilder.build(renderedText, ranges, spanStyler, spanClickListener);
        return spanned;
    }

}
