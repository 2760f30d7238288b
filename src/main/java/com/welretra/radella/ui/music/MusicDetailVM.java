package com.welretra.radella.ui.music;

import android.app.Application;
import android.arch.lifecycle.n;

import com.sytavik.welretra.AppComponent;
import com.sytavik.welretra.protocol.model.MusicDetailHeaderInfo;
import com.sytavik.welretra.protocol.model.MusicIdParam;
import com.sytavik.welretra.protocol.model.MusicInfo;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.response.Status;
import com.welretra.radella.ui.ApiAndroidViewModel;

import io.reactivex.BackpressureStrategy;

/**
 * Holds the loaded music and the header and favorite results that MusicDetailActivity observes.
 */
public class MusicDetailVM extends ApiAndroidViewModel {

    private n<Resource<MusicDetailHeaderInfo>> headerLiveData = new n<>();
    private n<Resource<MusicInfo>> favoriteLiveData = new n<>();
    private long musicId;
    private MusicInfo musicInfo;
    
    public MusicDetailVM(Application application) {
        super(application);
    }
    
    public void queryRemoteFollow(long musicId){
        // Stored so toMusicInfo can stamp the id on the music it builds.
        this.musicId = musicId;
        MusicIdParam idParam = new MusicIdParam();
        idParam.musicid = musicId;
        addDisposable(getApiService().getMusicDetail(idParam)
                .a(resultTransformer())
                .a(BackpressureStrategy.LATEST)
                .b(this::onDetailLoaded));
    }
    
    private void onDetailLoaded(Resource<MusicDetailHeaderInfo> result) {
        if(result != null && result.status == Status.SUCCESS && result.data != null){
            // musicInfo is built before the header is posted, so getMusicInfo is ready when the
            // activity's header handler runs.
            toMusicInfo(result.data);
        }
        headerLiveData.a(result);
    }

    public void toggleFavorite(){
        // With no loaded music, null is posted so the activity's handler still clears its loading
        // state.
        if(musicInfo == null){
            favoriteLiveData.a((Resource<MusicInfo>) null);
            return;
        }

        this.addDisposable(MusicFavoriteVM.setFavorite((AppComponent) a(),musicInfo).a(resultTransformer())
                .a(BackpressureStrategy.LATEST)
                .b(this::onFavoriteResult));
    }

    private void onFavoriteResult(Resource<MusicInfo> result) {
        // Null and LOADING results are never forwarded, so observers see only final results.
        if(result == null || result.status == Status.LOADING)
            return;

        favoriteLiveData.a(result);
    }

    private MusicInfo toMusicInfo(MusicDetailHeaderInfo headerInfo){
        if(headerInfo == null)
            return null;

        // Replaced on each successful load. isLocalMusic is false because it comes from the server
        // detail.
        musicInfo = new MusicInfo();
        musicInfo.musicid = this.musicId;
        musicInfo.title = headerInfo.title;
        musicInfo.description = headerInfo.description;
        musicInfo.musicurl = headerInfo.musicurl;
        musicInfo.isLocalMusic = false;
        musicInfo.isfavorite = headerInfo.isfavorite;
        musicInfo.imageurl = headerInfo.imageurl;
        return musicInfo;
    }

    public MusicInfo getMusicInfo(){
        return musicInfo;
    }

    public n<Resource<MusicDetailHeaderInfo>> getHeaderLiveData() {
        return headerLiveData;
    }

    public n<Resource<MusicInfo>> getFavoriteLiveData() {
        return favoriteLiveData;
    }
}
