/*
 * Shows one paged list of posts, picked by the "type" argument that the static factories pack into
 * the fragment's arguments along with the uid, a filter and flags. onActivityCreated picks the
 * matching view model and builds the adapter. It wires pull-to-refresh and the footer to the view
 * model's refresh and loadNextPage, and observes its live data to fill the list, drop deleted
 * posts, reload on post events and restore the list after browsing. Tapping a cell opens a
 * PostPagerAdapter browser over the view model's cached post list. The browser pulls further pages
 * through observeNextPage and reports the post it ended on through selectPost. Favorite and like
 * EventBus events reload the list when they match this fragment's type, and for likes its uid.
 */
package com.welretra.radella.ui.user;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.event.DefaultMessage;
import com.sytavik.welretra.event.FlaggedValue;
import com.sytavik.welretra.event.PostMessage;
import com.sytavik.welretra.lib.event.EventBusRegistry;
import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.response.Status;
import com.sytavik.welretra.util.ToastUtil;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.PostContent;
import com.welretra.radella.data.LikeManager;
import com.welretra.radella.recyclerview.FooterCreator;
import com.welretra.radella.recyclerview.MNRecyclerView;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.recyclerview.RecyclerResumer;
import com.welretra.radella.ui.base.LoadingIndicator;
import com.welretra.radella.ui.post.PostBrowseController;
import com.welretra.radella.ui.topic.PostListVM;
import com.welretra.radella.ui.widget.PostCellView;
import com.welretra.radella.ui.widget.PostRecyViewScrollListener;
import com.welretra.radella.ui.widget.UIPostCell;
import com.welretra.radella.widget.BasePopup;
import com.silkroadpk.meelan.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment showing a list of posts: a user's posts, favorites or likes,
 * or the posts of a topic, music or special category.
 */
public class UserMainPostFragment extends BaseEventFragment implements LoadingIndicator, PostCellView.CellActionListener<Post> {
    private MNRecyclerView recyclerView;
    private UserMainPostVM viewModel;
    private MultiTypeAdapter adapter;
    private PostRecyViewScrollListener scrollListener;
    private PostAdapter feedAdapter;
    private ViewGroup emptyView;
    private ViewGroup privateTip;
    private PostBrowseController postViewer;
    /**
     * Becomes true only after a successful delete; onDestroy then posts FlaggedValue.marked(), and
     * only for type 1.
     */
    private boolean loaded2 = false;

    /**
     * Type 1 with auto false: the list starts in the empty state and makes no request until
     * showList or setLoading runs. The empty view stays hidden.
     */
    public static UserMainPostFragment newInstance(long uid) {
        return createInstance(uid, false, false, 1, null, false);
    }

    /**
     * Auto-loads with delete set, so onActivityCreated builds a PrivatePostAdapter whose clicks
     * open the delete popup. The empty view is shown when nothing is left.
     */
    public static UserMainPostFragment newDeleteInstance(long uid) {
        return createInstance(uid, true, true, 1, null, true);
    }

    public static UserMainPostFragment newFavoritesInstance() {
        UserMainPostFragment fragment = createInstance(0, true, true, 2, null, true);
        fragment.getLifecycle().addObserver(new EventBusRegistry(fragment));
        return fragment;
    }

    /**
     * The type comes from the caller, and initViewModel only knows 3 to 8 beyond user posts. The
     * filter carries the tag and topic id.
     */
    public static UserMainPostFragment newTopicInstance(int type, String tag, long topicId) {
        return createInstance(0, true, false, type, PostListVM.PostListFilter.of(tag, topicId), false);
    }

    public static UserMainPostFragment newSpecialInstance(long specialId) {
        return createInstance(0, true, false, 8, PostListVM.PostListFilter.of("", specialId), false);
    }

    /**
     * Unlike the topic and special factories, this one turns on the empty view.
     */
    public static UserMainPostFragment newCategoryInstance(int type, long catId) {
        return createInstance(0, true, false, type, PostListVM.PostListFilter.of(catId), true);
    }

    public static UserMainPostFragment newLikeInstance(long uid) {
        UserMainPostFragment fragment = createInstance(uid, false, false, 7, null, true);
        fragment.getLifecycle().addObserver(new EventBusRegistry(fragment));
        return fragment;
    }

    /**
     * The "category" key is written only for a non-null filter, so the types without one read null
     * from getParcelable("category").
     */
    private static UserMainPostFragment createInstance(long uid, boolean auto, boolean delete, int type,
                                                       PostListVM.PostListFilter category, boolean showEmpty) {
        UserMainPostFragment fragView = new UserMainPostFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("uid", uid);
        bundle.putBoolean("auto", auto);
        bundle.putBoolean("delete", delete);
        bundle.putInt("type", type);
        if (category != null) {
            bundle.putParcelable("category", category);
        }
        bundle.putBoolean("empty", showEmpty);
        fragView.setArguments(bundle);
        return fragView;
    }

    /**
     * The end of the list shows no footer at all, rather than a load-complete footer.
     */
    private void setFooterState(FooterCreator.FooterState state) {
        if (state == FooterCreator.FooterState.STATE_LOAD_COMPLETE) {
            state = FooterCreator.FooterState.STATE_NO_FOOTER;
        }
        recyclerView.setState(state);
    }

    private void setRefreshing(boolean pullToRefresh) {
        recyclerView.setRefreshing(pullToRefresh);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_main_post, container, false);
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);
        recyclerView = (MNRecyclerView) view.findViewById(R.id.mnrecycler_wrapperview);
        emptyView = (ViewGroup) view.findViewById(R.id.empty_view);
        privateTip = (ViewGroup) view.findViewById(R.id.private_tip);
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
    }

    @Override
    protected void onLazyReset() {
        super.onLazyReset();
    }

    /**
     * hide() goes through setLoading(false), so it can still reload the list when the fragment is
     * resumed, visible to the user and not refreshing.
     */
    @Override
    public void hide() {
        setLoading(false);
    }

    /**
     * Refreshes from the top unless the view is gone, the fragment is not resumed, a refresh is
     * already running, or loading is false and getUserVisibleHint() returns false. Both true and false can end in
     * showList.
     */
    @Override
    public void setLoading(boolean loading) {
        if (recyclerView == null) {
            return;
        }
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }
        if (!loading && !getUserVisibleHint()) {
            return;
        }
        if (recyclerView.isRefreshing()) {
            return;
        }
        // Jumps to the top first, so the refreshed first page replaces what the user sees from its
        // start.
        recyclerView.scrollToPosition(0);
        showList();
    }

    @Override
    public void onCellImageClick(UIPostCell view, Post post, List urls, int position) {
        // browse the loaded posts starting at the clicked one
        int index = viewModel.getPosts().indexOf(post);
        // A post that is not in the view model's cached list has no index to open the browser at,
        // so the tap is ignored.
        if (index == -1) {
            return;
        }
        // Only one browser is kept; the previous one is closed before a new one replaces it.
        if (postViewer != null) {
            postViewer.close();
        }
        postViewer = new PostPagerAdapter(getContext(), viewModel.getPosts(), index, position);
        // When browsing ends, the view model rebuilds page data from its cached list with the
        // index of the reported post. handleSecondaryResult then uses that index to replace the
        // adapter items and scroll there.
        postViewer.setBrowseListener(new PostBrowseController.EmptyBrowseListener() {
            @Override
            public void onPostResult(PostContent post, PostBrowseController.PostBrowseState state) {
                viewModel.selectPost(post);
            }
        });
        // Each list type opens the browser with its own key: topics (3, 4) by category name, music
        // (5, 6) by category id, and user posts by uid.
        switch (getPostType()) {
            case 2:
                postViewer.openAt(272);
                break;
            case 3:
            case 4: {
                PostListVM.PostListFilter category = getArguments().getParcelable("category");
                postViewer.openWithUrl(category.getName());
            }
            break;
            case 5:
            case 6: {
                PostListVM.PostListFilter category = getArguments().getParcelable("category");
                postViewer.openWithFilterId(category.getId());
            }
            break;
            case 7:
                postViewer.openAt(17);
                break;
            case 8:
                postViewer.openAt(1);
                break;
            default:
                postViewer.openWithPostId(getArguments().getLong("uid"));
        }
    }

    @Override
    public void onCellClick(UIPostCell view, Post post) {
        // A plain cell tap is handled as a tap on the cell's first image.
        onCellImageClick(view, post, null, 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoritesPostEvent(DefaultMessage event) {
        if (getPostType() != 2) {
            return;
        }
        // Only bit 1 of the code matters: a code of 3 reloads, a code of 2 does not.
        if ((event.getCode() & 1) != 0) {
            // a favorite was added: reload the list
            if (viewModel != null) {
                // Setting the post event fires handleSharedChange, which calls showList and
                // reloads page 1.
                viewModel.getPostEvents().setValue(SharedInstance.instance);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikePostEvent(PostMessage event) {
        // The event's long value is the uid of the user whose like list changed; handleLikeEvent
        // compares it with this fragment's uid.
        long uid = event.asLong();
        handleLikeEvent(uid, event);
    }

    private void handleLikeEvent(long uid, PostMessage event) {
        // Only a like list (type 7) whose uid matches the event reacts.
        if (getPostType() != 7) {
            return;
        }
        if (getArguments().getLong("uid") != uid) {
            return;
        }
        if (viewModel != null && event == null) {
            viewModel.getPostEvents().setValue(SharedInstance.instance);
        } else if (viewModel != null && adapter != null) {
            // A post already in the list reloads on bit 0x10, and a post missing from it reloads
            // on bit 1. Trace: deleteFromList removes the post from this adapter and then posts
            // code 16 (0x10). Here the post is absent and bit 1 is clear, so the list that sent
            // the event does not reload itself.
            boolean exist = adapter.positionOf(event.getPost()) >= 0;
            if (exist && (event.getCode() & 0x10) != 0) {
                viewModel.getPostEvents().setValue(SharedInstance.instance);
            } else if (!exist && (event.getCode() & 1) != 0) {
                viewModel.getPostEvents().setValue(SharedInstance.instance);
            }
        }
    }

    /**
     * ViewModelProviders.of(this) keeps one instance per class for this fragment, so the filter or
     * uid is set again on every call. Filtered types read "category", types 7 and the default set
     * the uid, and type 2 sets neither.
     */
    private void initViewModel() {
        switch (getPostType()) {
            case 2:
                viewModel = ViewModelProviders.of(this).get(UserFavoritesPostVM.class);
                break;
            case 3:
                viewModel = ViewModelProviders.of(this).get(PostListVM.TopicNew.class);
                ((PostListVM) viewModel).setFilter(getArguments().<PostListVM.PostListFilter>getParcelable("category"));
                break;
            case 4:
                viewModel = ViewModelProviders.of(this).get(PostListVM.TopicHot.class);
                ((PostListVM) viewModel).setFilter(getArguments().<PostListVM.PostListFilter>getParcelable("category"));
                break;
            case 5:
                viewModel = ViewModelProviders.of(this).get(PostListVM.MusicNew.class);
                ((PostListVM) viewModel).setFilter(getArguments().<PostListVM.PostListFilter>getParcelable("category"));
                break;
            case 6:
                viewModel = ViewModelProviders.of(this).get(PostListVM.MusicHot.class);
                ((PostListVM) viewModel).setFilter(getArguments().<PostListVM.PostListFilter>getParcelable("category"));
                break;
            case 7:
                viewModel = ViewModelProviders.of(this).get(PostListVM.LikePostListVM.class);
                viewModel.queryRemoteFollow(getArguments().getLong("uid"));
                break;
            case 8:
                viewModel = ViewModelProviders.of(this).get(PostListVM.SpecialPostListVM.class);
                ((PostListVM) viewModel).setFilter(getArguments().<PostListVM.PostListFilter>getParcelable("category"));
                break;
            default:
                viewModel = ViewModelProviders.of(this).get(UserMainPostVM.class);
                viewModel.queryRemoteFollow(getArguments().getLong("uid"));
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model must exist before the adapter is chosen, because the branch below tests
        // its class.
        initViewModel();
        adapter = new MultiTypeAdapter();
        // In delete mode, type 1 uses the PrivatePostAdapter default of -66 and the other types
        // pass -65. Each click arrives as a (view, post) pair in handlePostPair.
        if (getArguments().getBoolean("delete", false)) {
            if (getPostType() == 1) {
                feedAdapter = new PrivatePostAdapter(this);
            } else {
                feedAdapter = new PrivatePostAdapter(this, -65);
            }
            feedAdapter.getClickLiveData().observe(this, this::handlePostPair);
        } else {
            PostListVM.PostListFilter category = null;
            boolean like = false;
            // Only a TopicPostListVM supplies a filter; a like list instead gets an adapter with a
            // removal callback.
            if (viewModel instanceof PostListVM.TopicPostListVM) {
                category = ((PostListVM.TopicPostListVM) viewModel).getFilter();
            }
            if (viewModel instanceof PostListVM.LikePostListVM) {
                like = true;
            }
            if (category != null) {
                // Topic lists pass the category name to the adapter.
                feedAdapter = new PostAdapter(this, category.getName());
            } else if (like) {
                // Posts can be removed from the like list.
                feedAdapter = new PostAdapter(this, -65,
                        (View view, Post post, Post removePost) -> deleteFromList(view, post, removePost));
            } else if (getPostType() == 1) {
                feedAdapter = new PostAdapter(this);
            } else {
                feedAdapter = new PostAdapter(this, -65);
            }
        }
        feedAdapter.setPostListener(this);
        adapter.addDelegate(feedAdapter);
        recyclerView.setAdapter(adapter);
        // Pull-to-refresh reloads page 1, and reaching the footer asks the view model for the page
        // after the last loaded one.
        recyclerView.setRefreshHandler(this::refreshPosts);
        recyclerView.setFooterLoadCallback(this::loadMorePosts);
        // The listener uses the feed adapter's bind strategy; handlePageResult and
        // handleSecondaryResult schedule a check with it after filling the list.
        scrollListener = new PostRecyViewScrollListener(feedAdapter.getDataBindStrategy(), this);
        recyclerView.getInternalRecyclerView().addOnScrollListener(scrollListener);
        // The observers are tied to the view lifecycle, so they stop when the view is destroyed
        // even if the fragment lives on.
        viewModel.getPageLiveData().observe(getViewLifecycleOwner(), this::handlePageResult);
        viewModel.getActionLiveData().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                handleStatus((Resource) o);
            }

            // LOADING and the other states show and hide progress on the host, which is cast to
            // LoginAwareActivity. On SUCCESS the data is the (position, post) tag that
            // deleteComment passed. A delete started at position 3 therefore comes back as (3,
            // post) and removes one item at 3.
            public void handleStatus(Resource<Object> result) {
                if (result.status == Status.LOADING) {
                    ((LoginAwareActivity) UserMainPostFragment.this.getActivity()).showProgress();
                } else {
                    ((LoginAwareActivity) UserMainPostFragment.this.getActivity()).hideProgress();
                    if (result.status == Status.ERROR) {
                        ToastUtil.showToast(UserMainPostFragment.this.getActivity(), result.message);
                    }
                    if (result.status == Status.SUCCESS) {
                        Pair<Integer, Post> pair = (Pair<Integer, Post>) result.data;
                        adapter.removeItems(pair.first, 1);
                        if (adapter.getItemCount() <= 0) {
                            showEmptyState();
                        }
                        loaded2 = true;
                    }
                }
            }
        });
        viewModel.getPostEvents().observe(getViewLifecycleOwner(), this::handleSharedChange);
        viewModel.getSelectedPost().observe(getViewLifecycleOwner(), this::handleSecondaryResult);

        // RecyclerResumer watches the view lifecycle, not the fragment lifecycle.
        getViewLifecycleOwner().getLifecycle().addObserver(new RecyclerResumer(recyclerView));
        // With auto false the list stays hidden and nothing is requested until showList or
        // setLoading runs.
        if (!getArguments().getBoolean("auto", false)) {
            showEmptyState();
        } else {
            showList();
        }
    }

    /**
     * Removal only happens when this like list belongs to the session user; otherwise it returns
     * false and the list is untouched. A post not liked locally is removed at once. A liked post
     * is removed only when unlikePost returns true. Each removal posts PostMessage code 16 with
     * this uid so other like lists can react.
     */
    private boolean deleteFromList(View view, Post postCore, Post post) {
        if (getArguments().getLong("uid") != SessionManager.fromContext(view.getContext()).getCurrentUid()) {
            return false;
        }
        if (!LikeManager.getInstance().isPostLiked(post)) {
            adapter.removeItem(post);
            if (adapter.getItemCount() <= 0) {
                showEmptyState();
            }
            PostMessage event = new PostMessage(16, getArguments().getLong("uid"));
            event.setPost(post);
            EventBus.getDefault().post(event);
        } else if (LikeManager.getInstance().unlikePost(post)) {
            adapter.removeItem(post);
            if (adapter.getItemCount() <= 0) {
                showEmptyState();
            }
            PostMessage event = new PostMessage(16, getArguments().getLong("uid"));
            event.setPost(post);
            EventBus.getDefault().post(event);
        }
        return true;
    }

    private void handlePostPair(Pair<View, Post> pair) {
        // The adapter position is -1 when the clicked view is no longer bound. Otherwise it goes
        // through clampPosition and becomes the index the delete result later removes.
        int position = recyclerView.getInternalRecyclerView().getChildAdapterPosition(pair.first);
        if (position != -1) {
            position = recyclerView.clampPosition(position);
            showCommentDeleteDialog(position, pair.second);
        }
    }

    private void refreshPosts() {
        refreshData();
    }

    private void loadMorePosts() {
        loadMoreData();
    }

    /**
     * Null values come from observeNextPage clearing the page live data, and LOADING is ignored.
     * Results then replace the items when a refresh is running or the list is empty, and are
     * appended otherwise.
     */
    private void handlePageResult(Resource<PageData<Post>> result) {
        if (result == null) {
            return;
        }
        if (result.status == Status.LOADING) {
            return;
        }
        boolean refreshing = recyclerView.isRefreshing();
        if (refreshing) {
            setRefreshing(false);
        }
        if (result.status == Status.SUCCESS) {
            if (refreshing || adapter.getItemCount() <= 0) {
                adapter.setItems(result.data.list);
                if (adapter.getItemCount() > 0) {
                    scrollListener.scheduleScrollCheck(recyclerView.getInternalRecyclerView(), true);
                }
            } else {
                adapter.insertItems(adapter.getItemCount(), result.data.list);
            }
            // A nonzero isend ends paging. setFooterState turns that into no footer, so no further
            // load-more is triggered.
            if (result.data.isend != 0) {
                setFooterState(FooterCreator.FooterState.STATE_LOAD_COMPLETE);
            } else {
                setFooterState(FooterCreator.FooterState.STATE_LOAD_MORE);
            }
            if (adapter.getItemCount() <= 0) {
                showEmptyState();
            } else {
                emptyView.setVisibility(View.GONE);
                privateTip.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        } else if (result.status == Status.ERROR) {
            // Error 14001 on the user-posts list shows the private tip instead of the list. Other
            // errors reset the footer to load-more so the user can retry, and show the message.
            if (result.errorCode == 14001 && getPostType() == 1) {
                showPrivateState();
            } else {
                setFooterState(FooterCreator.FooterState.STATE_LOAD_MORE);
                ToastUtil.showToast(getActivity(), result.message);
            }
        }
    }

    private void handleSharedChange(SharedInstance instance) {
        showList();
    }

    /**
     * The list is replaced with the view model's whole cached list, which holds every page loaded
     * so far. It then scrolls to the index of the post the browser ended on.
     */
    private void handleSecondaryResult(Pair<PageData<Post>, Integer> result) {
        setRefreshing(false);
        adapter.setItems(result.first.list);
        if (result.first.isend != 0) {
            setFooterState(FooterCreator.FooterState.STATE_LOAD_COMPLETE);
        } else {
            setFooterState(FooterCreator.FooterState.STATE_LOAD_MORE);
        }
        recyclerView.scrollToPosition(result.second);
        if (adapter.getItemCount() > 0) {
            scrollListener.scheduleScrollCheck(recyclerView.getInternalRecyclerView(), true);
        }
    }

    /**
     * Marks the list as refreshing before requesting page 1. handlePageResult reads that flag to
     * replace the items rather than append to them.
     */
    public void showList() {
        if (recyclerView == null) {
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        privateTip.setVisibility(View.GONE);
        setFooterState(FooterCreator.FooterState.STATE_NO_FOOTER);
        setRefreshing(true);
        refreshData();
    }

    /**
     * The recycler is made INVISIBLE, not GONE. The empty view shows only when the "empty"
     * argument is true.
     */
    private void showEmptyState() {
        recyclerView.setVisibility(View.INVISIBLE);
        if (getArguments().getBoolean("empty", false)) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        privateTip.setVisibility(View.GONE);
    }

    private void showPrivateState() {
        recyclerView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.GONE);
        privateTip.setVisibility(View.VISIBLE);
    }

    private void refreshData() {
        viewModel.refresh();
    }

    private void loadMoreData() {
        viewModel.loadNextPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the user-posts list after a successful delete posts the flag, and it does so once,
        // when the fragment is destroyed.
        if (loaded2 && getPostType() == 1) {
            EventBus.getDefault().post(FlaggedValue.marked());
        }
    }

    // 1 user posts, 2 favorites, 3/4 topic, 5/6 music, 7 likes, 8 special
    private int getPostType() {
        return getArguments().getInt("type", 1);
    }

    /**
     * Labels the popup action with comment_delete. The action dismisses the popup and deletes the
     * post with a (position, post) tag, which returns through the action live data.
     */
    private void showCommentDeleteDialog(int position, Post post) {
        new BasePopup(getActivity()) {

            @Override
            protected View createContentView() {
                View view = LayoutInflater.from(getActivity()).inflate(
                        R.layout.layout_baseuser_popup, null);
                ((TextView) view.findViewById(R.id.action)).setText(R.string.comment_delete);
                view.findViewById(R.id.action).setOnClickListener(v -> deleteComment(post, position, v));
                view.findViewById(R.id.cancel).setOnClickListener(v -> dismissOnClick(v));
                return view;
            }

            private void deleteComment(Post post, int pos, View view) {
                dismiss();
                viewModel.deletePost(post.postId, post.posterUserId, Pair.create(pos, post));
            }

            private void dismissOnClick(View view) {
                dismiss();
            }
        }.show();
    }

    /**
     * Passes true as the third PostAdapter argument. The no-category constructor uses -66.
     */
    private static class PrivatePostAdapter extends PostAdapter {
        public PrivatePostAdapter(Fragment fragment, int categoryTid) {
            super(fragment, categoryTid, true);
        }

        public PrivatePostAdapter(Fragment fragment) {
            this(fragment, -66);
        }
    }

    /**
     * Browses the fragment's cached post list. Further pages come from observeNextPage rather than
     * loadNextPage, so each page is delivered to this browser instead of the list's page observer.
     */
    private class PostPagerAdapter extends PostBrowseController {

        public PostPagerAdapter(Context context, List<? extends PostContent> posts,
                                int currentIndex, int totalCount) {
            super(context, posts, currentIndex, totalCount);
        }

        @Override
        protected void onLoadMore(int offset) {
            PostPagerAdapter self = this;
            // bindUntilDestroy ties the subscription to the fragment, and the offset given by the
            // browser is handed back with the result.
            viewModel.observeNextPage().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .as(UserMainPostFragment.this.<Resource<PageData<Post>>>bindUntilDestroy())
                    .subscribe(r -> self.handleLoadResult(offset, r));
        }

        private void handleLoadResult(int offset, Resource<PageData<Post>> result) {
            // LOADING never reaches here because observeNextPage filters it out. A nonzero isend
            // tells the browser there are no more pages.
            if (result.status == Status.SUCCESS) {
                onLoadFinished(offset, result.data.isend != 0, result.data.list);
            } else if (result.status == Status.ERROR) {
                onLoadError(offset, result.message);
            }
        }
    }

}
