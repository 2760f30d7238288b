/*
 * Pages through the server's music list and sets each track's isfavorite from a map of the user's
 * favorites keyed by musicid. Whenever that map is empty, including on the first request,
 * favorites are loaded first through MusicFavoriteVM.fetchLocalFavorites and the page is requested
 * afterwards. Later pages go straight to the server. Pages are posted as Resource objects on
 * pageLiveData. Favorite toggles go through MusicFavoriteVM.setFavorite, and their results are
 * posted on favoriteToggleLiveData.
 */
package com.welretra.radella.ui.music;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;

import com.sytavik.welretra.AppComponent;
import com.sytavik.welretra.protocol.model.MusicInfo;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.PageParam;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.response.Status;
import com.welretra.radella.ui.ApiAndroidViewModel;

import io.reactivex.functions.Function;
import io.reactivex.ObservableSource;

import java.util.HashMap;
import java.util.List;

public class MusicOriginalVM extends ApiAndroidViewModel {
  /**
   * Created on the first request and reused afterwards, with pageindex advanced by one on each
   * later request.
   */
  private PageParam pageParam;
  private HashMap<Long, MusicInfo> favoriteMap = new HashMap<>();
  private MutableLiveData<Resource<PageData<MusicInfo>>> pageLiveData = new MutableLiveData<>();
  private MutableLiveData<Resource<MusicInfo>> favoriteToggleLiveData = new MutableLiveData<>();

  public MusicOriginalVM(Application application) {
    super(application);
  }

  public void loadNextPage() {
    requestNextPage();
  }

  public void requestNextPage() {
    if (pageParam == null) {
      pageParam = new PageParam();
    } else {
      pageParam.pageindex++;
    }
    fetchPage(pageParam);
  }

  private void fetchPage(PageParam pageParam) {
    // If the favorites list comes back empty, the map stays empty. Every later page then takes
    // this path and reloads favorites.
    if (favoriteMap == null || favoriteMap.isEmpty()) {
      loadFavoritesThenPage(pageParam);
    } else {
      fetchPageFromNetwork(pageParam);
    }
  }

  private void fetchPageFromNetwork(PageParam pageParam) {
    addDisposable(getApiService().fetchMusicPage(pageParam)
        .compose(resultTransformer())
        .toFlowable(io.reactivex.BackpressureStrategy.LATEST)
        .subscribe((io.reactivex.functions.Consumer<Resource<PageData<MusicInfo>>>) result -> {
          onPageLoaded(result);
        }, (io.reactivex.functions.Consumer<Throwable>) e -> {
          onPageError(e);
        }));
  }

  /**
   * Errors from this path are dropped and pageLiveData is not updated.
   */
  private static void onPageError(Throwable e) {

  }

  private void onPageLoaded(Resource<PageData<MusicInfo>> result) {
    markFavorites(result);
    pageLiveData.postValue(result);
  }

  private void loadFavoritesThenPage(PageParam pageParam) {
    addDisposable(MusicFavoriteVM.fetchLocalFavorites((AppComponent) getApplication())
        .doOnNext(new io.reactivex.functions.Consumer<List<MusicInfo>>() {
          @Override
          public void accept(List<MusicInfo> musicInfos) {
            rememberFavorites(musicInfos);
          }

          public void rememberFavorites(List<MusicInfo> list) {
            if (list != null && !list.isEmpty()) {
              for (MusicInfo item : list) {
                // Keyed by musicid, so a track that appears twice keeps only its last entry.
                favoriteMap.put(item.musicid, item);
              }
            }
          }
        })
        .flatMap(new Function<List<MusicInfo>, ObservableSource<ApiResponse<PageData<MusicInfo>>>>() {

          @Override
          public ObservableSource<ApiResponse<PageData<MusicInfo>>> apply(List<MusicInfo> list) {
            return requestPageFromServer(pageParam);
          }
        })
        .compose(resultTransformer())
        .toFlowable(io.reactivex.BackpressureStrategy.LATEST)
        .subscribe((io.reactivex.functions.Consumer<Resource<PageData<MusicInfo>>>) result -> {
          onPageResult(result);
        }, (io.reactivex.functions.Consumer<Throwable>) e -> {
          onFetchError(e);
        }));
  }

  private static void onFetchError(Throwable e) {

  }

  private void onPageResult(Resource<PageData<MusicInfo>> result) {
    markFavorites(result);
    pageLiveData.postValue(result);
  }

  private io.reactivex.Observable<ApiResponse<PageData<MusicInfo>>> requestPageFromServer(PageParam pageParam) {
    return getApiService().fetchMusicPage(pageParam);
  }

  /**
   * Overrides each item's flag only for a successful, non-empty page when the map is also
   * non-empty. Otherwise items keep whatever flags the server sent.
   */
  private void markFavorites(Resource<PageData<MusicInfo>> resourceOfMusicInfos) {
    if (resourceOfMusicInfos != null && resourceOfMusicInfos.status == Status.SUCCESS &&
        resourceOfMusicInfos.data != null && resourceOfMusicInfos.data.list != null &&
        !resourceOfMusicInfos.data.list.isEmpty()
        && favoriteMap != null && !favoriteMap.isEmpty()) {
      for (MusicInfo musicInfo : resourceOfMusicInfos.data.list) {
        if (favoriteMap.get(musicInfo.musicid) != null) {
          musicInfo.isfavorite = true;
        } else {
          musicInfo.isfavorite = false;
        }
      }
    }
  }

  /**
   * Needs an earlier loadNextPage, because pageParam is used here without a null check.
   * loadNextPage increments the index, so the first request after a reset uses pageindex 1, not 0.
   * Clearing the map makes favorites load again before that page.
   */
  public void resetAndLoad() {
    pageParam.pageindex = 0;
    favoriteMap.clear();
    loadNextPage();
  }

  public void toggleFavorite(MusicInfo musicInfo) {
    addDisposable(MusicFavoriteVM.setFavorite((AppComponent) getApplication(), musicInfo)
        .compose(resultTransformer())
        .toFlowable(io.reactivex.BackpressureStrategy.LATEST)
        .subscribe((io.reactivex.functions.Consumer<Resource<MusicInfo>>) result -> {
          onFavoriteToggled(result);
        }, (io.reactivex.functions.Consumer<Throwable>) e -> {
          onFavoriteError(e);
        }));
  }

  private static void onFavoriteError(Throwable e) {

  }

  /**
   * LOADING states are filtered out, so observers see only the final outcome of each toggle.
   * favoriteMap is not updated here.
   */
  private void onFavoriteToggled(Resource<MusicInfo> result) {
    if (result != null && result.status != Status.LOADING) {
      favoriteToggleLiveData.postValue(result);
    }
  }

  public MutableLiveData<Resource<MusicInfo>> getFavoriteToggleLiveData() {
    return favoriteToggleLiveData;
  }

  public MutableLiveData<Resource<PageData<MusicInfo>>> getPageLiveData() {
    return pageLiveData;
  }
}
