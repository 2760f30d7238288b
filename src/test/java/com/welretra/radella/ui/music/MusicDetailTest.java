/*
 * Robolectric test that opens a track's detail screen from the detail button of a row in the music
 * chooser's first tab. It seeds the stub server with three image posts: two on music 301, one on
 * 302, and one like on the first. It then checks the title, the participation count, the play
 * icon, favoriting, the order of the two post tabs, and the music handed to the camera by the
 * floating button. post builds the JSON body the stub stores, and tab switches the pager before
 * reading the chosen fragment's list.
 */
package com.welretra.radella.ui.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.R;
import com.silkroadpk.meelan.stubs.server.Posts;
import com.silkroadpk.meelan.stubs.server.PublishActions;
import com.sytavik.accountkit.KitFlow;
import com.sytavik.welretra.protocol.model.MusicInfo;
import com.welretra.radella.WelretraPictureSelector.DeviceMedia;
import com.welretra.radella.face.FaceActivity;
import com.welretra.radella.face.FaceFlow;
import com.welretra.radella.ui.post.PostScreens;
import com.welretra.radella.ui.post.publishpost.PublishFlow;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * A track's page from the music chooser's detail button: its header, play, favorite, the hot
 * and newest posts made with it, and the camera with it from the floating button.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicDetailTest {

    /** A post of uid made with music. */
    private static Posts.Post post(Posts posts, long uid, String text, long music) throws Exception {
        // One single-image array serves as both the source and the thumbnail list, and each post
        // gets its own path from its text, so "first dance" gives "/img/first dance.png".
        JSONArray images = new JSONArray().put(Posts.image("/img/" + text + ".png", 400, 400));
        // musicid ties the post to a track: posts with 301 must appear on that track's page, and
        // the one with 302 must stay off it.
        return posts.add(uid, new JSONObject().put("content", text).put("type", Posts.IMAGE)
                .put("sourceimgurllist", images).put("thumbimgurllist", images).put("musicid", music));
    }

    /** The post texts of the page's tab at index, selected as the user does. */
    private static List<String> tab(MusicDetailActivity page, int index) {
        ViewPager pager = page.findViewById(R.id.viewpager);
        pager.setCurrentItem(index);
        KitFlow.waitFor(() -> true);
        Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        RecyclerView list = PostScreens.list(fragment.getView());
        // Both tabs are expected to hold exactly two posts, the two on music 301, so this wait
        // ends only once both are loaded; any other count keeps it waiting.
        KitFlow.waitFor(() -> PostScreens.texts(list).size() == 2);
        return PostScreens.texts(list);
    }

    @Test
    public void headerPlayFavoritePostsAndShoot() throws Exception {
        AppFlow app = new AppFlow();
        // Every media source reports a duration of 20000 ms and a preparation delay of 0, so the
        // shadow player can prepare as soon as play is pressed.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        DeviceMedia.install();
        FaceFlow.cameras();
        // The returned id is the user who likes the first post and whose favorites are checked
        // later.
        long me = PostScreens.login(app, "3001107001");
        app.api.addUser(7717001, "Dancer");
        Posts posts = app.api.posts();
        Posts.Post first = post(posts, 7717001, "first dance", 301);
        post(posts, 7717001, "second dance", 301);
        post(posts, 7717001, "other song", 302);
        // The only like goes to the first post, so it must lead the hot tab even though the second
        // post was added later.
        posts.like(me, first.id, true);

        MusicChooseActivity chooser = FaceFlow.chooser(app);
        // The chooser's first tab must list music 301 as "Desert Wind"; the click goes to the
        // row's detail button, not to the row itself.
        MusicChooseTest.row(MusicChooseTest.tab(chooser, 0), "Desert Wind").findViewById(R.id.music_detail).performClick();
        MusicDetailActivity page = AppFlow.next(MusicDetailActivity.class);
        TextView title = page.findViewById(R.id.music_title);
        KitFlow.waitFor(() -> title.getText().toString().equals("Desert Wind"));
        // Two posts use music 301, so the count string is formatted with "2"; the post on 302 must
        // not be counted.
        assertEquals(app.app.getString(R.string.music_takepartin_count, "2"),
                page.<TextView>findViewById(R.id.takepartin_count).getText().toString());

        // play, favorite
        ImageView play = page.findViewById(R.id.music_play);
        play.performClick();
        // After the click, the play button's drawable must be the one created from music_play_1,
        // read through the shadow drawable's resource id.
        assertEquals(R.mipmap.music_play_1, shadowOf(play.getDrawable()).getCreatedFromResId());
        page.findViewById(R.id.favorite).performClick();
        // The favorite is checked on the server side: the user's favorite music ids must come to
        // include 301.
        KitFlow.waitFor(() -> PublishActions.of(app.api).favoriteMusic(me).contains(301L));

        // the hot posts: the liked one first; the newest: the latest first
        assertEquals("first dance", tab(page, 0).get(0));
        assertEquals("second dance", tab(page, 1).get(0));
        // The newest tab must hold only this track's posts, so the post on 302 is absent.
        assertTrue(!tab(page, 1).contains("other song"));

        // shoot with this music
        page.findViewById(R.id.float_button).performClick();
        FaceActivity face = PublishFlow.open(page, FaceActivity.class);
        // The camera receives the track as a MusicInfo parcelable under "music_download" and shows
        // its title in its own music_title view.
        MusicInfo music = face.getIntent().getParcelableExtra("music_download");
        assertEquals(301, music.musicid);
        assertEquals("Desert Wind", face.<TextView>findViewById(R.id.music_title).getText().toString());
    }
}
