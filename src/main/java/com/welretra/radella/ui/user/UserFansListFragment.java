/*
 * Lists the fans of userId, with a follow button on each row whose state set depends on showPost.
 * The host sets userId and showPost on the fragment. onViewReady copies userId into UserFansVM,
 * and fetchPage reads it for every page request. One UserEvents object on the view model is shared
 * by the QuickViewAdapter delegate and the follow binder. Paging and the load-more footer are
 * switched off in the view.
 */
package com.welretra.radella.ui.user;

import android.app.Application;
import android.os.Bundle;
import android.view.View;

import com.sytavik.welretra.api.CacheRegistry;
import com.sytavik.welretra.protocol.model.FansListParam;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.UserWithQuickView;
import com.sytavik.welretra.response.ApiResponse;
import com.welretra.radella.helper.DividerFactory;
import com.welretra.radella.recyclerview.DividerItemDecoration;
import com.welretra.radella.recyclerview.FooterCreator;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.base.BaseListFragment;
import com.welretra.radella.ui.base.PageListDataVM;
import com.welretra.radella.ui.user.follow.FollowActions;
import com.welretra.radella.ui.user.follow.FollowButtonStates;
import com.welretra.radella.ui.user.follow.QuickViewAdapter;
import com.welretra.radella.ui.user.follow.UserEvents;
import com.welretra.radella.ui.user.follow.UserFollowBinder;

public class UserFansListFragment extends BaseListFragment<UserWithQuickView, UserFansListFragment
        .UserFansVM> {

    public long userId;

    /**
     * Used only when the host does not set it. UserFansListActivity always assigns it.
     */
    public boolean showPost = true;

    private UserFollowBinder followBinder;

    @Override
    protected void configureAdapter(MultiTypeAdapter adapter) {
        QuickViewAdapter delegate = new QuickViewAdapter();
        delegate.events = getViewModel().itemAdapter;
        // showPost is passed by value when the adapter is configured. Changing the field
        // afterwards does not affect this delegate.
        delegate.callbacks = FollowButtonStates.createPrivacyAware(showPost);
        adapter.addDelegate(delegate);
    }

    @Override
    protected Class<UserFansVM> getViewModelClass() {
        return UserFansVM.class;
    }

    @Override
    protected void onViewReady(View view, Bundle savedState) {
        super.onViewReady(view, savedState);
        recyclerView.setLoadEnabled(false);
        recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);
        DividerItemDecoration itemDecoration = DividerFactory.createDivider(getContext());
        itemDecoration.skipLastDivider();
        recyclerView.getInternalRecyclerView().addItemDecoration(itemDecoration);
        // fetchPage reads this value when it builds each request. A request made before this
        // assignment would use the default 0.
        getViewModel().userId = userId;
        // Built after the view model's itemAdapter exists, so the binder and the delegate share
        // one event source.
        followBinder = FollowActions.createFollowBinder(this, getViewModel().itemAdapter);
    }

    public static class UserFansVM extends PageListDataVM<UserWithQuickView> {
        public UserEvents itemAdapter = new UserEvents();

        public long userId;

        public UserFansVM(Application application) {
            super(application);
        }

        @Override
        public io.reactivex.Observable<ApiResponse<PageData<UserWithQuickView>>> fetchPage(int page) {
            // The user id is fixed in the constructor and the page index is set on each call. For
            // example, page 2 produces pageindex 2 for the same user.
            FansListParam fansListParam = new FansListParam(userId);
            fansListParam.pageindex = page;
            return CacheRegistry.getPrimaryItem().fetchFansList(fansListParam);
        }
    }
}
