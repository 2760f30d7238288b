/*
 * Builds UserFollowBinder presets and the follow, unfollow and unblock actions they run. A factory
 * pairs a FollowAction, run when a row's follow button is clicked, with a PopupAction, run from
 * the row's popup menu. UserFollowBinder calls both with a position it has already passed through
 * clampPosition. Follow and unfollow go through performFollow, which requires login, sends the
 * FollowParam through ContactManager, binds the stream with the activity's bindUntilDestroy and
 * reports the outcome through Runnables. Each action then asks the host's adapter to redraw the
 * affected row so the button shows the new state.
 */
package com.welretra.radella.ui.user.follow;

import android.widget.TextView;

import com.sytavik.welretra.api.CacheRegistry;
import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.protocol.model.BaseUser;
import com.sytavik.welretra.protocol.model.FollowParam;
import com.sytavik.welretra.protocol.model.FollowResult;
import com.sytavik.welretra.protocol.model.UserIdParam;
import com.sytavik.welretra.protocol.model.UserWithFollowRequest;
import com.sytavik.welretra.response.ApiResponse;
import com.welretra.radella.common.BaseObserver;
import com.welretra.radella.common.LoginHelper;
import com.welretra.radella.common.RxTransformers;
import com.welretra.radella.data.BlockManager;
import com.welretra.radella.im.ContactManager;
import com.welretra.radella.ui.base.BaseListFragment;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.silkroadpk.meelan.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Factory class for presets to configure user follow behavior.
 */
public class FollowActions {

    /**
     * Create a binder that follows users and offers unfollow in the popup menu.
     */
    public static UserFollowBinder createFollowBinder(final BaseListFragment host, UserEvents events) {
        // Follow clicks send a plain follow, and the popup's action button offers unfollow.
        UserFollowBinder callbacks = new UserFollowBinder(host, events);
        callbacks.followAction = new FollowUserAction();
        callbacks.popupAction = new UnfollowAction();
        return callbacks;
    }

    /**
     * Follow clicks work as in createFollowBinder, but the popup's button unblocks the user
     * through BlockManager instead of unfollowing.
     */
    public static UserFollowBinder createUnblockBinder(final BaseListFragment host, UserEvents events) {
        UserFollowBinder callbacks = new UserFollowBinder(host, events);
        callbacks.followAction = new FollowUserAction();
        callbacks.popupAction = new UnblockAction();
        return callbacks;
    }

    /**
     * FollowRequestAction accepts a pending follow request when the row has one and falls back to
     * a plain follow otherwise; the popup offers unfollow.
     */
    public static UserFollowBinder createRequestBinder(final BaseListFragment host, UserEvents events) {
        UserFollowBinder callbacks = new UserFollowBinder(host, events);
        callbacks.followAction = new FollowRequestAction();
        callbacks.popupAction = new UnfollowAction();
        return callbacks;
    }

    /**
     * The same Runnable is passed for success and failure, so the row refresh runs whatever the
     * server answers. The position goes through clampPosition at run time, after the response
     * arrives.
     */
    private static void followAndRefresh(final BaseListFragment host, FollowParam followParam, int rawPosition) {
        final int position = rawPosition;
        Runnable refresher = new Runnable() {
            @Override
            public void run() {
                int realPosition = host.getRecyclerView().clampPosition(position);
                // With a payload, RecyclerView rebinds the row with that payload instead of doing
                // a full rebind. QuickViewAdapter.bindPartial then reruns only bindFollowButton,
                // which recomputes the button from ContactManager and the user data. On both
                // success and failure this replaces the label that showFollowing set on click.
                host.getAdapter().notifyItemChanged(realPosition, SharedInstance.instance);
            }
        };

        performFollow(host, followParam, refresher, refresher);
    }

    /**
     * Send follow parameters to server, invoking callbacks upon
     * success/failure.
     */
    private static void performFollow(final BaseListFragment host, FollowParam followParam
            , final Runnable onSuccess, final Runnable onFailure) {
        // When requireLogin returns false nothing is sent and neither Runnable runs, so the button
        // keeps the following label set on click until the row is next bound.
        if (!LoginHelper.requireLogin(host.getRecyclerView(), true, null)) {
            return;
        }

        final boolean unFollow = followParam.isUnFollow();
        // host.getActivity() must be a LoginAwareActivity, or the cast throws ClassCastException
        // before anything is sent.
        ContactManager.getInstance().follow(followParam)
                .compose(RxTransformers.<ApiResponse<FollowResult>>applySchedulers())
                .as(((LoginAwareActivity)host.getActivity()).<ApiResponse<FollowResult>>bindUntilDestroy())
                .subscribe(new Observer<ApiResponse<FollowResult>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The progress dialog is shown only when isUnFollow is true, so a follow
                        // click gives no feedback beyond the button label.
                        if (unFollow) {
                            host.showProgressDialog();
                        }
                    }

                    @Override
                    public void onNext(ApiResponse<FollowResult> apiResponse) {
                        onFollowResult(apiResponse);
                    }

                    private void onFollowResult(ApiResponse<FollowResult> apiResponse) {
                        host.hideProgressDialog();
                        int errorCode = apiResponse.getCode();
                        // A response code of 0 counts as success; any other code shows the server
                        // message and runs onFailure when one was given.
                        if (errorCode == 0) {
                            onSuccess.run();
                        } else {
                            host.showMessage(apiResponse.getMessage());
                            if (onFailure != null) {
                                onFailure.run();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error from the stream shows its localized message and runs onFailure,
                        // the same outcome as a non-zero response code.
                        if (unFollow) {
                            host.hideProgressDialog();
                        }
                        host.showMessage(e.getLocalizedMessage());
                        if (onFailure != null) {
                            onFailure.run();
                        }
                    }



                    // Completion needs no work, because all reporting happens in onNext or
                    // onError.
                    @Override public void onComplete() {

                    }
                });
    }


    private static class FollowUserAction implements UserFollowBinder.FollowAction {

        @Override
        public void follow(BaseListFragment host, BaseUser baseUser, int rawPosition) {
            int position = rawPosition;
            // The second FollowParam argument is 1 here and -1 in UnfollowAction; performFollow
            // reads the direction back through isUnFollow.
            FollowParam params = new FollowParam(baseUser.userid, 1);
            followAndRefresh(host, params, position);
        }
    }

    private static class FollowRequestAction extends FollowUserAction {

        @Override
        public void follow(BaseListFragment host, BaseUser baseUser, int position) {
            // handled records whether the pending-request path took the click; when it stays
            // false, the plain follow from FollowUserAction runs instead.
            boolean handled = false;
            if (baseUser instanceof UserWithFollowRequest) {
                UserWithFollowRequest waitingUser = (UserWithFollowRequest) baseUser;
                if (waitingUser.isOnRequest()) {
                    handled = true;
                    UserIdParam params = new UserIdParam(baseUser.userid);
                    // Only a UserWithFollowRequest whose isOnRequest is true goes through
                    // clearUserRecord. On success, setApplied marks it so that
                    // RequestButtonState.labelResId switches from the agree label to the follow
                    // label on the partial rebind.
                    CacheRegistry.getPrimaryItem().clearUserRecord(params)
                    .compose(RxTransformers.unwrapUserDefault())
                    .subscribe(new BaseObserver<SharedInstance>(){
                        @Override
                        public void onNext(SharedInstance o) {
                            onRequestApplied(o);
                        }

                        public void onRequestApplied(SharedInstance result) {
                            // refresh
                            waitingUser.setApplied();
                            host.getAdapter().notifyItemChanged(position, SharedInstance.instance);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors only show a message and the row is not redrawn, so the button
                            // keeps the label set by showFollowing.
                            host.showMessage(e.getLocalizedMessage());
                        }
                    });
                }
            }
            if (!handled) {
                super.follow(host, baseUser, position);
            }
        }
    }

    private static class UnfollowAction implements UserFollowBinder.PopupAction {

        @Override
        public void styleButton(TextView actionButton) {
            actionButton.setText(R.string.unfollow);
        }

        @Override
        public void performAction(final BaseListFragment host, BaseUser user, int rawPosition) {
            final int position = rawPosition;
            // No onFailure is given, so on an error or a non-zero code the row is left as it is
            // and only the message appears.
            FollowParam params = new FollowParam(user.userid, -1);
            performFollow(host, params, new Runnable() {
                @Override
                public void run() {
                    // Without a payload, this triggers a full rebind of the one row at position
                    // rather than a button-only rebind.
                    host.getAdapter().notifyItemRangeChanged(position, 1);
                }
            }, null);
        }
    }

    private static class UnblockAction implements UserFollowBinder.PopupAction {
        @Override
        public void styleButton(TextView actionButton) {
            actionButton.setText(R.string.unblock);
        }

        @Override
        public void performAction(final BaseListFragment host, BaseUser user, int rawPosition) {
            final int position = rawPosition;
            // The progress dialog stays up from subscription until onNext or onError; on success
            // the row is fully rebound.
            BlockManager.getInstance().unblockUser(user.userid)
                    .subscribe(new Observer<SharedInstance>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            host.showProgressDialog();
                        }

                        @Override
                        public void onNext(SharedInstance sharedInstance) {
                            onUnblocked(sharedInstance);
                        }

                        public void onUnblocked(SharedInstance result) {
                            host.hideProgressDialog();
                            host.getAdapter().notifyItemRangeChanged(position, 1);
                        }

                        @Override
                        public void onError(Throwable e) {
                            host.hideProgressDialog();
                            host.showMessage(e.getLocalizedMessage());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }
}
