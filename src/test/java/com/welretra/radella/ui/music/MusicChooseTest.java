package com.welretra.radella.ui.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.R;
import com.silkroadpk.meelan.stubs.server.PublishActions;
import com.silkroadpk.meelan.stubs.server.ReplacementServers;
import com.sytavik.accountkit.KitFlow;
import com.sytavik.welretra.protocol.model.MusicInfo;
import com.welretra.radella.WelretraPictureSelector.DeviceMedia;
import com.welretra.radella.face.FaceActivity;
import com.welretra.radella.recyclerview.MNRecyclerView;
import com.welretra.radella.ui.post.PostScreens;
import com.welretra.radella.ui.post.publishpost.PublishFlow;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The music chooser from the main screen's "+": the original, favorite and local tabs, a
 * track's preview, its download on to the camera, and back from the camera's music title with
 * another track.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicChooseTest {

    /** The chooser's tab at index, selected as the user does; its list. */
    public static RecyclerView tab(MusicChooseActivity chooser, int index) {
        ViewPager pager = chooser.findViewById(R.id.viewpager);
        pager.setCurrentItem(index);
        KitFlow.waitFor(() -> true);
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        return PublishFlow.find(page.getView(), MNRecyclerView.class).getInternalRecyclerView();
    }

    /** The list's row that shows title. */
    public static View row(RecyclerView list, String title) {
        KitFlow.waitFor(() -> PostScreens.shown(list).contains(title));
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.music_title)).getText().toString().equals(title)) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void originalFavoriteLocalPreviewDownloadAndReturn() throws Exception {
        AppFlow app = new AppFlow();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        DeviceMedia media = DeviceMedia.install();
        media.add("mine.mp3", "audio/mpeg", 30000, new byte[20000]);
        media.add("ring.mp3", "audio/mpeg", 5000, new byte[2000]);
        long me = PostScreens.login(app, "3001103001");
        app.tab(2);
        PublishFlow.grant(app, app.main);
        MusicChooseActivity chooser = PublishFlow.open(app.main, MusicChooseActivity.class);

        // the original tab: the catalogue, the newest first
        RecyclerView catalogue = tab(chooser, 0);
        KitFlow.waitFor(() -> PostScreens.shown(catalogue).contains("Desert Wind"));
        assertTrue(PostScreens.shown(catalogue).startsWith("Rain Song|Piano and rain|00:16|"));
        row(catalogue, "City Lights").findViewById(R.id.music_favorite).performClick();
        PublishActions server = PublishActions.of(app.api);
        KitFlow.waitFor(() -> server.favoriteMusic(me).contains(302L));

        // the favorite tab holds it; the local tab the device's songs of 15 s and more
        assertTrue(PostScreens.shown(tab(chooser, 1)).contains("City Lights"));
        RecyclerView local = tab(chooser, 2);
        row(local, "mine");
        assertFalse(PostScreens.shown(local).contains("ring"));

        // a preview plays the track, and its row offers to choose it
        RecyclerView list = tab(chooser, 0);
        row(list, "Desert Wind").performClick();
        KitFlow.waitFor(() -> row(list, "Desert Wind").findViewById(R.id.music_choose).getVisibility() == View.VISIBLE);
        row(list, "Desert Wind").findViewById(R.id.music_choose).performClick();

        // chosen: downloaded, on to the camera with it
        FaceActivity face = PublishFlow.open(chooser, FaceActivity.class);
        MusicInfo chosen = face.getIntent().getParcelableExtra("music_download");
        assertEquals(301, chosen.musicid);
        assertArrayEquals(ReplacementServers.start().uploads().file("/music/301.mp3"), Files.readAllBytes(new File(chosen.downloadPath).toPath()));
        TextView title = face.findViewById(R.id.music_title);
        assertEquals("Desert Wind", title.getText().toString());

        // the camera's music title: the chooser again, whose pick comes back to the camera
        title.performClick();
        MusicChooseActivity again = PublishFlow.open(face, MusicChooseActivity.class);
        row(tab(again, 2), "mine").performClick();
        RecyclerView mine = tab(again, 2);
        KitFlow.waitFor(() -> row(mine, "mine").findViewById(R.id.music_choose).getVisibility() == View.VISIBLE);
        row(mine, "mine").findViewById(R.id.music_choose).performClick();
        PublishFlow.back(face, again);
        KitFlow.waitFor(() -> title.getText().toString().equals("mine"));
    }
}
