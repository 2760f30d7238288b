/*
 * Lists the user's chat groups in up to three titled sections with sticky headers, plus a footer
 * showing the group count. The view model feeds one page LiveData from two sources. loadGroups
 * pushes the cached group list on every change, marked refresh. fetchPage maps a server fetch into
 * the same sections, marked not refresh. The fragment calls loadGroups whenever it becomes
 * visible, and after showing a refresh page it waits 500 ms, then shows content and starts a
 * refresh. The activity only hosts the fragment.
 */
package com.welretra.radella.ui.chat;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.qun.QunCache;
import com.sytavik.welretra.qun.QunRecord;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.response.Resource;
import com.welretra.radella.recyclerview.DividerItemDecoration;
import com.welretra.radella.recyclerview.FooterCreator.FooterState;
import com.welretra.radella.recyclerview.LoadingFooterCreator;
import com.welretra.radella.recyclerview.MNRecyclerView;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.recyclerview.SectionAdapter;
import com.welretra.radella.recyclerview.SectionDataSource.Section;
import com.welretra.radella.recyclerview.SectionHeaderAdapter;
import com.welretra.radella.recyclerview.StickyHeaderDecoration;
import com.welretra.radella.ui.base.BaseListFragment;
import com.welretra.radella.ui.base.PageListDataVM;
import com.welretra.radella.ui.base.ToolbarActivity;
import com.silkroadpk.meelan.R;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

//chat room List
public class ChatGroupListActivity extends ToolbarActivity {
    public static class ChatGroupListVM extends PageListDataVM<Section> {
        /**
         * Current cache subscription, disposed before a new one starts.
         */
        private Disposable groupsDisposable;

        public ChatGroupListVM(Application application) {
            super(application);
        }

        @Override
        public Observable<ApiResponse<PageData<Section>>> fetchPage(int page) {
            return QunCache.getInstance().observeQunsFromServer().map(new Function<List<QunRecord>, ApiResponse<PageData<Section>>>() {
                @Override
                public ApiResponse<PageData<Section>> apply(List<QunRecord> qunRecords) {
                    List<Section> data = toGroupSections(qunRecords);
                    GroupListPage groupListPage = new GroupListPage<>(data);
                    groupListPage.refresh = false;
                    return new ApiResponse<>(0, "", groupListPage);
                }
            }).onErrorReturn(new Function<Throwable, ApiResponse<PageData<Section>>>() {
                @Override
                public ApiResponse<PageData<Section>> apply(Throwable throwable) {
                    ApiResponse<PageData<Section>> r = ApiResponse.of(-1,
                            throwable.getLocalizedMessage());
                    return r;
                }
            });
        }

        public void loadGroups() {
            // Disposing first stops repeated visibility changes from stacking subscriptions.
            if (groupsDisposable != null) {
                groupsDisposable.dispose();
            }
            // LATEST keeps only the newest list when the main thread falls behind. The
            // subscription is also handed to addDisposable.
            groupsDisposable = QunCache.getInstance().observeQuns()
                    .toFlowable(BackpressureStrategy.LATEST)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<QunRecord>>() {
                        @Override
                        public void accept(List<QunRecord> groups) {
                            List<Section> data = toGroupSections(groups);

                            GroupListPage groupListPage = new GroupListPage<>(data);
                            groupListPage.refresh = true;

                            getPageLiveData().setValue(Resource.success(groupListPage));
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            // A cache error is shown as an empty successful page, not as an error.
                            List<Section> data = new ArrayList<>();
                            //Show empty
                            GroupListPage groupListPage = new GroupListPage<Section>(data);
                            groupListPage.refresh = true;
                            getPageLiveData().setValue(Resource.success(groupListPage));
                        }
                    });
            addDisposable(groupsDisposable);
        }

        /**
         * Null input gives an empty list. Ownership is checked before qunType, so a group the user
         * owns goes to mine even if its type is 1. With session uid 100: owner 100 goes to mine,
         * owner 7 with qunType 1 to fans, owner 7 with any other type to others. Sections are
         * added in the order mine, others, fans, and empty ones are left out.
         */
        private List<Section> toGroupSections(List<QunRecord> groups) {
            List<Section> sections = new ArrayList<>();

            if (groups != null) {
                Context context = getApplication().getApplicationContext();
                long uid = SessionManager.fromContext(context).getSessionUid();

                Section mine = new Section(context.getResources()
                        .getString(R.string.chat_group_my_groups), null);
                Section others = new Section(context.getResources()
                        .getString(R.string.chat_group_other_groups), null);
                Section fans = new Section(context.getResources()
                        .getString(R.string.chat_group_fans_groups_i_joined), null);

                for (QunRecord group : groups) {
                    if (group.ownerUid == uid) {
                        mine.items.add(group);
                    } else if (group.qunType == 1) {
                        fans.items.add(group);
                    } else {
                        others.items.add(group);
                    }
                }

                if (mine.items.size() != 0) {
                    sections.add(mine);
                }

                if (others.items.size() != 0) {
                    sections.add(others);
                }

                if (fans.items.size() != 0) {
                    sections.add(fans);
                }
            }

            return sections;
        }
    }

    public static class ChatGroupListFragment
            extends BaseListFragment<Section, ChatGroupListVM> {

        /**
         * Restarts the cache subscription each time the fragment becomes visible.
         */
        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                ChatGroupListVM vm = getViewModel();
                vm.loadGroups();
            }
        }

        @Override
        protected void createAdapter() {
            adapter = new SectionAdapter();
        }

        /**
         * Created with the fragment and attached in setupRecyclerView; showPageData updates its
         * text.
         */
        private LoadingFooterCreator footerCreator = new LoadingFooterCreator();

        @Override
        protected void showPageData(PageData<Section> data) {
            super.showPageData(data);
            // Counts groups across all sections. Sections of 3 and 1 items give 4, which selects
            // the multiple string. A count of 0 or 1 selects the single string, and the count
            // fills the format argument.
            int count = 0;
            for (Section section : data.list) {
                count += section.items.size();
            }

            int stringRes = count <= 1 ? R.string.chat_group_count_single
                    : R.string.chat_group_count_multiple;
            String text = getResources().getString(stringRes, count);
            footerCreator.setCompleteText(text);
            getRecyclerView().setState(FooterState.STATE_LOAD_COMPLETE);

            if (data instanceof GroupListPage) {
                boolean refresh = ((GroupListPage) data).refresh;
                //刷新时延迟500ms显示内容
                if (refresh) {
                    // Only cache pages, where refresh is true, schedule this. Server pages carry
                    // refresh false, so they do not schedule it again.
                    getRecyclerView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showContentView();
                            startRefresh();
                        }
                    }, 500);
                }
            }
        }

        @Override
        protected void showError(String error) {
            super.showError(error);
            // The footer is set to complete on errors too, so the loading state does not remain.
            getRecyclerView().setState(FooterState.STATE_LOAD_COMPLETE);
        }

        @Override
        protected void configureAdapter(MultiTypeAdapter adapter) {
            adapter.addDelegate(new GroupListDelegate());
        }

        @Override
        protected Class<ChatGroupListVM> getViewModelClass() {
            return ChatGroupListVM.class;
        }

        @Override
        protected void setupRecyclerView(MNRecyclerView recyclerView) {
            super.setupRecyclerView(recyclerView);
            int dividerColor = getResources().getColor(R.color.line_divider_light_white);
            DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), dividerColor, 0, -1);
            itemDecoration.setFilter(new DividerItemDecoration.DividerFilter() {
                @Override
                public boolean isDividerVisible(int pos) {
                    // No divider below the last item: with 4 items, only positions 0 to 2 get one.
                    return pos >= 0 && pos < getAdapter().getItemCount() - 1;
                }
            });
            recyclerView.getInternalRecyclerView().addItemDecoration(itemDecoration);

            // The cast relies on createAdapter having built a SectionAdapter.
            SectionHeaderAdapter headerAdapter = new SectionHeaderAdapter(getContext(),
                    (SectionAdapter) adapter);
            headerAdapter.setHeaderTextSize(12);
            headerAdapter.setHeaderMarginStart(12);
            headerAdapter.setHeaderHeight(22);
            recyclerView.getInternalRecyclerView().addItemDecoration(new StickyHeaderDecoration(headerAdapter));
            recyclerView.setFooterCreator(footerCreator);
        }
    }

    /**
     * refresh is true for pages from the cache stream and false for pages from fetchPage.
     */
    public static class GroupListPage<T> extends PageData<T> {
        public boolean refresh;

        public GroupListPage(List<T> list) {
            super(list);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ARouter.getInstance().inject(this);

        setContentView(R.layout.activity_toolbar_with_placeholder);
        setTitle(R.string.chat_group_list);
        setupToolbar((Toolbar) findViewById(R.id.toolbar));

        // Each onCreate replaces the placeholder content with a new fragment.
        ChatGroupListFragment fragment = new ChatGroupListFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.place_holder, fragment)
                .commit();
    }
}
