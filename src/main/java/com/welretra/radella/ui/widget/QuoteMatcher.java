/*
 * Finds which quoted user or topic name starts at a given text position. Each KeywordMatcher keeps
 * its quotes sorted longest name first, so findMatch returns the longest matching name, and its
 * subclass turns the hit into a USER or TOPIC QuoteSpan. QuoteText calls findMatch just after an
 * '@' or '#' and then calls toRange with the marker's index.
 */
package com.welretra.radella.ui.widget;

import android.text.TextUtils;

import com.sytavik.welretra.protocol.model.QuoteInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class QuoteMatcher {

    static class MatchResult {
        /**
         * Exclusive index just past the matched name.
         */
        int end;
        QuoteInfo quote;

        MatchResult(int end, QuoteInfo quote) {
            this.end = end;
            this.quote = quote;
        }
    }

    abstract static class KeywordMatcher {
        final ArrayList<QuoteInfo> quotes = new ArrayList<>();

        KeywordMatcher loadSorted(List<QuoteInfo> list) {
            int n = list != null ? list.size() : 0;
            quotes.clear();
            quotes.ensureCapacity(n);
            // Null or empty input leaves an empty matcher whose findMatch always returns null.
            if (n <= 0) {
                return this;
            }

            for (QuoteInfo quote : list) {
                // Entries without a name are dropped, which also keeps matchesAt from accepting an
                // empty keyword.
                if (quote != null && !TextUtils.isEmpty(quote.name)) {
                    quotes.add(quote);
                }
            }

            // The sort is stable, so names of equal length keep their input order and the earlier
            // one wins. With names Ann and Anna, the text @Anna matches Anna.
            Collections.sort(quotes, (o1, o2) -> compareByLengthDesc(o1, o2));
            return this;
        }

        private static int compareByLengthDesc(QuoteInfo o1, QuoteInfo o2) {
            return o2.name.length() - o1.name.length();
        }

        static boolean matchesAt(String s, int start, int end, String keyword) {
            int matchCount = 0;
            int pos = start;
            // Stops at end, so a name that would run past the allowed range fails instead of
            // throwing.
            while (pos < end && matchCount < keyword.length()) {
                if (s.charAt(pos) != keyword.charAt(matchCount)) {
                    return false;
                }
                pos++;
                matchCount++;
            }
            return matchCount == keyword.length();
        }

        MatchResult findMatch(String s, int start, int end) {
            for (QuoteInfo info : quotes) {
                if (matchesAt(s, start, end, info.name)) {
                    return new MatchResult(start + info.name.length(), info);
                }
            }
            return null;
        }

        abstract QuoteText.TextRange createSpan(QuoteInfo quote, int start, int end);

        QuoteText.TextRange toRange(MatchResult match, int start) {
            if (match == null) {
                return null;
            }
            return createSpan(match.quote, start, match.end);
        }

    }

    static class UserMatcher extends KeywordMatcher {
        @Override
        QuoteText.TextRange createSpan(QuoteInfo quote, int start, int end) {
            // The span begins at the marker index passed in, so its length covers the marker and
            // the name.
            return QuoteText.QuoteSpan.createUserSpan(start, end - start, quote);
        }
    }

    static class TopicMatcher extends KeywordMatcher {

        @Override
        QuoteText.TextRange createSpan(QuoteInfo quote, int start, int end) {
            return QuoteText.QuoteSpan.createTopicSpan(start, end - start, quote);
        }
    }

    static UserMatcher createUserMatcher(List<QuoteInfo> quotes) {
        UserMatcher matcher = new UserMatcher();
        matcher.loadSorted(quotes);
        return matcher;
    }

    static TopicMatcher createTopicMatcher(List<QuoteInfo> quotes) {
        TopicMatcher matcher = new TopicMatcher();
        matcher.loadSorted(quotes);
        return matcher;
    }


}
