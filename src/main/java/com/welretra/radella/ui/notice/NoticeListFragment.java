package com.welretra.radella.ui.notice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sytavik.welretra.api.CacheRegistry;
import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.protocol.model.NoticeItem;
import com.sytavik.welretra.protocol.model.NoticeParam;
import com.sytavik.welretra.protocol.model.NoticeResult;
import com.sytavik.welretra.response.ApiResponse;
import com.welretra.radella.helper.DateUtils;
import com.welretra.radella.recyclerview.FooterCreator;
import com.welretra.radella.recyclerview.MNRecyclerView;
import com.welretra.radella.ui.post.postdetail.PostDetailActivity;
import com.welretra.radella.ui.user.UserMainActivity;
import com.welretra.radella.ui.widget.IconTipView;
import com.welretra.radella.widget.UrlImageView;
import com.silkroadpk.meelan.R;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Base for one notice tab. Subclasses supply the type, layout and tip text. Read state is a
 * noticeID high-water mark stored per user and type, and a notice counts as read when its id is at
 * most lastReadId.
 */
public abstract class NoticeListFragment extends BaseEventFragment
        implements UINoticeCell.NoticeCellListener<NoticeItem>, NoticeAdapter.CellBinder<NoticeItem>, Observer<ApiResponse<NoticeResult>> {

    /**
     * Runs during this class's constructor, before subclass fields are set, so getType must not
     * depend on subclass instance fields.
     */
    protected NoticeParam param = new NoticeParam(getType());
    protected NoticeAdapter<NoticeItem> adapter;
    protected FrameLayout container;
    protected MNRecyclerView recyclerView;
    protected IconTipView emptyView;

    private long lastReadId = 0;
    private long maxId = 0;
    protected boolean loading = false;
    protected boolean isRefresh = false;
    public long pendingDelay = 0;

    public void onAvatarClick(UINoticeCell cell, View view, final NoticeItem data) {
        openUser(cell, view, data);
    }

    public void onPostImageClick(UINoticeCell cell, View view, final NoticeItem data) {
        openPost(cell, view, data);
    }

    public void onCellClick(UINoticeCell cell, final NoticeItem data) {
        onItemClick(cell, data);
    }

    public void bind(UINoticeCell cell, NoticeItem item) {
        bindItem(cell, item);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are built once and reused if the fragment's view is created again. The empty view
        // sits beneath the list, and -1 is MATCH_PARENT.
        if (this.container == null) {
            this.container = new FrameLayout(container.getContext(), null);
            emptyView = (IconTipView) inflater.inflate(R.layout.view_notice_empty, this.container, false);
            this.container.addView(emptyView, -1, -1);
            recyclerView = new MNRecyclerView(container.getContext(), null);
            this.container.addView(recyclerView, -1, -1);
        }
        return this.container;
    }

    @Override
    protected void onLazyLoad() {
        if (adapter == null) {
            // Read state is restored before the adapter exists, so the first bind already sees it.
            initLastReadId();
            adapter = new NoticeAdapter<>();
            adapter.inflater = getLayoutInflater();
            adapter.imageLoader = UrlImageView.UrlImageConfig.createForFragment(this);
            adapter.layoutRes = getItemLayout();
            adapter.delegate = this;
            adapter.binder = this;
            recyclerView.setAdapter(adapter);
            recyclerView.setRefreshHandler(() -> {
                onRefreshRequested();
            });
            recyclerView.setFooterLoadCallback(() -> {
                onLoadMoreRequested();
            });
        }
    }

    private void onRefreshRequested() {
        loadPage(param, false);
    }

    private void onLoadMoreRequested() {
        loadPage(param, true);
    }

    public abstract int getTitleRes();

    public abstract int getItemLayout();

    protected abstract int getType();

    protected abstract int getNoticeTipRes(boolean isFromPost);

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Relies on onLazyLoad having created the adapter. Loads the first page only when nothing
        // is shown and no request is running, whether the tab became visible or hidden.
        if (!loading && adapter.items.isEmpty()) {
            recyclerView.setRefreshing(true);
            loadPage(param, false);
        }
    }

    public void markAllRead() {
        // Everything up to the newest id seen so far becomes read. Rebinding redraws the portrait
        // borders.
        lastReadId = maxId;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initLastReadId() {
        lastReadId = maxId = readSavedId();
    }

    private SharedPreferences getPrefs() {
        Context context = getContext();
        // One file per session uid and one key per type. For uid 42 and type 3 the id is stored
        // under "Type-3" in "MaxNoticeID-42".
        return context.getSharedPreferences("MaxNoticeID-"
                + SessionManager.fromContext(context).getSessionUid(), 0);
    }

    protected void saveMaxId(long item) {
        // The stored id only ever grows. apply writes in the background.
        if (item > maxId) {
            maxId = item;
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putLong(prefKey(), maxId);
            editor.apply();
        }
    }

    protected boolean isRead(long item) {
        return item <= lastReadId;
    }

    private long readSavedId() {
        return getPrefs().getLong(prefKey(), 0);
    }

    private String prefKey() {
        return "Type-" + getType();
    }

    public void openUser(UINoticeCell cell, View view, NoticeItem item) {
        if (view instanceof ImageView) {
            UserMainActivity.launchWithTransition(cell, view, item.userid);
        } else {
            UserMainActivity.launch(item.userid);
        }
    }

    public void openPost(UINoticeCell cell, View view, NoticeItem item) {
        PostDetailActivity.start(cell.getContext(), item.postid, item.posteruserid);
    }

    public void onItemClick(UINoticeCell cell, NoticeItem item) {
        if (!isItemHandled(cell, item)) {
            openPost(cell, null, item);
        }
    }

    public boolean isItemHandled(UINoticeCell cell, NoticeItem item) {
        return false;
    }

    public void bindItem(UINoticeCell cell, NoticeItem item) {
        cell.setPortrait(item.userid, item.headicon, isRead(item.noticeID));
        cell.setNickname(item.userid, item.nickname);
        cell.setNoticeTip(getNoticeTipRes(item.isFromPost()));
        cell.setDate(DateUtils.formatDate(cell.getContext(), item.createtime));
        cell.setPostImage(item.thumbimageurl);
        cell.setContent(item.content);
        onBindExtra(cell, item);
    }

    public void onBindExtra(UINoticeCell cell, NoticeItem item) {
        // Do nothing.
    }

    protected void loadPage(NoticeParam param, boolean isRefresh) {
        // Only one request runs at a time. A call made meanwhile is dropped, not queued.
        if (loading) {
            return;
        }
        loading = true;
        this.isRefresh = isRefresh;
        // isRefresh true appends the next page. False restarts from the first page and later
        // replaces the list.
        if (isRefresh) {
            param.offsetPageIndex(1);
        } else {
            param.reset();
        }
        Runnable run = () -> requestPage(param);
        // pendingDelay is an absolute time in ms and is used once. Set to now + 500 and read 200
        // ms later, the request is posted 300 ms ahead. A past deadline or a missing container
        // runs it at once.
        long delay = this.pendingDelay;
        if (delay > 0) {
            delay = delay - System.currentTimeMillis();
        }
        this.pendingDelay = 0;
        if (delay > 0 && container != null) {
            container.postDelayed(run, delay);
        } else {
            run.run();
        }
    }

    private void requestPage(NoticeParam param) {
        CacheRegistry.getPrimaryItem()
                .fetchNotices(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this);
    }

    protected void finishLoading() {
        loading = false;
        if (!isRefresh) {
            // Only first-page loads stop the refresh indicator.
            recyclerView.setRefreshing(false);
        }
        emptyView.setVisibility(adapter.items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onComplete() {
        // Do nothing
    }

    @Override
    public void onError(Throwable e) {
        // Clearing loading here lets the next request start after a failure.
        if (isRefresh) {
            param.offsetPageIndex(-1);
        }
        finishLoading();
        if (e != null) {
            showMessage(e.getMessage());
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Do nothing
    }

    @Override
    public void onNext(ApiResponse<NoticeResult> response) {
        onResponse(response);
    }

    public void onResponse(ApiResponse<NoticeResult> response) {
        NoticeResult result = response.getData();
        if (result != null && !result.isEmpty()) {
            // A first-page result replaces the list, and its first item is taken as the newest
            // notice for saveMaxId.
            if (!isRefresh) {
                adapter.items.clear();
                //noinspection ConstantConditions
                saveMaxId(result.list.get(0).noticeID);
            }
            int pos = adapter.items.size();
            adapter.items.addAll(result.list);
            if (isRefresh) {
                adapter.notifyItemRangeInserted(pos, result.list.size());
            } else {
                adapter.notifyDataSetChanged();
            }
        }
        // The footer is dropped when the list is empty, the data is null or the server reports no
        // more pages.
        boolean noFooter = adapter.items.isEmpty()
                || result == null || result.noMorePage;
        recyclerView.setState(noFooter ?
                FooterCreator.FooterState.STATE_NO_FOOTER
                : FooterCreator.FooterState.STATE_LOAD_MORE);
        finishLoading();
    }
}
