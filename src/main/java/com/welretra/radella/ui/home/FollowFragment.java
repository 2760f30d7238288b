/*
 * Shows a paged list of SharedPostItem pages from a FollowingPostLoader in an MNRecyclerView,
 * using FollowCellBinder to add the sharer to each cell. The first time the tab becomes visible
 * with no posts, requestIfNeeded loads with extras through an observer flagged refresh. Its
 * onResult then schedules refreshWithSpinner for a network refresh. Pull-to-refresh and footer
 * load-more go through requireLogin and createObserver, and every load result lands in onResult.
 * onViewReady must run before onVisibilityChanged, resetFeed or onResult, because those use
 * cellAdapter, scrollListener and recyclerView without null checks. Tapping a post opens a
 * FollowPostAdapter whose browse results are copied back into the list.
 */
package com.welretra.radella.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.protocol.model.PostContent;
import com.welretra.radella.common.LoginHelper;
import com.welretra.radella.data.FollowingPostLoader;
import com.welretra.radella.data.Page;
import com.welretra.radella.model.SharedPostItem;
import com.welretra.radella.recyclerview.FooterCreator;
import com.welretra.radella.recyclerview.MNRecyclerView;
import com.welretra.radella.ui.post.PostBrowseController;
import com.welretra.radella.ui.widget.IconTipView;
import com.welretra.radella.ui.widget.PostAdapter;
import com.welretra.radella.ui.widget.PostCellBinder;
import com.welretra.radella.ui.widget.PostCells;
import com.welretra.radella.ui.widget.PostRecyViewScrollListener;
import com.welretra.radella.ui.widget.UIPostCell;
import com.welretra.radella.widget.UrlImageView;
import com.silkroadpk.meelan.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FollowFragment extends BaseEventFragment
        implements FeedObserver.FeedCallback<Page<SharedPostItem>>,
        PostAdapter.PostClickListener<PostContent>{
    /**
     * Replaced by resetFeed, which drops its paging position; the browse controller also pages
     * through this same instance.
     */
    private FollowingPostLoader repository;
    private PostAdapter<PostContent>cellAdapter;
    private MNRecyclerView recyclerView;
    PostRecyViewScrollListener scrollListener;
    private View emptyView;
    /**
     * False until the first loadWithExtras is issued; resetFeed sets it back to false so the next
     * request starts again from the extras load.
     */
    private boolean requested;
    /**
     * At most one browse controller is kept: onPostClick closes the previous one before creating
     * another, and onDestroy closes it.
     */
    private PostBrowseController postListAdapter;

    public FollowFragment() {
        repository = new FollowingPostLoader();
        requested = false;
        // Built once so updateGuideView hands the same listener to the guide view on every call.
        guideClickListener = (v)->onGuideClick(v);
    }

    /**
     * page and title are not stored; every call returns a plain new fragment.
     */
    public static FollowFragment newInstance(int page, String title) {
        FollowFragment fragmentFirst = new FollowFragment();
        return fragmentFirst;
    }

    /**
     * Used as "more pages may exist": any footer state other than no-footer counts as true.
     */
    private boolean hasFooter() {
        return recyclerView.getState() != FooterCreator.FooterState.STATE_NO_FOOTER;
    }

    /**
     * Browse controller that asks the fragment's repository for further pages. hasFooter() is read
     * once when the controller is built, so it starts from the list's current end-of-feed state.
     */
    private class FollowPostAdapter extends PostBrowseController{

        public FollowPostAdapter(Context context, List<? extends PostContent> posts, int totalSize, PostContent selected, int postInitalSize) {
            super(context, posts, totalSize, selected, postInitalSize, hasFooter());
        }

        @Override
        protected void onLoadMore(int offset) {
            if (repository==null) {
                return;
            }

            // When the list already shows no footer, the controller is told it has ended, with no
            // items and no network call.
            if (!hasFooter()) {
                onLoadFinished(offset, true, Collections.emptyList());
                return;
            }

            repository.loadMore()
                    .subscribe(res->onPageResult(offset, res),
                            err->onPageError(offset, err));
        }

        private void onPageResult(int offset, Page page) {
            // The second argument is "ended", so it is the inverse of page.hasMore.
            onLoadFinished(offset, !page.hasMore, page.items);
        }

        private void onPageError(int offset, Throwable err) {
            onLoadError(offset, err.getLocalizedMessage());
        }
    }

    @Override
    public void onPostClick(List<PostContent> posts, int totalSize, PostContent selected, int initialIndex) {
        if (postListAdapter!=null) {
            postListAdapter.close();
        }
        postListAdapter = new FollowPostAdapter(getContext(), posts, totalSize, selected, initialIndex);
        postListAdapter.setBrowseListener(
                new PostBrowseController.EmptyBrowseListener() {
                    @Override
                    public void onPostResult(PostContent postContent, PostBrowseController.PostBrowseState state) {
                        // The list adapter's blocked ids are applied to the browse state before
                        // its posts are read, so the copy below reflects those removals.
                        state.applyRemovals(cellAdapter.blockedPostIds, postContent);
                        List<PostContent> posts = state.getPosts();
                        // The list is only replaced when the browse state reports a change;
                        // otherwise the existing items and their positions stay.
                        if (state.changed) {
                            cellAdapter.posts.clear();
                            cellAdapter.posts.addAll(posts);
                            cellAdapter.notifyDataSetChanged();
                        }
                        // The footer follows the browser: once browsing has reached the end, the
                        // list stops offering load-more.
                        FooterCreator.FooterState footerstate = state.ended ?
                                FooterCreator.FooterState.STATE_NO_FOOTER :
                                FooterCreator.FooterState.STATE_LOAD_MORE;
                        recyclerView.setState(footerstate);

                        // Scrolls only to an anchor that exists in the list, e.g. anchor 5 with 3
                        // posts does not scroll.
                        if (cellAdapter.posts.size() > state.getAnchorIndex()) {
                            recyclerView.scrollToPosition(state.getAnchorIndex());
                        }

                        // save the most recent posts
                        if (repository!=null) {
                            // Saves at most the last 10 posts: with 25 posts, reviewSize is 10 and
                            // subList(15, 25) is saved; with 4 posts, subList(0, 4).
                            int reviewSize = Math.min(10, posts.size());
                            List reviews = posts.subList(posts.size() - reviewSize, posts.size());
                            repository.savePosts(reviews);
                        }
                    }
                }
        );
        postListAdapter.openAt(17);
    }

    /**
     * Without an index, browsing starts from index 0.
     */
    @Override
    public void onPostClick(List<PostContent> posts, int totalSize, PostContent selected) {
        onPostClick(posts, totalSize, selected, 0);
    }


    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.createContentView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_home_follow, container, false);
    }

    @Override
    public void onViewReady(View viewRoot, Bundle savedInstanceState) {
        super.onViewReady(viewRoot, savedInstanceState);
        emptyView = viewRoot.findViewById(R.id.empty_view);
        recyclerView = (MNRecyclerView) viewRoot.findViewById(R.id.mnrecycler_wrapperview);
        if (recyclerView!=null) {
            recyclerView.setRefreshHandler(()->refresh());
            recyclerView.setFooterLoadCallback(()->loadMore());
            // The adapter survives view recreation, so posts loaded earlier are kept when the view
            // is rebuilt.
            if (cellAdapter==null) {
                cellAdapter = new PostAdapter<>(R.layout.cell_post_with_share);
            }
            // Blocked-post matching compares against the inner post's id, since list items are
            // SharedPostItem wrappers.
            cellAdapter.setBlockListening(getContext(), true,
                    (content, postId)->((SharedPostItem)content).post.postId == postId);
            cellAdapter.setGlideResource(UrlImageView.UrlImageConfig.createForFragment(this));
            cellAdapter.setInflater(getLayoutInflater());

            // The selector unwraps each item to its inner post; both the cell filter and the
            // binder use it.
            PostCells.PostExtractor<PostContent> selector = content->((SharedPostItem)content).post;
            PostCellBinder cellBinder = new FollowCellBinder()
                    .setPostExtractor(new PostCells.PostExtractorWrapper(selector));
            cellAdapter.setPostListener(this);
            cellAdapter.setDataBindStrategies(
                    PostCells.createPostFilter(selector, -1), cellBinder);

            recyclerView.setAdapter(cellAdapter);
            // The scroll listener gets the same binder that draws the cells.
            scrollListener = new PostRecyViewScrollListener(cellBinder, this);
            recyclerView.getInternalRecyclerView().addOnScrollListener(scrollListener);
        }
    }

    /**
     * Cell binder with showFollowable on that, after the base binding, also sets the sharer's id
     * and nickname on the cell.
     */
    private static class FollowCellBinder extends PostCellBinder<SharedPostItem> {
        FollowCellBinder() {
            this.showFollowable =true;
        }

        @Override
        public void bindCell(SharedPostItem item, UIPostCell postCell) {
            super.bindCell(item, postCell);
            postCell.setSharerUser(item.shareUserId, item.shareUserNickname);
        }
    }

    private void refresh() {
        // When requireLogin returns false, the pull-to-refresh spinner is stopped so it does not
        // keep spinning with no request.
        if (!requireLogin()) {
            recyclerView.setRefreshing(false);
            return;
        }
        repository.refresh().subscribe(createObserver(0));
    }

    private void loadMore() {
        if (!requireLogin()) {
            // Puts the footer back to load-more so the user can try again after logging in.
            recyclerView.setState(FooterCreator.FooterState.STATE_LOAD_MORE);
            return;
        }
        repository.loadMore().subscribe(createObserver(1));
    }

    /**
     * loadType 0 makes onResult replace the list and 1 makes it append; refresh is false, so these
     * results are saved to the repository.
     */
    private FeedObserver<Page<SharedPostItem>> createObserver(int loadType) {
        FeedObserver<Page<SharedPostItem>> ob = new FeedObserver<>(loadType, false, this);
        ob.showError = true;
        return ob;
    }

    @Override
    public void onVisibilityChanged(boolean visibleToUser) {
        super.onVisibilityChanged(visibleToUser);
        updateGuideView();
        // Runs whether visibleToUser is true or false; an empty list starts a request, and a
        // filled list is redrawn.
        if (cellAdapter.posts.isEmpty()) {
            requestIfNeeded();
        } else {
            cellAdapter.refreshAll();
        }
        scrollListener.scheduleScrollCheck(recyclerView.getInternalRecyclerView(), false);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (postListAdapter!=null) {
            postListAdapter.close();
            postListAdapter = null;
        }
        if (cellAdapter != null) {
            // Turns block listening off using the same context call that turned it on in
            // onViewReady.
            cellAdapter.setBlockListening(getContext(), false, null);
        }
    }

    @Override
    public void onLocalOnly() {
        // Clears the list and starts over with a new loader, then updates the guide.
        resetFeed();
        updateGuideView();
    }

    @Override
    public void onRemoteOnly() {
        updateGuideView();
    }

    private void resetFeed() {
        cellAdapter.clearPosts();
        scrollListener.scheduleScrollCheck(recyclerView.getInternalRecyclerView(), true);
        // A new loader discards any paging position held by the old one.
        repository = new FollowingPostLoader();
        requested = false;
        requestIfNeeded();
    }

    private void requestIfNeeded() {
        // After the first request, later calls only trigger a visible refresh, and only when
        // logged in.
        if (requested) {
            if (LoginHelper.isLoggedIn(getContext())) {
                recyclerView.triggerRefresh();
            }
        } else {
            requested = true;
            // refresh is true here, so onResult will not save these items, hides the empty view
            // and then chains refreshWithSpinner.
            FeedObserver<Page<SharedPostItem>> observer = new FeedObserver<>(0, true, this);
            repository.loadWithExtras().subscribe(observer);
        }
    }

    @Override
    public void onResult(Page<SharedPostItem>page, Throwable err, FeedObserver request) {
        // A null page (the error path) counts as "can load", so after a failed load-more the
        // footer stays when posts exist.
        boolean canLoad = page!=null ? page.hasMore : true;
        List<SharedPostItem> ret = page!=null ? page.items : null;
        boolean hasItem = ret!=null && ret.size()>0;
        if(hasItem) {
            // Items from a refresh-flagged request are not saved back; every other page with items
            // is saved.
            if(!request.refresh) {
                repository.savePosts(ret);
            }

            ArrayList<PostContent> postList=cellAdapter.posts;
            // A first page replaces the list and is also pushed into an open browse controller;
            // other pages are appended, e.g. 20 existing plus 10 new notifies an insert of 10 at
            // index 20.
            if(request.isFirstPage()){
                postList.clear();
                postList.addAll(ret);
                cellAdapter.notifyDataSetChanged();
                if (postListAdapter!=null && !postListAdapter.isClosed()) {
                    postListAdapter.addPosts(postList);
                }
            }else{
                int oldsize=postList.size();
                postList.addAll(ret);
                cellAdapter.notifyItemRangeInserted(oldsize,ret.size());
            }

            scrollListener.scheduleScrollCheck(recyclerView.getInternalRecyclerView(), true);
        } else {
            // An empty or failed result leaves the posts as they are and only redraws them.
            cellAdapter.refreshAll();
        }

        // update state
        boolean noFooter = cellAdapter.posts.isEmpty() || !canLoad;
        FooterCreator.FooterState footerState = !noFooter ?
                FooterCreator.FooterState.STATE_LOAD_MORE :
                FooterCreator.FooterState.STATE_NO_FOOTER;
        recyclerView.setState(footerState);

        // Only first-page requests control the pull-to-refresh spinner, so a load-more result
        // never stops it.
        if (request.isFirstPage()) {
            recyclerView.setRefreshing(false);
        }

        // Only observers with showError set show the error; the initial load and
        // refreshWithSpinner observers leave it false.
        if (err!=null && request.showError) {
            showMessage(err.getMessage());
        }

        if (request.refresh) {
            // The refresh flag chains a network refresh 10 ms later, after this result has been
            // laid out.
            recyclerView.postDelayed(()->refreshWithSpinner(), 10);
        }

        // The empty view stays hidden while a chained refresh is still pending, even with no
        // posts.
        emptyView.setVisibility(!cellAdapter.posts.isEmpty() || request.refresh ?
                View.GONE : View.VISIBLE);
    }

    /**
     * Shows the spinner itself because the refresh is started in code rather than by a pull, and
     * silences errors from this background refresh.
     */
    private void refreshWithSpinner() {
        FeedObserver<Page<SharedPostItem>> observer = createObserver(0);
        observer.showError = false;
        recyclerView.setRefreshing( true);
        repository.refresh().subscribe(observer);
    }




    private View.OnClickListener guideClickListener;
    private void onGuideClick(View v) {
        LoginHelper.requireLogin(getView(), null);
    }

    private void updateGuideView() {
        boolean hasmember = LoginHelper.hasLifetimeMembership(getContext());
        IconTipView guideView = (IconTipView) getView().findViewById(R.id.guide_view);
        // The guide is shown only when hasLifetimeMembership returns true, and only then gets the
        // click listener.
        guideView.setVisibility(hasmember ? View.VISIBLE : View.GONE);
        if(hasmember) {
            guideView.setOnButtonClick(guideClickListener);
        }
    }

    protected boolean requireLogin() {
        return LoginHelper.requireLogin(getView(), null);
    }

    @Override
    public void refreshContent() {
        // Does nothing when hasLifetimeMembership is true or a refresh is already running;
        // otherwise jumps to the top and starts a refresh.
        if (LoginHelper.hasLifetimeMembership(getContext()) || recyclerView.isRefreshing()) {
            return;
        }
        recyclerView.getInternalRecyclerView().scrollToPosition(0);
        recyclerView.triggerRefresh();
    }

    @Override
    public void scrollToTop() {
        if (recyclerView!=null) {
            recyclerView.scrollToPosition(0);
        }
    }

}
