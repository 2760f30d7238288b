/*
 * Turns the click events posted to UserEvents into actions for a list fragment. The constructor
 * registers observers on all four channels, with the host as lifecycle owner. Follow clicks go to
 * followAction, menu clicks open a popup whose button runs popupAction, and portrait and post
 * clicks start UserMainActivity or PostDetailActivity. followAction and popupAction are public
 * fields that the FollowActions factories fill right after construction.
 */
package com.welretra.radella.ui.user.follow;

import android.arch.lifecycle.Observer;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sytavik.welretra.protocol.model.BaseUser;
import com.sytavik.welretra.protocol.model.PostDetailParam;
import com.welretra.radella.ui.base.BaseListFragment;
import com.welretra.radella.ui.post.postdetail.PostDetailActivity;
import com.welretra.radella.ui.user.UserMainActivity;
import com.welretra.radella.widget.BasePopup;
import com.silkroadpk.meelan.R;

import java.lang.ref.WeakReference;

/**
 * Helper class to display user popup menu to remove followers, etc.
 */
public class UserFollowBinder {

    private BaseListFragment host;
    private UserEvents events;

    public UserFollowBinder(BaseListFragment host, UserEvents events) {
        this.host = host;
        this.events = events;

        // The observers live as long as the host's lifecycle. LiveData delivers its latest value
        // to an observer when that observer becomes active, and this includes values posted before
        // this binder existed.
        events.followRequests.observe(host, new Observer<Pair<BaseUser, Integer>>(){
            @Override
            public void onChanged(Pair<BaseUser, Integer> pair) {
                onFollowRequest(pair);
            }

            private void onFollowRequest(Pair<BaseUser, Integer> pair) {
                if (pair != null) {
                    // The holder's position may be stale or NO_POSITION, so it is clamped before
                    // reaching followAction; followAction must be non-null by the time a click
                    // arrives.
                    int realPosition = host.getRecyclerView().clampPosition(pair.second);
                    followAction.follow(host, pair.first, realPosition);
                }
            }
        });
        events.postDetailEvents.observe(host, new Observer<PostDetailParam>(){
            @Override
            public void onChanged(PostDetailParam pair) {
                onPostDetail(pair);
            }

            private void onPostDetail(PostDetailParam detailParam) {
                if (detailParam != null) {
                    openPostDetail(detailParam);
                }
            }
        });
        events.popupEvents.observe(host, pair -> onUserClick(pair));
        events.unfollowRequests.observe(host, new Observer<Pair<BaseUser, Integer>>() {
            @Override
            public void onChanged(Pair<BaseUser, Integer> pair) {
                onUnfollowRequest(pair);
            }

            private void onUnfollowRequest(Pair<BaseUser, Integer> pair) {
                // With no popupAction, a menu click does nothing.
                if (popupAction == null) return;

                if (pair != null) {
                    showFollowPopup(pair.first, pair.second);
                }
            }
        });
    }

    private void onUserClick(Pair pair) {
        if (pair != null) {
            openUserMain(pair);
        }
    }

    private void openPostDetail(PostDetailParam detailParam) {
        PostDetailActivity.start(host.getContext(), detailParam.postid, detailParam.posteruserid);
    }

    private void openUserMain(Pair<Long, WeakReference<View>> pair) {
        // The view is held weakly; if it has been collected, the user page opens without the view
        // transition.
        View view = pair.second.get();
        if (view != null) {
            UserMainActivity.launchWithTransition(view, view, pair.first);

        } else {
            UserMainActivity.launch(pair.first);
        }
    }

    private void showFollowPopup(BaseUser baseUser, int position) {
        new BasePopup(host.getActivity()) {
            @Override
            protected View createContentView() {
                // Inflated with a null parent, because BasePopup supplies the container.
                View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_baseuser_popup, null);
                TextView actionButton = popupView.findViewById(R.id.action);
                popupAction.styleButton(actionButton);
                // The position is captured when the menu opens and passed through clampPosition only
                // when the action is clicked.
                actionButton.setOnClickListener(v -> performAction(position, baseUser, v));
                popupView.findViewById(R.id.cancel).setOnClickListener(v -> onCancelClick(v));
                return popupView;
            }

            private void performAction(int position, BaseUser baseUser, View v) {
                dismiss();
                // Clamped at click time, because the list may have changed while the popup was
                // open.
                int realPosition = host.getRecyclerView().clampPosition(position);
                popupAction.performAction(host, baseUser, realPosition);
            }

            private void onCancelClick(View v) {
                dismiss();
            }
        }.show();
    }

    /**
     * Invoked when user clicks "follow" button.
     */
    public FollowAction followAction;


    public PopupAction popupAction;

    public interface PopupAction {
        void styleButton(TextView actionButton);
        void performAction(BaseListFragment host, BaseUser user, int position);
    }

    /**
     * Action executed when user clicks "follow" button
     */
    public interface FollowAction {
        void follow(BaseListFragment host, BaseUser baseUser, int position);
    }
}
