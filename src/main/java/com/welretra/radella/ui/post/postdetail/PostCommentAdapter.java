/*
 * Renders post comments as one item type inside a MultiTypeAdapter. canHandle claims
 * PostCommentInfo items, createViewHolder inflates the row, and bind passes each item to
 * CommentViewHolder.bind. The holder fills in the avatar, nickname, author badge, relative time,
 * mention-styled content, quoted reply and like state. It then wires click handlers that pass
 * through LoginHelper.requireLogin before reaching the CommentActionListener given to setListener.
 * Like state is read from LikeManager on every bind, and a long press opens a copy/delete menu
 * built by showCommentMenu.
 */
package com.welretra.radella.ui.post.postdetail;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.sytavik.welretra.AppComponent;
import com.sytavik.welretra.config.IdRegistry;
import com.sytavik.welretra.protocol.model.PostCommentInfo;
import com.sytavik.welretra.userinfo.BriefUserInfoCache;
import com.welretra.radella.common.LoginHelper;
import com.welretra.radella.data.LikeManager;
import com.welretra.radella.helper.DateUtils;
import com.welretra.radella.helper.ViewActivityUtils;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.user.UserMainActivity;
import com.welretra.radella.ui.widget.HighlightLinkMovement;
import com.welretra.radella.ui.widget.NoUnderlineSpanStyler;
import com.welretra.radella.ui.widget.PraiseAnimation;
import com.welretra.radella.ui.widget.QuoteText;
import com.welretra.radella.ui.widget.UserNicknameView;
import com.welretra.radella.ui.widget.UserPortraitView;
import com.welretra.radella.widget.UrlImageView;
import com.silkroadpk.meelan.R;

public class PostCommentAdapter extends MultiTypeAdapter.ItemDelegate {
    /**
     * Shared by every holder for the mention spans built in buildContentText; the styler is
     * created once rather than per bind.
     */
    private QuoteText.SpanStyler mentionFormatter = new NoUnderlineSpanStyler(null);
    /**
     * A tapped user mention opens that user's page through the span's quote identity; topic
     * mention taps do nothing.
     */
    private QuoteText.SpanClickListener spanListener = new QuoteText.SpanClickListener() {
        @Override
        public void onUserSpanClick(QuoteText.QuoteSpan span) {
            UserMainActivity.launch(span.quote.identity);
        }

        @Override
        public void onTopicSpanClick(QuoteText.QuoteSpan span) {
        }
    };

    /**
     * currentUserId is compared with each comment's userid to show the author badge, and with the
     * session uid to decide whether delete is offered.
     */
    public PostCommentAdapter(long currentUserId) {
        this.currentUserId = currentUserId;
    }

    @Override
    public boolean canHandle(Object item) {
        return item instanceof PostCommentInfo;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createCommentViewHolder(parent);
    }

    @Override
    public void bind(Object item, RecyclerView.ViewHolder holder, int position) {
        bindComment((PostCommentInfo) item, (CommentViewHolder) holder, position);
    }

    public CommentViewHolder createCommentViewHolder(ViewGroup parent) {
        LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_comment_item, parent, false);
        return new CommentViewHolder(itemView);
    }

    public void bindComment(PostCommentInfo entity, CommentViewHolder holder, int position) {
        holder.bind(entity);
    }

    /**
     * Views are looked up once in the constructor. bind reassigns every listener on each call, so
     * the closures capture the item now shown rather than the item a recycled row held before.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder {
        private View itemLayout;
        private UserPortraitView avatarView;
        private UserNicknameView nicknameView;
        private View quoteLayout;
        private TextView quoteContentView;
        private View authorView;

        private TextView timeView;
        private TextView contentView;

        private View praiseLayout;
        private ImageView praiseIcon;
        private TextView praiseCountView;
        private ImageView commentIcon;

        public CommentViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.comment_item_layout);
            avatarView = (UserPortraitView) itemView.findViewById(R.id.avatar);
            // The avatar needs an image config built from its own context before setUser loads
            // anything into it.
            avatarView.config = UrlImageView.UrlImageConfig.createForContext(avatarView.getContext());
            nicknameView = (UserNicknameView) itemView.findViewById(R.id.userNick);
            timeView = (TextView) itemView.findViewById(R.id.times);
            contentView = (TextView) itemView.findViewById(R.id.comment_content);
            praiseLayout = itemView.findViewById(R.id.praise_layout);
            praiseIcon = (ImageView) itemView.findViewById(R.id.praise_image);
            praiseCountView = (TextView) itemView.findViewById(R.id.praise);
            commentIcon = (ImageView) itemView.findViewById(R.id.comment);
            quoteContentView = (TextView) itemView.findViewById(R.id.quote_comment_content);
            quoteLayout = itemView.findViewById(R.id.quote_layout);
            authorView = itemView.findViewById(R.id.author);
        }

        public void bind(final PostCommentInfo info) {
            avatarView.setUser(info.userid, info.headicon);
            // The quote block is hidden when there is no quoted text, but buildQuoteText still
            // fills the hidden view below.
            if (TextUtils.isEmpty(info.recontent)) {
                quoteLayout.setVisibility(View.GONE);
            } else {
                quoteLayout.setVisibility(View.VISIBLE);
            }
            nicknameView.bindUser(info.userid, info.nickname);

            // The author badge marks comments whose writer matches the id passed to the
            // constructor.
            if (info.userid == currentUserId) {
                authorView.setVisibility(View.VISIBLE);
            } else {
                authorView.setVisibility(View.GONE);
            }
            timeView.setText(DateUtils.formatTimeAgo(timeView.getContext(), info.createtime));
            contentView.setText(buildContentText(info));
            // Without a link movement method, the ClickableSpans in the text would not receive
            // taps.
            contentView.setMovementMethod(HighlightLinkMovement.getInstance());
            // doAnim false sets the icon with no animation; the like count is also refreshed
            // inside the praise callback.
            updatePraiseState(info, false);
            updateLikeCount(info);
            quoteContentView.setText(buildQuoteText(info));
            quoteContentView.setMovementMethod(HighlightLinkMovement.getInstance());

            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserMainActivity.launchWithTransition(avatarView, avatarView, info.userid);
                }
            });
            commentIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LoginHelper.requireLogin(v, null)) {
                        if (listener != null) listener.onReply(info);
                    }
                }
            });

            quoteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LoginHelper.requireLogin(v, null)) {
                        if (listener != null) {
                            // Builds a temporary PostCommentInfo from the quoted fields, so the
                            // reply targets the quoted comment instead of this one. Only the id,
                            // author, content and nickname are filled in.
                            PostCommentInfo quote = new PostCommentInfo();
                            quote.commentid = info.recommentid;
                            quote.userid = info.recommentuserid;
                            quote.content = info.recontent;
                            quote.nickname = info.recommentusernickname;
                            listener.onReply(quote);
                        }
                    }
                }
            });
            quoteContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forwarded so that taps on the quote text get the same login check and reply
                    // handling as the quote block.
                    quoteLayout.callOnClick();
                }
            });
            praiseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LoginHelper.requireLogin(v, null)) {
                        if (listener != null) {
                            listener.onPraise(info);
                            // Runs after the listener, so the icon and the animation show whatever
                            // LikeManager reports once onPraise has returned. The animation plays
                            // only if the comment now reads as liked.
                            updatePraiseState(info, true);
                        }
                    }
                }
            });
            itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (LoginHelper.requireLogin(v, null)) {
                        // The application context is cast to AppComponent to reach the session
                        // user store.
                        AppComponent appComponent = (AppComponent)(v.getContext().getApplicationContext());
                        // Delete is offered when the session user wrote the comment, when the
                        // session user matches the constructor's id, or when IdRegistry lists the
                        // session user.
                        if (info.userid == appComponent.getUserStore().getSessionUid()
                                || currentUserId == appComponent.getUserStore().getSessionUid()
                                || IdRegistry.isListed(appComponent.getUserStore().getSessionUid())) {
                            showCommentMenu(nicknameView, info, true);
                        } else {
                            showCommentMenu(nicknameView, info, false);
                        }
                    }

                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Forwards to the item's long-press handling; returning false leaves the press
                    // unconsumed by this listener.
                    itemLayout.performLongClick();
                    return false;
                }
            });
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LoginHelper.requireLogin(v, null)) {
                        if (listener != null) listener.onReply(info);
                    }
                }
            });
        }

        /**
         * Prefers the nickname cached in BriefUserInfoCache and falls back to the one carried in
         * the comment. For example, the name "Ann" and the quoted text "hi" give "Ann: hi", with
         * characters 0 to 3 clickable to open Ann's page. With no name at all, the bare quoted
         * text is returned.
         */
        private CharSequence buildQuoteText(final PostCommentInfo info) {
            String userName = BriefUserInfoCache.getInstance().getNickname(info.recommentuserid);
            if (TextUtils.isEmpty(userName)) {
                userName = info.recommentusernickname;
            }
            if (TextUtils.isEmpty(userName)) {
                return info.recontent;
            } else {
                String text = userName + ": " + info.recontent;
                Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
                ClickableSpan span = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        UserMainActivity.launch(info.recommentuserid);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // The color is applied on every draw, and the underline is turned off so
                        // the name reads as plain colored text.
                        ds.setColor(quoteContentView.getResources().getColor(R.color.quote_user_color));
                        ds.setUnderlineText(false);
                    }
                };
                spannable.setSpan(span, 0, userName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                return spannable;
            }
        }

        /**
         * Returns the raw content when it is empty or has no mention list. Otherwise it reuses the
         * QuoteText stored on info.tmpAnalyzedContent, and parses again and stores the result only
         * when none is stored, the stored value is another type, or isTextChanged reports
         * different content. This keeps rebinding the same comment from parsing again.
         */
        private CharSequence buildContentText(final PostCommentInfo info) {
            if (TextUtils.isEmpty(info.content)) {
                return info.content;
            }

            if (QuoteText.isNullOrEmpty(info.atnicknamelist)) {
                return info.content;
            }

            QuoteText analyzedContent = null;
            if (info.tmpAnalyzedContent != null) {
                if (info.tmpAnalyzedContent instanceof QuoteText) {
                    analyzedContent = (QuoteText) info.tmpAnalyzedContent;
                }
            }
            if (analyzedContent == null || analyzedContent.isTextChanged(info.content)) {
                analyzedContent = QuoteText.parse(info.content, info.atnicknamelist, null);
                info.tmpAnalyzedContent = analyzedContent;
            }
            return analyzedContent.buildSpannable(spanListener, mentionFormatter);
        }

        private void updatePraiseState(final PostCommentInfo info, boolean doAnim) {
            // Read once and captured by the callback, so the icon's selected state matches the
            // value that decided the animation.
            final boolean isPraised = LikeManager.getInstance().isCommentLikedById(info.commentid);
            PraiseAnimation.playPraise(praiseIcon, new PraiseAnimation.PraiseCallback() {
                @Override
                public void doUpdatePraiseStatus() {
                    praiseIcon.setSelected(isPraised);
                    updateLikeCount(info);
                }
            }, isPraised && doAnim);
        }

        private void updateLikeCount(PostCommentInfo info) {
            praiseCountView.setText(String.valueOf(getLikeCount(info)));
        }
    }

    /**
     * Shows 1 when likecount is 0 but LikeManager says the comment is liked, so a like made here
     * is visible at once. For example, likecount 0 and liked gives "1", likecount 0 and not liked
     * gives "0", and likecount 5 gives "5" either way.
     */
    private int getLikeCount(PostCommentInfo info) {
        int praise = info.likecount;
        if (praise == 0) {
            boolean isliked = LikeManager.getInstance().isCommentLikedById(info.commentid);
            if (isliked) {
                praise = 1;
            }
        }
        return praise;
    }

    private long currentUserId;
    private CommentActionListener listener;

    /**
     * The popup is anchored to the nickname view that bind passes in, inside the activity found
     * from that view. Copy puts the comment's content on the clipboard, and delete forwards the
     * comment to the listener.
     */
    private void showCommentMenu(View v, PostCommentInfo entity, boolean isCanDelete) {

        final PostCommentInfo comment = entity;
        final Context context = v.getContext();

        PopupMenu popupMenu = new PopupMenu(ViewActivityUtils.getActivity(v), v);
        Menu menu = popupMenu.getMenu();
        popupMenu.getMenuInflater().inflate(R.menu.comment_item_action_menu, menu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.copy:
                        if (comment != null) {
                            copyToClipboard(context, comment.content);
                        }
                        break;
                    case R.id.delete:
                        if (listener != null) listener.onDelete(comment);
                        break;
                }
                // Returns true for every menu item, marking the click as handled.
                return true;
            }
        });
        // Hidden rather than removed, so the inflated menu keeps the same entries every time.
        menu.findItem(R.id.delete).setVisible(isCanDelete);
        popupMenu.show();
    }

    private void copyToClipboard(Context context, String conetnt) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is created with a null label and holds only the plain text.
        ClipData clip = ClipData.newPlainText(null, conetnt);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * While no listener is set, reply, praise and delete taps have no effect, and praise taps do
     * not refresh the icon.
     */
    public void setListener(CommentActionListener listener) {
        this.listener = listener;
    }

    public interface CommentActionListener {
        void onPraise(PostCommentInfo entity);

        void onReply(PostCommentInfo entity);

        void onDelete(PostCommentInfo entity);
    }
}
