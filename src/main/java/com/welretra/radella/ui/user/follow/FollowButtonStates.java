/*
 * Builds QuickViewCallbacks presets that decide, for each user, how the follow button looks,
 * whether the row's menu button shows and whether post previews appear. Each preset is a
 * CompositeButtonCallbacks holding three parts: a button state, a UserFilter and a
 * QuickViewFilter. It forwards each call to the matching part. DefaultButtonState and its subclass
 * RequestButtonState drive the button, FollowableCheck decides the menu and PrivacyCheck decides
 * the previews; the public factories differ only in the flags and parts they plug in.
 */
package com.welretra.radella.ui.user.follow;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.config.IdRegistry;
import com.sytavik.welretra.protocol.model.BaseUser;
import com.sytavik.welretra.protocol.model.UserWithFollowRequest;
import com.sytavik.welretra.protocol.model.UserWithQuickView;
import com.welretra.radella.im.ContactManager;
import com.silkroadpk.meelan.R;

/**
 * Factory class for different behaviors of follow button.
 */
public class FollowButtonStates {

    /**
     * Shows the follow button for users who can still be followed, and offers hooks that let
     * subclasses show it for other users as well.
     */
    private static class DefaultButtonState implements QuickViewHolder.FollowButtonCallbacks {


        public DefaultButtonState(boolean enabled) {
            this.enabled = enabled;
        }

        private boolean enabled;

        @Override
        public void bindButton(BaseUser user, Button followButton) {
            if (!enabled) {
                followButton.setVisibility(View.GONE);
                return;
            }

            // A user counts as not followable when they are the signed-in user, already a
            // ContactManager contact, or listed in IdRegistry; for those users the button shows
            // only if isEnabledFor allows it. Example: an existing contact gets a hidden button
            // here, but a visible one from RequestButtonState while their request is pending.
            boolean unfollowable = SessionManager.fromContext(followButton.getContext()).getCurrentUid() == user.userid
                    || ContactManager.getInstance().hasContact(user.userid)
                    || IdRegistry.isListed(user.userid);
            boolean followable = unfollowable ? isEnabledFor(user) : true;

            if (followable) {
                followButton.setText(labelResId(user));
                followButton.setVisibility(View.VISIBLE);
            } else {
                followButton.setVisibility(View.GONE);
            }
        }

        protected boolean isEnabledFor(BaseUser user) {
            // The default is false, so a user caught by the check in bindButton gets a hidden
            // button unless a subclass overrides this.
            return false;
        }

        protected int labelResId(BaseUser user) {
            return R.string.follow;
        }

        @Override
        public void showFollowing(BaseUser user, Button followButton) {
            // Runs on click, before the server answers. It changes only the text, and the next
            // bindButton call replaces it.
            followButton.setText(R.string.cell_following);
        }
    }

    /**
     * Button state for follow-request lists: shows the agree label while a request is pending and
     * the follow label after it has been applied.
     */
    private static class RequestButtonState extends DefaultButtonState {
        public RequestButtonState() { super(true); }

        @Override
        protected int labelResId(BaseUser user) {
            // Label cases: a UserWithFollowRequest that is not yet applied gets agree_request; an
            // applied one, or a user of any other type, gets the default follow label.
            int resId = R.string.agree_request;
            if (user instanceof UserWithFollowRequest) {
                UserWithFollowRequest waitingUser = (UserWithFollowRequest) user;
                if (waitingUser.isApplied()) {
                    resId = super.labelResId(user);
                }
            } else {
                resId = super.labelResId(user);
            }
            return resId;
        }

        @Override
        protected boolean isEnabledFor(BaseUser user) {
            // A pending request keeps the button visible even for a contact or a listed user;
            // without one, the result falls back to the default, which is false.
            boolean enabled = false;
            if (user instanceof UserWithFollowRequest) {
                UserWithFollowRequest waitingUser = (UserWithFollowRequest) user;
                if (waitingUser.isOnRequest()) enabled = true;
            }
            if (!enabled) enabled = super.isEnabledFor(user);
            return enabled;
        }
    }

    /**
     * Any part left null turns its calls into no-ops and makes both filters return false, which
     * hides the menu and the post previews.
     */
    private static class CompositeButtonCallbacks implements QuickViewHolder.QuickViewCallbacks {
        @Override
        public void bindButton(BaseUser user, Button followButton) {
            if (buttonCallbacks != null) {
                buttonCallbacks.bindButton(user, followButton);
            }
        }

        @Override
        public void showFollowing(BaseUser user, Button followButton) {
            if (buttonCallbacks != null) {
                buttonCallbacks.showFollowing(user, followButton);
            }
        }

        @Override
        public boolean canFollowView(UserWithQuickView viewData) {
            if (viewFilter != null) {
                return viewFilter.canFollowView(viewData);
            }
            return false;
        }

        @Override
        public boolean canFollow(Context context, BaseUser user) {
            if (userFilter != null) {
                return userFilter.canFollow(context, user);
            }
            return false;
        }



        public QuickViewHolder.FollowButtonCallbacks buttonCallbacks;
        public QuickViewHolder.UserFilter userFilter;
        public QuickViewHolder.QuickViewFilter viewFilter;
    }

    /**
     * Check if we can follow user
     */
    private static class FollowableCheck implements QuickViewHolder.UserFilter {

        public FollowableCheck(boolean enabled) {
            this.enabled = enabled;
        }

        private boolean enabled;

        @Override
        public boolean canFollow(Context context, BaseUser user) {
            // A disabled instance returns false for every user, so presets built with false never
            // show the menu button.
            if (!enabled) return false;

            boolean self = SessionManager.fromContext(context).getCurrentUid() == user.userid;
            if (self) return false;

            // Otherwise the menu shows for every user except the signed-in one and any user listed
            // in IdRegistry.
            return !IdRegistry.isListed(user.userid);
        }
    }

    /**
     * Decide whether post previews are shown, based on account privacy.
     */
    private static class PrivacyCheck implements QuickViewHolder.QuickViewFilter {

        public PrivacyCheck(boolean canFollowPrivateAccounts) {
            this.enabled = canFollowPrivateAccounts;
        }

        private boolean enabled;

        @Override
        public boolean canFollowView(UserWithQuickView viewData) {
            // A UserWithFollowRequest shows previews only when it is not private, whatever the
            // flag; any other data, including null, gets the flag as it is.
            if (viewData instanceof UserWithFollowRequest) {
                return !((UserWithFollowRequest) viewData).isprivate;

            } else {
                return enabled;
            }
        }
    }

    public static QuickViewHolder.QuickViewCallbacks createDefault() {
        // Button on, menu never shown, and previews for all users except private ones that carry
        // follow-request data.
        CompositeButtonCallbacks callbacks = new CompositeButtonCallbacks();
        callbacks.buttonCallbacks = new DefaultButtonState(true);
        callbacks.userFilter = new FollowableCheck(false);
        callbacks.viewFilter = new PrivacyCheck(true);
        return callbacks;
    }

    public static QuickViewHolder.QuickViewCallbacks createPrivacyAware(boolean canFollowPrivateAccounts) {
        CompositeButtonCallbacks callbacks = new CompositeButtonCallbacks();
        callbacks.buttonCallbacks = new DefaultButtonState(true);
        callbacks.userFilter = new FollowableCheck(false);
        callbacks.viewFilter = new PrivacyCheck(canFollowPrivateAccounts);
        return callbacks;
    }

    public static QuickViewHolder.QuickViewCallbacks createInverted(boolean canFollowPrivateAccounts) {
        // With true, the button is hidden and the menu shows for everyone except self and listed
        // users. With false, the button shows and the menu never does. In both cases previews
        // appear only for non-private follow-request users.
        CompositeButtonCallbacks callbacks = new CompositeButtonCallbacks();
        callbacks.buttonCallbacks = new DefaultButtonState(!canFollowPrivateAccounts);
        callbacks.userFilter = new FollowableCheck(canFollowPrivateAccounts);
        callbacks.viewFilter = new PrivacyCheck(false);
        return callbacks;
    }

    /**
     * Hide the follow button and always show the menu.
     */
    public static QuickViewHolder.QuickViewCallbacks createHidden() {
        CompositeButtonCallbacks callbacks = new CompositeButtonCallbacks();
        callbacks.buttonCallbacks = new DefaultButtonState(false);
        // Unlike FollowableCheck, this filter returns true for every user, including the signed-in
        // one.
        callbacks.userFilter = new QuickViewHolder.UserFilter() {
            @Override
            public boolean canFollow(Context context, BaseUser user) {
                return true;
            }
        };
        callbacks.viewFilter = new PrivacyCheck(false);
        return callbacks;
    }

    /**
     * Create listener to follow requests
     */
    public static QuickViewHolder.QuickViewCallbacks createRequests() {
        // Same as createDefault, except that the button uses RequestButtonState for its label and
        // visibility.
        CompositeButtonCallbacks callbacks = new CompositeButtonCallbacks();
        callbacks.buttonCallbacks = new RequestButtonState();
        callbacks.userFilter = new FollowableCheck(false);
        callbacks.viewFilter = new PrivacyCheck(true);
        return callbacks;
    }
}
