/*
 * Exercises topic screens against the stub server, where posts are tagged with topic ids and
 * names. The first test reaches a topic page through the router. There it checks the count header
 * and the two post pages, keeps the topic as a favorite, and opens the publish page after granting
 * permissions. It then picks a topic by search and removes the favorite with a swipe. The second
 * test opens a special topic that covers one topic id, checks that only that topic's posts show,
 * and copies the share link. Both tests read pager pages by asking the adapter for the fragment at
 * a position.
 */
package com.welretra.radella.ui.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.R;
import com.silkroadpk.meelan.stubs.server.Posts;
import com.sytavik.accountkit.KitFlow;
import com.welretra.radella.ui.post.PostScreens;
import com.welretra.radella.ui.post.publishpost.PublishPostActivity;
import com.welretra.radella.ui.setting.FavoritesActivity;
import com.welretra.radella.ui.user.UserScreens;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

/** A topic's page with the topic picker of its publish page, the favorite topics, a special topic with its share menu. */
@RunWith(RobolectricTestRunner.class)
public class TopicTest {

    /**
     * instantiateItem hands back the fragment the adapter keeps for that position; its view holds
     * the post list.
     */
    private static RecyclerView page(ViewPager pager, int position) {
        return PostScreens.list(((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView());
    }

    /** A finger drags the row to the start edge of the list and lets go. */
    private static void swipeAway(RecyclerView list, View row) {
        // Event times start at the current uptime and advance 10 ms per move, with the release at
        // 120 ms.
        long t = android.os.SystemClock.uptimeMillis();
        // y is the row's vertical middle in list coordinates; x starts at 90% of the list width.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() * 0.9f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten moves of 9% of the width each: at step 10, x is 0.9w − 10·0.09w = 0, the list's
            // start edge.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x - step * list.getWidth() * 0.09f, y, 0));
        }
        // The finger lifts at x = 0, the same point the last move reached.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - list.getWidth() * 0.9f, y, 0));
        KitFlow.tick(1);
    }

    @Test
    public void topicPageAndFavorites() throws Exception {
        AppFlow app = new AppFlow();
        app.api.reset();
        long me = UserScreens.account(app, "3001002101");
        app.api.addUser(5562101, "Poster");
        Posts posts = app.api.posts();
        // Topic 71 gets two posts; "sunny day" is liked and "hot night" is added after it.
        Posts.Post liked = posts.addImages(5562101, "sunny day", "/img/1.png").topic(71, "summer");
        posts.addImages(5562101, "hot night", "/img/2.png").topic(71, "summer");
        posts.like(me, liked.id, true);
        // Topic 73, beach, gets one post from the other user and one from the logged-in user.
        posts.addImages(5562101, "sand", "/img/3.png").topic(73, "beach");
        posts.addImages(me, "more sand", "/img/4.png").topic(73, "beach");
        UserScreens.login(app, "3001002101", me);

        // the topic's link: its header, its hot and new posts
        ARouter.getInstance().build("/topic/detail").withString("topic", "summer").withLong("topicId", 71).navigation(app.main);
        TopicDetailActivity topic = AppFlow.next(TopicDetailActivity.class);
        TextView count = topic.findViewById(R.id.user_desc);
        KitFlow.waitFor(() -> count.getVisibility() == View.VISIBLE);
        // The header text is the topic_count_fmt string formatted with 1.
        assertEquals(app.app.getString(R.string.topic_count_fmt, 1), count.getText().toString());
        ViewPager pager = topic.findViewById(R.id.viewpager);
        // Page 0 puts the liked "sunny day" first; page 1 lists the two posts in reverse order of
        // adding.
        KitFlow.waitFor(() -> PostScreens.texts(page(pager, 0)).equals(Arrays.asList("sunny day", "hot night")));
        KitFlow.waitFor(() -> PostScreens.texts(page(pager, 1)).equals(Arrays.asList("hot night", "sunny day")));

        // keep it as a favorite
        topic.onOptionsItemSelected(new RoboMenuItem(R.id.action_favorites));
        // The favorite is kept on the server as the list [71].
        KitFlow.waitFor(() -> app.api.users().favoriteTopics(me).equals(Collections.singletonList(71L)));

        // publish with this topic: the publish page opens with it, once the media may be used
        topic.findViewById(R.id.float_button).performClick();
        // The floating button first asks for permissions; the test waits for that request and then
        // answers it.
        KitFlow.waitFor(() -> shadowOf(topic).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(topic).getLastRequestedPermission();
        shadowOf(app.app).grantPermissions(asked.requestedPermissions);
        // new int[n] is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every requested
        // permission is reported as granted.
        topic.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        Intent publish = AppFlow.started(PublishPostActivity.class);
        assertEquals("summer", publish.getStringExtra("TopicNameKey"));
        // The publish page receives the topic's name and id as extras.
        assertEquals(71, publish.getLongExtra("TopicIDKey", 0));

        // the topic picker as the publish page's topic button opens it:
        // the hot topics, then a name typed
        TopicPickerActivity.startForResult(topic, 114);
        TopicPickerActivity picker = AppFlow.next(TopicPickerActivity.class);
        RecyclerView list = picker.findViewById(R.id.recyclerview);
        KitFlow.waitFor(() -> PostScreens.shown(list).contains("beach") && PostScreens.shown(list).contains("summer"));
        String hot = PostScreens.shown(list);
        // The hot list is expected to show beach ahead of summer.
        assertTrue(hot, hot.indexOf("beach") < hot.indexOf("summer"));
        EditText search = picker.findViewById(R.id.contacts_search);
        search.setText("bea");
        // Typing "bea" filters the list down to entries shown through topic_fmt.
        KitFlow.waitFor(() -> PostScreens.shown(list).contains(app.app.getString(R.string.topic_fmt, "beach")));
        AppFlow.tap(list, app.app.getString(R.string.topic_fmt, "beach"));
        assertTrue(picker.isFinishing());
        // Picking a row finishes the picker with the topic's name under TopicKey.
        assertEquals("beach", shadowOf(picker).getResultIntent().getStringExtra("TopicKey"));

        // the favorite topics, where a swipe drops one
        FavoritesActivity favorites = app.openFromMine(R.string.title_favorites_post, FavoritesActivity.class);
        ViewPager tabs = favorites.findViewById(R.id.viewpager);
        // Tab 1 of the favorites screen lists the favorite topics.
        tabs.setCurrentItem(1);
        RecyclerView kept = UserScreens.list(((Fragment) tabs.getAdapter().instantiateItem(tabs, 1)).getView());
        KitFlow.waitFor(() -> PostScreens.shown(kept).contains("summer"));
        // Swiping the only row away must remove the topic on the server and empty the adapter.
        swipeAway(kept, PostScreens.item(kept, 0));
        KitFlow.waitFor(() -> app.api.users().favoriteTopics(me).isEmpty());
        KitFlow.waitFor(() -> kept.getAdapter().getItemCount() == 0);
    }

    @Test
    public void specialTopicAndItsShare() throws Exception {
        AppFlow app = new AppFlow();
        app.api.reset();
        long me = UserScreens.account(app, "3001002102");
        app.api.addUser(5562111, "Poster");
        app.api.posts().addImages(5562111, "snow", "/img/s.png").topic(72, "winter");
        app.api.posts().addImages(5562111, "sand", "/img/b.png").topic(73, "beach");
        // The special topic covers topic 72 only, so "snow" shows and "sand" from topic 73 must
        // not.
        long special = app.api.users().addSpecialTopic("Cold days", "Winter only", "/img/w.png", 72);
        // The share link is set in the config under a null section; the copied text must start
        // with it.
        app.api.setConfig(null, "shareurl", "http://127.0.0.1/share");
        UserScreens.login(app, "3001002102", me);

        ARouter.getInstance().build("/topic/special").withLong("specialTopicId", special).navigation(app.main);
        SpecialTopicActivity page = AppFlow.next(SpecialTopicActivity.class);
        KitFlow.waitFor(() -> ((TextView) page.findViewById(R.id.desc)).getText().toString().equals("Winter only"));
        KitFlow.waitFor(() -> page.findViewById(R.id.container) != null
                && PostScreens.shown(page.findViewById(R.id.container)).contains("snow"));
        assertTrue(!PostScreens.shown(page.findViewById(R.id.container)).contains("sand"));
        // its share menu copies its link
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_report));
        PostScreens.idle();
        PopupWindow share = shadowOf(app.app).getLatestPopupWindow();
        assertTrue(share.isShowing() && share.getContentView().findViewById(R.id.fb_item) != null);
        // The item with id favorite_item is the one that copies the link to the clipboard.
        share.getContentView().findViewById(R.id.favorite_item).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.app.getSystemService(Context.CLIPBOARD_SERVICE);
        KitFlow.waitFor(() -> clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemAt(0).getText().toString()
                .startsWith("http://127.0.0.1/share"));

    }
}
