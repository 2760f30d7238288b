/*
 * Loads a music item's detail from the API and toggles its favorite state, publishing the results
 * through two LiveData objects that the detail screen observes. queryRemoteFollow stores the id
 * and subscribes to the detail request. A successful result is converted into musicInfo before the
 * header value is posted, so getMusicInfo is non-null by the time observers see success.
 * toggleFavorite depends on that conversion: if musicInfo is not set yet, it posts null instead of
 * calling the API. Every subscription is registered through addDisposable.
 */
package com.welretra.radella.ui.music;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;

import com.sytavik.welretra.AppComponent;
import com.sytavik.welretra.protocol.model.MusicDetailHeaderInfo;
import com.sytavik.welretra.protocol.model.MusicIdParam;
import com.sytavik.welretra.protocol.model.MusicInfo;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.response.Status;
import com.welretra.radella.ui.ApiAndroidViewModel;

import io.reactivex.BackpressureStrategy;

public class MusicDetailVM extends ApiAndroidViewModel {

    private MutableLiveData<Resource<MusicDetailHeaderInfo>> headerLiveData = new MutableLiveData<>();
    private MutableLiveData<Resource<MusicInfo>> favoriteLiveData = new MutableLiveData<>();
    private long musicId;
    private MusicInfo musicInfo;
    
    public MusicDetailVM(Application application) {
        super(application);
    }
    
    public void queryRemoteFollow(long musicId){
        this.musicId = musicId;
        MusicIdParam idParam = new MusicIdParam();
        idParam.musicid = musicId;
        // resultTransformer produces Resource values. LATEST keeps only the newest item if the
        // subscriber falls behind.
        addDisposable(getApiService().fetchMusicDetail(idParam)
                .compose(resultTransformer())
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribe(this::onDetailLoaded));
    }
    
    private void onDetailLoaded(Resource<MusicDetailHeaderInfo> result) {
        if(result != null && result.status == Status.SUCCESS && result.data != null){
            toMusicInfo(result.data);
        }
        // Every result is posted, including failures and null, because the screen closes on
        // anything that is not a success.
        headerLiveData.postValue(result);
    }

    public void toggleFavorite(){
        if(musicInfo == null){
            // Posting null lets the screen clear its spinner even though no request was made.
            favoriteLiveData.postValue((Resource<MusicInfo>) null);
            return;
        }

        this.addDisposable(MusicFavoriteVM.setFavorite((AppComponent) getApplication(),musicInfo).compose(resultTransformer())
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribe(this::onFavoriteResult));
    }

    private void onFavoriteResult(Resource<MusicInfo> result) {
        // Null and LOADING results are dropped here, so favorite observers only receive final
        // outcomes.
        if(result == null || result.status == Status.LOADING)
            return;

        favoriteLiveData.postValue(result);
    }

    /**
     * Builds a fresh MusicInfo each time, using the stored musicId rather than a header field. It
     * is marked as not local, and the header's favorite flag and URLs are copied.
     */
    private MusicInfo toMusicInfo(MusicDetailHeaderInfo headerInfo){
        if(headerInfo == null)
            return null;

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

    public MutableLiveData<Resource<MusicDetailHeaderInfo>> getHeaderLiveData() {
        return headerLiveData;
    }

    public MutableLiveData<Resource<MusicInfo>> getFavoriteLiveData() {
        return favoriteLiveData;
    }
}
