/*
 * Shows the mixed search results for one query string kept in the fragment arguments, using a
 * single list whose MultiTypeAdapter hands users, user groups, chat groups, topics and posts to
 * separate delegates. onActivityCreated builds the adapter and decorations, hooks pull-to-refresh
 * and footer loading to SearchResultVM, subscribes to its LiveData streams and starts the first
 * search. onActivityCreated depends on the list view that onViewReady looked up. Page results,
 * follow results and chat-group join results all come back through those observers. Follow and
 * join results carry the adapter row in their code field, so the handlers refresh only that row,
 * passing the changed object as a payload.
 */
package com.welretra.radella.ui.user;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.protocol.model.FollowResult;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.SearchChatGroup;
import com.sytavik.welretra.protocol.model.SearchUser;
import com.sytavik.welretra.protocol.model.TopicInfo;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.response.RoleSession;
import com.sytavik.welretra.response.Status;
import com.sytavik.welretra.util.ToastUtil;
import com.welretra.radella.model.ApiResult;
import com.welretra.radella.model.ExtraHolder;
import com.welretra.radella.recyclerview.DividerItemDecoration;
import com.welretra.radella.recyclerview.FooterCreator;
import com.welretra.radella.recyclerview.MNRecyclerView;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.recyclerview.RecyclerResumer;
import com.welretra.radella.recyclerview.StickyHeaderDecoration;
import com.welretra.radella.ui.chat.ChatGroupEditorActivity;
import com.welretra.radella.ui.post.PostBrowseController;
import com.welretra.radella.ui.widget.PostCellView;
import com.welretra.radella.ui.widget.PostRecyViewScrollListener;
import com.welretra.radella.ui.widget.UIPostCell;
import com.silkroadpk.meelan.R;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

/**
 * Listens to post cells itself, so taps on a post or its image open a single-post browser from
 * here.
 */
public class SearchResultFragment extends BaseEventFragment  implements PostCellView.CellActionListener<Post> {
    private MNRecyclerView recyclerView;
    private MultiTypeAdapter adapter;
    private TextView emptyView;
    /**
     * Only one browser is kept open at a time: a new tap closes the previous one before opening
     * its own.
     */
    private PostBrowseController postMenu;
    /**
     * Kept so that a refresh result with items can ask it to re-check which posts are on screen.
     */
    private PostRecyViewScrollListener scrollListener;
    private SearchResultVM viewModel;
    private PostAdapter postAdapter;

    /**
     * The query is stored under the "query" key, which getQuery reads and updateQuery overwrites.
     */
    public static SearchResultFragment newInstance(String q) {
        SearchResultFragment f = new SearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString("query", q);
        f.setArguments(bundle);
        return f;
    }

    /**
     * LOAD_COMPLETE is mapped to NO_FOOTER, so after the last page (or a null result) the footer
     * disappears instead of showing a finished state.
     */
    private void setFooterState(FooterCreator.FooterState state) {
        if (state == FooterCreator.FooterState.STATE_LOAD_COMPLETE) {
            state = FooterCreator.FooterState.STATE_NO_FOOTER;
        }
        recyclerView.setState(state);
    }

    private void setRefreshing(boolean refreshing) {
        recyclerView.setRefreshing(refreshing);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.mnrecycler_wrapperview);
        emptyView = (TextView) view.findViewById(R.id.message);
    }

    /**
     * The allPosts list is not used here; the browser gets only the tapped post and its index.
     */
    @Override
    public void onCellImageClick(UIPostCell cell, Post post, List allPosts, int index) {
        if (postMenu != null) {
            postMenu.close();
        }

        postMenu = new PostBrowseController.SinglePostBrowseController(getContext(), post, index);
        postMenu.openAt(Gravity.CENTER);
    }

    @Override
    public void onCellClick(UIPostCell cell, Post post) {
        // A plain cell tap reuses the image path with no list and index 0.
        onCellImageClick(cell, post, null, 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to this fragment, so the view model and its LiveData survive configuration
        // changes while the adapter below is rebuilt.
        viewModel = ViewModelProviders.of(this).get(SearchResultVM.class);


        adapter = new MultiTypeAdapter();
        // The user delegate gets the follow LiveData, so a follow tap in a row posts straight into
        // the view model and returns through handleFollowResource.
        adapter.addDelegate(new SearchUserAdapter(this, viewModel.getFollowSource()));
        adapter.addDelegate(new SearchUserGroupAdapter(this));
        // Chat-group rows write into the same LiveData that handleChatGroupAuthority observes
        // below.
        adapter.addDelegate(new SearchChatGroupAdapter(this, viewModel.getChatGroupResults()));
        adapter.addDelegate(new TopicSearchAdapter(this));
        postAdapter = new SearchPostAdapter(this);
        postAdapter.setPostListener(this);
        adapter.addDelegate(postAdapter);
        // Stable ids rest on each delegate's itemId; the post, user and user-group delegates
        // return the row position.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        recyclerView.getInternalRecyclerView().addItemDecoration(new StickyHeaderDecoration(new SearchSectionHeaders()));
        ItemDividerDecoration divider = new ItemDividerDecoration(ItemDividerDecoration.DIVIDER_NORMAL);
        divider.skipLastDivider();
        recyclerView.getInternalRecyclerView().addItemDecoration(divider);
        recyclerView.setRefreshHandler(this::refreshSearch);
        recyclerView.setFooterLoadCallback(this::onFooterLoad);

        // Shares the post delegate's binding strategy, so scroll checks act on the same post cells
        // the adapter binds.
        scrollListener = new PostRecyViewScrollListener(postAdapter.getDataBindStrategy(), this);
        recyclerView.getInternalRecyclerView().addOnScrollListener(scrollListener);

        viewModel.getFollowResults().observe(this, this::handleFollowResource);
        viewModel.getSearchResults().observe(this, this::handlePageResult);
        viewModel.getChatGroupResults().observe(this, this::handleChatGroupAuthority);
        viewModel.getChatGroupJoinResults().observe(this, this::handleChatGroupJoin);

        // Starts in load-more; handlePageResult then switches it according to the server's isend
        // flag.
        setFooterState(FooterCreator.FooterState.STATE_LOAD_MORE);

        // startSearch marks the list as refreshing first, so the first page replaces the items
        // instead of being appended.
        startSearch();
        getLifecycle().addObserver(new RecyclerResumer(recyclerView));
        lazyEnabled = false;
    }

    private void refreshSearch() {
        search();
    }

    private void onFooterLoad() {
        loadNextPage();
    }

    /**
     * LOADING is ignored. On ERROR the message is shown and the result data is still applied, so
     * the row is rebound to whatever follow state the result carries.
     */
    private void handleFollowResource(Resource<ApiResult<SearchUser, FollowResult>> resource) {
        if (resource.status == Status.LOADING) {
            return;
        } else if (resource.status == Status.ERROR) {
            ToastUtil.showToast(getActivity(), resource.message);
            handleFollowResult(resource.data);
        } else {
            handleFollowResult(resource.data);
        }
    }

    /**
     * Whether a refresh was in progress decides between replacing and appending. For example, a
     * refresh that returns 20 items calls setItems; a footer load that returns 20 more inserts
     * them at index 20. An empty adapter after either case shows the empty message.
     */
    private void handlePageResult(Resource<PageData<Object>> resource) {
        if (resource == null) {
            setFooterState(FooterCreator.FooterState.STATE_LOAD_COMPLETE);
            return;
        }
        if (resource.status == Status.LOADING) {
            showLoading();
        } else {
            // Read before setRefreshing(false) clears the flag, because the rest of the method
            // depends on it.
            boolean refreshResult = recyclerView.isRefreshing();
            if (refreshResult) {
                setRefreshing(false);
            }
            if (resource.status == Status.SUCCESS) {
                if (refreshResult) {
                    adapter.setItems(resource.data.list);
                } else {
                    adapter.insertItems(adapter.getItemCount(), resource.data.list);
                }
                if (resource.data.isend != 0) {
                    setFooterState(FooterCreator.FooterState.STATE_LOAD_COMPLETE);
                } else {
                    setFooterState(FooterCreator.FooterState.STATE_LOAD_MORE);
                }
                if (adapter.getItemCount() <= 0) {
                    showEmpty(getQuery());
                } else if (refreshResult) {
                    // Only a refreshed, non-empty list triggers the scroll check, which makes the
                    // new on-screen posts get checked at once.
                    scrollListener.scheduleScrollCheck(recyclerView.getInternalRecyclerView(), true);
                }
            } else if (resource.status == Status.ERROR) {
                showError(resource.message);
            }
        }
    }

    /**
     * A null value is skipped. Authority 0 joins with empty text, 1 asks the user for a message
     * first, and any other value does nothing.
     */
    private void handleChatGroupAuthority(ApiResult<SearchChatGroup, UserLabel> result) {
        if (result == null) {
            return;
        }
        if (result.data.authority == 0) {
            // join directly
            viewModel.joinGroup(result, "");
        } else if (result.data.authority == 1) {
            showChatGroupAuthorityDialog(result);
        }
    }

    /**
     * The host activity is cast to LoginAwareActivity to show progress while loading and to hide
     * it for every other status. A toast appears only when the result code is 1 and has text.
     */
    private void handleChatGroupJoin(Resource<ApiResult<SearchChatGroup, UserLabel>> result) {
        if (result.status == Status.LOADING) {
            ((LoginAwareActivity) getActivity()).showProgress();
            return;
        }
        ((LoginAwareActivity) getActivity()).hideProgress();
        ApiResult<SearchChatGroup, UserLabel> grp = result.data;
        if (grp == null) {
            return;
        }
        UserLabel opResult = grp.result;
        if (opResult.code == 1 && !TextUtils.isEmpty(opResult.text)) {
            ToastUtil.showToast(getActivity(), opResult.text);
        }
        // grp.code is passed where notifyItemChanged takes the row, as applyFollowState passes the row
        // index.
        adapter.notifyItemChanged(grp.code, grp.data);
    }

    /**
     * Opens a text editor with request code 1025, which onActivityResult matches. The preset text
     * is formatted with the user's own nickname, or with an empty name when there is no session or
     * role.
     */
    private void showChatGroupAuthorityDialog(ApiResult<SearchChatGroup, UserLabel> result) {
        RoleSession session = SessionManager.fromContext(getContext()).getSession();
        String myName = session == null || session.role == null ? "" : session.role.nickname;
        ChatGroupEditorActivity.startEditForResultAllowEmpty(this,
                1025, getString(R.string.chat_group_authentication)
                , getString(R.string.chat_group_authentication_format, myName), true,
                true, 0, 50);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The pending group is whatever value the chat-group LiveData holds now, so a missing view
        // model or an empty value drops the result.
        switch (requestCode) {
            case 1025:
                if (viewModel == null || viewModel.getChatGroupResults().getValue() == null) {
                    return;
                }
                // OK joins with the entered text. Cancel hands the same pending group to
                // handleChatGroupResult.
                if (resultCode == Activity.RESULT_OK) {
                    String content = data.getStringExtra("modify_content");
                    viewModel.joinGroup(viewModel.getChatGroupResults().getValue(), content);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    viewModel.handleChatGroupResult(viewModel.getChatGroupResults().getValue());
                }
                break;
        }
    }

    @Override
    public void onLocalOnly() {
        startSearch();
    }

    /**
     * Setting refreshing before searching is what makes handlePageResult replace the list instead
     * of appending to it.
     */
    private void startSearch() {
        setRefreshing(true);
        search();
    }

    /**
     * Only state 1 starts a new search; every other state is ignored.
     */
    @Override
    public void onSyncState(int newState) {
        if (newState == 1) {
            startSearch();
        }
    }

    /**
     * When the server returned a follow result, its flag is written into the SearchUser as 1 or 0.
     * The row is then notified with that user as payload, which SearchUserAdapter turns into a
     * follow-button update only.
     */
    private void handleFollowResult(ApiResult<SearchUser, FollowResult> result) {
        if (result.result != null) {
            result.data.isfollow = result.result.isFollow() ? 1 : 0;
        }
        adapter.notifyItemChanged(result.code, result.data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // query current user following state
        for (int i = 0; i < 2 && i < adapter.getItemCount(); i++) {
            Object data = adapter.getItem(i);
            if (data instanceof SearchUser) {
                fetchFollowState(i, (SearchUser) data);
            }
        }
    }

    private void fetchFollowState(int i, SearchUser data) {
        // The row index is attached as the extra, so the reply can find its row. The reply is
        // delivered on the main thread, and the subscription ends when the fragment is destroyed.
        viewModel.checkFollowState(ExtraHolder.of(data).withExtra(i))
                .observeOn(AndroidSchedulers.mainThread())
                .as(this.<ExtraHolder<Boolean>>bindUntilDestroy())
                .subscribe(holder -> {
                    applyFollowState(holder);
                });
    }

    private void applyFollowState(ExtraHolder<Boolean> holder) {
        // The reply's extra is the holder built in fetchFollowState, whose own extra is the row
        // index and whose value is the user to rebind with.
        ExtraHolder<SearchUser> item = (ExtraHolder<SearchUser>) holder.getExtra();
        adapter.notifyItemChanged((Integer) item.getExtra(), item.getValue());
    }


    /**
     * Post rows use their position as the stable id.
     */
    private static class SearchPostAdapter extends PostAdapter {

        public SearchPostAdapter(android.support.v4.app.Fragment activity) {
            super(activity, -65, false);
        }

        @Override
        public long itemId(Post p, int index) {
            return index;
        }
    }

    private String getQuery() {
        return getArguments().getString("query");
    }

    /**
     * A null or empty query stops the refresh spinner and sends no request.
     */
    private void search() {
        String query = getQuery();
        if (TextUtils.isEmpty(query)) {
            setRefreshing(false);
            return;
        }
        noteQuery(query);
        viewModel.onSearch(query);
    }

    private void loadNextPage() {
        viewModel.loadNextPage();
    }

    private void noteQuery(String query) {

    }

    private void showLoading() {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        setFooterState(FooterCreator.FooterState.STATE_LOADING);
    }

    /**
     * Hides the list and shows a message that includes the query; the footer is removed as well.
     */
    private void showEmpty(String query) {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText(getActivity().getString(R.string.search_user_empty, query));
        recyclerView.setVisibility(View.GONE);
        setFooterState(FooterCreator.FooterState.STATE_NO_FOOTER);
    }

    private void showError(String msg) {
        ToastUtil.showToast(getActivity(), msg);
        // The footer goes back to load-more, so the next footer load can try again.
        setFooterState(FooterCreator.FooterState.STATE_LOAD_MORE);
    }

    /**
     * The query is trimmed, and a blank one is ignored, so "  cat " is stored as "cat". It is
     * saved before the view model check, so a query set before onActivityCreated is the one the
     * first startSearch uses.
     */
    public void updateQuery(String newQuery) {
        String trimmed = newQuery.trim();
        if (TextUtils.isEmpty(trimmed)) {
            return;
        }
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        getArguments().putString("query", trimmed);
        if (viewModel == null) {
            return;
        }
        noteQuery(trimmed);
        viewModel.search(trimmed);
        setRefreshing(true);
    }

    /**
     * Marks a sticky header at the start of each run of posts, chat groups or topics; users and
     * user groups get none. For example, [SearchUser, SearchChatGroup, SearchChatGroup, Post] gets
     * headers at 1 and 3.
     */
    private class SearchSectionHeaders implements StickyHeaderDecoration.HeaderAdapter {

        @Override
        public boolean isHeader(int position) {
            if (adapter.getItemCount() <= position) {
                return false;
            }
            if (isFirstOfType(position, Post.class)) {
                return true;
            }
            if (isFirstOfType(position, SearchChatGroup.class)) {
                return true;
            }
            if (isFirstOfType(position, TopicInfo.class)) {
                return true;
            }
            return false;
        }

        /**
         * isAssignableFrom also counts subclasses. A position is first of its type when it is 0 or
         * the row before it is of another type.
         */
        private boolean isFirstOfType(int position, Class type) {
            if (type.isAssignableFrom(adapter.getItem(position).getClass())) {
                if (position <= 0) {
                    return true;
                }
                if (!type.isAssignableFrom(adapter.getItem(position - 1).getClass())) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public View createHeaderView(int position) {
            return LayoutInflater.from(getContext()).inflate(R.layout.list_header, null);
        }

        @Override
        public void bindHeader(int position, View headerView) {
            if (isFirstOfType(position, Post.class)) {
                TextView text = (TextView) headerView.findViewById(R.id.title);
                text.setText(R.string.title_search_result_post);
            } else if (isFirstOfType(position, SearchChatGroup.class)) {
                TextView text = (TextView) headerView.findViewById(R.id.title);
                text.setText(R.string.title_search_result_chat_group);
            } else if (isFirstOfType(position, TopicInfo.class)) {
                TextView text = (TextView) headerView.findViewById(R.id.title);
                text.setText(R.string.title_topic);
            }
        }

        @Override
        public int getHeaderId(int position) {
            return 0;
        }

    }

    /**
     * Draws no divider under posts or under positions outside the adapter's range; every other row
     * follows the base decoration's rule.
     */
    public class ItemDividerDecoration extends DividerItemDecoration {
        private int mode;

        public static final int DIVIDER_NORMAL = 0;


        public ItemDividerDecoration(int mode) {
            super(ContextCompat.getColor(SearchResultFragment.this.getContext(), R.color.toolbar_divider));
            this.mode = mode;
        }

        @Override
        protected boolean shouldDrawDivider(View view, RecyclerView parent, RecyclerView.State state) {
            int i = parent.getChildAdapterPosition(view);
            if (i == RecyclerView.NO_POSITION || adapter.getItemCount() <= i) {
                return false;
            }
            Object adapter = SearchResultFragment.this.adapter.getItem(i);
            if (adapter instanceof Post) {
                return false;
            }
            return super.shouldDrawDivider(view, parent, state);
        }

    }

}
