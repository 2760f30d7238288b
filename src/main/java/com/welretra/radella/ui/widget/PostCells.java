/*
 * Static helpers that bind a Post's user, date, content and counters onto a UIPostCell, plus
 * factories for the data binder and the cell action listener. PostExtractor lets lists hold
 * wrapper items: toPost either extracts a Post through it or casts the item itself to Post.
 */
package com.welretra.radella.ui.widget;

import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.util.UrlUtils;
import com.welretra.radella.data.LikeManager;
import com.welretra.radella.helper.DateUtils;
import com.welretra.radella.player.PlaybackTracker;

public class PostCells {

    public interface PostExtractor<T> {
        Post postFrom(T item);
    }

    /**
     * Adapts an extractor for T into one for R by an unchecked cast. The cast is erased at
     * runtime, so a wrong item type fails only inside the wrapped extractor.
     */
    public static class PostExtractorWrapper<T, R> implements PostExtractor<R> {
        private PostExtractor<T> extractor;

        public PostExtractorWrapper(PostExtractor<T> extractor) {
            this.extractor = extractor;
        }

        @Override
        public Post postFrom(R item) {
            return extractor.postFrom((T) item);
        }
    }

    public interface PostDataBinder<T> extends PostCellView.DataBindStrategy<T> {

    }

    public static String getFirstImageUrl(Post post) {
        // A null post, a null list or an empty list all give an empty string; otherwise the first
        // source image URL is resolved.
        if (post != null && post.sourceimgurllist != null && !post.sourceimgurllist.isEmpty()) {
            return UrlUtils.resolveUrl(post.sourceimgurllist.get(0).stringUrl);
        } else {
            return "";
        }
    }

    static void bindUser(Post post, UIPostCell cell) {
        cell.setPortraitUser(post.posterHeadIcon, post.posterUserId);
        cell.setAccountUser(post.posterUserId, post.posterNickName);
    }

    static void bindDate(Post post, UIPostCell cell) {
        String date = DateUtils.formatDate(cell.getContext(), post.createAt);
        cell.setBlogDate(date);
    }

    static void bindContent(Post post, UIPostCell cell, QuoteText.SpanStyler spanStyler, PlaybackTracker.OwnerHolder owner) {
        CharSequence text = PostContentAnalyzer.buildText(post, cell, spanStyler);
        // A video post uses its first thumbnail and its video source, so it needs at least one
        // thumbnail. Any other post passes both the thumbnail and source image lists.
        if (post.isTypeVideo()) {
            cell.setVideo(post.thumbimgurllist.get(0), PostContentAnalyzer.getVideoSource(post), owner, text);

        } else {
            cell.setImages(post.thumbimgurllist, post.sourceimgurllist, text);
        }
    }

    static void bindCounters(Post post, UIPostCell cell) {
        boolean isLiked = LikeManager.getInstance().isPostLiked(post);
        // Counts become strings by concatenation. The liked state comes from the LikeManager
        // singleton, not from the post.
        cell.setPraiseState(post.likeCount + "", isLiked);
        cell.setCommentText(post.commentCount + "");
        cell.setShareText(post.shareCount + "");
    }

    static Post toPost(PostExtractor extractor, Object item) {
        // Without an extractor, the item must itself be a Post or the cast throws.
        return (extractor != null) ? extractor.postFrom(item) : (Post) item;
    }

    public static <T> PostCellView.DataBindStrategy<T> createDataBinder(boolean bindStats, boolean showFollowable) {
        return new PostCellBinder<T>().setBindStats(bindStats).setShowFollowable(showFollowable);
    }

    public static <T> PostCellView.CellEventListener<T> createTypeFilter(int flags) {
        return new PostCellActions<T>().setMenuFlags(flags);
    }

    /**
     * Same as createTypeFilter, but this one also sets the post extractor.
     */
    public static <T> PostCellView.CellEventListener<T> createPostFilter(PostExtractor<T> extractor, int flags) {
        // Both setters return the same actions object, so the extractor and the flags end up on
        // one instance.
        return new PostCellActions<T>().setPostExtractor(extractor).setMenuFlags(flags);
    }
}
