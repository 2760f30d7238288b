/*
 * Shows the user's favorite tracks in a pull-to-refresh list, with MusicAdapter previewing one
 * track at a time, and turns a chosen track into either a result for the host activity or a
 * FaceActivity recording. Two view models feed it: MusicFavoriteVM supplies the list and the
 * outcome of favorite toggles, and MusicDownloadVM reports the download state of a chosen track.
 * Choosing a track starts a download, and only a successful download reaches handleSelect, which
 * picks its branch from the IS_FROM_FACEACTIVITY argument. A FaceActivity started with request
 * code 61001 reports back in onActivityResult, which forwards the recording to
 * PublishPostActivity.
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

import com.sytavik.accountkit.internal.util.ResourceIds;
import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.protocol.model.MusicInfo;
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

public class FavoriteMusicFragment extends BaseEventFragment {

    private MNRecyclerView recyclerView;

    private MultiTypeAdapter adapter;
    private MusicFavoriteVM favoriteViewModel;
    private MusicDownloadVM downloadViewModel;
    /**
     * Serves both as the row delegate added to adapter and as the playback holder. It is released
     * in onDestroy, or earlier in handleSelect's returning branch.
     */
    private MusicAdapter player;
    /**
     * Lets the first onResume pass without a reload. It is cleared at the end of every onResume,
     * so every later resume reloads.
     */
    private boolean isFirstShow = true;
    private View emptyView;

    /**
     * The key must match the one read in isFromFaceActivity. newInstance passes no bundle, so its
     * instances read the flag as false.
     */
    public static FavoriteMusicFragment createFromFaceActivity() {
        FavoriteMusicFragment fragment = new FavoriteMusicFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_FROM_FACEACTIVITY", true);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {

        // The layout id is passed through ResourceIds.resolveOffset before inflating. It is
        // inflated with a null parent, so the container's layout params are not applied to the
        // root.
        View rootView = inflater.inflate(ResourceIds.resolveOffset(getContext(), R.layout.fragment_music_favorite), null);
        return rootView;
    }

    @Override
    protected void onViewReady(View root, @Nullable Bundle savedState) {
        super.onViewReady(root, savedState);
        favoriteViewModel = ViewModelProviders.of(this).get(MusicFavoriteVM.class);
        downloadViewModel = ViewModelProviders.of(this).get(MusicDownloadVM.class);

        emptyView = root.findViewById(R.id.empty_view);
        // The click reads recyclerView, which is assigned a few lines below. A click can only
        // arrive after onViewReady has finished, so the field is set by then.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                recyclerView.triggerRefresh();
            }
        });


        recyclerView = (MNRecyclerView) root.findViewById(R.id.music_recyclerview);
        // initPlayer creates adapter and player before setupAdapter registers the observers,
        // because every observer callback writes to adapter.
        initPlayer();
        setupAdapter();

    }

    private void setupAdapter(){
        observeFavoriteList();
        observeDownloads();
        observeDetail();
    }

    @Override protected void onLazyLoad() {
        super.onLazyLoad();
        refreshList();
    }

    /**
     * Public so the host can force a reload. The spinner turned on here is turned off in
     * onListChanged when the favorites LiveData emits.
     */
    public void refreshList() {
        recyclerView.setRefreshing(true);
        favoriteViewModel.loadFavorites();
    }

    private void initPlayer() {
        adapter = new MultiTypeAdapter();
        player = new MusicAdapter();
        player.init();
        // Row actions become view-model calls. Their results return through the observers
        // registered in setupAdapter, not through return values.
        player.setListener(new MusicAdapter.MusicActionListener() {
            @Override public void onPlay(MusicInfo music) {
                // Rows redraw first so the new playing state shows before any scroll.
                adapter.notifyDataSetChanged();
                // The started track is compared with the item at firstIndex. Only on a match is
                // smoothScrollToPosition(firstIndex) posted, and it runs 100 ms after the notifyDataSetChanged call above.
                RecyclerView.LayoutManager layoutManager = recyclerView.getInternalRecyclerView().getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager){
                    int firstIndex = ((LinearLayoutManager)layoutManager).findFirstVisibleItemPosition();
                    MusicInfo current = (MusicInfo) adapter.getItem(firstIndex);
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
                // This progress dialog is hidden in onDetailChanged when the toggle result
                // arrives.
                getHostActivity().showProgress();
                favoriteViewModel.toggleFavorite(music);
            }

            @Override
            public void onDetail(MusicInfo music) {
                // Only an instance built by createFromFaceActivity opens the detail screen through
                // start. All others use startWithoutFloatingButton.
                if (isFromFaceActivity()) {
                    MusicDetailActivity.start(music.musicid);
                } else {
                    MusicDetailActivity.startWithoutFloatingButton(music.musicid);
                }
            }

        });
        adapter.addDelegate(player);
        recyclerView.setAdapter(adapter);
        // Pull-to-refresh goes through reloadData, which stops playback before it asks for fresh
        // data.
        recyclerView.setRefreshHandler(() -> FavoriteMusicFragment.this.reloadData());
    }

    private void reloadData() {
        // Playback is cleared first so that no row stays marked as playing across the reload.
        resetPlayer();
        favoriteViewModel.refresh();
    }

    private void observeFavoriteList(){
        favoriteViewModel.getFavoritesLiveData().observe(this, this::onListChanged);
    }

    /**
     * Every emission ends the spinner and removes the footer, because this list has no paging. A
     * null or empty list only shows the empty view, and adapter keeps whatever items it held
     * before.
     */
    private void onListChanged(List<MusicInfo> list){
        recyclerView.setRefreshing(false);
        recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);
        if (list!=null && !list.isEmpty()){
            showEmptyView(false);
            adapter.setItems(list);
        }else{
            showEmptyView(true);
        }

    }

    private void showEmptyView(boolean isEmpty){
        if (isEmpty){
            // INVISIBLE keeps the list's space in the layout, while the empty view uses GONE when
            // it is hidden.
            recyclerView.setVisibility(View.INVISIBLE);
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
        favoriteViewModel.getFavoriteUpdate().observe(this, this::onDetailChanged);
    }

    /**
     * Reached after a favorite toggle. The progress shown in onFavorite is hidden even when
     * musicInfo is null. A non-null result is removed from the displayed list.
     */
    private void onDetailChanged(MusicInfo musicInfo) {
        getHostActivity().hideProgress();
        if (musicInfo != null) {
            adapter.removeItem(musicInfo);
        }

    }

    /**
     * The cast is unchecked, and callers use the result directly. The host must be a
     * LoginAwareActivity and the fragment must be attached.
     */
    private LoginAwareActivity getHostActivity() {
        return (LoginAwareActivity) getActivity();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        // Leaving the page clears and pauses playback, so no preview keeps playing while the page
        // is out of view.
        resetPlayer();
    }

    public void resetPlayer() {
        player.clearPlaying();
        player.pausePlayback();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // When the page becomes hidden, the rows redraw and a refresh runs. The list is then
        // current when it is shown again.
        if(!visible){
            adapter.notifyDataSetChanged();
            recyclerView.triggerRefresh();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped on the first resume. Each later resume redraws the rows and triggers a refresh,
        // so changes made while the user was away show up.
        if (!isFirstShow){
            adapter.notifyDataSetChanged();
            recyclerView.triggerRefresh();

        }
        isFirstShow = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 61001 matches the request code used in openFaceActivity. Any other request code, and any
        // result other than RESULT_OK, is ignored.
        if (requestCode == 61001 && Activity.RESULT_OK == resultCode) {
            // hand the recorded media over to the post editor
            int mediaType = data.getIntExtra("mimeType", 2);
            // mimeType falls back to 2 when the extra is absent. The media list is attached only
            // when cameraPath names a ready file. PublishPostActivity is opened with data in
            // either case.
            String mediaPath = data.getStringExtra("cameraPath");
            if (!TextUtils.isEmpty(mediaPath)&& FileUtils.isFileReady(mediaPath)) {
                List<com.luck.picture.lib.entity.LocalMedia> mediaList = new ArrayList<>();

                int duration = FileUtils.getVideoDuration(mediaPath);
                // One LocalMedia is built from the path, the duration read by FileUtils, the
                // mimeType value and a type that PictureMimeType derives from the file.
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
        // Frees the player when handleSelect has not already released it.
        player.releasePlayer();
    }

    private void handleSelect(MusicInfo music) {
        // Playback is paused in both branches. Only the returning branch releases the player; on
        // the FaceActivity branch it is released later in onDestroy().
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
     * Sends the track back through the host activity's result, under extra key music_download with
     * result code 5001. It then finishes the host, which also closes this fragment.
     */
    private void returnResult(MusicInfo music){
        Intent result = new Intent();
        result.putExtra("music_download", music);
        getHostActivity().setResult(5001, result);
        getHostActivity().finish();
    }

    /**
     * Opens FaceActivity only when the permission request emits true. A false result, or an error
     * passed to ignoreError, leaves the screen unchanged.
     */
    private void checkThenSelect(MusicInfo music) {
        PermissionHelper.requestPermissions(getActivity(), PermissionHelper.requiredPermissions())
            .subscribe((Boolean granted) -> {
                if (granted) {
                    openFaceActivity(music);
                }
            }, FavoriteMusicFragment::ignoreError);
    }

    private void openFaceActivity(MusicInfo musicInfo ) {
        // 61001 is the request code that onActivityResult checks for.
        FaceActivity.startWithMusic(this, 61001, musicInfo);
    }


    /**
     * Serves as the error consumer of the permission subscription and does nothing with the
     * throwable.
     */
    private static void ignoreError(Throwable e) {

    }

    protected static FavoriteMusicFragment newInstance(){
        return new FavoriteMusicFragment();
    }

}
