/*
 * Drives one MediaPlayer over a downloaded music file and merges that music into a video.
 * prepareMusic stores the MusicInfo, takes its downloadPath and resets playPosition to 0 while
 * loading the metadata. loadAudio, reloadAudio and restartPlay load that file, and play, playAt,
 * restartPlay and setPlayPosition seek to playPosition. combineAudioFiles passes playPosition and
 * a clamped end to AudioVideoMerger together with an effect audio file. Each instance owns a
 * time-named folder under the external "face/temp" directory, which clearTempFiles removes along
 * with the music download folder.
 */
package com.welretra.radella.face.audio;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.sytavik.welretra.protocol.model.MusicInfo;
import com.welretra.radella.helper.FileUtils;
import com.welretra.radella.ui.music.MusicDownloadVM;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AudioPlayerManager {
    private MediaPlayer player;
    private MusicInfo musicInfo;
    private AudioInfo currentAudio;
    private String downloadPath;
    /**
     * Offset in milliseconds used as the seek target for playback and passed to the merger along
     * with the clamped end.
     */
    private int playPosition;
    private Context context;
    /**
     * Per-instance folder set in the constructor; it stays null when no external directory exists.
     */
    private String tempDir = null;

    public AudioPlayerManager(Activity activity){
        context = activity;
        String dir = FileUtils.getExternalDirPath(activity, "face");
        // Without an external directory the activity is finished and the constructor returns
        // before the player is created, so player stays null.
        if(TextUtils.isEmpty(dir))  {
            activity.finish();
            return;
        }

        // Sub-folder named by the current time in milliseconds, so each instance writes into its
        // own temp folder.
        tempDir = dir + File.separator + "temp" + File.separator + System.currentTimeMillis();

        player = new MediaPlayer();
    }

    public void setLooping(boolean looping, int startPosition) {
        if(looping)
        {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        player.start();
                        player.seekTo(startPosition);
                    }
            });
        }else {
            player.setOnCompletionListener(null);
        }
    }

    public String getTempPath(String originalPath) {
        // Keeps only the last path segment, e.g. ".../music/song.mp3" maps to tempDir plus
        // "song.mp3"; the parent folder is created if needed.
        String name = getFileName(originalPath);
        String dstPath = tempDir + File.separator + name;
        File dstFile = new File(dstPath);
        if(!dstFile.getParentFile().exists()) {
            dstFile.getParentFile().mkdirs();
        }
        return dstPath;
    }

    public Observable<AudioInfo> prepareMusic(MusicInfo musicInfo) {
        this.musicInfo = musicInfo;
        this.downloadPath = musicInfo.downloadPath;
        this.playPosition = 0;

        final AudioPlayerManager self = this;
        // doOnNext stores the info before any subscriber sees it, so getAudioInfo reflects the
        // last emitted metadata; nothing is stored until the Observable is subscribed.
        return AudioMetadataLoader.loadMetadata(this.downloadPath).doOnNext((Consumer<AudioInfo>) info -> self.saveAudioInfo(info));
    }

    private void saveAudioInfo(AudioInfo info) {
        if(TextUtils.isEmpty(info.title)) {
            info.title = this.getFileName(this.downloadPath);
        }
        this.currentAudio = info;
    }

    public MusicInfo getMusicInfo() {
        return musicInfo;
    }

    public AudioInfo getAudioInfo() {
        return currentAudio;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public void loadAudio(String songPath) {
        try{
            // stop and reset return the player to the idle state that setDataSource needs,
            // whatever it was doing before; prepare runs synchronously, so the player is ready
            // when this returns unless an IOException was printed.
            player.stop();
            player.reset();
            File file = new File(songPath);
            FileInputStream fis = new FileInputStream(file);
            try {
                player.setDataSource(fis.getFD());
            } finally {
                fis.close();
            }
            player.prepare();
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Seeks the player without changing playPosition, unlike setPlayPosition.
     */
    public void seekTo(int timeMs) {
        try{
            seekPlayer(timeMs);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void setPlayPosition(int timeMs) {
        try{
            playPosition = timeMs;
            seekPlayer(playPosition);
        }catch(Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Reloads the stored download and starts it at playPosition; does nothing until prepareMusic
     * has supplied a path.
     */
    public void restartPlay() {
        if(TextUtils.isEmpty(downloadPath)) return;
        try{
            player.reset();
            loadAudio(this.downloadPath);
            player.start();
            seekPlayer(playPosition);

        }catch(Exception e){
            e.printStackTrace();
        }
    }


    private void seekPlayer(int timeMs){
        player.seekTo(timeMs);
    }

    /**
     * Same reload, without starting playback.
     */
    public void reloadAudio() {
        if(TextUtils.isEmpty(downloadPath)) return;
        try{
            player.reset();
            loadAudio(this.downloadPath);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unlike start, these also seek to playPosition; playAt first replaces playPosition with
     * timeMs.
     */
    public void play() {
        player.start();
        seekPlayer(playPosition);
    }

    public void playAt(int timeMs) {
        player.start();
        playPosition = timeMs;
        seekPlayer(playPosition);
    }

    /**
     * Resumes from the current position without seeking; errors are only printed.
     */
    public void start() {
        try{
            player.start();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void stop() {
        try {
            // Only a playing player is stopped, and a null player is skipped.
            if(player != null && player.isPlaying()) {
                player.stop();
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    public void pause() {
        try {
            if(player != null && player.isPlaying()) {
                player.pause();
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * player is null afterwards; of the methods here, only stop and pause check for that.
     */
    public void release() {
        try {
            player.stop();
            player.reset();
            player.release();
            player = null;
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    public MediaPlayer getPlayer() {

        return this.player;
    }

    public Observable<String> combineAudioFiles(final String audioPath, final String videoPath){
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                // Any existing output video is deleted first, so finding videoPath afterwards
                // means the merge produced it.
                File videoFile = new File(videoPath);
                if (videoFile.exists()) {
                    videoFile.delete();
                }

                File tempFile = new File(tempDir);
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                tempFile.mkdirs();

                if(FileUtils.isFileReady(audioPath)){
                    AudioVideoMerger merger = new AudioVideoMerger();
                    int clampedPlayPosition = AudioPlayerManager.this.getClampedPosition(playPosition, audioPath);
                    try{
                        merger.mergeAudioIntoVideo(AudioPlayerManager.this.context, AudioPlayerManager.this.downloadPath, AudioPlayerManager.this.playPosition, clampedPlayPosition, audioPath, videoPath);

                        if(FileUtils.isFileReady(videoPath)){
                            emitter.onNext(videoPath);
                        } else {
                            // Failures reach the subscriber as onError with a Throwable that names
                            // the missing path or carries the exception message.
                            emitter.onError(new Throwable("Combine file fail:" + videoPath + " not exist!"));
                        }
                    }
                    catch(Exception e){
                        e.printStackTrace();
                        emitter.onError(new Throwable("Combine file fail:" + e.getMessage()));
                    }
                }
                else{
                    emitter.onError(new Throwable("Combine file fail:" + audioPath + " not exist!"));
                }
            }
        });
    }

    // Start position plus the effect's length, capped at the music's length.
    public int getClampedPosition(int playPosition, String effectSongPath) {
        int musicDuration = this.getDurationMs(AudioPlayerManager.this.downloadPath);
        int effectDuration = this.getDurationMs(effectSongPath);
        // e.g. playPosition 30000, a 15000 ms effect and 40000 ms of music give 45000, which is
        // above 40000, so 40000 is returned.
        int clampedPosition = playPosition + this.getDurationMs(effectSongPath);
        return clampedPosition > musicDuration? musicDuration: clampedPosition;
    }

    /**
     * Reads the duration metadata in milliseconds; an empty path, a file that
     * FileUtils.isFileReady rejects, missing metadata or any exception all give 0.
     */
    private int getDurationMs(String filePath) {
        int durationMs = 0;
        if(TextUtils.isEmpty(filePath)) return durationMs;
        if(!FileUtils.isFileReady(filePath)) {
            return durationMs;
        }
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(filePath);
                String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (!TextUtils.isEmpty(durationStr)) {
                    durationMs = Integer.parseInt(durationStr);
                }
            } finally {
                retriever.release();
            }
        }catch(Exception e){
            e.printStackTrace();
            return 0;
        }
        return durationMs;
    }

    private String getFileName(String filePath){
        if(TextUtils.isEmpty(filePath))return null;
        // Takes the text after the last separator; with no separator, lastIndexOf gives -1, so the
        // whole string is returned.
        String fileName = filePath.substring(filePath.lastIndexOf(File.separator)+1);
        return fileName;
    }

    public static void clearTempFiles(Context ctx) {
        String dir = FileUtils.getExternalDirPath(ctx, "face");
        if(TextUtils.isEmpty(dir)) {
            return;
        }
        // Renames the whole "temp" folder, including every instance's sub-folder, to a sibling
        // named with the current time, then deletes that renamed tree.
        File tmp = new File(dir + File.separator + "temp" + System.currentTimeMillis());
        File f = new File(dir + File.separator + "temp");
        f.renameTo(tmp);
        FileUtils.deleteRecursively(tmp);

        // The music download folder from MusicDownloadVM.getMusicDir is deleted as well.
        String musicFiles = MusicDownloadVM.getMusicDir(ctx);
        if(!TextUtils.isEmpty(musicFiles)) {
            FileUtils.deleteRecursively(new File(musicFiles));
        }
    }

}
