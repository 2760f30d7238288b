/*
 * Shows a list of recommended users for one recommendation type inside a toolbar screen. launch
 * routes here with the type and a title as extras, and onCreate injects them, sets the title and
 * places a RecommendUserFragment in the placeholder, handing it the type. The fragment copies the
 * type into its view model in onViewReady, and the view model sends it with each page number to
 * fetchRecommendUsersByType. The view model's single UserEvents instance is given to both the
 * list's QuickViewAdapter and the follow binder, so quick-view and follow actions share one event
 * source.
 */
package com.welretra.radella.ui.user;

import android.app.Application;
import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sytavik.welretra.api.CacheRegistry;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.RecommendUserByTypeParam;
import com.sytavik.welretra.protocol.model.UserWithQuickView;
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

import io.reactivex.Observable;

public class PeopleRecommendUserActivity extends ToolbarActivity {
    public int type;

    public String title;

    /**
     * The "type" and "name" keys must match the ones the generated injector reads, or the screen
     * opens with type 0 and no title.
     */
    public static void launch(int recommendType, String title) {
        ARouter.getInstance().build("/friend/recommenduser")
                .withInt("type", recommendType)
                .withString("name", title).navigation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setTitle and before the fragment is built, because type and title are
        // only filled by this injection.
        ARouter.getInstance().inject(this);
        setContentView(R.layout.activity_toolbar_with_placeholder);
        setTitle(title);
        setupToolbar(findViewById(R.id.toolbar));
        RecommendUserFragment fragment=new RecommendUserFragment();
        // The type reaches the fragment only through this public field, not through fragment
        // arguments.
        fragment.recommendType=type;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.place_holder,fragment)
                .commit();
    }


    public static class RecommendUserFragment extends BaseListFragment<UserWithQuickView, RecommendUserByTypeVM>{

        public int recommendType;
        private UserFollowBinder adapter5;

        @Override
        protected void onViewReady(View view, Bundle savedInstanceState) {
            super.onViewReady(view, savedInstanceState);
            // fetchPage reads the view model's type, so it is copied here from the value the
            // activity set on the fragment.
            getViewModel().type=recommendType;
            recyclerView.setLoadEnabled(false);
            //禁止加载下一页
            recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);
            // The last item gets no divider, so no line is drawn below the final row.
            DividerItemDecoration itemDecoration = DividerFactory.createDivider(getContext());
            itemDecoration.skipLastDivider();

            recyclerView.getInternalRecyclerView().addItemDecoration(itemDecoration);
            // Passes the view model's recommendSource, the same object configureAdapter gives the
            // QuickViewAdapter, so follow actions and quick-view events go through one UserEvents.
            adapter5= FollowActions.createFollowBinder(this, getViewModel().recommendSource);
        }

        @Override
        protected void configureAdapter(MultiTypeAdapter adapter) {
            QuickViewAdapter quickViewAdapter=new QuickViewAdapter();
            quickViewAdapter.events=getViewModel().recommendSource;
            quickViewAdapter.callbacks= FollowButtonStates.createDefault();
            adapter.addDelegate(quickViewAdapter);
        }

        @Override
        protected Class<RecommendUserByTypeVM> getViewModelClass() {
            return RecommendUserByTypeVM.class;
        }
    }

    public static class RecommendUserByTypeVM extends PageListDataVM<UserWithQuickView> {

        public int type;
        /**
         * Created once with the view model, so every getViewModel call from the fragment sees the
         * same event source.
         */
        public UserEvents recommendSource =new UserEvents();
        public RecommendUserByTypeVM(Application application) {
            super(application);

        }
        /**
         * Builds a request from the stored type; pageNumber is passed through unchanged as
         * pageindex.
         */
        @Override
        public Observable<ApiResponse<PageData<UserWithQuickView>>> fetchPage(int pageNumber) {
            RecommendUserByTypeParam param=new RecommendUserByTypeParam();
            param.type=this.type;
            param.pageindex=pageNumber;
            return CacheRegistry.getPrimaryItem().fetchRecommendUsersByType(param);
        }
    }
}
