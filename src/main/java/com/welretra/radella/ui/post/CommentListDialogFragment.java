/*
 * Bottom-sheet dialog that lists a post's comments, pages through them, and lets the user like,
 * reply to, delete and write comments. newInstance packs the post id, poster id, comment count and
 * sheet height into the arguments. bindView wires the views, then onActivityCreated reads the ids,
 * builds the adapter and gets a CommentListMV view model whose live data drives the list, the
 * title count and removals. Pull-to-refresh and the footer call into the view model, and the page
 * observer replaces the list on refresh or appends to it otherwise. Writing or replying opens a
 * CommentPublishFragment held in detailDialog, whose success callback prepends the new comment,
 * and on dismissal a still-reachable Retryable is asked to retry.
 */
package com.welretra.radella.ui.post;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sytavik.welretra.lib.event.ProgressController;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.PostCommentInfo;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.response.Status;
import com.sytavik.welretra.util.ToastUtil;
import com.welretra.radella.common.LoginHelper;
import com.welretra.radella.data.LikeManager;
import com.welretra.radella.helper.ViewActivityUtils;
import com.welretra.radella.recyclerview.FooterCreator;
import com.welretra.radella.recyclerview.MNRecyclerView;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.base.Retryable;
import com.welretra.radella.ui.post.postdetail.CommentPublishFragment;
import com.welretra.radella.ui.post.postdetail.PostCommentAdapter;
import com.silkroadpk.meelan.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CommentListDialogFragment extends me.shaohui.bottomdialog.BaseBottomDialog {

    /**
     * Created in initProgress and added as an observer of this fragment's lifecycle.
     */
    private ProgressController progressController;
    private TextView mTitleView;
    private MNRecyclerView mRecyclerView;
    private ViewGroup mEmptyView;
    private long postId;
    private long posterUserId;
    private MultiTypeAdapter adapter;
    /**
     * A weak reference does not keep the caller alive; onDismiss calls retry only while the
     * referent still exists.
     */
    private WeakReference<Retryable> listener;
    /**
     * Only one publish dialog is tracked: opening another dismisses the visible one, and
     * onDestroyView dismisses it as well.
     */
    private CommentPublishFragment detailDialog;
    private CommentListMV viewModel;

    /**
     * These bundle keys must match the reads in bindView(), onActivityCreated() and getHeight().
     */
    public static CommentListDialogFragment newInstance(long postId, long posterUserId, long commentCount, int height) {
        CommentListDialogFragment f = new CommentListDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("postId", postId);
        bundle.putLong("posteruserid", posterUserId);
        bundle.putInt("height", height);
        bundle.putLong("total", commentCount);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void bindView(View view) {
        mTitleView = (TextView) view.findViewById(R.id.title);
        // The title first shows the count passed to newInstance; the view model's count observed
        // later overwrites it.
        showCommentCount(getArguments().getLong("total"));
        ((ImageButton) view.findViewById(R.id.close)).setOnClickListener(this::onCloseClicked);
        mRecyclerView = (MNRecyclerView) view.findViewById(R.id.mnrecycler_wrapperview);
        mEmptyView = (ViewGroup) view.findViewById(R.id.empty_view);
        view.findViewById(R.id.write_comment_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The publish dialog opens only when requireLogin returns true.
                if (LoginHelper.requireLogin(v, null)) {
                    showWriteCommentDialog();
                }
            }
        });
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void showCommentCount(long count) {
        // The count goes into the comment_count string resource as a string argument.
        String text = getString(R.string.comment_count, new Object[]{String.valueOf(count)});
        mTitleView.setText(text);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are read before initAdapter, which passes posterUserId to PostCommentAdapter.
        postId = getArguments().getLong("postId");
        posterUserId = getArguments().getLong("posteruserid");
        initProgress();
        initAdapter();
        // The list starts visible and the empty view hidden until a successful page decides
        // otherwise.
        mRecyclerView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
        viewModel = ViewModelProviders.of(this).get(CommentListMV.class);
        // init receives the post and poster ids before the three observers below attach.
        viewModel.init(postId, posterUserId);
        observeComments();
        observeCount();
        observeNewComment();
    }

    private void initProgress() {
        // The cast requires an AppCompatActivity host, which show() checks before creating the
        // dialog.
        progressController = new ProgressController((AppCompatActivity) getActivity());
        getLifecycle().addObserver(progressController);
    }

    private void initAdapter() {
        adapter = new MultiTypeAdapter();
        PostCommentAdapter commentAdapter = new PostCommentAdapter(posterUserId);
        commentAdapter.setListener(new PostCommentAdapter.CommentActionListener() {
            @Override
            public void onPraise(PostCommentInfo entity) {
                // Toggles the like: LikeManager's current state for the comment id picks unlike or
                // like, and both calls carry the view model's post.
                if (LikeManager.getInstance().isCommentLikedById(entity.commentid)) {
                    LikeManager.getInstance().unlikeComment(entity, viewModel.getPost());
                } else {
                    LikeManager.getInstance().likeComment(entity, viewModel.getPost());
                }
            }

            @Override
            public void onReply(PostCommentInfo entity) {
                showReplyDialog(entity);
            }

            @Override
            public void onDelete(PostCommentInfo entity) {
                // The progress indicator is shown while the delete runs, and the removed-comment
                // observer dismisses it.
                hideProgress();
                viewModel.deleteComment(entity);
            }
        });
        adapter.addDelegate(commentAdapter);
        mRecyclerView.setAdapter(adapter);
        // Pull-to-refresh reloads from the start and the footer asks for the next page; both
        // answers come back through observeComments.
        mRecyclerView.setRefreshHandler(this::refreshComments);
        mRecyclerView.setFooterLoadCallback(this::loadMoreComments);
    }

    private void refreshComments() {
        viewModel.refresh();
    }

    private void loadMoreComments() {
        viewModel.loadComments();
    }

    private void observeComments() {
        viewModel.getCommentPageData().observe(this, new Observer<Resource<PageData<PostCommentInfo>>>() {
            @Override
            public void onChanged(Resource<PageData<PostCommentInfo>> result) {
                // Read first because the refreshing flag decides whether a page replaces the list
                // or is appended to it.
                boolean refresh = mRecyclerView.isRefreshing();
                // A null result removes the footer and stops any refresh spinner.
                if (null == result) {
                    mRecyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);
                    if (refresh)
                        mRecyclerView.setRefreshing(false);
                    return;
                }
                // LOADING changes nothing, so a running spinner keeps going until a final status
                // arrives.
                if (result.status == Status.LOADING) {
                    return;
                }
                if (refresh)
                    mRecyclerView.setRefreshing(false);
                if (result.status == Status.SUCCESS) {
                    if (refresh) {
                        // For example, a 20-item page on refresh replaces everything, while on a
                        // footer load it is inserted at getItemCount(), after the items already
                        // shown.
                        adapter.setItems(result.data.list);
                    } else {
                        adapter.insertItems(adapter.getItemCount(), result.data.list);
                    }
                    // A nonzero isend hides the footer, and zero keeps the load-more footer so the
                    // next page can be requested.
                    if (result.data.isend != 0) {
                        mRecyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);
                    } else {
                        mRecyclerView.setState(FooterCreator.FooterState.STATE_LOAD_MORE);
                    }
                    // Emptiness is judged on the whole adapter after the merge, not on this page
                    // alone.
                    boolean isEmpty = adapter.getItemCount() <= 0;
                    updateEmptyState(isEmpty);
                } else if (result.status == Status.ERROR) {
                    // On error the footer is removed and the result's message is toasted; items
                    // already shown stay.
                    mRecyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);
                    ToastUtil.showToast(getActivity(), result.message);
                }
            }
        });
    }

    private void observeCount() {
        viewModel.getCommentCountData().observe(this, new Observer<Long>() {
            @Override
            public void onChanged(Long count) {
                showCommentCount(count);
            }
        });
    }

    private void observeNewComment() {
        viewModel.getRemovedCommentData().observe(this, new Observer<PostCommentInfo>() {
            @Override
            public void onChanged(PostCommentInfo entity) {
                dismissProgress();
                // A null value only dismisses the progress; nothing is removed.
                if (null != entity)
                    adapter.removeItem(entity);
            }
        });
    }

    private void updateEmptyState(boolean isEmpty) {
        if (isEmpty) {
            mRecyclerView.setVisibility(View.INVISIBLE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the publish dialog with a null reply target, only when the activity exists and is at
     * least RESUMED, so it is shown only while the activity is in the foreground.
     */
    private synchronized void showWriteCommentDialog() {
        FragmentActivity activity = getActivity();
        if (null == activity)
            return;
        Lifecycle.State state = activity.getLifecycle().getCurrentState();
        if (!state.isAtLeast(Lifecycle.State.RESUMED))
            return;
        // A visible earlier publish dialog is dismissed before the field is overwritten, so it is
        // not left open untracked.
        if (null != detailDialog && detailDialog.isVisibleNow())
            detailDialog.dismiss();
        detailDialog = CommentPublishFragment.newInstance(postId, posterUserId, null);
        observeDetailDialog(detailDialog);
        detailDialog.showIn(getActivity());
    }

    /**
     * Like showWriteCommentDialog but passes the comment being replied to and skips the activity
     * and lifecycle checks.
     */
    private synchronized void showReplyDialog(PostCommentInfo entity) {
        if (null != detailDialog && detailDialog.isVisibleNow())
            detailDialog.dismiss();
        detailDialog = CommentPublishFragment.newInstance(postId, posterUserId, entity);
        observeDetailDialog(detailDialog);
        detailDialog.showIn(getActivity());
    }


    private synchronized void observeDetailDialog(CommentPublishFragment dialog) {
        if (null != dialog) {
            dialog.setCallback(new CommentPublishFragment.CommentPublishCallback() {
                @Override
                public void onPublishStarted() {
                }

                @Override
                public void onCommentPublished(boolean success, PostCommentInfo comment) {
                    // Only a successful publish that returns a comment changes anything: the
                    // comment is prepended, likePost is called on the view model and its comment
                    // count is increased.
                    if (success && null != comment) {
                        prependComment(comment);
                        viewModel.likePost();
                        viewModel.increaseCommentCount();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The publish dialog is not tied to this view, so it is dismissed here explicitly.
        if (null != detailDialog && detailDialog.isVisibleNow())
            detailDialog.dismiss();
    }

    private void prependComment(PostCommentInfo comment) {
        if (comment != null) {
            List<Object> commentList = new ArrayList<>();
            commentList.add(comment);
            // Inserted at index 0 so the newest comment shows first; the empty state is recomputed
            // because a first comment on an empty post must reveal the list.
            adapter.insertItems(0, commentList);
            updateEmptyState(adapter.getItemCount() <= 0);
        }
    }

    public void hideProgress()
    {
        setProgressVisible(true);
    }

    public void setProgressVisible(boolean fVisible) {
        progressController.show(fVisible);
    }

    public void dismissProgress() {
        progressController.hide();
    }
    @Override
    public int getLayoutRes() {
        return R.layout.bottom_up_comment_list;
    }
    @Override
    public int getHeight() {
        // showInActivity sets this to 70% of the screen height plus one pixel.
        return getArguments().getInt("height");
    }

    public static void show(View view, long postId, long puserId, long commentCount) {
        show(view, null, postId, puserId, commentCount);
    }

    public static void show(View view, Retryable listener, long postId, long puserId, long commentCount) {
        Activity activity = ViewActivityUtils.getActivity(view);
        // Only an AppCompatActivity host is accepted, matching the cast in initProgress.
        if (null == activity || !(activity instanceof AppCompatActivity))
           return;
        showInActivity((AppCompatActivity)activity, listener, postId, puserId, commentCount);
    }

    private static void showInActivity(AppCompatActivity activity, Retryable listener, long postId, long puserId, long commentCount) {
        Lifecycle.State state = activity.getLifecycle().getCurrentState();
        // Nothing is shown unless the activity is at least RESUMED.
        if (!state.isAtLeast(Lifecycle.State.RESUMED))
            return;
        int height = com.luck.picture.lib.tools.ScreenUtils.getScreenHeight(activity);
        // For example, a 1920-pixel screen gives (int)(0.7 * 1920 + 1) = 1345.
        CommentListDialogFragment fragment = CommentListDialogFragment.newInstance(postId, puserId, commentCount, (int) (0.7 * height + 1));
        fragment.setListener(listener);
        fragment.show(activity.getSupportFragmentManager(), CommentListDialogFragment.class.getSimpleName());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A null listener, or one already collected, is skipped.
        if (null != listener && null != listener.get())
            listener.get().retry();
    }

    public void setListener(Retryable listener)
    {
        // show() without a listener passes null here, which the get() check in onDismiss handles.
        this.listener = new WeakReference<>(listener);
    }
}
