/*
 * Works out where a track's audio is stored under the app's external "music" directory and fetches
 * it there if it is missing. Progress is published as a (state, track) pair on one LiveData.
 * download posts fail with no track when there is no directory, and success at once when the file
 * is already ready. Otherwise it posts downloading, followed by success or fail from the
 * downloader's callbacks. On success the track's downloadPath is set before the pair is posted, so
 * observers can play the track straight from disk.
 */
package com.welretra.radella.ui.music;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.sytavik.welretra.download.DownloadRequest;
import com.sytavik.welretra.download.FileDownloader;
import com.sytavik.welretra.download.ResultHolder;
import com.sytavik.welretra.protocol.model.MusicInfo;
import com.sytavik.welretra.util.AppUrlUtils;
import com.welretra.radella.helper.FileUtils;
import com.welretra.radella.ui.ApiAndroidViewModel;

import java.io.File;

public class MusicDownloadVM extends ApiAndroidViewModel {
  public enum DownloadState {
    downloading, success, fail
  }

  private FileDownloader downloader = new FileDownloader();
  private MutableLiveData<Pair<DownloadState, MusicInfo>> downloadState = new MutableLiveData<>();

  public MusicDownloadVM(Application app) {
    super(app);
  }

  /**
   * Names the file after musicid and keeps musicurl's extension only when its last dot comes after
   * its last slash. For example, id 42 with ".../a/song.mp3" gives "<dir>/42.mp3", while
   * ".../a/song" with a dot only in the host gives "<dir>/42". Returns null when no music
   * directory is available.
   */
  private String buildFilePath(Context context, MusicInfo musicInfo) {
    int index = musicInfo.musicurl.lastIndexOf(".");
    if (index < musicInfo.musicurl.lastIndexOf('/')) index = -1;
    if (TextUtils.isEmpty(getMusicDir(context))) return null;
    String path = index != -1 ? getMusicDir(context) + File.separator + musicInfo.musicid + musicInfo.musicurl.substring(index)
        : getMusicDir(context) + File.separator + musicInfo.musicid;
    return path;
  }

  public void download(MusicInfo musicInfo) {
    if (musicInfo == null) return;
    final Context context = getAppContext();
    String storePath = buildFilePath(context, musicInfo);
    if (TextUtils.isEmpty(storePath)) {
      downloadState.postValue(new Pair(DownloadState.fail, null));
      return;
    }

    if (FileUtils.isFileReady(storePath)) {
      musicInfo.downloadPath = storePath;
      downloadState.postValue(new Pair(DownloadState.success, musicInfo));
      return;
    }

    final DownloadRequest downloadRequest = new DownloadRequest();
    downloadRequest.path = storePath;
    downloadRequest.url = AppUrlUtils.resolveUrl(musicInfo.musicurl);
    // Posted before the request starts, so observers can show progress. The track is null in this
    // state and in the fail state.
    downloadState.postValue(new Pair(DownloadState.downloading, null));
    addDisposable(downloader.download(downloadRequest, musicInfo)
        .observeOn(io.reactivex.schedulers.Schedulers.io())
        .subscribe(new io.reactivex.functions.Consumer<ResultHolder>() {
          @Override
          public void accept(ResultHolder resultHolder) {
            // The request's path is the storePath built above, so a later call finds this file
            // through isFileReady.
            musicInfo.downloadPath = downloadRequest.path;
            downloadState.postValue(new Pair(DownloadState.success, musicInfo));
          }
        }, new io.reactivex.functions.Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) {
            downloadState.postValue(new Pair(DownloadState.fail, null));
          }
        })
    );
  }

  public MutableLiveData<Pair<DownloadState, MusicInfo>> getDownloadState() {
    return downloadState;
  }

  public static String getMusicDir(Context context) {
    return FileUtils.getExternalDirPath(context, "music");
  }
}
