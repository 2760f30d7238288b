/*
 * Renders one user card in a RecyclerView: portrait, nickname, distance, gender and age, fans
 * count, country, synopsis, up to two post previews, a follow button and a menu button. The
 * adapter sets callbacks and events right after construction; bind stores the user and reads
 * callbacks, so both must be set before it runs. The callbacks decide the follow button, the
 * menu's visibility and whether previews show. Clicks never act directly: each one posts a value
 * to a UserEvents LiveData, with the user and the holder's current adapter position, and
 * UserFollowBinder reacts to it.
 */
package com.welretra.radella.ui.user.follow;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.protocol.model.BaseUser;
import com.sytavik.welretra.protocol.model.NearbyUser;
import com.sytavik.welretra.protocol.model.PostDetailParam;
import com.sytavik.welretra.protocol.model.PostSnapshotInfo;
import com.sytavik.welretra.protocol.model.UserWithQuickView;
import com.welretra.radella.drawable.DrawableHelper;
import com.welretra.radella.helper.DateUtils;
import com.welretra.radella.helper.FormatUtils;
import com.welretra.radella.ui.widget.UserNicknameView;
import com.welretra.radella.ui.widget.UserPortraitView;
import com.welretra.radella.widget.UrlImageView;
import com.silkroadpk.meelan.R;

import java.lang.ref.WeakReference;

/**
 * View holder for user profile card
 */
public class QuickViewHolder extends RecyclerView.ViewHolder {

    // #region -- view binding

    private View quickViewLayout;
    /**
     * Post preview images and their cover overlays; a cover shows a play icon for a video post, or
     * otherwise an image count.
     */
    private UrlImageView firstPostImage;
    private View firstPostCover;
    private UrlImageView secondPostImage;
    private View secondPostCover;

    private Button followButton;
    private ImageView menuButton;

    private UserPortraitView portraitView;
    private UserNicknameView nicknameView;
    private TextView distanceView;
    private TextView sexAgeView;
    private TextView descriptionView;
    private TextView countryView;
    private TextView fansCountView;


    /**
     * User from the last bind call. The click handlers and bindFollowButton read it, so partial
     * rebinds reuse it.
     */
    private BaseUser boundUser;
    private boolean isSelf;

    private void bindViews() {
        portraitView = (UserPortraitView) itemView.findViewById(com.sytavik.accountkit.R.id.icon);
        nicknameView = (UserNicknameView) itemView.findViewById(R.id.nickname);
        distanceView = (TextView) itemView.findViewById(R.id.distance_time);
        followButton = (Button) itemView.findViewById(R.id.follow_button);
        descriptionView = (TextView) itemView.findViewById(R.id.description);
        sexAgeView = (TextView) itemView.findViewById(R.id.sex_age);
        fansCountView = (TextView) itemView.findViewById(R.id.fansCount);
        countryView = (TextView) itemView.findViewById(R.id.country);
        quickViewLayout = itemView.findViewById(R.id.quickview);
        firstPostImage = (UrlImageView) itemView.findViewById(R.id.firstPostImage);
        firstPostCover = itemView.findViewById(R.id.firstPostCover);
        secondPostImage = (UrlImageView) itemView.findViewById(R.id.secondPostImage);
        secondPostCover = itemView.findViewById(R.id.secondPostCover);
        menuButton = (ImageView) itemView.findViewById(R.id.popup_menu);


        // Each image view gets a config created from the item's context before bind sets any URL.
        portraitView.config = UrlImageView.UrlImageConfig.createForContext(itemView.getContext());
        firstPostImage.config = UrlImageView.UrlImageConfig.createForContext(itemView.getContext());
        secondPostImage.config = UrlImageView.UrlImageConfig.createForContext(itemView.getContext());

        countryView.setBackground(createBackground(4, R.color.bg_red_FF342A));
        fansCountView.setBackground(createBackground(4, R.color.bg_yellow_FFB700));


        // A click anywhere on the card reports the portrait view, not the card, so the user page
        // transition starts from the portrait.
        itemView.setOnClickListener(v -> onCardClick(v));
        followButton.setOnClickListener(v -> onFollowClick(v));
        firstPostImage.setOnClickListener(v -> onFirstPostClick(v));
        secondPostImage.setOnClickListener(v -> onSecondPostClick(v));
        menuButton.setOnClickListener(v -> onMenuClick(v));
    }
    // #endregion

    // #region -- event handling

    private void onCardClick(View v) {
        notifyPortraitClick(portraitView);
    }

    private void onFollowClick(View v) {
        requestFollow();
    }

    private void onFirstPostClick(View v) {
        openFirstPost();
    }

    private void onSecondPostClick(View v) {
        openSecondPost();
    }

    private void onMenuClick(View v) {
        requestMenu();
    }

    private Drawable createBackground(int radiusDp, int colorResId) {
        // radiusDp is in density-independent pixels, and colorResId is resolved to a color from
        // the item's resources before the rounded drawable is built.
        Resources res = itemView.getContext().getResources();
        int color = res.getColor(colorResId);
        return DrawableHelper.createRoundRectDrawableDp(itemView.getContext(), radiusDp, color);
    }

    public int currentPosition() {
        // Read at click time rather than stored at bind, so it follows item moves. It can be
        // RecyclerView.NO_POSITION (-1), which UserFollowBinder passes through clampPosition.
        return getAdapterPosition();
    }

    public QuickViewHolder(View itemView) {
        super(itemView);
        bindViews();
    }

    public static QuickViewHolder create(ViewGroup parent) {
        // Inflated with attachToRoot set to false so that RecyclerView can attach the view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_quick_view_user, parent, false);
        return new QuickViewHolder(itemView);
    }

    public void bind(BaseUser user) {
        boundUser = user;
        isSelf = SessionManager.fromContext(itemView.getContext()).getCurrentUid() == user.userid;
        // Every step below reads boundUser, which is assigned above; the follow button, the posts
        // and the menu also read callbacks.
        portraitView.setUser(user.userid, user.headicon);
        nicknameView.bindUser(user.userid, user.nickname);
        bindDistance();
        bindFollowButton();
        bindSynopsis();
        bindGenderAge();
        fansCountView.setText(formatFans());
        bindCountry();
        bindPosts();
        bindMenu();
    }

    /**
     * Show the user's synopsis, or a placeholder when it is empty
     */
    protected void bindSynopsis() {
        if (boundUser.synopsis == null || boundUser.synopsis.length() == 0) {
            descriptionView.setText(R.string.empty_user_description);
        } else {
            descriptionView.setText(boundUser.synopsis);
        }
    }

    /**
     * Quick view data of current user
     */
    private UserWithQuickView asQuickView() {
        // Returns null for users without quick-view data, and callers check for null before
        // reading postlist.
        if (boundUser instanceof UserWithQuickView) {
            return (UserWithQuickView) boundUser;
        }
        return null;
    }

    private void bindPostCover(View cover, PostSnapshotInfo postData) {
        if (postData == null) {
            cover.setVisibility(View.GONE);
            return;
        }
        cover.setVisibility(View.VISIBLE);
        // type 1 is a video post
        if (postData.type == 1) {
            cover.findViewById(R.id.play_button).setVisibility(View.VISIBLE);
            cover.findViewById(R.id.image_num).setVisibility(View.GONE);
        } else {
            cover.findViewById(R.id.play_button).setVisibility(View.GONE);
            TextView imageNum = (TextView) cover.findViewById(R.id.image_num);
            imageNum.setVisibility(View.VISIBLE);
            // A count of 0 leaves the label empty instead of showing 0; for example, a contentnum
            // of 3 shows "3".
            if (postData.contentnum != 0) {
                int num = postData.contentnum;
                imageNum.setText(String.valueOf(num));
            } else {
                imageNum.setText("");
            }
        }
    }

    /**
     * Bind post image data.
     */
    public void bindPosts() {
        UserWithQuickView viewData = asQuickView();
        // Previews need three things: callbacks.canFollowView must allow them, the user must have
        // quick-view data, and postlist must have at least one entry; otherwise the whole preview
        // area is hidden. canFollowView is called before the null check, so filters must accept
        // null.
        if (callbacks.canFollowView(viewData) && viewData != null
                && viewData.postlist != null && viewData.postlist.size()!=0) {
            quickViewLayout.setVisibility(View.VISIBLE);
            firstPostImage.setVisibility(View.VISIBLE);
            firstPostImage.setStringUrl(viewData.postlist.get(0).thumbimageurl);
            bindPostCover(firstPostCover, viewData.postlist.get(0));


            // Example: a one-post list shows the first image and hides the second image and its
            // cover; a list of two or more shows the first two posts.
            if (viewData.postlist.size() > 1) {
                secondPostImage.setVisibility(View.VISIBLE);
                secondPostImage.setStringUrl(viewData.postlist.get(1).thumbimageurl);
                bindPostCover(secondPostCover, viewData.postlist.get(1));
            } else {
                secondPostImage.setVisibility(View.GONE);
                bindPostCover(secondPostCover, null);
            }
        } else {
            quickViewLayout.setVisibility(View.GONE);
        }
    }

    private void bindDistance() {
        if (boundUser instanceof NearbyUser) {
            distanceView.setVisibility(View.VISIBLE);
            NearbyUser nearby = (NearbyUser) boundUser;
            // The distance and the time-ago text are joined by two spaces.
            String text = String.format("%s  %s"
                    , FormatUtils.formatDistance(itemView.getContext(), nearby.distance)
                    , DateUtils.formatTimeAgo(itemView.getContext(), nearby.pasttime));
            distanceView.setText(text);
        } else {
            distanceView.setVisibility(View.GONE);
        }
    }

    /**
     * Bind follow button
     */
    public void bindFollowButton() {
        // Delegates entirely to callbacks, so the button's text and visibility depend on the
        // preset chosen in FollowButtonStates.
        callbacks.bindButton(boundUser, followButton);
    }

    private void bindMenu() {
        // Presets built with FollowableCheck(false) always hide the menu button here.
        if (callbacks.canFollow(itemView.getContext(), boundUser)) {
            menuButton.setVisibility(View.VISIBLE);
        } else {
            menuButton.setVisibility(View.GONE);
        }
    }

    private void bindGenderAge() {
        int iconId = FormatUtils.getFemaleWhiteIcon(boundUser.gender);
        Drawable drawable = null;
        // An icon id of 0 means there is no icon, so the drawable stays null and no compound
        // drawable is shown.
        if (iconId != 0) {
            drawable = itemView.getResources().getDrawable(iconId);
            // setCompoundDrawables draws nothing without bounds, so the bounds are first set to
            // the drawable's minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        int backgroundColor = R.color.bg_purple_7b489d;
        // Gender values 1 and 2 each pick their own background color; any other value keeps the
        // purple default.
        if (boundUser.gender == 1) {
            backgroundColor = R.color.bg_blue_0578FF;
        } else if (boundUser.gender == 2) {
            backgroundColor = R.color.bg_pink_FF97B5;
        }

        sexAgeView.setBackground(createBackground(2, backgroundColor));
        sexAgeView.setCompoundDrawables(drawable, null, null, null);
        sexAgeView.setCompoundDrawablePadding(4);
        sexAgeView.setText(boundUser.age);
    }

    private void bindCountry() {
        // A null or empty country hides the badge.
        if (boundUser.country != null && boundUser.country.length() != 0) {
            countryView.setVisibility(View.VISIBLE);
            countryView.setText(countryText());
        } else {
            countryView.setVisibility(View.GONE);
        }
    }

    private String formatFans() {
        return FormatUtils.formatFans(itemView.getContext(), boundUser.fanscount, true);
    }

    private String countryText() {
        return boundUser.country;
    }

    private void notifyPortraitClick(View portraitImage) {
        // The portrait is held through a WeakReference so that the event value does not keep the
        // view alive; UserFollowBinder falls back to a plain launch when the view is gone.
        events.popupEvents.setValue(Pair.create(boundUser.userid, new WeakReference<>(portraitImage)));
    }

    private void openPost(int position) {
        UserWithQuickView viewData = asQuickView();

        if (viewData != null) {
            // Index 1 can only be reached from the second image, which bindPosts shows only when
            // postlist has two or more entries.
            PostDetailParam detailParam = new PostDetailParam(viewData.postlist.get(position).postid, boundUser.userid);
            events.postDetailEvents.setValue(detailParam);
        }
    }

    private void openFirstPost() {
        openPost(0);
    }

    private void openSecondPost() {
        openPost(1);
    }

    private void requestFollow() {
        // The button shows the following label at once, before the server answers; the follow
        // action redraws the button later.
        callbacks.showFollowing(boundUser, followButton);
        // LiveData.setValue must run on the main thread; it notifies active observers, here the
        // followRequests observer in UserFollowBinder.
        events.followRequests.setValue(new Pair<>(boundUser, currentPosition()));
    }

    private void requestMenu() {
        // UserFollowBinder opens the popup menu for this event, and ignores it when no popupAction
        // is set.
        events.unfollowRequests.setValue(new Pair<>(boundUser, currentPosition()));
    }
    // #endregion


    // #region - callback configuration

    public interface QuickViewCallbacks extends FollowButtonCallbacks, UserFilter, QuickViewFilter {
    }

    public interface FollowButtonCallbacks {
        /**
         * Called on every bind.
         */
        void bindButton(BaseUser user, Button followButton);
        /**
         * Called on click, before the follow request is posted.
         */
        void showFollowing(BaseUser user, Button followButton);
    }

    public interface UserFilter {
        /**
         * Decides whether the menu button is visible for a user.
         */
        boolean canFollow(Context context, BaseUser user);
    }

    public interface QuickViewFilter {
        /**
         * Decides whether post previews show; it receives null for users without quick-view data.
         */
        boolean canFollowView(UserWithQuickView viewData);
    }

    /**
     * Both fields are set by QuickViewAdapter.createHolder before the first bind.
     */
    public QuickViewCallbacks callbacks;
    public UserEvents events;
    // #endregion
}
