/*
 * Lists tracks loaded by MusicLocalVM in a pull-to-refresh list, with MusicAdapter previewing one
 * track at a time. The view model publishes the tracks through a LiveData that onListChanged
 * renders. Choosing a track needs no download; its downloadPath must point to a ready file.
 * handleSelect then either returns the track to the host activity or, for an instance built by
 * createFromFaceActivity, opens FaceActivity with request code 61001. The result of that request
 * comes back in onActivityResult, which forwards it to PublishPostActivity.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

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

public class LocalMusicFragment extends BaseEventFragment {

    private MNRecyclerView recyclerView;

    private MultiTypeAdapter adapter;
    private MusicLocalVM localViewModel;
    private MusicAdapter player;
    /**
     * Lets the first onResume pass without a redraw. It is cleared at the end of every onResume.
     */
    private boolean isFirstShow = true;
    private View emptyView ;

    /**
     * The key must match isFromFaceActivity. newInstance sets no bundle, so its instances read
     * false.
     */
    public static LocalMusicFragment createFromFaceActivity() {
        LocalMusicFragment fragment = new LocalMusicFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_FROM_FACEACTIVITY", true);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {

        // Uses the same layout as OriginalMusicFragment, which is why the list is looked up by
        // music_original_recyclerview below.
        View rootView = inflater.inflate(ResourceIds.resolveOffset(getContext(), R.layout.fragment_music_original), null);

        return rootView;

    }

    @Override
    protected void onViewReady(View root, @Nullable Bundle savedState) {
        super.onViewReady(root, savedState);

        localViewModel = ViewModelProviders.of(this).get(MusicLocalVM.class);

        emptyView = root.findViewById(R.id.empty_view);
        // The click reads recyclerView, which is assigned below. A click can only arrive after
        // onViewReady has finished, so the field is set by then.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                recyclerView.triggerRefresh();
            }
        });


        recyclerView = (MNRecyclerView) root.findViewById(R.id.music_original_recyclerview);
        // setupAdapter must run before observeData, because onListChanged writes to adapter as
        // soon as the LiveData delivers.
        setupAdapter();
        observeData();
    }


    private void observeData() {
        observeLocalList();
    }

    @Override protected void onLazyLoad() {
        super.onLazyLoad();
        // The spinner turned on here is turned off in onListChanged when the loaded tracks arrive.
        recyclerView.setRefreshing(true);
        localViewModel.loadLocalMusic(this);
    }

    private void setupAdapter() {
        adapter = new MultiTypeAdapter();
        player = new MusicAdapter();
        player.init();
        // setShowAction(true) is set only here, not in the favorite or original lists.
        player.setShowAction(true);
        player.setListener(new MusicAdapter.MusicActionListener() {
            @Override
            public void onPlay(MusicInfo music) {
                adapter.notifyDataSetChanged();
                // The started track is compared with the item at firstIndex. Only on a match is
                // smoothScrollToPosition(firstIndex) posted, 100 ms after notifyDataSetChanged.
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

            // music selected: check that the file exists
            @Override
            public void onChoose(MusicInfo music) {
                // A track whose file is not ready shows a long toast and is not selected. A ready
                // one goes straight to handleSelect, with no download step.
                if (FileUtils.isFileReady(music.downloadPath)){
                    handleSelect(music);
                }else{
                    Toast.makeText(getContext(),R.string.music_file_not_exist,Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFavorite(MusicInfo music) {

            }

            @Override
            public void onDetail(MusicInfo music) {

            }


        });
        adapter.addDelegate(player);
        recyclerView.setAdapter(adapter);
        // Pull-to-refresh reloads through reloadData, which is the same load that onLazyLoad
        // starts.
        recyclerView.setRefreshHandler(() -> LocalMusicFragment.this.reloadData());
    }


    private void reloadData() {
        // Playback is cleared before reloading so that no row stays marked as playing over the new
        // items.
        resetPlayer();
        localViewModel.loadLocalMusic(this);
    }

    private void observeLocalList() {
        localViewModel.getLocalMusicLiveData().observe(this, this::onListChanged);
    }


    /**
     * Every emission ends the spinner and removes the footer, because this list has no paging.
     */
    private void onListChanged(List<MusicInfo> list) {
        recyclerView.setRefreshing(false);
        adapter.setItems(list);
        recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);
        // Emptiness is judged from the adapter's count after setItems, not from list itself. For
        // example, 3 tracks give a count of 3 and show the list, and 0 tracks show the empty view.
        showEmptyView(adapter.getItemCount() <= 0 ? true : false);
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
        // When the page becomes hidden the rows only redraw. Unlike the favorites list, no refresh
        // is triggered.
        if(!visible){
            adapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped on the first resume. Each later resume only redraws the rows, with no reload.
        if (!isFirstShow){
            adapter.notifyDataSetChanged();
        }
        isFirstShow = false;
    }

    /**
     * The cast is unchecked. The host must be a LoginAwareActivity and the fragment must be
     * attached before returnResult uses it.
     */
    private LoginAwareActivity getHostActivity() {
        return (LoginAwareActivity) getActivity();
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
        // Frees the player unless handleSelect has already released it.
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
     * Decides the branch taken in handleSelect.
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

    /**
     * FaceActivity opens only when the permission request emits true. A false result, or an error
     * passed to ignoreError, does nothing.
     */
    private void checkThenSelect(MusicInfo music) {
        PermissionHelper.requestPermissions(getActivity(), PermissionHelper.requiredPermissions())
            .subscribe((Boolean granted) -> {
                if (granted) {
                    openFaceActivity(music);
                }
            }, LocalMusicFragment::ignoreError);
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

    protected static LocalMusicFragment newInstance(){
        return new LocalMusicFragment();
    }
}
