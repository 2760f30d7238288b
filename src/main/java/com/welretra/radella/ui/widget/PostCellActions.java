/*
 * Turns taps on a post cell into actions: copying post details, liking, and opening comments,
 * likers, the poster's page, images, topics and the share and more menus. Each handler gets the
 * Post from the item through PostCells.toPost with the configured extractor. It then checks the
 * menuFlags bits and, for share and like, the login state. When the more-menu provider is a
 * MoreMenuBuilder, its blockEnabled is kept in step with bit 64, both in setMenuFlags and before
 * each share menu. Likes go through LikeManager, play an animation and post a PostMessage on the
 * EventBus.
 */
package com.welretra.radella.ui.widget;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.event.PostMessage;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.QuoteInfo;
import com.sytavik.welretra.protocol.model.UrlImgInfo;
import com.welretra.radella.common.LoginHelper;
import com.welretra.radella.data.LikeManager;
import com.welretra.radella.helper.ViewActivityUtils;
import com.welretra.radella.ui.post.CommentListDialogFragment;
import com.welretra.radella.ui.post.LikeListFragment;
import com.welretra.radella.ui.post.PostShareMenu;
import com.welretra.radella.ui.topic.TopicDetailActivity;
import com.welretra.radella.ui.user.UserMainActivity;
import com.welretra.radella.widget.BasePopup;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Locale;

/**
 * Handles taps on a post cell. menuFlags bits gate the actions: 1 avatar, 2 images, 4 onViewClick,
 * 8 the comments, 16 the share menu, 64 the block menu item.
 */
public class PostCellActions<T> implements PostCellView.CellEventListener<T> {
    int menuFlags;
    PostCells.PostExtractor<T> postExtractor;
    private MoreMenuProvider<T> moreMenuProvider;
    String topicName;
    private LikeInterceptor<T> likeListener;

    public PostCellActions() {
        // -65 is ~64, every bit except 64, so all gated actions start enabled except the block
        // menu item.
        this.menuFlags = -65;
        this.postExtractor = null;
        this.topicName = null;
        // Block starts off here to match bit 64 being clear in the default flags.
        this.moreMenuProvider = new MoreMenuBuilder<>(false);
    }

    public PostCellActions<T> setMenuFlags(int flags) {
        this.menuFlags = flags;
        // A custom provider is left untouched; only a MoreMenuBuilder learns the block bit.
        if (this.moreMenuProvider != null && this.moreMenuProvider instanceof MoreMenuBuilder) {
            MoreMenuBuilder builder = (MoreMenuBuilder) this.moreMenuProvider;
            builder.blockEnabled = !this.isFlagDisabled(64);
        }

        return this;
    }

    private boolean isFlagDisabled(int flag) {
        // Example: with the default -65, flag 64 gives 0 and counts as disabled, while flag 8
        // gives 8 and counts as enabled.
        return (flag & this.menuFlags) == 0;
    }

    public PostCellActions<T> setPostExtractor(PostCells.PostExtractor<T> extractor) {
        this.postExtractor = extractor;
        return this;
    }

    public PostCellActions<T> setTopicName(String topicName) {
        this.topicName = topicName;
        return this;
    }

    public PostCellActions<T> setMoreMenuProvider(MoreMenuProvider<T> provider) {
        this.moreMenuProvider = provider;
        return this;
    }

    public PostCellActions<T> setLikeInterceptor(LikeInterceptor<T> interceptor) {
        this.likeListener = interceptor;
        return this;
    }

    @Override
    public void onPostClick(UIPostCell cell, T item) {
        ClipboardManager clipboard = (ClipboardManager) cell.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        Post post = PostCells.toPost(this.postExtractor, item);
        if (clipboard != null && post != null) {
            // Locale.ENGLISH keeps the numbers in ASCII digits whatever the device locale. The
            // copied text reads like nickname(abc)  uid(42)  postid(7).
            ClipData clip = ClipData.newPlainText("Post",
                    String.format(Locale.ENGLISH, "nickname(%s)  uid(%d)  postid(%d)",
                            post.posterNickName, post.posterUserId, post.postId));
            clipboard.setPrimaryClip(clip);
        }

    }

    @Override
    public void onShareClick(UIPostCell cell, T item) {
        if (!this.isFlagDisabled(16) && LoginHelper.requireLogin(cell, true, null)) {
            Post post = PostCells.toPost(this.postExtractor, item);
            Activity activity = ViewActivityUtils.findActivity(cell);
            if (activity != null && post != null) {
                PostShareMenu shareMenu = new PostShareMenu(activity, post);
                if (this.moreMenuProvider != null && this.moreMenuProvider instanceof MoreMenuBuilder) {
                    MoreMenuBuilder builder = (MoreMenuBuilder) this.moreMenuProvider;
                    // Synced again here, so a builder set through setMoreMenuProvider after
                    // setMenuFlags still follows bit 64.
                    builder.blockEnabled = !this.isFlagDisabled(64);
                    // Packs collect as 1, block as 2 and report as 4. With collect and report on
                    // and block off, this gives 5.
                    int enabledFlags = 0;
                    if (builder.collectEnabled) {
                        enabledFlags |= 1;
                    }

                    if (builder.blockEnabled) {
                        enabledFlags |= 2;
                    }

                    if (builder.reportEnabled) {
                        enabledFlags |= 4;
                    }

                    shareMenu.configure(enabledFlags, (dialogPost, menuItem) -> {
                        handleMoreAction(cell, dialogPost, menuItem);
                    });
                }

                // The dialog is created even for a custom provider; configure is simply not called
                // for it.
                shareMenu.createDialog();
            }
        }
    }

    private static void handleMoreAction(UIPostCell cell, Post post, int actionFlags) {
        PostCellMenu menu = new PostCellMenu(cell, post);
        // Bits are tested in the order collect, block, report, and only the first one that is set
        // runs. A value of 6 runs the block action.
        if ((actionFlags & 1) != 0) {
            menu.collectPost();
        } else if ((actionFlags & 2) != 0) {
            menu.onPostBlocked(false);
        } else if ((actionFlags & 4) != 0) {
            menu.reportPost();
        }

    }

    @Override
    public void onViewClick(UIPostCell cell, View viewClicked, T item) {
        if (!this.isFlagDisabled(4) && LoginHelper.requireLogin(cell, true, null)) {
            if (this.likeListener != null) {
                // The interceptor returns true to take over the tap; false lets the normal like
                // toggle run.
                boolean intercepted = this.likeListener.onLike(cell, item, PostCells.toPost(this.postExtractor, item));
                if (!intercepted) {
                    this.praisePost(cell, viewClicked, item);
                }
            } else {
                this.praisePost(cell, viewClicked, item);
            }
        }

    }

    @Override
    public void onLikeClick(UIPostCell cell, T item) {
        Post post = PostCells.toPost(this.postExtractor, item);
        LikeListFragment.showLikeList(cell, post.postId, post.likeCount);
    }

    private void praisePost(UIPostCell cell, View praiseView, T item) {
        Post post = PostCells.toPost(this.postExtractor, item);
        LikeManager mgr = LikeManager.getInstance();
        boolean likedState = mgr.isPostLiked(post);
        // Unlikes the post when it is already liked, otherwise likes it. The animation and event
        // follow only when LikeManager reports success.
        boolean likeResult = likedState ? mgr.unlikePost(post) : mgr.likePost(post);
        if (likeResult) {
            PraiseAnimation.playPraise(praiseView, new PraiseAnimation.PraiseCallback() {
                @Override
                public void doUpdatePraiseStatus() {
                    // Runs when the animation calls back. !likedState is the new state, and
                    // likeCount is read at that moment.
                    cell.setPraiseState("" + post.likeCount, !likedState);
                }
            }, mgr.isPostLiked(post));
            // Type 16 is sent for an unlike and 1 for a like, tagged with the current user's id.
            PostMessage liveAction = new PostMessage(likedState ? 16 : 1, SessionManager.fromContext(cell.getContext()).getCurrentUid());
            liveAction.setPost(post);
            EventBus.getDefault().post(liveAction);
        }

    }

    @Override
    public void onCommentClick(UIPostCell cell, T item) {
        if (!this.isFlagDisabled(8)) {
            Post post = PostCells.toPost(this.postExtractor, item);
            CommentListDialogFragment.show(cell.contentView, post.postId, post.posterUserId, post.commentCount);
        }
    }

    @Override
    public void onAvatarClick(UIPostCell cell, T item) {
        if (!this.isFlagDisabled(1)) {
            Post post = PostCells.toPost(this.postExtractor, item);
            // The portrait view serves as both transition arguments.
            UserMainActivity.launchWithTransition(cell.getPortrait(), cell.getPortrait(), post.posterUserId);
        }
    }

    @Override
    public void onUserClick(UIPostCell cell, T item) {
    }

    @Override
    public void onImageClick(UIPostCell cell, T item, List clickClues, int position) {
        if (!this.isFlagDisabled(2)) {
            Post post = PostCells.toPost(this.postExtractor, item);
            // The full-size image list is copied into an array; the tapped position and clickClues
            // are passed through unchanged.
            UrlImgInfo[] imgInfos = post.sourceimgurllist.toArray(new UrlImgInfo[post.sourceimgurllist.size()]);
            ImagesActivity.launch(imgInfos, cell.getContext(), position, clickClues);
        }
    }

    @Override
    public void onTimeClick(UIPostCell cell, long time) {
        UserMainActivity.launch(time);
    }

    @Override
    public void onQuoteClick(UIPostCell cell, QuoteInfo quote) {
        // Opens the quoted topic unless its name equals topicName. With no topicName set, any
        // quote opens.
        if (TextUtils.isEmpty(this.topicName) || !this.topicName.equals(quote.name)) {
            TopicDetailActivity.startTopicDetail(quote.name, quote.identity);
        }

    }

    @Override
    public void onVideoCoverLoaded(UIPostCell cell, T item, long time, Bitmap bitmap) {
        Post post = PostCells.toPost(this.postExtractor, item);
        UrlImgInfo cover = post.thumbimgurllist.get(0);
    }

    @Override
    public void onMoreClick(UIPostCell cell, T item) {
        // A PostCellActions set as the provider is skipped, so no menu appears for it.
        if (this.moreMenuProvider != null && !(this.moreMenuProvider instanceof PostCellActions)) {
            Post post = PostCells.toPost(this.postExtractor, item);
            this.moreMenuProvider.doCellMoreMenuWith(cell, item, post);
        }
    }

    public interface LikeInterceptor<T2> {
        boolean onLike(View cell, T2 item, Post post);
    }

    public interface MoreMenuProvider<T2> {
        BasePopup doCellMoreMenuWith(View cell, T2 item, Post post);
    }

}
