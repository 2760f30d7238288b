package com.welretra.radella.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;
import android.widget.TextView;

import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.R;
import com.silkroadpk.meelan.stubs.server.Posts;
import com.silkroadpk.meelan.stubs.server.ReplacementServers;
import com.sytavik.accountkit.KitFlow;
import com.welretra.radella.WelretraPictureSelector.DeviceMedia;
import com.welretra.radella.WelretraPictureSelector.WelretraPictureSelectorActivity;
import com.welretra.radella.ui.music.MusicChooseActivity;
import com.welretra.radella.ui.music.MusicChooseTest;
import com.welretra.radella.ui.post.PostScreens;
import com.welretra.radella.ui.post.publishpost.PublishFlow;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * A video recorded with a track, previewed, its music changed to the device's song and cut,
 * merged into the video and posted. (A catalogue MP3 is cut through MediaExtractor first, whose
 * Robolectric shadow leaves the read buffer's position after the sample, where a device leaves it
 * at the sample's start, so that cut comes out empty here; an AAC song is cropped by mp4parser.)
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPreviewTest {
    @Rule
    public final TestRule spinners = PublishFlow.realSpinners();

    @Test
    public void recordPreviewChangeCutMergeAndPost() throws Exception {
        AppFlow app = new AppFlow();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        String beach = DeviceMedia.install().add("beach.aac", "audio/aac", 20000, FaceFlow.aac(20));
        FaceFlow.length(beach, 20000);
        FaceFlow.cameras();
        long me = PostScreens.login(app, "3001105001");
        File songs = app.app.getExternalFilesDir("music");
        FaceFlow.length(new File(songs, "301.mp3").getPath(), 20000);
        MusicChooseActivity chooser = FaceFlow.chooser(app);
        FaceActivity face = FaceFlow.choose(chooser, "Desert Wind");

        // the album tab opened and left with nothing picked: back on the video tab
        face.findViewById(R.id.tab_album).performClick();
        WelretraPictureSelectorActivity album = PublishFlow.open(face, WelretraPictureSelectorActivity.class);
        album.onBackPressed();
        PublishFlow.back(face, album);

        // recording with the track: it runs to the camera's limit (the recorder's progress thread
        // sleeps on Robolectric's clock, which its sleep moves on at once)
        FaceFlow.surface(face);
        face.findViewById(R.id.iv_photo).performClick();
        VideoPreViewActivity preview = PublishFlow.open(face, VideoPreViewActivity.class);
        FaceFlow.recording(preview.videoPath, FaceConfig.sampleRate);
        assertEquals("Desert Wind", preview.<TextView>findViewById(R.id.music_title).getText().toString());

        // another song from the chooser, the device's own, cut to start at 3 s
        preview.findViewById(R.id.music_title).performClick();
        MusicChooseActivity change = PublishFlow.open(preview, MusicChooseActivity.class);
        android.support.v7.widget.RecyclerView list = MusicChooseTest.tab(change, 2);
        MusicChooseTest.row(list, "beach").performClick();
        KitFlow.waitFor(() -> MusicChooseTest.row(list, "beach").findViewById(R.id.music_choose).getVisibility() == android.view.View.VISIBLE);
        MusicChooseTest.row(list, "beach").findViewById(R.id.music_choose).performClick();
        PublishFlow.back(preview, change);
        KitFlow.waitFor(() -> preview.<TextView>findViewById(R.id.music_title).getText().toString().equals("beach"));
        preview.findViewById(R.id.cut_music).performClick();
        SeekBar start = preview.findViewById(R.id.discrete);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(start).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(start);
        start.setProgress(3);
        drag.onStopTrackingTouch(start);
        preview.findViewById(R.id.music_ok).performClick();

        // merged: the video's picture and as much of the song from 3 s on, back to the camera and posted
        preview.findViewById(R.id.ok).performClick();
        PublishFlow.back(face, preview);
        PublishFlow.back(chooser, face);
        assertEquals(2, shadowOf(face).getResultIntent().getIntExtra("mimeType", -1));
        FaceCameraTest.publish("with a song");
        Posts posts = app.api.posts();
        KitFlow.waitFor(() -> posts.byUser(me).size() == 1);
        Posts.Post post = posts.byUser(me).get(0);
        assertEquals(Posts.VIDEO, post.type);
        assertEquals(0, post.musicId);
        File sent = File.createTempFile("sent", ".mp4");
        Files.write(sent.toPath(), ReplacementServers.start().uploads().file(post.images.getJSONObject(0).getString("url")));
        List<String> handlers = new ArrayList<>();
        for (Track track : MovieCreator.build(sent.getPath()).getTracks()) {
            handlers.add(track.getHandler());
            // the picture's 16 s, and the song's from 3 s to 19 s
            assertEquals(16.0, track.getDuration() / (double) track.getTrackMetaData().getTimescale(), 0.1);
        }
        assertEquals(2, handlers.size());
        assertTrue(handlers.contains("vide"));
        assertTrue(handlers.contains("soun"));
    }
}
