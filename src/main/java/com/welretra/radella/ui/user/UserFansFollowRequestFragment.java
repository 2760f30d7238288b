/*
 * Shows pending follow requests as a flat list with no load-more footer. The nested view model
 * fetches pages from CacheRegistry.getPrimaryItem(). The fragment renders each
 * UserWithFollowRequest through a QuickViewAdapter whose button states come from
 * FollowButtonStates.createRequests(). The view model's single UserEvents object is handed both to
 * the adapter delegate in configureAdapter and to the binder from
 * FollowActions.createRequestBinder in onViewReady. Both methods must therefore see the same view
 * model instance.
 */
package com.welretra.radella.ui.user;

import android.app.Application;
import android.os.Bundle;
import android.view.View;

import com.sytavik.welretra.api.CacheRegistry;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.PageParam;
import com.sytavik.welretra.protocol.model.UserWithFollowRequest;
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

public class UserFansFollowRequestFragment extends BaseListFragment<UserWithFollowRequest,
        UserFansFollowRequestFragment.FansFollowRequestVM> {

    private UserFollowBinder followBinder;

    /**
     * Relies on getViewModel() already being available when the base class configures the adapter,
     * because the delegate needs the shared UserEvents object.
     */
    @Override
    protected void configureAdapter(MultiTypeAdapter adapter) {
        QuickViewAdapter delegate = new QuickViewAdapter();
        delegate.callbacks = FollowButtonStates.createRequests();
        delegate.events = getViewModel().itemAdapter;
        adapter.addDelegate(delegate);
    }

    @Override
    protected Class<FansFollowRequestVM> getViewModelClass() {
        return FansFollowRequestVM.class;
    }

    @Override
    protected void onViewReady(View view, Bundle savedState) {
        super.onViewReady(view, savedState);
        // Turns off load-more and hides the footer, so the list shows no paging indicator at its
        // end.
        recyclerView.setLoadEnabled(false);
        recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);

        DividerItemDecoration itemDecoration = DividerFactory.createDivider(getContext());
        // Leaves out the divider under the final row so the list does not end with a stray line.
        itemDecoration.skipLastDivider();
        recyclerView.getInternalRecyclerView().addItemDecoration(itemDecoration);

        // Created after super.onViewReady and given the same itemAdapter as the delegate, so the
        // binder and the adapter share one event source.
        followBinder = FollowActions.createRequestBinder(this, getViewModel().itemAdapter);
    }

    public static class FansFollowRequestVM extends PageListDataVM<UserWithFollowRequest> {
        /**
         * A public field so that the fragment can wire both the adapter delegate and the follow
         * binder to the same instance.
         */
        public UserEvents itemAdapter = new UserEvents();

        public FansFollowRequestVM(Application application) {
            super(application);
        }

        @Override
        public io.reactivex.Observable<ApiResponse<PageData<UserWithFollowRequest>>> fetchPage(int page) {
            // The page number goes straight into PageParam. No user id is sent with this request.
            return CacheRegistry.getPrimaryItem().fetchFollowRequests(new PageParam(page));
        }
    }
}
