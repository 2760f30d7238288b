/*
 * Shows a paged list of Post pages from a RecommendPostFactory: the video factory by default, or
 * the picture factory once switchToRecommend has run and the factory is rebuilt. Loading follows
 * the same path as the follow tab, with no login checks. An initial loadWithExtras with the
 * refresh flag leads to a network refresh, pull-to-refresh and footer pages go through
 * createObserver, and every result merges in onResult. Newly listed pages are sent to analytics.
 * Posts scrolled into view are marked read once each, through onVisibleRangeChanged and
 * reportedCount. Tapping a post opens a RecommendPostAdapter that pages through the same factory
 * and syncs back.
 */
package com.welretra.radella.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.protocol.model.AnalyticsApiKt;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.PostContent;
import com.sytavik.welretra.util.ToastUtil;
import com.welretra.radella.data.Page;
import com.welretra.radella.data.RecommendPostFactory;
import com.welretra.radella.recyclerview.FooterCreator;
import com.welretra.radella.recyclerview.MNRecyclerView;
import com.welretra.radella.ui.post.PostBrowseController;
import com.welretra.radella.ui.widget.PostAdapter;
import com.welretra.radella.ui.widget.PostCellView;
import com.welretra.radella.ui.widget.PostCells;
import com.welretra.radella.ui.widget.PostRecyViewScrollListener;
import com.welretra.radella.widget.UrlImageView;
import com.silkroadpk.meelan.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecommendFragment extends BaseEventFragment implements FeedObserver.FeedCallback<Page<Post>>, PostRecyViewScrollListener.VisibleRangeListener, PostAdapter.PostClickListener<PostContent> {
    private MNRecyclerView recyclerView;
    private RecommendPostFactory feedApi;
    private PostAdapter<PostContent>cellAdapter;
    PostRecyViewScrollListener scrollListener;
    private View emptyView;
    /**
     * Number of leading list positions already sent to markReadPosts; positions below it are never
     * reported again until resetExposure.
     */
    private int reportedCount;
    private PostBrowseController postListAdapter;

    private boolean recommendMode;

    public RecommendFragment() {
        feedApi = createFeedApi();
        recommendMode = false;
    }

    public static RecommendFragment newInstance(int page, String title) {
        RecommendFragment fragmentFirst = new RecommendFragment();
        return fragmentFirst;
    }

    public boolean isRecommendMode() {
        return recommendMode;
    }

    /**
     * Only replaces the factory; posts already shown stay until the next refresh or reset loads
     * through the new one.
     */
    public void switchToRecommend() {
        recommendMode = true;
        feedApi = createFeedApi();
    }

    /**
     * The picture factory is used only in recommend mode; otherwise posts come from
     * createVideoFactory.
     */
    private RecommendPostFactory createFeedApi() {
        return recommendMode ? RecommendPostFactory.createPictureFactory() :
                RecommendPostFactory.createVideoFactory();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.createContentView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_home_recommand, container, false);
    }

    @Override
    public void onViewReady(View viewRoot, Bundle savedInstanceState) {
        super.onViewReady(viewRoot, savedInstanceState);

        emptyView = viewRoot.findViewById(R.id.empty_view);

        recyclerView = (MNRecyclerView) viewRoot.findViewById(R.id.mnrecycler_wrapperview);
        if (recyclerView!=null) {
            recyclerView.setRefreshHandler(()->refresh());
            recyclerView.setFooterLoadCallback(()->loadMore());
            if (cellAdapter==null) {
                cellAdapter = new PostAdapter<>(R.layout.cell_post_with_follow);
            }
            // List items are plain Post objects here, so blocked ids are compared with postId
            // directly.
            cellAdapter.setBlockListening(getContext(), true,
                    (content, postId)->((Post)content).postId == postId);
            cellAdapter.setGlideResource(UrlImageView.UrlImageConfig.createForFragment(this));
            cellAdapter.setInflater(getLayoutInflater());

            PostCellView.DataBindStrategy<PostContent> cellBinder = PostCells.createDataBinder(true, true);

            cellAdapter.setPostListener(this);
            cellAdapter.setDataBindStrategies(
                    PostCells.createTypeFilter(-1),
                    cellBinder);

            recyclerView.setAdapter(cellAdapter);
            // Also registered as the visible-range listener, which drives read reporting.
            scrollListener = new PostRecyViewScrollListener(cellBinder, this)
                    .setVisibleRangeListener(this);
            recyclerView.getInternalRecyclerView().addOnScrollListener(scrollListener);
        }
    }

    /**
     * Shows the spinner itself and silences errors, since this refresh is started after the
     * initial load rather than by the user.
     */
    private void refreshWithSpinner() {
        FeedObserver<Page<Post>> observer = createObserver(0);
        observer.showError = false;
        recyclerView.setRefreshing( true);
        feedApi.refresh().subscribe(observer);
    }



    /**
     * Unlike the follow tab, there is no login check before loading more.
     */
    private void loadMore() {
        feedApi.loadMore().subscribe(createObserver(1));
    }

    private void refresh() {
        feedApi.refresh().subscribe(createObserver(0));
    }

    private FeedObserver<Page<Post>> createObserver(int loadType) {
        FeedObserver<Page<Post>> ob = new FeedObserver<>(loadType, false, this);
        ob.showError = true;
        return ob;
    }

    @Override
    public void onVisibilityChanged(boolean visibleToUser) {
        super.onVisibilityChanged(visibleToUser);
        // Runs whether visibleToUser is true or false; an empty list requests the first page again
        // on each call.
        if (cellAdapter.posts.isEmpty()) {
            requestFirstPage();
        } else {
            cellAdapter.refreshAll();
        }
        scrollListener.scheduleScrollCheck(recyclerView.getInternalRecyclerView(), false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cellAdapter != null) {
            cellAdapter.setBlockListening(getContext(), false, null);
        }
    }

    @Override
    public void onLocalOnly() {
        // Both local-only and remote-only changes rebuild the factory and reload.
        resetFeed();
    }

    @Override
    public void onRemoteOnly() {
        resetFeed();
    }

    private void requestFirstPage() {
        // No once-only guard: each call starts an extras load flagged refresh, which onResult
        // follows with refreshWithSpinner.
        FeedObserver<Page<Post>> observer = new FeedObserver<>(0, true, this);
        feedApi.loadWithExtras().subscribe(observer);
    }


    private void resetFeed() {
        cellAdapter.clearPosts();
        scrollListener.scheduleScrollCheck(recyclerView.getInternalRecyclerView(), true);
        // Built from the current recommendMode, so a switchToRecommend takes effect here.
        feedApi = createFeedApi();
        requestFirstPage();
    }

    private void resetExposure() {
        reportedCount = 0;
    }

    private boolean hasFooterState() {
        return recyclerView.getState() != FooterCreator.FooterState.STATE_NO_FOOTER;
    }

    @Override
    public void onResult(Page<Post> page, Throwable err, FeedObserver request) {
        boolean canLoad = page!=null ? page.hasMore : true;
        List<Post> ret = page!=null ? page.items : null;
        boolean hasItem = ret!=null && ret.size()>0;
        if(hasItem) {
            if(!request.refresh) {
                // Refresh-flagged results are neither saved nor sent to analytics; every other
                // page with items is.
                feedApi.saveAndRecordPosts(ret);
            }

            ArrayList<PostContent> postList=cellAdapter.posts;
            if(request.isFirstPage()){
                postList.clear();
                postList.addAll(ret);
                // A replaced list restarts read reporting from position 0.
                resetExposure();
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

            if(!request.refresh && getContext()!=null) {
                AnalyticsApiKt.recommendPost(getContext(), ret);
            }
        } else {
            cellAdapter.refreshAll();
        }

        // update state
        boolean noFooter = cellAdapter.posts.isEmpty() || !canLoad;
        // No footer when the list is empty or the last page said no more.
        FooterCreator.FooterState footerState = !noFooter ?
                FooterCreator.FooterState.STATE_LOAD_MORE :
                FooterCreator.FooterState.STATE_NO_FOOTER;
        recyclerView.setState(footerState);

        if (request.isFirstPage()) {
            recyclerView.setRefreshing(false);
        }

        // With showError set, an error shows its message; a result with no items and no error
        // shows the no-more tip, e.g. a load-more that returns an empty page.
        if (request.showError) {
            if (err != null) {
                showMessage(err.getMessage());
            } else if (!hasItem) {
                ToastUtil.showToast(getActivity(), R.string.recmd_no_more_tip);
            }
        }

        if (request.refresh) {
            recyclerView.postDelayed(()->refreshWithSpinner(), 10);
        }

        // Hidden while a chained refresh is pending, so the empty view does not flash before the
        // network result.
        emptyView.setVisibility(!cellAdapter.posts.isEmpty() || request.refresh ?
                View.GONE : View.VISIBLE);
    }

    @Override
    public void onVisibleRangeChanged(int fromIndex, int end) {
        recyclerView.clampRange(fromIndex, end);
        ArrayList<PostContent> posts = cellAdapter.posts;
        int tail = Math.min(posts.size(), end+1);
        if (reportedCount>=tail) {
            return;
        }

        ArrayList<Long> postIds = new ArrayList<>(tail-reportedCount);
        for (int index = reportedCount; index < tail; index++) {
            // Each list item is cast to Post to read its id.
            postIds.add(((Post)posts.get(index)).postId);
        }
        feedApi.markReadPosts(postIds);
        reportedCount = tail;
    }

    @Override
    public void refreshContent() {
        // Unlike the follow tab, there is no membership check; only a running refresh blocks this.
        if (recyclerView.isRefreshing()) {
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

    /**
     * Browse controller that pages through the fragment's feedApi; hasFooterState() is read once
     * at construction.
     */
    private class RecommendPostAdapter extends PostBrowseController {
        public RecommendPostAdapter(Context context,
                                    List<? extends PostContent> posts,
                                    int totalSize,
                                    PostContent selected,
                                    int postInitalSize) {
            super(context, posts, totalSize, selected, postInitalSize, hasFooterState());
        }

        @Override
        protected void onLoadMore(int offset) {
            if (feedApi ==null) {
                return;
            }

            // When the list already has no footer, browsing is told it has ended, with no items
            // and no network call.
            if (!hasFooterState()) {
                onLoadFinished(offset, true, Collections.emptyList());
                return;
            }

            feedApi.loadMore()
                    .subscribe(res->onPageResult(offset, res),
                        err->onPageError(offset, err));
        }

        private void onPageResult(int offset, Page<Post> page) {
            // Pages the browser loads are sent to analytics like list pages; this is skipped when
            // getContext() is null.
            if(getContext()!=null) {
                AnalyticsApiKt.recommendPost(getContext(), page.items);
            }
            onLoadFinished(offset, !page.hasMore, page.items);
        }

        private void onPageError(int offset, Throwable err) {
            onLoadError(offset, err.getLocalizedMessage());
        }
    }

    @Override
    public void onPostClick(List<PostContent> posts, int totalSize, PostContent selected, int initialIndex) {
        // Closes any open controller first so only one is open.
        if (postListAdapter!=null) {
            postListAdapter.close();
        }
        postListAdapter = new RecommendPostAdapter(getContext(), posts, totalSize, selected, initialIndex);
        postListAdapter.setBrowseListener(new PostBrowseController.PostBrowseListener() {
            @Override
            public void onPostResult(PostContent postContent, PostBrowseController.PostBrowseState state) {
                // The list adapter's blocked ids are applied to the browse state before its posts
                // are copied into the list.
                state.applyRemovals(cellAdapter.blockedPostIds, postContent);
                List<PostContent> posts = state.getPosts();
                if (state.changed) {
                    cellAdapter.posts.clear();
                    cellAdapter.posts.addAll(posts);
                    cellAdapter.notifyDataSetChanged();
                }
                FooterCreator.FooterState footerstate = state.ended ?
                        FooterCreator.FooterState.STATE_NO_FOOTER :
                        FooterCreator.FooterState.STATE_LOAD_MORE;
                recyclerView.setState(footerstate);

                // Scrolls only when the anchor index exists in the list.
                if (cellAdapter.posts.size() > state.getAnchorIndex()) {
                    recyclerView.scrollToPosition(state.getAnchorIndex());
                }

                // save the most recent posts
                if (feedApi!=null) {
                    // Saves and records at most the last 10 posts: 25 posts gives subList(15, 25),
                    // 4 posts gives subList(0, 4).
                    int reviewSize = Math.min(10, posts.size());
                    List reviews = posts.subList(posts.size() - reviewSize, posts.size());
                    feedApi.saveAndRecordPosts(reviews);
                }
            }

            @Override
            public void onPostIdReported(long postId) {
                feedApi.markRead(postId);
            }
        });
        postListAdapter.openAt(17);
    }

    @Override
    public void onPostClick(List<PostContent> posts, int totalSize, PostContent selected) {
        // Without an index, browsing starts from index 0.
        onPostClick(posts, totalSize, selected, 0);
    }
}
