/*
 * Pages through tracks from MusicOriginalVM in a list with pull-to-refresh and a load-more footer,
 * with MusicAdapter previewing one track at a time. Refreshes and next-page requests go to the
 * view model. Its page LiveData reports LOADING, SUCCESS or ERROR, and onPageChanged replaces the
 * rows after a refresh and appends them otherwise. A chosen track is downloaded through
 * MusicDownloadVM, and only a successful download reaches handleSelect, which returns the track to
 * the host or opens FaceActivity with request code 61001. Favorite toggles report through a second
 * LiveData, which redraws the rows and shows any message.
 */
package com.welretra.radella.ui.music;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sytavik.accountkit.internal.util.ResourceIds;
import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.protocol.model.MusicInfo;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.response.Status;
import com.sytavik.welretra.util.ToastUtil;
import com.welretra.radella.face.FaceActivity;
import com.welretra.radella.helper.FileUtils;
import com.welretra.radella.im.util.PermissionHelper;
import com.welretra.radella.recyclerview.FooterCreator;
import com.welretra.radella.recyclerview.MNRecyclerView;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.post.publishpost.PublishPostActivity;
import com.silkroadpk.meelan.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OriginalMusicFragment extends BaseEventFragment {

    private MNRecyclerView recyclerView;

    private MultiTypeAdapter adapter;
    private MusicOriginalVM originalViewModel;
    private MusicDownloadVM downloadViewModel;
    private MusicAdapter player;
    /**
     * Lets the first onResume pass without a redraw. It is cleared at the end of every onResume.
     */
    private boolean isFirstShow = true;
    private View emptyView;

    /**
     * The key must match isFromFaceActivity. newInstance sets no bundle, so its instances read
     * false.
     */
    public static OriginalMusicFragment createFromFaceActivity() {
        OriginalMusicFragment fragment = new OriginalMusicFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_FROM_FACEACTIVITY", true);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {

        // Inflated with a null parent, so the container's layout params are not applied to the
        // root.
        View rootView = inflater.inflate(ResourceIds.resolveOffset(getContext(), R.layout.fragment_music_original), null);
        return rootView;

    }


    @Override
    protected void onViewReady(View root, @Nullable Bundle savedState) {
        super.onViewReady(root, savedState);


        originalViewModel = ViewModelProviders.of(this).get(MusicOriginalVM.class);
        downloadViewModel = ViewModelProviders.of(this).get(MusicDownloadVM.class);

        emptyView = root.findViewById(R.id.empty_view);
        // The click reads recyclerView, which is assigned below. A click can only arrive after
        // onViewReady has finished, so the field is set by then.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                recyclerView.triggerRefresh();
            }
        });


        recyclerView = (MNRecyclerView) root.findViewById(R.id.music_original_recyclerview);
        // setupAdapter creates adapter before observeData registers the callbacks that write to
        // it.
        setupAdapter();
        observeData();
    }


    private void observeData() {
        observePagedList();
        observeDownloads();
        observeDetail();
    }

    @Override protected void onLazyLoad() {
        super.onLazyLoad();
        recyclerView.setRefreshing(true);
        // The first page is requested with the spinner on. onPageChanged therefore sees a refresh
        // and replaces the rows instead of appending to them.
        originalViewModel.loadNextPage();
    }

    private void setupAdapter() {
        adapter = new MultiTypeAdapter();
        player = new MusicAdapter();
        player.init();
        player.setListener(new MusicAdapter.MusicActionListener() {
            @Override
            public void onPlay(MusicInfo music) {
                // Rows redraw first so the new playing state shows before any scroll.
                adapter.notifyDataSetChanged();
                RecyclerView.LayoutManager layoutManager = recyclerView.getInternalRecyclerView().getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager){
                    int firstIndex = ((LinearLayoutManager)layoutManager).findFirstVisibleItemPosition();
                    // For example, with 5 loaded tracks, a first visible position of 5 or more
                    // lies past the last track, so the method returns before getItem.
                    if(firstIndex>adapter.getDataSource().size()-1)return;
                    MusicInfo current = (MusicInfo) adapter.getItem(firstIndex);
                    // Only on a match is smoothScrollToPosition(firstIndex) posted, 100 ms after notifyDataSetChanged.
                    if (current.musicid == music.musicid){
                        recyclerView.postDelayed(new Runnable() {
                            @Override public void run() {
                                recyclerView.getInternalRecyclerView().smoothScrollToPosition(firstIndex);
                            }
                        }, 100);
                    }
                }
            }

            @Override
            public void onChoose(MusicInfo music) {
                downloadViewModel.download(music);
            }

            @Override
            public void onFavorite(MusicInfo music) {
                getHostActivity().showProgress();
                originalViewModel.toggleFavorite(music);
            }

            @Override
            public void onDetail(MusicInfo music) {
                if (isFromFaceActivity()) {
                    MusicDetailActivity.start(music.musicid);
                } else {
                    MusicDetailActivity.startWithoutFloatingButton(music.musicid);
                }
            }

        });
        adapter.addDelegate(player);
        recyclerView.setAdapter(adapter);
        // Pull-to-refresh goes through reloadData. Footer loads go through loadMore, whose page is
        // appended in onPageChanged.
        recyclerView.setRefreshHandler(() -> OriginalMusicFragment.this.reloadData());
        recyclerView.setFooterLoadCallback(this::loadMore);

    }

    private void reloadData() {
        resetPlayer();
        // The spinner is on during a pull-to-refresh, so the page that comes back replaces the
        // rows.
        originalViewModel.resetAndLoad();
    }

    private void loadMore(){
        // The spinner is off for a footer load, so onPageChanged appends this page after the
        // existing rows.
        originalViewModel.requestNextPage();
    }

    private void observePagedList(){
        originalViewModel.getPageLiveData().observe(this, this::onPageChanged);
    }

    private void onPageChanged(@Nullable Resource<PageData<MusicInfo>> pageDataResource){
        // Captured before the spinner is turned off below, because it decides between replacing
        // and appending. For example, a refresh returns 20 tracks and setItems shows 20. A footer
        // load then returns 20 more, inserted at position 20, for 40 in all.
        boolean isRefreshing = recyclerView.isRefreshing();
        if (pageDataResource == null) {
            recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);
            if (isRefreshing) {
                recyclerView.setRefreshing(false);
            }
            return;
        }

        // LOADING leaves the spinner and the footer as they are until a final status arrives.
        if (pageDataResource.status == Status.LOADING){
            return;
        }

        if (isRefreshing) {
            recyclerView.setRefreshing(false);
        }
        if (pageDataResource.status == Status.SUCCESS) {
            if (isRefreshing){
                adapter.setItems(pageDataResource.data.list);
            }else{
                adapter.insertItems(adapter.getItemCount(), pageDataResource.data.list);
            }

            // A non-zero isend means no more pages, so the footer is removed. Zero keeps the
            // load-more footer so the next requestNextPage can run.
            if (pageDataResource.data.isend != 0) {
                recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);
            } else {
                recyclerView.setState(FooterCreator.FooterState.STATE_LOAD_MORE);
            }
            // Judged from the adapter's count after the replace or append, so an empty page after
            // earlier pages still shows the list.
            showEmptyView(adapter.getItemCount() <=0? true:false);
        } else if (pageDataResource.status == Status.ERROR) {
            // On ERROR the rows stay as they were. Only the footer is removed and the message
            // shown as a toast.
            recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);
            ToastUtil.showToast(getActivity(), pageDataResource.message);
        }
    }

    private void showEmptyView(boolean isEmpty){
        if (isEmpty){
            recyclerView.setVisibility(View.INVISIBLE);
            // INVISIBLE keeps the list's space in the layout, while the empty view uses GONE when
            // it is hidden.
            emptyView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void observeDownloads(){
        downloadViewModel.getDownloadState().observe(this, this::onDownloadChanged);
    }

    /**
     * Drives the progress dialog from the download state. Downloading shows it, and success and
     * fail hide it. Only success goes on to handleSelect, with the downloaded track in
     * state.second. A null pair, or any other state, does nothing.
     */
    private void onDownloadChanged(@Nullable Pair<MusicDownloadVM.DownloadState, MusicInfo> state){
        if (state == null) {
            return;
        }

        if (state.first == MusicDownloadVM.DownloadState.downloading) {
            getHostActivity().showProgress();
        } else if (state.first == MusicDownloadVM.DownloadState.success) {
            getHostActivity().hideProgress();
            handleSelect(state.second);
        } else if (state.first == MusicDownloadVM.DownloadState.fail) {
            getHostActivity().hideProgress();
        }
    }


    private void observeDetail(){
        originalViewModel.getFavoriteToggleLiveData().observe(this, this::onDetailChanged);
    }

    private void onDetailChanged(@Nullable Resource<MusicInfo> detail) {
        // Runs before the status check, so the progress dialog from onFavorite is hidden even for
        // null and LOADING emissions.
        getHostActivity().hideProgress();
        if (detail == null || detail.status == Status.LOADING) {
            return;
        }

        if (detail.status == Status.SUCCESS && detail.data != null) {
            // A successful toggle only redraws the rows; the adapter's items are left in place.
            adapter.notifyDataSetChanged();
        }

        // Any non-empty message is shown as a toast, whatever the final status.
        if (!TextUtils.isEmpty(detail.message) ) {
            Toast.makeText(getContext(),detail.message,Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * The cast is unchecked, and callers use the result directly. The host must be a
     * LoginAwareActivity and the fragment must be attached.
     */
    private LoginAwareActivity getHostActivity() {
        return (LoginAwareActivity) getActivity();
    }

    public void resetPlayer() {
        player.clearPlaying();
        player.pausePlayback();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        // Leaving the page clears and pauses playback, so no preview keeps playing while the page
        // is out of view.
        resetPlayer();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // When the page becomes hidden the rows only redraw; no reload is triggered.
        if(!visible){
            adapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped on the first resume. Each later resume only redraws the rows.
        if (!isFirstShow){
            adapter.notifyDataSetChanged();
        }
        isFirstShow = false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 61001 matches openFaceActivity's request code. Any other request code, and any result
        // other than RESULT_OK, is ignored.
        if (requestCode == 61001 && Activity.RESULT_OK == resultCode) {
            // hand the recorded media over to the post editor
            int mediaType = data.getIntExtra("mimeType", 2);
            // mimeType falls back to 2 when the extra is absent. A one-item media list is attached
            // only when cameraPath names a ready file. PublishPostActivity is opened with data in
            // either case.
            String mediaPath = data.getStringExtra("cameraPath");
            if (!TextUtils.isEmpty(mediaPath)&& FileUtils.isFileReady(mediaPath)) {
                List<com.luck.picture.lib.entity.LocalMedia> mediaList = new ArrayList<>();

                int duration = FileUtils.getVideoDuration(mediaPath);
                com.luck.picture.lib.entity.LocalMedia localMedia = new com.luck.picture.lib.entity.LocalMedia(mediaPath, duration, mediaType, com.luck.picture.lib.config.PictureMimeType.fileToType(new File(mediaPath)));
                mediaList.add(localMedia);
                data.putExtra("extra_result_media", (Serializable) mediaList);
            }
            PublishPostActivity.openWithIntentExtras(getContext(),data);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the player unless handleSelect's returning branch has already released it.
        player.releasePlayer();
    }

    private void handleSelect(MusicInfo music) {
        // Paused in both branches. Only the returning branch releases the player here; otherwise
        // onDestroy() releases it.
        player.pausePlayback();
        if (isFromFaceActivity()) {
            checkThenSelect(music);
        } else {
            player.releasePlayer();
            returnResult(music);
        }
    }

    /**
     * Decides both the detail variant used in onDetail and the branch taken in handleSelect.
     */
    private boolean isFromFaceActivity() {
        // When getArguments() is null, the flag reads as false.
        return getArguments() != null ? getArguments().getBoolean("IS_FROM_FACEACTIVITY", false) : false;
    }

    /**
     * Hands the track to the host activity under extra key music_download with result code 5001,
     * then finishes the host.
     */
    private void returnResult(MusicInfo music){
        Intent result = new Intent();
        result.putExtra("music_download", music);
        getHostActivity().setResult(5001, result);
        getHostActivity().finish();
    }

    private void checkThenSelect(MusicInfo music) {
        // An error from the permission request goes to ignoreError, so nothing opens.
        PermissionHelper.requestPermissions(getActivity(), PermissionHelper.requiredPermissions())
            .subscribe((Boolean granted) -> {
                handleConfirmed(music, granted);
            }, OriginalMusicFragment::ignoreError);
    }

    /**
     * granted is unboxed here, and only true opens FaceActivity.
     */
    private void handleConfirmed(MusicInfo music, Boolean granted) {

        if (granted) {
            openFaceActivity(music);
        }
    }

    private void openFaceActivity(MusicInfo musicInfo ) {
        // The request code 61001 is what onActivityResult checks before forwarding the recording.
        FaceActivity.startWithMusic(this, 61001, musicInfo);
    }


    /**
     * Error consumer of the permission subscription; the throwable is dropped.
     */
    private static void ignoreError(Throwable e) {

    }


    /**
     * Carries no arguments, so isFromFaceActivity reads false for this instance.
     */
    protected static OriginalMusicFragment newInstance(){
        return new OriginalMusicFragment();
    }
}
