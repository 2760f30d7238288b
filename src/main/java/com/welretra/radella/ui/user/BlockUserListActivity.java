/*
 * Shows a toolbar screen whose body is a user list fragment, and on creation asks BlockManager to
 * load blocked users. The list's pages come from BlockUserVM.fetchPage, which calls
 * fetchMyUserPage with the requested page index. The fragment turns off load-more and the footer,
 * draws dividers between rows, and registers a row delegate with hidden follow-button states. The
 * view model's single UserEvents object goes both to that delegate and to the binder from
 * FollowActions.createUnblockBinder, so the rows and the binder share one events object.
 */
package com.welretra.radella.ui.user;

import android.app.Application;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.sytavik.welretra.api.CacheRegistry;
import com.sytavik.welretra.protocol.model.BaseUser;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.PageParam;
import com.sytavik.welretra.response.ApiResponse;
import com.welretra.radella.data.BlockManager;
import com.welretra.radella.helper.DividerFactory;
import com.welretra.radella.recyclerview.DividerItemDecoration;
import com.welretra.radella.recyclerview.FooterCreator;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.base.BaseListFragment;
import com.welretra.radella.ui.base.PageListDataVM;
import com.welretra.radella.ui.base.ToolbarActivity;
import com.welretra.radella.ui.user.follow.FollowActions;
import com.welretra.radella.ui.user.follow.FollowButtonStates;
import com.welretra.radella.ui.user.follow.QuickViewAdapter;
import com.welretra.radella.ui.user.follow.UserEvents;
import com.welretra.radella.ui.user.follow.UserFollowBinder;
import com.silkroadpk.meelan.R;

/**
 * 黑名单列表
 * Activity blocklist
 */
public class BlockUserListActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.setting_block_user);
        setContentView(R.layout.activity_toolbar_with_placeholder);
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        BlockUserListFragment blockUserListFragment = new BlockUserListFragment();

        // savedInstanceState is not checked, so a recreated activity swaps any restored fragment
        // for a fresh one. commit only schedules the transaction, so the fragment is not yet
        // attached when loadBlockedUsers runs.
        getSupportFragmentManager().beginTransaction().replace(R.id.place_holder, blockUserListFragment).commit();
        BlockManager.getInstance().loadBlockedUsers();
    }

    public static class BlockUserVM extends PageListDataVM<BaseUser> {
        public UserEvents itemModel = new UserEvents();

        public BlockUserVM(Application application) {
            super(application);
        }

        @Override
        public io.reactivex.Observable<ApiResponse<PageData<BaseUser>>> fetchPage(int pageIndex) {
            return CacheRegistry.getPrimaryItem().fetchMyUserPage(new PageParam(pageIndex));
        }
    }


    public static class BlockUserListFragment extends BaseListFragment<BaseUser, BlockUserVM> {
        private UserFollowBinder adapter2;

        @Override
        public void onViewCreated(View rootView, Bundle savedInstanceState) {
            super.onViewCreated(rootView, savedInstanceState);
            recyclerView.setLoadEnabled(false);
            recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);
            DividerItemDecoration divider = DividerFactory.createDivider(getContext());
            // skipLastDivider leaves the final row without a divider, so dividers appear only
            // between rows.
            divider.skipLastDivider();
            recyclerView.getInternalRecyclerView().addItemDecoration(divider);

            adapter2 = FollowActions.createUnblockBinder(this, getViewModel().itemModel);
        }

        @Override
        protected void configureAdapter(MultiTypeAdapter adapter) {
            QuickViewAdapter delegate = new QuickViewAdapter();
            // createHidden supplies the follow-button callbacks for these rows, while the nearby
            // and recommend lists use createDefault.
            delegate.callbacks = FollowButtonStates.createHidden();
            delegate.events = getViewModel().itemModel;
            adapter.addDelegate(delegate);
        }

        @Override
        protected Class getViewModelClass() {
            return BlockUserVM.class;
        }
    }
}
