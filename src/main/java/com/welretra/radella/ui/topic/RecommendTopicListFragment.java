/*
 * Shows a vertical list of recommended topics, each row carrying a horizontal strip of post
 * thumbnails. VM requests topic pages from the API service and rewrites each response before the
 * base list fragment receives it. TopicDelegate turns each topic into a TopicViewHolder. Each
 * holder owns a nested RecyclerView that is sized by RatioLayoutManager, spaced by
 * SpaceItemDecoration and fed by PostAdapter, which opens a PostBrowseController at the tapped
 * post. One UrlImageView.UrlImageConfig is created for the fragment and shared by every row and
 * post cell.
 */
package com.welretra.radella.ui.topic;

import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.PageParam;
import com.sytavik.welretra.response.ApiResponse;
import com.welretra.radella.helper.DisplayUtils;
import com.welretra.radella.recyclerview.DividerItemDecoration;
import com.welretra.radella.recyclerview.FooterCreator;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.base.BaseListFragment;
import com.welretra.radella.ui.base.PageListDataVM;
import com.welretra.radella.ui.base.PageSelectionListener;
import com.welretra.radella.ui.post.PostBrowseController;
import com.welretra.radella.widget.UrlImageView;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class RecommendTopicListFragment extends BaseListFragment<com.sytavik.welretra.protocol.model.RecommendTopic, RecommendTopicListFragment.VM> {
    @Override
    protected void configureAdapter(MultiTypeAdapter adapter) {
        // Only one delegate is registered, so every list item is expected to be a RecommendTopic.
        adapter.addDelegate(new TopicDelegate(this));
    }

    public static class VM extends PageListDataVM<com.sytavik.welretra.protocol.model.RecommendTopic> {
        public VM(Application application) {
            super(application);
        }

        @Override
        public Observable<ApiResponse<PageData<com.sytavik.welretra.protocol.model.RecommendTopic>>> fetchPage(int page) {
            PageParam pageParam = new PageParam();
            pageParam.pageindex = page;
            // Each request asks for 10 topics from the requested page index.
            pageParam.pagesize = 10;
            return getApiService()
                    .searchRecommendTopics(pageParam)
                    .doOnNext((Consumer<ApiResponse<PageData<com.sytavik.welretra.protocol.model.RecommendTopic>>>) r -> dropEmptyTopics(r));
        }

        // Removes topics that have no posts from a successful response.
        private static void dropEmptyTopics(ApiResponse<PageData<com.sytavik.welretra.protocol.model.RecommendTopic>> response) {
            // A non-zero code leaves the response untouched, so error payloads reach the base
            // class as the server sent them.
            if (response.getCode() != 0) {
                return;
            }
            PageData<com.sytavik.welretra.protocol.model.RecommendTopic> data = response.getData();
            if (data == null || data.list == null) {
                return;
            }
            // Walking from the end lets remove(i) shift only entries already visited. For example,
            // with [A, empty, C], C is kept at index 2, the empty entry is removed at index 1 and
            // A stays at index 0, with no index skipped.
            for (int i = data.list.size() - 1; i >= 0; i--) {
                com.sytavik.welretra.protocol.model.RecommendTopic topic = data.list.get(i);
                if (topic != null && topic.list != null && topic.list.size() > 0) {
                    // A topic that is kept has its post list replaced by whatever prepareFeed
                    // returns for it.
                    topic.list = prepareFeed(topic.list);
                } else {
                    data.list.remove(i);
                }
            }
        }
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);
        // Load-more is switched off and the footer is hidden, so this screen shows only what the
        // first fetch returns.
        recyclerView.setLoadEnabled(false);
        recyclerView.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(view.getContext(), com.silkroadpk.meelan.R.color.background_gray));
        recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);

        int color = view.getContext().getResources().getColor(com.silkroadpk.meelan.R.color.line_divider_light_white);
        DividerItemDecoration decoration = new DividerItemDecoration(color);
        // The divider is drawn between topic rows but not after the final row.
        decoration.skipLastDivider();
        recyclerView.getInternalRecyclerView().addItemDecoration(decoration);
    }

    @Override
    protected void showError(String error) {
        super.showError(error);
        // The footer is removed only for an error outside load-more when adapter.getItemCount() is zero or
        // less.
        if (recyclerView.getState() != FooterCreator.FooterState.STATE_LOADING && adapter.getItemCount() <= 0) {
            recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected Class<VM> getViewModelClass() {
        return VM.class;
    }

    static class TopicDelegate extends MultiTypeAdapter.ItemDelegate {
        UrlImageView.UrlImageConfig imageLoader;

        /**
         * The image config is built once here, so all holders inflated by this delegate share it.
         */
        TopicDelegate(Fragment fragment) {
            imageLoader = UrlImageView.UrlImageConfig.createForFragment(fragment);
        }

        @Override
        public boolean canHandle(Object item) {
            return item instanceof com.sytavik.welretra.protocol.model.RecommendTopic;
        }

        public TopicViewHolder newTopicViewHolder(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new TopicViewHolder(inflater.inflate(com.silkroadpk.meelan.R.layout.recomend_topic, parent, false), imageLoader);
        }

        /**
         * The index is not used, because a row's content depends only on the topic.
         */
        public void bindTopic(com.sytavik.welretra.protocol.model.RecommendTopic recommendTopic, TopicViewHolder holder, int index) {
            holder.bind(recommendTopic);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return newTopicViewHolder(parent);
        }

        @Override
        public void bind(Object item, RecyclerView.ViewHolder holder, int position) {
            bindTopic((com.sytavik.welretra.protocol.model.RecommendTopic) item, (TopicViewHolder) holder, position);
        }
    }

    static class TopicViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView descText;
        private RecyclerView postList;

        private PostAdapter postAdapter;
        private UrlImageView.UrlImageConfig imageLoader;

        TopicViewHolder(View itemView, UrlImageView.UrlImageConfig imageLoader) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(com.silkroadpk.meelan.R.id.name);
            descText = (TextView) itemView.findViewById(com.silkroadpk.meelan.R.id.desc);
            postList = (RecyclerView) itemView.findViewById(com.silkroadpk.meelan.R.id.list);

            // With a ratio of 2.5, two and a half post cells fill the visible width of the strip.
            RatioLayoutManager layoutManager = new RatioLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false);
            // One gap width, in pixels, is used both to reserve room in the layout manager and as
            // the decoration gap, so the two stay consistent.
            int spacing = DisplayUtils.dpToPx(itemView.getContext(), 8.0f);
            layoutManager.setRatio(2.5f, spacing);
            postList.setLayoutManager(layoutManager);
            postList.addItemDecoration(new SpaceItemDecoration(spacing));
            postAdapter = new PostAdapter();
            postList.setAdapter(postAdapter);
            // Nested scrolling is turned off so horizontal drags in the strip do not drive the
            // outer vertical list.
            postList.setNestedScrollingEnabled(false);
            postList.setHasFixedSize(true);
            // The snap helper settles the strip on page boundaries after a fling.
            com.welretra.radella.ui.base.PageSnapHelper pageSnapHelper = new com.welretra.radella.ui.base.PageSnapHelper();
            pageSnapHelper.attachToRecyclerView(postList);
            this.imageLoader = imageLoader;
        }

        public void bind(com.sytavik.welretra.protocol.model.RecommendTopic recommendTopic) {
            if (recommendTopic.topic != null) {
                com.sytavik.welretra.protocol.model.TopicInfo topicInfo = recommendTopic.topic;
                nameText.setText(itemView.getContext().getString(com.silkroadpk.meelan.R.string.topic_fmt, topicInfo.name));
                // INVISIBLE rather than GONE keeps the description's space, so rows with and
                // without a hot value have the same height.
                if (topicInfo.hotValue > 0L) {
                    descText.setText(itemView.getContext().getString(com.silkroadpk.meelan.R.string.topic_count_fmt, topicInfo.hotValue));
                    descText.setVisibility(View.VISIBLE);
                } else {
                    descText.setVisibility(View.INVISIBLE);
                }
                itemView.setOnClickListener(view -> {
                    openTopicDetail(topicInfo, view);
                });
            }
            List<com.sytavik.welretra.protocol.model.Post> postList = recommendTopic.list;
            // setPosts reports a change only when the list reference differs. Rebinding the same
            // topic object therefore skips a full refresh of the strip.
            boolean changed = postAdapter.setPosts(postList);
            if (changed) {
                this.postList.getAdapter().notifyDataSetChanged();
            }
        }

        private static void openTopicDetail(com.sytavik.welretra.protocol.model.TopicInfo topicInfo, View view) {
            TopicDetailActivity.startTopicDetail(topicInfo.name, topicInfo.tid);
        }

        /**
         * The adapter is an inner class, so onPageSelected can read the enclosing holder's
         * itemView and the image config.
         */
        private class PostAdapter extends RecyclerView.Adapter implements com.welretra.radella.ui.base.PageSelectionListener {
            private List<com.sytavik.welretra.protocol.model.Post> posts = Collections.emptyList();
            private com.welretra.radella.ui.post.PostBrowseController pager;

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createPostViewHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                bindPost((PostViewHolder) holder, position);
            }

            boolean setPosts(List<com.sytavik.welretra.protocol.model.Post> data) {
                // A null list becomes the shared empty list. That keeps posts non-null, and two
                // null bindings in a row count as unchanged.
                if (data == null) {
                    data = Collections.emptyList();
                }
                // This is a reference check, not a content check, so a new list with equal posts
                // still returns true.
                if (posts == data) {
                    return false;
                }
                posts = data;
                return true;
            }

            public PostViewHolder createPostViewHolder(ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View itemView = inflater.inflate(com.silkroadpk.meelan.R.layout.recommend_topic_post, parent, false);
                PostViewHolder holder = new PostViewHolder(itemView, imageLoader);
                // Each post cell reports taps back to this adapter through PageSelectionListener.
                holder.setListener(this);
                return holder;
            }

            public void bindPost(PostViewHolder holder, int position) {
                holder.bind(posts.get(position));
            }

            @Override
            public int getItemCount() {
                return posts == null ? 0 : posts.size();
            }

            @Override
            public void onPageSelected(int position) {
                // Only one browser is kept per strip, and any earlier one is closed before a new
                // one opens.
                if (pager != null) {
                    pager.close();
                }
                // The browser starts at the tapped position over this topic's current post list.
                pager = new PostBrowseController(TopicViewHolder.this.itemView.getContext(), posts, position) {
                    @Override
                    protected void onLoadMore(int page) {
                        // Each load-more request is answered at once with an empty result for the
                        // requested page, so the browser gets nothing beyond the posts it was
                        // given.
                        onLoadFinished(page, true, Collections.emptyList());
                    }
                };
                pager.openAt(16);
            }
        }

        static class PostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private UrlImageView thumbView;
            private View videoMark;
            /**
             * A weak reference means the cell does not keep its adapter reachable. onClick checks
             * for a cleared reference before using it.
             */
            private WeakReference<PageSelectionListener> listenerRef;

            PostViewHolder(View itemView, UrlImageView.UrlImageConfig imageLoader) {
                super(itemView);
                thumbView = (UrlImageView) itemView.findViewById(com.silkroadpk.meelan.R.id.post_item);
                thumbView.config = imageLoader;
                videoMark = itemView.findViewById(com.silkroadpk.meelan.R.id.video_mark);
                itemView.setOnClickListener(this);
            }

            public void setListener(com.welretra.radella.ui.base.PageSelectionListener listener) {
                listenerRef = new WeakReference<>(listener);
            }

            public void bind(com.sytavik.welretra.protocol.model.Post post) {
                // Only the first thumbnail is shown. Passing null when there are none replaces any
                // image a recycled cell showed before.
                if (post.thumbimgurllist != null && post.thumbimgurllist.size() > 0) {
                    thumbView.setStringUrl(post.thumbimgurllist.get(0).stringUrl);
                } else {
                    thumbView.setStringUrl(null);
                }
                if (post.isTypeVideo()) {
                    videoMark.setVisibility(View.VISIBLE);
                } else {
                    // GONE hides the mark and frees its space for posts that are not videos.
                    videoMark.setVisibility(View.GONE);
                }
            }

            @Override
            public void onClick(View v) {
                if (listenerRef != null && listenerRef.get() != null) {
                    // The cell's current adapter position is passed on, so the browser opens at
                    // the post that was tapped.
                    listenerRef.get().onPageSelected(getAdapterPosition());
                }
            }
        }
    }

    static class RatioLayoutManager extends LinearLayoutManager {

        /**
         * A ratio of 1 is the default, meaning one item fills the available extent until setRatio
         * changes it.
         */
        private float ratio = 1;
        private int spacing;

        RatioLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public void setRatio(float ratio, int itemSpacing) {
            // Ratios below 1 are ignored, and the previous ratio and spacing stay in effect.
            if (ratio < 1.0f) {
                return;
            }
            this.ratio = ratio;
            // This reserves one gap for each gap that can show among the visible items. For ratio
            // 2.5, ceil gives 3 and steps is 2, so an 8-pixel gap reserves 16 pixels.
            double steps = Math.ceil(ratio) - 1;
            this.spacing = (int) (itemSpacing * steps);
        }

        @Override
        public RecyclerView.LayoutParams generateDefaultLayoutParams() {
            // All three generateLayoutParams paths go through adjustLayoutParams, so every child
            // gets the computed size however its params were created.
            return adjustLayoutParams(super.generateDefaultLayoutParams());
        }

        @Override
        public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
            return adjustLayoutParams(super.generateLayoutParams(c, attrs));
        }

        @Override
        public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
            return adjustLayoutParams(super.generateLayoutParams(lp));
        }

        @Override
        public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
            // Params are accepted only with a positive width and height. Inflated params such as
            // match_parent or wrap_content carry non-positive values, so RecyclerView regenerates
            // them through generateLayoutParams, which applies the ratio sizing.
            return lp.width > 0 && lp.height > 0;
        }

        // Sizes each item so that `ratio` items fit the visible extent, with a 2:3 width to height shape.
        private RecyclerView.LayoutParams adjustLayoutParams(RecyclerView.LayoutParams lp) {
            if (getOrientation() == RecyclerView.HORIZONTAL) {
                // For example, a 1000-pixel-wide strip with no padding, ratio 2.5 and 16 reserved
                // pixels gives round(984 / 2.5) = 394 for the width and (int) 591.0 = 591 for the
                // height.
                lp.width = Math.round(1.0f * getAvailableWidth() / ratio);
                lp.height = (int) (lp.width * 1.5);
            } else if (getOrientation() == RecyclerView.VERTICAL) {
                lp.height = Math.round(1.0f * getAvailableHeight() / ratio);
                // In vertical mode the same 2:3 shape is kept by dividing the computed height by
                // 1.5.
                lp.width = (int) (lp.height / 1.5f);
            }
            return lp;
        }

        private int getAvailableWidth() {
            // Before the view is measured getWidth() returns 0, so the result is zero or negative.
            // checkLayoutParams then rejects it at the next bind and the size is recomputed.
            return getWidth() - getPaddingRight() - getPaddingLeft() - spacing;
        }

        private int getAvailableHeight() {
            return getHeight() - getPaddingBottom() - getPaddingTop() - spacing;
        }
    }

    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // A zero or negative spacing adds no offset at all.
            if (spacing <= 0) {
                return;
            }
            int position = parent.getChildAdapterPosition(view);
            // A negative position means the view is no longer tied to an adapter item, for example
            // while it is being removed, so it gets no gap.
            if (position < 0) {
                return;
            }
            int count = parent.getAdapter().getItemCount();
            // The last item gets no trailing gap, so the gaps fall only between items. With 5
            // posts, positions 0 to 3 get a gap and position 4 does not.
            if (position >= (count - 1)) {
                return;
            }
            // A layout direction of 1 is ViewCompat.LAYOUT_DIRECTION_RTL. In that case the gap
            // goes on the left, so it still sits between an item and the next one.
            boolean rtl = ViewCompat.getLayoutDirection(parent) == 1;
            if (!rtl) {
                outRect.right = spacing;
            } else {
                outRect.left = spacing;
            }
        }
    }
}
