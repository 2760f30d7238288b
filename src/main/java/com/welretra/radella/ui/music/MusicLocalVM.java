/*
 * Lists the device's music files through MediaStore and publishes them as MusicInfo items marked
 * as local. loadLocalMusic starts loader 0 on the given fragment's LoaderManager, with this view
 * model as the callbacks. onCreateLoader builds the query, and onLoadFinished turns the returned
 * cursor into a list on the io scheduler. It gives tracks without an id negative ids, sorts them
 * by title and posts the result. Observers receive null instead of an empty list, and null on any
 * error.
 */
package com.welretra.radella.ui.music;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.sytavik.welretra.protocol.model.MusicInfo;
import com.welretra.radella.face.audio.AudioMetadataLoader;
import com.welretra.radella.ui.ApiAndroidViewModel;

import io.reactivex.functions.Function;
import io.reactivex.ObservableSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class MusicLocalVM extends ApiAndroidViewModel implements LoaderManager.LoaderCallbacks<Cursor> {

  private static final Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
  /**
   * The columns read by readMusicInfo. Each name passed to getColumnIndexOrThrow there must appear
   * in this array, or that call throws.
   */
  private static String[] projection = {
      MediaStore.Audio.Media.DATA,
      MediaStore.Audio.Media.TITLE,
      MediaStore.Audio.Media.DISPLAY_NAME,
      MediaStore.Audio.Media.MIME_TYPE,
      MediaStore.Audio.Media.ARTIST,
      MediaStore.Audio.Media.ALBUM,
      MediaStore.Audio.Media.IS_RINGTONE,
      MediaStore.Audio.Media.IS_MUSIC,
      MediaStore.Audio.Media.IS_NOTIFICATION,
      MediaStore.Audio.Media.DURATION,
      MediaStore.Audio.Media.SIZE
  };
  /**
   * Holds the magnitude of every id generated so far. It lives as long as the view model, so ids
   * stay distinct across reloads as well as within one load.
   */
  private List<Integer> generatedIds = new ArrayList<>();
  private MutableLiveData<List<MusicInfo>> localMusicLiveData = new MutableLiveData<>();

  public MusicLocalVM(Application application) {
    super(application);
  }

  public MutableLiveData<List<MusicInfo>> getLocalMusicLiveData() {
    return localMusicLiveData;
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    switch (id) {
      case 0:
        // Only id 0, the one loadLocalMusic uses, gets a loader. The query selects music with a
        // size above 0, one of three MPEG or AAC MIME types, and a duration of at least 15000 ms
        // (15 s), ordered by display name.
        return new CursorLoader(
            getAppContext(),
            audioUri,
            projection,
            MediaStore.Audio.Media.IS_MUSIC + "=1 AND " +
                MediaStore.Audio.Media.SIZE + ">0 AND " +
                "mime_type" + " IN ('audio/mpeg', 'audio/aac', 'audio/aac-adts') AND " +
                MediaStore.Audio.Media.DURATION + ">=15000",
            null,
            MediaStore.Audio.Media.DISPLAY_NAME + " ASC"
        );
      default:
        return null;
    }
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    // The cursor is walked inside the chain, which subscribes on io, so it is read off the thread
    // that delivered it. It is not closed here.
    io.reactivex.Observable.just(data)
        .flatMap(new Function<Cursor, ObservableSource<List<MusicInfo>>>() {
          @Override
          public ObservableSource<List<MusicInfo>> apply(Cursor audios) {
            List<MusicInfo> musicInfos = new ArrayList<>();
            // A null or empty cursor yields an empty list, which showLocalMusic posts as null.
            if (audios != null && audios.getCount() > 0) {
              audios.moveToFirst();
              do {
                MusicInfo musicInfo = readMusicInfo(audios);
                if (musicInfo != null) {
                  // tracks without an id get a unique negative one
                  if (musicInfo.musicid <= 0) {
                    // For example, nextInt() returning -12345 becomes 12345, which is recorded,
                    // and the track's id becomes -12345. A value already in generatedIds is drawn
                    // again.
                    Integer randomId = new Integer(new Random().nextInt());
                    randomId = Math.abs(randomId.intValue());
                    while (generatedIds.contains(randomId)) {
                      randomId = new Integer(new Random().nextInt());
                      randomId = Math.abs(randomId.intValue());
                    }
                    generatedIds.add(randomId);
                    musicInfo.musicid = 0 - randomId.intValue();
                  }
                  musicInfo.isLocalMusic = true;
                  musicInfos.add(musicInfo);
                }
              }
              while (audios.moveToNext());
            }
            return io.reactivex.Observable.just(musicInfos);
          }
        })
        .doOnNext(new io.reactivex.functions.Consumer<List<MusicInfo>>() {
          @Override
          public void accept(List<MusicInfo> musicInfos) {
            sortByTitle(musicInfos);
          }

          public void sortByTitle(List<MusicInfo> musics) {
            Collections.sort(musics, new Comparator<MusicInfo>() {
              @Override
              public int compare(MusicInfo lhs, MusicInfo rhs) {
                // String.compareTo is case-sensitive, so "Zed" sorts before "abc".
                return lhs.title.compareTo(rhs.title);
              }
            });
          }
        })
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.schedulers.Schedulers.io())
        .subscribe((io.reactivex.functions.Consumer<List<MusicInfo>>) localMusic -> {
          showLocalMusic(localMusic);
        }, (io.reactivex.functions.Consumer<Throwable>) throwable -> {
          onLocalMusicError(throwable);
        });
  }

  private void showLocalMusic(List<MusicInfo> localMusic) {
    if (localMusic != null && localMusic.size() > 0) {
      localMusicLiveData.postValue(localMusic);
    } else {
      localMusicLiveData.postValue((List<MusicInfo>) null);
    }
  }

  private void onLocalMusicError(Throwable throwable) {
    localMusicLiveData.postValue((List<MusicInfo>) null);
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // do nothing
  }

  /**
   * initLoader reuses an existing loader with id 0 instead of creating a new one, so calling this
   * again does not start a fresh query.
   */
  public void loadLocalMusic(Fragment activity) {
    activity.getLoaderManager().initLoader(0, null, this);
  }

  /**
   * Returns null, and the row is skipped, when the file at DATA no longer exists. An empty title
   * falls back to DISPLAY_NAME with a trailing ".mp3" or ".amr" cut off, so "song.mp3" becomes
   * "song". The file path serves as both downloadPath and musicurl, so the track plays from disk.
   */
  private MusicInfo readMusicInfo(Cursor audios) {
    String filePath = audios.getString(audios.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
    File file = new File(filePath);
    if (!file.exists()) {
      return null;
    }
    MusicInfo musicInfo = new MusicInfo();
    musicInfo.title = audios.getString(audios.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
    if (TextUtils.isEmpty(musicInfo.title)) {
      String title = audios.getString(audios.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
      if (title.endsWith(".mp3") || title.endsWith(".amr")) {
        title = title.substring(0, title.length() - 4);
      }
      musicInfo.title = title;
    }
    musicInfo.description = formatArtistAlbum(audios.getString(audios.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)),
        audios.getString(audios.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)));
    musicInfo.downloadPath = audios.getString(audios.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
    musicInfo.musicurl = musicInfo.downloadPath;
    musicInfo.duration = AudioMetadataLoader.formatDuration(audios.getInt(audios.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
    return musicInfo;
  }

  /**
   * Missing or "unknown" values are dropped. Artist "A" with album "B" gives "B - A", artist
   * "unknown" with album "B" gives "B", artist "A" with no album gives "A", and both missing gives
   * "".
   */
  private String formatArtistAlbum(String artist, String album) {
    if (TextUtils.isEmpty(album) || album.equals("unknown")) {
      album = "";
    }
    if (TextUtils.isEmpty(artist) || artist.equals("unknown")) {
      artist = album;
    } else if (!TextUtils.isEmpty(album.trim())) {
      artist = album + " - " + artist;
    }
    return artist;
  }
}
