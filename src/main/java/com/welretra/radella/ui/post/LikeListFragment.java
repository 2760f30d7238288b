/*
 * Bottom-sheet dialog listing the users who liked a post, loaded page by page from the server.
 * showLikeList finds the host FragmentActivity and opens the dialog at 70% of screen height,
 * passing post id, like total and height as arguments. onActivityCreated wires a MultiTypeAdapter
 * and pull-to-refresh to the nested LikeVM, whose pages arrive through a LiveData and either
 * replace or extend the list. Tapping a row opens that user's profile with a shared-element
 * transition and signals the fragment, which then nudges the list's scroll once the exit
 * transition ends.
 */
package com.welretra.radella.ui.post;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.SharedElementCallback;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sytavik.welretra.protocol.model.LikeDetail;
import com.sytavik.welretra.protocol.model.LikePageParam;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.response.Status;
import com.sytavik.welretra.util.SingleLiveEvent;
import com.sytavik.welretra.util.ToastUtil;
import com.welretra.radella.helper.DateUtils;
import com.welretra.radella.helper.ViewActivityUtils;
import com.welretra.radella.recyclerview.DividerItemDecoration;
import com.welretra.radella.recyclerview.FooterCreator;
import com.welretra.radella.recyclerview.MNRecyclerView;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.ApiAndroidViewModel;
import com.welretra.radella.ui.user.UserMainActivity;
import com.welretra.radella.ui.widget.UserNicknameView;
import com.welretra.radella.ui.widget.UserPortraitView;
import com.welretra.radella.widget.UrlImageView;
import com.silkroadpk.meelan.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class LikeListFragment extends me.shaohui.bottomdialog.BaseBottomDialog {
    private MNRecyclerView recyclerView;
    private MultiTypeAdapter adapter;
    private TextView titleView;
    private ViewGroup emptyView;

    public LikeListFragment() {
        setCancelable(true);
    }

    /**
     * The argument keys here must match the ones read in bindTitle, onActivityCreated and getHeight.
     */
    public static LikeListFragment newInstance(long postId, long total, int height) {
        LikeListFragment fragment = new LikeListFragment();

        Bundle bundle = new Bundle();
        bundle.putLong("postId", postId);
        bundle.putInt("height", height);
        bundle.putLong("total", total);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void bindView(View contentView) {
        titleView = (TextView) contentView.findViewById(R.id.title);

        // Must follow the titleView lookup, since bindTitle writes into titleView.
        bindTitle(contentView.getContext());
        ((ImageButton) contentView.findViewById(R.id.close)).setOnClickListener(this::onCloseClicked);
        recyclerView = (MNRecyclerView) contentView.findViewById(R.id.mnrecycler_wrapperview);
        emptyView = (ViewGroup) contentView.findViewById(R.id.empty_view);
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    private void bindTitle(Context context) {
        long total = getArguments().getLong("total");
        // The like total is passed to the format string as text, for example 12 as "12".
        titleView.setText(context.getString(R.string.like_list_title_fmt, Long.toString(total)));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new MultiTypeAdapter();
        // Ids are row positions (see itemId), so a stable id stays with a position, not with a
        // user.
        adapter.setHasStableIds(true);
        adapter.addDelegate(new LikeAdapterDelegate(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setRefreshHandler(this::refresh);
        recyclerView.setFooterLoadCallback(this::loadMore);
        recyclerView.setLoadEnabled(false);
        int dividerColor = ContextCompat.getColor(getContext(), R.color.line_divider_light_white);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), dividerColor, 0, null);
        recyclerView.getInternalRecyclerView().addItemDecoration(itemDecoration);

        // The post id is stored before resetLoadState below starts the first request, because
        // loadPage reads it, and the observer is registered before that request too.
        getViewModel().queryRemoteFollow(getArguments().getLong("postId"));
        getViewModel().getLikesLiveData().observe(this, this::onPageLoaded);
        resetLoadState();
        // Posted to the list's queue so the dialog window exists when its animation style is
        // replaced.
        recyclerView.post(this::disableWindowAnimations);
        getViewModel().getNavigateSignal().observe(this, this::onNavigateToProfile);
    }

    private void onPageLoaded(Resource<PageData<LikeDetail>> resource) {
        // A null resource only hides the footer.
        if (resource == null) {
            setFooterState(FooterCreator.FooterState.STATE_NO_FOOTER);
            return;
        }
        // LOADING needs no change; only final results update the list.
        if (resource.status == Status.LOADING) {
            return;
        }
        // Read before the refresh indicator is cleared, because it decides whether the page
        // replaces or extends the list.
        boolean refreshing = recyclerView.isRefreshing();
        if (refreshing) {
            setRefreshing(false);
        }
        if (resource.status == Status.SUCCESS) {
            // Example: with 10 rows shown and no refresh running, a page of 10 is inserted at
            // position 10, giving 20 rows.
            if (refreshing || adapter.getItemCount() <= 0) {
                adapter.setItems(resource.data.list);
            } else {
                adapter.insertItems(adapter.getItemCount(), resource.data.list);
            }
            // isend 0 shows the load-more footer; any other value marks the list complete, which
            // setFooterState turns into no footer.
            if (resource.data.isend == 0) {
                setFooterState(FooterCreator.FooterState.STATE_LOAD_MORE);
            } else {
                setFooterState(FooterCreator.FooterState.STATE_LOAD_COMPLETE);
            }
            setEmptyVisible(adapter.getItemCount() <= 0 ? true : false);
        } else if (resource.status == Status.ERROR) {
            // With no rows the empty view shows; with rows the list is kept and the load-more
            // footer stays so the page can be asked for again. The message is toasted either way.
            if (adapter.getItemCount() <= 0) {
                setFooterState(FooterCreator.FooterState.STATE_NO_FOOTER);
                setEmptyVisible(true);
            } else {
                setFooterState(FooterCreator.FooterState.STATE_LOAD_MORE);
            }
            ToastUtil.showToast(getActivity(), resource.message);
        }
    }

    private void disableWindowAnimations() {
        getDialog().getWindow().getAttributes().windowAnimations = R.style.BottomDialog_NOAnimation;
    }

    private void onNavigateToProfile(Boolean aBoolean) {
        prepareExitTransition();
    }

    private void prepareExitTransition() {
        // The callback removes itself after its first run, so the nudge happens once per profile
        // launch.
        getActivity().setExitSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onSharedElementEnd(List<String> names, List<View> sharedElements, List<View> sharedElementSnapshots) {
                super.onSharedElementEnd(names, sharedElements, sharedElementSnapshots);
                scheduleScrollNudge();
                LikeListFragment.this.getActivity().setExitSharedElementCallback((SharedElementCallback) null);
            }
        });
    }

    /**
     * Returns whether a nudge was scheduled; nothing is scheduled while the adapter is missing or
     * empty.
     */
    private boolean scheduleScrollNudge() {
        if (adapter != null && adapter.getItemCount() > 0) {
            final RecyclerView view = recyclerView.getInternalRecyclerView();
            view.post(() -> nudgeScroll(view));
            return true;
        }
        return false;
    }

    // Scrolls one pixel down and back so the list lays out its items again.
    private static void nudgeScroll(RecyclerView recyclerView) {
        recyclerView.scrollBy(0, 1);
        recyclerView.scrollBy(0, -1);
    }

    private void setEmptyVisible(boolean visible) {
        if (visible) {
            // INVISIBLE keeps the list's space in the layout, unlike GONE.
            recyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts in the refreshing state so the first result replaces the list, then asks for page 1.
     */
    private void resetLoadState() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        setFooterState(FooterCreator.FooterState.STATE_NO_FOOTER);
        setRefreshing(true);
        refresh();
    }

    private void setFooterState(FooterCreator.FooterState state) {
        // A fully loaded list shows no footer.
        if (state == FooterCreator.FooterState.STATE_LOAD_COMPLETE) {
            state = FooterCreator.FooterState.STATE_NO_FOOTER;
        }
        recyclerView.setState(state);
    }

    private void setRefreshing(boolean refreshing) {
        recyclerView.setRefreshing(refreshing);
    }

    private void refresh() {
        getViewModel().reload();
    }

    private void loadMore() {
        getViewModel().loadPage();
    }

    private LikeVM getViewModel() {
        // ViewModelProviders.of(this) scopes LikeVM to this fragment, so these calls and the row
        // holders all reach the same instance.
        return ViewModelProviders.of(this).get(LikeVM.class);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.bottom_up_like_list;
    }

    @Override
    public int getHeight() {
        return getArguments().getInt("height");
    }

    public static void showLikeList(View contentView, long postId, long count) {
        Activity activity = ViewActivityUtils.findActivity(contentView);
        // Does nothing when the view is not inside a FragmentActivity; the instanceof check also
        // covers null.
        if (activity == null || !(activity instanceof FragmentActivity)) {
            return;
        }
        showDialog((FragmentActivity) activity, postId, count);
    }

    private static void showDialog(FragmentActivity activity, long postId, long likeCount) {
        // Skips showing unless the activity is at least RESUMED, so no fragment transaction is
        // committed while it is paused or stopped.
        if (!activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }

        double percent = 0.70;
        double height = com.luck.picture.lib.tools.ScreenUtils.getScreenHeight(activity);
        // Example: a 2000 px tall screen gives 2000 × 0.70 + 1, about 1401, truncated to whole
        // pixels by the cast.
        newInstance(postId, likeCount, (int) ((height * percent) + 1)).show(activity.getSupportFragmentManager(), LikeListFragment.class.getSimpleName());
    }

    /**
     * Handles every row with LikeViewHolder; the fragment is held only through a WeakReference, so
     * the holders do not keep it reachable.
     */
    private static class LikeAdapterDelegate extends MultiTypeAdapter.ItemDelegate<LikeViewHolder, LikeDetail> {
        private UrlImageView.UrlImageConfig imageLoader;
        private LayoutInflater inflater;
        private WeakReference<Fragment> fragmentRef;

        LikeAdapterDelegate(Fragment fragment) {
            imageLoader = UrlImageView.UrlImageConfig.createForFragment(fragment);
            inflater = LayoutInflater.from(fragment.getContext());
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public LikeViewHolder createViewHolder(ViewGroup parent) {
            return new LikeViewHolder(inflater.inflate(R.layout.like_list_item, parent, false), imageLoader, fragmentRef);
        }

        @Override
        public void bind(LikeDetail likeDetail, LikeViewHolder holder, int position) {
            holder.bind(likeDetail);
        }

        @Override
        public long itemId(LikeDetail likeDetail, int position) {
            return position;
        }

        @Override
        public boolean canHandle(Object item) {
            // Accepts any item, so all items given to the adapter must be LikeDetail for bind to
            // work.
            return true;
        }
    }

    private static class LikeViewHolder extends RecyclerView.ViewHolder {
        private UserPortraitView portraitView;
        private TextView timeView;
        private UserNicknameView nameView;
        private WeakReference<Fragment> fragmentRef;

        LikeViewHolder(View itemView, UrlImageView.UrlImageConfig imageConfig, WeakReference<Fragment> fragment) {
            super(itemView);
            portraitView = (UserPortraitView) itemView.findViewById(R.id.user_portrait);
            portraitView.config = imageConfig;
            timeView = (TextView) itemView.findViewById(R.id.desc);
            nameView = (UserNicknameView) itemView.findViewById(R.id.name);
            fragmentRef = fragment;
        }

        public void bind(LikeDetail detail) {
            portraitView.setUser(detail.userid, detail.headicon);
            nameView.bindUser(detail.userid, detail.nickname);
            timeView.setText(DateUtils.formatTimeAgo(timeView.getContext(), detail.createtime));
            // The listener is set again on each bind, so a recycled row opens the user it now
            // shows.
            itemView.setOnClickListener(v -> onItemClick(detail, v));
        }

        private void onItemClick(LikeDetail detail, View v) {
            UserMainActivity.launchWithTransition(itemView, portraitView, detail.userid);
            Fragment fragment = fragmentRef.get();
            if (fragment != null) {
                // Tells the fragment, if it still exists, to prepare its exit transition; setValue
                // runs here on the main thread that delivers clicks.
                ViewModelProviders.of(fragment).get(LikeVM.class).getNavigateSignal().setValue(true);
            }
        }
    }

    public static class LikeVM extends ApiAndroidViewModel {
        private MutableLiveData<Boolean> navigateSignal;
        private long postId;
        private MutableLiveData<Resource<PageData<LikeDetail>>> likesData;
        /**
         * Number of pages loaded so far; each request asks for page + 1, so the first asks for
         * page 1.
         */
        private int page = 0;
        private final int pageSize = 10;

        public LikeVM(Application application) {
            super(application);
            navigateSignal = new SingleLiveEvent<>();
            likesData = new SingleLiveEvent<>();
        }

        public MutableLiveData<Boolean> getNavigateSignal() {
            return navigateSignal;
        }

        /**
         * Only stores the post id and resets paging; no request starts until reload.
         */
        void queryRemoteFollow(long postId) {
            this.postId = postId;
            this.page = 0;
        }

        void reload() {
            page = 0;
            loadPage();
        }

        void loadPage() {
            LikePageParam param = new LikePageParam();
            param.postid = postId;
            param.pageindex = page + 1;
            param.pagesize = pageSize;
            // Results are delivered and mapped on the main thread, so page changes and setValue
            // happen there, and page is already advanced when the view sees a success.
            addDisposable(getApiService().fetchLikeDetails(param).compose(resultTransformer()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).map(this::markPageLoaded).subscribe(this::publishLikes));
        }

        private Resource markPageLoaded(Resource resource) {
            // Example: after reload page is 0 and page 1 is requested; success makes page 1 so
            // loadMore asks for 2, while a failure leaves page alone and the same page is
            // requested again.
            if (resource.status == Status.SUCCESS) {
                page++;
            }
            return resource;
        }

        private void publishLikes(Resource<PageData<LikeDetail>> resource) {
            likesData.setValue(resource);
        }

        LiveData<Resource<PageData<LikeDetail>>> getLikesLiveData() {
            return likesData;
        }
    }
}
