/*
 * Computes display data for a Post and caches it on the post itself. Each static entry point
 * fetches or creates one analyzer stored in post.tmpAnalyzedContent, which keeps the parsed
 * QuoteText and the PlaybackTracker so that later calls for the same post reuse them. Text is
 * parsed again only when the content string object changes, and the tracker is rebuilt only when
 * isNotUrl returns true for the post's first image URL.
 */
package com.welretra.radella.ui.widget;

import android.os.Build;
import android.text.TextUtils;

import com.sytavik.welretra.protocol.model.Post;
import com.welretra.radella.player.PlaybackTracker;

import java.util.Calendar;
import java.util.Date;

/**
 * Analyzes post data for display and caches the result on the post.
 */
public class PostContentAnalyzer {

    private static final Date cutoffDate = new Date(2018 - 1900, Calendar.NOVEMBER, 17, 0, 0);

    private QuoteText quoteText;

    private PlaybackTracker videoSource;

    public static CharSequence buildText(Post post, QuoteText.SpanClickListener spanClickListener, QuoteText.SpanStyler spanStyler) {
        if (post == null) {
            return null;
        }
        return analyze(post).buildContent(post, spanClickListener, spanStyler);
    }

    public static PlaybackTracker getVideoSource(Post post) {
        if (post == null) {
            return null;
        }
        return analyze(post).buildVideoSource(post);
    }

    private static PostContentAnalyzer analyze(Post post) {
        Object obj = post.tmpAnalyzedContent;
        PostContentAnalyzer ret;
        // Any value of another type in the field is replaced by a fresh analyzer.
        if (obj == null || !(obj instanceof PostContentAnalyzer)) {
            ret = new PostContentAnalyzer();
            post.tmpAnalyzedContent = ret;
        } else {
            ret = (PostContentAnalyzer) obj;
        }
        return ret;
    }

    protected PostContentAnalyzer() {

    }

    private CharSequence buildContent(Post post, QuoteText.SpanClickListener spanClickListener, QuoteText.SpanStyler spanStyler) {
        if (TextUtils.isEmpty(post.content)
                || (QuoteText.isNullOrEmpty(post.quotedUsers) && QuoteText.isNullOrEmpty(post.quotedTopics))) {
            // Content without quoted users or topics is returned as-is, with no spans.
            return post.content;
        }
        if (quoteText == null || quoteText.isTextChanged(post.content)) {
            quoteText = QuoteText.parse(post.content, post.quotedUsers, post.quotedTopics);
        }
        return quoteText.buildSpannable(spanClickListener, spanStyler);
    }

    public static boolean isAfterCutoff(Post post) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        // createAt is read as milliseconds since the epoch; the result is true only when it is
        // strictly after the cutoff, and always false below Lollipop.
        Date d = new Date(post.createAt);
        return cutoffDate.before(d);
    }

    private PlaybackTracker buildVideoSource(Post post) {
        // Only video posts with at least one source image get a tracker; others return null.
        if (post.isTypeVideo() && !QuoteText.isNullOrEmpty(post.sourceimgurllist)) {
            String url = PostCells.getFirstImageUrl(post);
            if (videoSource == null || videoSource.isNotUrl(url)) {
                videoSource = new PlaybackTracker(url, isAfterCutoff(post), post.postId, post.posterUserId);
            }
            return videoSource;
        }
        return null;
    }
}
