/*
 * Lists recommended users grouped into category sections, each a clickable header row followed by
 * its users. The first page request names no categories, and its response's categorylist replaces
 * categoryTypes. Each later page requests the next slice of those types, with isend derived from
 * whether any remain. buildSections turns a response into rows, skipping categories without users,
 * and a header click opens PeopleRecommendUserActivity for that category's type and name.
 */
package com.welretra.radella.ui.user;

import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sytavik.welretra.api.CacheRegistry;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.RecommendUserList;
import com.sytavik.welretra.protocol.model.RecommendUserListParam;
import com.sytavik.welretra.protocol.model.RecommendUserListResult;
import com.sytavik.welretra.response.ApiResponse;
import com.welretra.radella.common.RxTransformers;
import com.welretra.radella.helper.DividerFactory;
import com.welretra.radella.recyclerview.FooterCreator;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.base.BaseListFragment;
import com.welretra.radella.ui.base.PageListDataVM;
import com.welretra.radella.ui.user.follow.FollowActions;
import com.welretra.radella.ui.user.follow.FollowButtonStates;
import com.welretra.radella.ui.user.follow.QuickViewAdapter;
import com.welretra.radella.ui.user.follow.UserEvents;
import com.welretra.radella.ui.user.follow.UserFollowBinder;
import com.welretra.radella.ui.widget.action.LayoutItem;
import com.silkroadpk.meelan.R;

import java.util.ArrayList;
import java.util.List;

public class PeopleRecommendListFragment extends BaseListFragment<Object, PeopleRecommendListFragment.RecommendUserListVM> {

    private UserFollowBinder adapter4;

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        this.recyclerView.setLoadEnabled(false);
        this.recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);
        // Every row, the last one included, gets a divider here, as skipLastDivider is not called.
        recyclerView.getInternalRecyclerView().addItemDecoration(DividerFactory.createDivider(getContext()));
        adapter4 = FollowActions.createFollowBinder(this, getViewModel().itemModel);
    }

    @Override
    protected void configureAdapter(MultiTypeAdapter adapter) {
        QuickViewAdapter delegate = new QuickViewAdapter();
        delegate.callbacks = FollowButtonStates.createDefault();
        delegate.events = getViewModel().itemModel;
        adapter.addDelegate(delegate);

        // Header rows use this LayoutItem delegate, and user rows use the QuickViewAdapter above.
        adapter.addDelegate(new LayoutItem(R.layout.layout_user_section_header) {
            @Override
            protected void onHolderCreated(LayoutItemHolder holder) {
                // The title view is looked up once per holder and kept in extra, so bindItem only
                // sets its text.
                holder.extra = holder.itemView.findViewById(R.id.title);
                holder.itemView.setOnClickListener(v -> onHeaderClick(holder, v));
            }

            private void onHeaderClick(LayoutItemHolder holder, View view) {
                // holder.data has to be the RecommendUserList that buildSections puts on each
                // header model, since openCategory casts it.
                openCategory(holder.data);
            }

            @Override
            public void bindItem(LayoutItemModel model, LayoutItemHolder holder, int position) {
                super.bindItem(model, holder, position);
                ((TextView) holder.extra).setText(((RecommendUserList) model.data).typename);
            }

            private void openCategory(Object model) {
                RecommendUserList recommendUserList = (RecommendUserList) model;
                openRecommendUserList(recommendUserList.type, recommendUserList.typename);
            }
        });
    }

    private void openRecommendUserList(int type, String typename) {
        PeopleRecommendUserActivity.launch(type, typename);

    }

    @Override
    protected Class<RecommendUserListVM> getViewModelClass() {
        return RecommendUserListVM.class;
    }

    public static class RecommendUserListVM extends PageListDataVM<Object> {

        public UserEvents itemModel = new UserEvents();

        /**
         * Filled only from a page-1 response; each later page slices it by page index.
         */
        List<Integer> categoryTypes = new ArrayList<>();

        public RecommendUserListVM(Application application) {
            super(application);
        }

        @Override
        public io.reactivex.Observable<ApiResponse<PageData<Object>>> fetchPage(final int pageIndex) {
            RecommendUserListParam param = new RecommendUserListParam();

            // every page after the first requests the next three categories
            boolean canLoadMore = true;
            // Example with 7 types: page 2 asks for indexes 0 to 2, page 3 for 3 to 5, and page 4
            // for 6 only, which marks the end. With exactly 6 types, page 3 already reaches the
            // end, because end 6 is not below size 6. Page 1 sends no types.
            if (pageIndex > 1) {
                int start = (pageIndex - 2) * 3;
                int end = (pageIndex - 2) * 3 + 3;
                if (end < categoryTypes.size()) {
                    param.setType(categoryTypes.subList(start, end));
                } else {
                    param.setType(categoryTypes.subList(start, categoryTypes.size()));
                    canLoadMore = false;
                }
            }

            // Captured as final for the mapping function; true means types remain after this slice
            // and becomes isend 0.
            final boolean isend = canLoadMore;
            return CacheRegistry.getPrimaryItem().fetchRecommendUsers(param)
                    .compose(RxTransformers.applySchedulers())
                    .map(new io.reactivex.functions.Function<ApiResponse<RecommendUserListResult>, ApiResponse<PageData<Object>>>() {
                        @Override
                        public ApiResponse<PageData<Object>> apply(ApiResponse<RecommendUserListResult> resp) {
                            return transform(resp);
                        }

                        public ApiResponse<PageData<Object>> transform(ApiResponse<RecommendUserListResult> resp) {
                            List<Object> models = new ArrayList<>();
                            int code = resp.getCode();
                            RecommendUserListResult result = resp.getData();

                            // A non-zero code or missing data gives an empty page rather than an
                            // error.
                            if (code == 0 && result != null && result.recommendlist != null) {
                                models = buildSections(result);
                            }

                            PageData<Object> pageData = new PageData<>(models);

                            if (pageIndex == 1) {

                                // Cleared even when the response failed, so a failed first page
                                // leaves no types and sets isend 1.
                                categoryTypes.clear();
                                if(result !=null && result.categorylist != null) {
                                    categoryTypes.addAll(result.categorylist);
                                }

                                pageData.isend = categoryTypes.size() == 0 ? 1 : 0;
                            } else {
                                pageData.isend = isend ? 0 : 1;
                            }

                            return ApiResponse.withData(resp, pageData);
                        }
                    });
        }

        /**
         * Example: categories A with 2 users, B with none and C with 1 give header A, both users
         * of A, header C, then C's user; B gets no header.
         */
        private List<Object> buildSections(RecommendUserListResult result) {
            List<Object> list = new ArrayList<>();
            for (RecommendUserList it : result.recommendlist) {
                if (it.list == null || it.list.size() == 0 || it.list.size() == 0) continue;
                LayoutItem.LayoutItemModel sectionHeader = new LayoutItem.LayoutItemModel(R.layout.layout_user_section_header);
                sectionHeader.data = it;
                list.add(sectionHeader);
                list.addAll(it.list);
            }
            return list;
        }
    }

}
