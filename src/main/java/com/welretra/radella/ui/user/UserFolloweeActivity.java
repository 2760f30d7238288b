/*
 * Shows the users a given account follows, inside a toolbar screen. launch routes to
 * "/friend/followee" with a user id and a showPost flag. onCreate injects them, falls back to the
 * signed-in uid when userId is 0, and shows a UserFolloweeFragment. That fragment copies userId
 * into UserFolloweeVM, which loads the whole list in a single fetchUserFriends request. The
 * fragment chooses the rows' follow button states by whether the list belongs to the signed-in
 * user.
 */
package com.welretra.radella.ui.user;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.sytavik.welretra.api.CacheRegistry;
import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.protocol.model.BaseUser;
import com.sytavik.welretra.protocol.model.UserIdParam;
import com.sytavik.welretra.response.ApiResponse;
import com.welretra.radella.helper.DividerFactory;
import com.welretra.radella.recyclerview.DividerItemDecoration;
import com.welretra.radella.recyclerview.FooterCreator;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.base.BaseListFragment;
import com.welretra.radella.ui.base.SinglePageListDataVM;
import com.welretra.radella.ui.base.ToolbarActivity;
import com.welretra.radella.ui.user.follow.FollowActions;
import com.welretra.radella.ui.user.follow.FollowButtonStates;
import com.welretra.radella.ui.user.follow.QuickViewAdapter;
import com.welretra.radella.ui.user.follow.UserEvents;
import com.welretra.radella.ui.user.follow.UserFollowBinder;
import com.silkroadpk.meelan.R;

import java.util.List;

public class UserFolloweeActivity extends ToolbarActivity {
    public long userId;

    public boolean showPost = false;

    public static void launch(long userid) {
        launch(userid, false);
    }

    public static void launch(long userid, boolean showPost) {
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/friend/followee")
                .withLong("userid", userid)
                .withBoolean("showPost", showPost)
                .navigation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before the userId check below. Otherwise the fallback to the
        // signed-in uid would always apply.
        com.alibaba.android.arouter.launcher.ARouter.getInstance().inject(this);
        setContentView(R.layout.activity_toolbar_with_placeholder);
        setTitle(R.string.followee);
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        SessionManager manager = SessionManager.fromContext((Context) this);
        long selfId = manager.getCurrentUid();
        // 0 means no user was routed. For example, launch(0) opens the signed-in user's own
        // followee list.
        if (userId == 0) {
            userId = selfId;
        }
        UserFolloweeFragment userFolloweeFragment = new UserFolloweeFragment();
        userFolloweeFragment.userId = userId;
        getSupportFragmentManager().beginTransaction().replace(R.id.place_holder, userFolloweeFragment).commit();
    }

    /**
     * The host must assign userId before the fragment's view is built, because both
     * configureAdapter and onViewReady read it.
     */
    public static class UserFolloweeFragment extends BaseListFragment<BaseUser, UserFolloweeVM> {

        public long userId;

        private UserFollowBinder followBinder;

        @Override
        protected void configureAdapter(MultiTypeAdapter adapter) {
            SessionManager manager = SessionManager.fromContext(getContext());
            // Compares the signed-in uid with the fragment's userId. When the activity substituted
            // the own uid for 0, this is true.
            boolean selfPage = manager.getCurrentUid() == userId;
            QuickViewAdapter delegate = new QuickViewAdapter();
            delegate.events = getViewModel().itemAdapter;
            // The button state set is chosen by selfPage, so the same delegate serves both one's
            // own list and another user's list.
            delegate.callbacks = FollowButtonStates.createInverted(selfPage);
            adapter.addDelegate(delegate);
        }

        @Override
        protected Class<UserFolloweeVM> getViewModelClass() {
            return UserFolloweeVM.class;
        }


        @Override
        protected void onViewReady(View view, Bundle savedState) {
            super.onViewReady(view, savedState);
            // Turns off load-more and the footer, which fits a view model that returns the whole
            // list at once.
            recyclerView.setLoadEnabled(false);
            recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);
            DividerItemDecoration itemDecoration = DividerFactory.createDivider(getContext());
            itemDecoration.skipLastDivider();
            recyclerView.getInternalRecyclerView().addItemDecoration(itemDecoration);
            // fetchList reads this value when it builds the request. A fetch made before this
            // assignment would ask for user 0.
            getViewModel().userId = userId;
            followBinder = FollowActions.createFollowBinder(this, getViewModel().itemAdapter);
        }
    }

    /**
     * Extends SinglePageListDataVM, so fetchList takes no page argument and returns the complete
     * list in one response.
     */
    public static class UserFolloweeVM extends SinglePageListDataVM<BaseUser> {
        public UserEvents itemAdapter = new UserEvents();

        public long userId;

        public UserFolloweeVM(Application application) {
            super(application);
        }

        @Override
        public io.reactivex.Observable<ApiResponse<List<BaseUser>>> fetchList() {
            // Wraps userId as it stands at call time. The same shared itemAdapter instance is used
            // by the fragment's delegate and binder.
            UserIdParam userIdParam = new UserIdParam(userId);
            return CacheRegistry.getPrimaryItem().fetchUserFriends(userIdParam);
        }
    }
}
