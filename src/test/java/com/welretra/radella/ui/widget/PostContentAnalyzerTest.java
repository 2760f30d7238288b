/*
 * Tests PostContentAnalyzer.buildText, which turns a Post's content and its quoted users and
 * topics into text with clickable spans. One recording listener turns each span click into a
 * string such as "user 8", so a test can see which quote a click names. The post() helper builds a
 * bare Post from content and the two quote lists.
 */
package com.welretra.radella.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.text.Spanned;
import android.text.style.ClickableSpan;

import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.QuoteInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The @user and #topic spans of a post's text: where they fall and whom a click names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PostContentAnalyzerTest {
    /**
     * Filled in click order by the listener below and compared as a whole list at the end of the
     * test.
     */
    private final List<String> clicks = new ArrayList<>();
    private final QuoteText.SpanClickListener listener = new QuoteText.SpanClickListener() {
        @Override
        public void onUserSpanClick(QuoteText.QuoteSpan us) {
            clicks.add("user " + us.quote.identity);
        }

        @Override
        public void onTopicSpanClick(QuoteText.QuoteSpan ts) {
            clicks.add("topic " + ts.quote.identity);
        }
    };

    private static Post post(String content, List<QuoteInfo> users, List<QuoteInfo> topics) {
        Post post = new Post();
        post.content = content;
        post.quotedUsers = users;
        post.quotedTopics = topics;
        return post;
    }

    @Test
    public void quotesArePaddedSpannedAndClickedWithTheLongestNameWinning() {
        // Both "ann" and "anna" are quoted users. The expected result has the span covering
        // "@anna" and clicking id 8, so the longer name wins over its prefix. "@carl" has no
        // QuoteInfo and stays plain text.
        Post post = post("hi@anna!#fun day @carl",
                Arrays.asList(new QuoteInfo("ann", 7), new QuoteInfo("anna", 8)),
                Arrays.asList(new QuoteInfo("fun", 30)));
        Spanned text = (Spanned) PostContentAnalyzer.buildText(post, listener, null);
        // three blanks on each side of a quote, none at the end; @carl is not quoted
        assertEquals("hi   @anna   !   #fun   day @carl", text.toString());
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly two spans, one for each matched quote and none for "@carl".
        assertEquals(2, spans.length);
        List<String> covered = new ArrayList<>();
        for (ClickableSpan span : spans) {
            covered.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
            // A null view is enough because the listener reads only the span's quote.
            span.onClick(null);
        }
        assertEquals(Arrays.asList("@anna", "#fun"), covered);
        assertEquals(Arrays.asList("user 8", "topic 30"), clicks);
        // a second bind reuses the parsed text
        assertSame(text, PostContentAnalyzer.buildText(post, listener, null));
    }

    @Test
    public void textWithoutQuotesIsReturnedAsItIs() {
        // A null user list and an empty topic list both count as no quotes, so the very same
        // content String comes back, even though it contains "@anna".
        Post post = post("plain @anna", null, new ArrayList<>());
        assertSame(post.content, PostContentAnalyzer.buildText(post, listener, null));
        // A null post gives null instead of an exception.
        assertEquals(null, PostContentAnalyzer.buildText(null, listener, null));
    }
}
