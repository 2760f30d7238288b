/*
 * Keeps the user's favorite tracks in step between a local table and the server, and publishes
 * them to the UI. fetchLocalFavorites reads the table and falls back to the server when the table
 * is empty. On a non-empty read made while the static hasFavoritesCached flag is false, it also
 * starts a background server sync that rewrites the table. setFavorite flips a track's favorite
 * state on the server and mirrors the reply into the table. The static methods are called by other
 * view models too, so the flag and the table are shared across the process, while each instance
 * owns its two LiveData fields.
 */
package com.welretra.radella.ui.music;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;

import com.sytavik.welretra.AppComponent;
import com.sytavik.welretra.db.FavoriteMusicDao;
import com.sytavik.welretra.db.MusicInfoEntity;
import com.sytavik.welretra.protocol.model.FavoriteMusicParam;
import com.sytavik.welretra.protocol.model.MusicInfo;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.PageParam;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.response.Status;
import com.welretra.radella.ui.ApiAndroidViewModel;

import io.reactivex.functions.Function;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.List;

public class MusicFavoriteVM extends ApiAndroidViewModel {

  private MutableLiveData<List<MusicInfo>> favoritesLiveData = new MutableLiveData<>();
  /**
   * Static, so every caller of fetchLocalFavorites sees the same value. It is set to true whenever
   * a server reply with a list rewrites the table, and to false when the table is read empty.
   */
  private static boolean hasFavoritesCached;
  private MutableLiveData<MusicInfo> favoriteUpdate = new MutableLiveData<>();

  public MusicFavoriteVM(Application application) {
    super(application);
  }

  /**
   * Reading and callbacks both run on the io scheduler. Observers get the list, an empty list when
   * neither the table nor the server has favorites, or null on any error.
   */
  public void loadFavorites() {
    addDisposable(fetchLocalFavorites((AppComponent) getApplication()).toFlowable(io.reactivex.BackpressureStrategy.LATEST)
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.schedulers.Schedulers.io())
        .subscribe(new io.reactivex.functions.Consumer<List<MusicInfo>>() {
          @Override
          public void accept(List<MusicInfo> musicInfos) {
            onFavoritesLoaded(musicInfos);
          }
        }, new io.reactivex.functions.Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) {
            onLoadFailed(throwable);
          }
        }));
  }

  private void onFavoritesLoaded(List<MusicInfo> musicInfos) {
    favoritesLiveData.postValue(musicInfos);
  }

  private void onLoadFailed(Throwable e) {
    favoritesLiveData.postValue((List<MusicInfo>) null);
  }

  public void refresh() {
    loadFavorites();
  }

  public void toggleFavorite(MusicInfo musicInfo) {
    addDisposable(setFavorite((AppComponent) getApplication(), musicInfo)
        .compose(resultTransformer())
        .toFlowable(io.reactivex.BackpressureStrategy.LATEST)
        .subscribe((io.reactivex.functions.Consumer<Resource<MusicInfo>>) result -> {
          handleToggleResult(musicInfo, result);
        }));
  }

  /**
   * A null or LOADING result posts nothing. SUCCESS posts the same object that was passed in,
   * whose isfavorite setFavorite has already updated, and ERROR posts null.
   */
  private void handleToggleResult(MusicInfo musicInfo, Resource<MusicInfo> result) {
    if (result != null) {
      if (result.status == Status.SUCCESS) {
        favoriteUpdate.postValue(musicInfo);
      } else if (result.status == Status.ERROR) {
        favoriteUpdate.postValue((MusicInfo) null);
      }
    }
  }

  public MutableLiveData<MusicInfo> getFavoriteUpdate() {
    return favoriteUpdate;
  }

  public MutableLiveData<List<MusicInfo>> getFavoritesLiveData() {
    return favoritesLiveData;
  }

  /**
   * Sends type -1 to remove a favorite and 1 to add one, chosen from the track's current flag.
   * Only a reply with code 0 and data changes the table and copies the server's isfavorite back
   * onto musicInfo. Whatever the code, the reply's data is then replaced by musicInfo itself, so
   * subscribers receive the caller's object rather than the server's copy.
   */
  public static io.reactivex.Observable<ApiResponse<MusicInfo>> setFavorite(AppComponent appComponent, MusicInfo musicInfo) {
    FavoriteMusicParam params = new FavoriteMusicParam();
    params.musicid = musicInfo.musicid;
    if (musicInfo.isfavorite) {
      params.type = -1;
    } else {
      params.type = 1;
    }
    return appComponent.getAccountApi().favoriteMusic(params)
        .doOnNext(new io.reactivex.functions.Consumer<ApiResponse<MusicInfo>>() {
          @Override
          public void accept(ApiResponse<MusicInfo> musicInfoApiResponse) {
            if (musicInfoApiResponse.getCode() == 0 && musicInfoApiResponse.getData() != null) {
              if (params.type == -1) {
                // Deletes by the musicid of the returned data, not of the argument.
                deleteFavorite(appComponent, musicInfoApiResponse.getData());
              } else if (params.type == 1 && musicInfoApiResponse.getData() != null) {
                insertFavorite(appComponent, musicInfoApiResponse.getData());
              }
              musicInfo.isfavorite = musicInfoApiResponse.getData().isfavorite;
            }
            if (musicInfoApiResponse != null) {
              musicInfoApiResponse.setData(musicInfo);
            }
          }
        });
  }

  public static io.reactivex.Observable<List<MusicInfo>> fetchLocalFavorites(AppComponent appComponent) {
    return io.reactivex.Observable.create(new ObservableOnSubscribe<List<MusicInfoEntity>>() {
      @Override
      public void subscribe(ObservableEmitter<List<MusicInfoEntity>> feeder) throws Exception {
        List<MusicInfoEntity> favoriteMusic = appComponent.getDatabase().getUserDb().favoriteMusicDao().fetchAll();
        if (!feeder.isDisposed()) {
          // A null or empty table becomes an empty list, which the flatMap below treats as the
          // signal to go to the server. Clearing the flag here makes the next non-empty read sync
          // again.
          if (favoriteMusic == null || favoriteMusic.isEmpty()) {
            hasFavoritesCached = false;
            feeder.onNext(new ArrayList<>());
          } else {
            feeder.onNext(favoriteMusic);
          }
          feeder.onComplete();
        }
      }
    }).flatMap(new Function<List<MusicInfoEntity>, ObservableSource<List<MusicInfo>>>() {
      @Override
      public ObservableSource<List<MusicInfo>> apply(List<MusicInfoEntity> favoriteMusic) {
        if (favoriteMusic.isEmpty()) {
          return fetchRemoteFavorites(appComponent);
        }

        // The sync is started but not awaited. The local list is returned at once and the table is
        // rewritten in the background, so the new data shows up only on a later load.
        if (!hasFavoritesCached) {
          syncFavoritesFromServer(appComponent);
        }

        return io.reactivex.Observable.just(toMusicInfos(favoriteMusic));
      }
    });
  }

  /**
   * The subscription is not kept and both callbacks are empty, so the only effect is the table
   * rewrite done inside fetchRemoteFavorites.
   */
  private static void syncFavoritesFromServer(AppComponent appComponent) {
    fetchRemoteFavorites(appComponent)
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.schedulers.Schedulers.io())
        .subscribe(new io.reactivex.functions.Consumer<List<MusicInfo>>() {
          @Override
          public void accept(List<MusicInfo> musicInfos) {
            onSynced(musicInfos);
          }
        }, new io.reactivex.functions.Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) {
            onSyncFailed(throwable);
          }
        });
  }

  private static void onSynced(List<MusicInfo> musicInfos) {
  }

  private static void onSyncFailed(Throwable e) {

  }

  /**
   * Requests the page described by a default PageParam. A reply with code 0 and a list, even an
   * empty one, replaces the local table. Any other reply leaves the table as it was. Anything but a
   * non-empty list yields an empty list.
   */
  private static io.reactivex.Observable<List<MusicInfo>> fetchRemoteFavorites(AppComponent appComponent) {
    FavoriteMusicDao dao = appComponent.getDatabase().getUserDb().favoriteMusicDao();
    return appComponent.getAccountApi().fetchMyMusic(new PageParam())
        .doOnNext(new io.reactivex.functions.Consumer<ApiResponse<PageData<MusicInfo>>>() {
          @Override
          public void accept(ApiResponse<PageData<MusicInfo>> musicInfos) {
            cacheRemoteFavorites(dao, musicInfos);
          }
        })
        .flatMap(new Function<ApiResponse<PageData<MusicInfo>>, ObservableSource<List<MusicInfo>>>() {
          @Override
          public ObservableSource<List<MusicInfo>> apply(ApiResponse<PageData<MusicInfo>> apiResponse) {
            if (apiResponse.getCode() == 0 && apiResponse.getData() != null
                && apiResponse.getData().list != null
                && !apiResponse.getData().list.isEmpty()) {
              return io.reactivex.Observable.just(apiResponse.getData().list);
            }
            return io.reactivex.Observable.just(new ArrayList<>());
          }
        });
  }

  /**
   * Runs in doOnNext, before the flatMap in fetchRemoteFavorites. As a result, toEntities has
   * already set isfavorite on the same list objects that are then emitted.
   */
  private static void cacheRemoteFavorites(FavoriteMusicDao dao, ApiResponse<PageData<MusicInfo>> apiResponse) {
    if (apiResponse.getCode() == 0 && apiResponse.getData() != null
        && apiResponse.getData().list != null) {
      hasFavoritesCached = true;
      dao.clean();
      if (!apiResponse.getData().list.isEmpty()) {
        dao.insert(toEntities(apiResponse.getData().list));
      }
    }
  }

  /**
   * Returns null for null or empty input. fetchLocalFavorites calls it only with a non-empty list.
   */
  private static List<MusicInfo> toMusicInfos(List<MusicInfoEntity> list) {
    if (list == null || list.isEmpty()) return null;
    List<MusicInfo> musicInfos = new ArrayList<>();
    for (MusicInfoEntity entity : list) {
      musicInfos.add(toMusicInfo(entity));
    }

    return musicInfos;
  }

  /**
   * Marks every given track as a favorite before converting it, which also changes the caller's
   * objects.
   */
  private static List<MusicInfoEntity> toEntities(List<MusicInfo> list) {
    if (list == null || list.isEmpty()) return null;
    List<MusicInfoEntity> entities = new ArrayList<>();
    for (MusicInfo musicInfo : list) {
      musicInfo.isfavorite = true;
      entities.add(toEntity(musicInfo));
    }

    return entities;
  }

  /**
   * Stores the track as given, so its isfavorite is whatever the caller set.
   */
  public static void insertFavorite(AppComponent appComponent, MusicInfo musicInfo) {
    appComponent.getDatabase().getUserDb().favoriteMusicDao().insert(toEntity(musicInfo));
  }

  public static void deleteFavorite(AppComponent appComponent, MusicInfo musicInfo) {
    appComponent.getDatabase().getUserDb().favoriteMusicDao().deleteById(musicInfo.musicid);
  }

  /**
   * Copies field by field. MusicInfo fields not listed here, such as downloadPath, are not carried
   * over.
   */
  private static MusicInfo toMusicInfo(MusicInfoEntity entity) {
    MusicInfo musicInfo = new MusicInfo();
    musicInfo.musicid = entity.musicid;
    musicInfo.title = entity.title;
    musicInfo.description = entity.description;
    musicInfo.musicurl = entity.musicurl;
    musicInfo.duration = entity.duration;
    musicInfo.musicnickname = entity.musicnickname;
    musicInfo.musicuserid = entity.musicuserid;
    musicInfo.imageurl = entity.imageurl;
    musicInfo.status = entity.status;
    musicInfo.isfavorite = entity.isfavorite;
    musicInfo.createtime = entity.createtime;
    return musicInfo;
  }

  /**
   * The inverse of toMusicInfo over the same eleven fields. The two form a round trip only while
   * their field lists match.
   */
  private static MusicInfoEntity toEntity(MusicInfo musicInfo) {
    MusicInfoEntity musicInfoEntity = new MusicInfoEntity();
    musicInfoEntity.musicid = musicInfo.musicid;
    musicInfoEntity.title = musicInfo.title;
    musicInfoEntity.description = musicInfo.description;
    musicInfoEntity.musicurl = musicInfo.musicurl;
    musicInfoEntity.duration = musicInfo.duration;
    musicInfoEntity.musicnickname = musicInfo.musicnickname;
    musicInfoEntity.musicuserid = musicInfo.musicuserid;
    musicInfoEntity.imageurl = musicInfo.imageurl;
    musicInfoEntity.status = musicInfo.status;
    musicInfoEntity.isfavorite = musicInfo.isfavorite;
    musicInfoEntity.createtime = musicInfo.createtime;
    return musicInfoEntity;
  }
}
