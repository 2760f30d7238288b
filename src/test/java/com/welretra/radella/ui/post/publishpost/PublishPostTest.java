/*
 * Publishes posts through the real screens under Robolectric and reads the results from the stub
 * server's post records. Each test logs in, adds videos to DeviceMedia so the picker can list
 * them, and reaches the post page with PublishFlow.pickVideo. Every child screen is opened with
 * PublishFlow.open and its result is returned with PublishFlow.back, in that order. The spinner
 * rule lets setSelection on the category spinner reach its listener as it would on a device. The
 * tests cover a full video post, the coordinates text sent for a place, and the spacing around an
 * added topic.
 */
package com.welretra.radella.ui.post.publishpost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.R;
import com.silkroadpk.meelan.stubs.server.Posts;
import com.sytavik.accountkit.KitFlow;
import com.welretra.radella.WelretraPictureSelector.DeviceMedia;
import com.welretra.radella.WelretraPictureSelector.WelretraPictureSelectorActivity;
import com.welretra.radella.im.contacts.ContactChoiceModeActivity;
import com.welretra.radella.ui.home.RecommendFragment;
import com.welretra.radella.ui.music.MusicChooseActivity;
import com.welretra.radella.ui.post.PostScreens;
import com.welretra.radella.ui.topic.TopicPickerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A post from the main screen's "+": a video from the picker, a mention, a topic, a place, a category. */
@RunWith(RobolectricTestRunner.class)
public class PublishPostTest {

    /**
     * Held as a rule, so the spinner property is set before each test and cleared after it.
     */
    @Rule
    public final TestRule spinners = PublishFlow.realSpinners();

    @Test
    public void videoPostWithMentionTopicPlaceAndCategory() throws Exception {
        AppFlow app = new AppFlow();
        app.api.reset();
        DeviceMedia media = DeviceMedia.install();
        // The only video on the device, so position 0 in the picker is this file.
        String video = media.add("trip.mp4", "video/mp4", 12000, new byte[300 * 1024]);
        long me = PostScreens.login(app, "3001101001");
        app.api.addUser(7711001, "Friend");
        Posts posts = app.api.posts();
        // The friend's post carries topic 880001 "travel". This gives the topic picker something
        // to find and gives the feed a row with a follow button.
        posts.addVideo(7711001, "sunny", "/v/sun.mp4", "/v/sun.jpg").topic(880001, "travel");

        // following the friend makes him a contact to mention
        RecommendFragment recommend = (RecommendFragment) PostScreens.feed(app, 1);
        // The feed is refreshed so that the friend's post shows as its first row before the follow
        // button is tapped.
        RecyclerView feed = PostScreens.list(recommend.getView());
        recommend.refreshContent();
        KitFlow.waitFor(() -> PostScreens.texts(feed).contains("sunny"));
        PostScreens.item(feed, 0).findViewById(R.id.follow_button).performClick();
        // Checked on the stub server, because the mention list is expected to show only users that
        // are followed.
        KitFlow.waitFor(() -> app.api.following(me).contains(7711001L));

        // "+" opens the music chooser first; back from it goes to the post page and its video picker
        PublishPostActivity page = PublishFlow.pickVideo(app, 0);
        // One item in the page's media list: the picked video.
        assertEquals(1, page.<RecyclerView>findViewById(R.id.recycler).getAdapter().getItemCount());

        // text, a mention from the contacts and a topic the picker finds
        EditText text = page.findViewById(R.id.post_content_text);
        text.append("On the road ");
        page.findViewById(R.id.add_contacts).performClick();
        // The contact chooser is opened for a result. Its first row, the friend, is ticked and
        // then confirmed with btnRight.
        ContactChoiceModeActivity contacts = PublishFlow.open(page, ContactChoiceModeActivity.class);
        ListView list = PublishFlow.find(contacts.getWindow().getDecorView(), ListView.class);
        KitFlow.waitFor(() -> PostScreens.shown(list).contains("Friend"));
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        contacts.findViewById(R.id.btnRight).performClick();
        // Hands the chooser's result back to the page. The text check below expects this to add
        // @Friend.
        PublishFlow.back(page, contacts);
        page.findViewById(R.id.add_topic).performClick();
        TopicPickerActivity topics = PublishFlow.open(page, TopicPickerActivity.class);
        topics.<EditText>findViewById(R.id.contacts_search).setText("trav");
        // Waits until the row for the typed query and the matching "#travel" row both show, in
        // that order.
        KitFlow.waitFor(() -> PostScreens.shown(topics.getWindow().getDecorView()).contains("#trav|#travel|"));
        AppFlow.tap(topics.getWindow().getDecorView(), "#travel");
        PublishFlow.back(page, topics);
        // Whitespace is folded before the comparison, so only the order of text, mention and topic
        // is checked, not the spacing the page puts around them.
        assertEquals("On the road @Friend #travel", text.getText().toString().replaceAll("\\s+", " ").trim());

        // the place: the picker answers with the device's last known place
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.5204);
        here.setLongitude(74.3587);
        here.setTime(System.currentTimeMillis());
        // Makes this the device's last known location, which the place picker answers with.
        shadowOf((LocationManager) app.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        page.findViewById(R.id.bottom_location_image).performClick();
        // Tapping the location button first asks for permission, and grant answers it before the
        // picker is opened.
        PublishFlow.grant(app, page);
        android.app.Activity place = PublishFlow.open(page, com.google.android.gms.location.places.ui.PlacePickerActivity.class);
        PublishFlow.back(page, place);

        // a category from the config
        AppCompatSpinner categories = page.findViewById(R.id.category_spinner);
        // The config gives four categories. Index 2 is expected on the post as category 2.
        KitFlow.waitFor(() -> categories.getAdapter().getCount() == 4);
        categories.setSelection(2);
        KitFlow.waitFor(() -> true);

        page.findViewById(R.id.btnRight).performClick();
        // The page finishes as soon as btnRight is tapped. The post reaches the server later, so
        // the post count is waited on.
        assertTrue(page.isFinishing());
        KitFlow.waitFor(() -> posts.byUser(me).size() == 1);
        Posts.Post post = posts.byUser(me).get(0);
        assertEquals(Posts.VIDEO, post.type);
        assertEquals("On the road @Friend #travel", post.content.replaceAll("\\s+", " ").trim());
        // The mention is sent as a user list, and its first entry is the friend, 7711001.
        assertEquals(7711001, post.users.getJSONObject(0).getLong("id"));
        assertEquals(880001, (long) post.topicIds().get(0));
        assertEquals(2, post.category);
        // The latitude is compared as a double within 1e-6. The place is shown, not hidden, and
        // carries a non-empty location text.
        assertEquals(31.5204, post.latitude, 1e-6);
        assertFalse(post.hideLocation);
        assertFalse(post.location.isEmpty());
        // For a video, the uploaded file's URL is held in the images list and ends with .mp4.
        assertTrue(post.images.getJSONObject(0).getString("url").endsWith(".mp4"));
    }

    @Test
    public void aPlaceWestOfGreenwichIsSentWithOneMinusSign() throws Exception {
        AppFlow app = new AppFlow();
        app.api.reset();
        DeviceMedia.install().add("midtown.mp4", "video/mp4", 9000, new byte[4096]);
        long me = PostScreens.login(app, "3001101002");
        PublishPostActivity page = PublishFlow.pickVideo(app, 0);
        page.<EditText>findViewById(R.id.post_content_text).append("Midtown");

        // New York: the device's place has no address, so the post carries its coordinates
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.7484);
        here.setLongitude(-73.9857);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        page.findViewById(R.id.bottom_location_image).performClick();
        PublishFlow.grant(app, page);
        // Opens the place picker and hands its result straight back to the page.
        PublishFlow.back(page, PublishFlow.open(page, com.google.android.gms.location.places.ui.PlacePickerActivity.class));

        page.findViewById(R.id.btnRight).performClick();
        Posts posts = app.api.posts();
        KitFlow.waitFor(() -> posts.byUser(me).size() == 1);
        // The expected text shows the format: each coordinate cut to two decimals, with the point
        // written as a degree sign. So 40.7484 becomes 40°74 and -73.9857 becomes -73°98 (cut, not
        // rounded), with a single minus sign.
        assertEquals("40°74,-73°98", posts.byUser(me).get(0).location);
    }

    @Test
    public void aTopicAfterAWordIsSetApartFromIt() throws Exception {
        AppFlow app = new AppFlow();
        app.api.reset();
        DeviceMedia.install().add("walk.mp4", "video/mp4", 9000, new byte[4096]);
        PostScreens.login(app, "3001101003");
        app.api.addUser(7711002, "Walker");
        app.api.posts().addVideo(7711002, "hills", "/v/h.mp4", "/v/h.jpg").topic(880002, "hiking");
        PublishPostActivity page = PublishFlow.pickVideo(app, 0);
        EditText text = page.findViewById(R.id.post_content_text);
        // The word has no trailing space, so any space before the topic has to come from the page.
        text.append("Weekend");

        page.findViewById(R.id.add_topic).performClick();
        TopicPickerActivity topics = PublishFlow.open(page, TopicPickerActivity.class);
        topics.<EditText>findViewById(R.id.contacts_search).setText("hik");
        // The row appears once the search for "hik" finds the stub's topic 880002.
        KitFlow.waitFor(() -> PostScreens.shown(topics.getWindow().getDecorView()).contains("#hiking|"));
        AppFlow.tap(topics.getWindow().getDecorView(), "#hiking");
        PublishFlow.back(page, topics);
        // Compared exactly, without folding whitespace: one space between the word and the topic,
        // and one after the topic, that is "Weekend" + " " + "#hiking" + " ".
        assertEquals("Weekend #hiking ", text.getText().toString());
    }
}
