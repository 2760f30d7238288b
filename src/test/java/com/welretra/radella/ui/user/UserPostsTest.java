/*
 * Checks the account's own post list and its favorites under Robolectric against a stub post
 * server. It seeds two own posts and a favorite post by another user, then logs in. It opens the
 * post list from the mine tab's count and deletes the older post through its row menu. Then it
 * opens favorites and removes the favorite the same way. Each removal is confirmed on the stub
 * server's post object and by the list dropping the row.
 */
package com.welretra.radella.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.R;
import com.silkroadpk.meelan.stubs.server.Posts;
import com.sytavik.accountkit.KitFlow;
import com.welretra.radella.ui.post.PostScreens;
import com.welretra.radella.ui.setting.FavoritesActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My posts from the mine tab with delete, and my favorite posts with remove. */
@RunWith(RobolectricTestRunner.class)
public class UserPostsTest {

    /** Opens the more menu of the list's row and takes its first action. */
    private static void menuAction(AppFlow app, RecyclerView list, int row) {
        // The more button shows a popup. Idling lets it appear before Robolectric's latest popup
        // is read.
        PostScreens.item(list, row).findViewById(R.id.more_menu).performClick();
        PostScreens.idle();
        PopupWindow menu = shadowOf(app.app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        // The action view is the menu's first action: delete in my posts, remove in favorites.
        menu.getContentView().findViewById(R.id.action).performClick();
    }

    @Test
    public void myPostsAndFavorites() throws Exception {
        AppFlow app = new AppFlow();
        app.api.reset();
        long me = UserScreens.account(app, "3001001501");
        Posts posts = app.api.posts();
        // Posts are added oldest first, while the list is expected newest first.
        Posts.Post old = posts.addImages(me, "first day", "/img/1.png");
        Posts.Post last = posts.addImages(me, "second day", "/img/2.png");
        app.api.addUser(5561501, "Maker");
        Posts.Post kept = posts.addImages(5561501, "worth keeping", "/img/3.png");
        posts.favorite(me, kept.id, true);
        UserScreens.login(app, "3001001501", me);

        // my posts from the header's count, the newest first; the menu deletes one
        KitFlow.waitFor(() -> "2".equals(((TextView) app.tab(4).getView().findViewById(R.id.postCount)).getText().toString()));
        app.tab(4).getView().findViewById(R.id.post_item).performClick();
        UserPostListActivity mine = AppFlow.next(UserPostListActivity.class);
        RecyclerView list = PostScreens.list(mine.getWindow().getDecorView());
        KitFlow.waitFor(() -> PostScreens.texts(list).equals(Arrays.asList("second day", "first day")));
        // Row 1 is the older post, "first day".
        menuAction(app, list, 1);
        KitFlow.waitFor(() -> old.deleted);
        KitFlow.waitFor(() -> PostScreens.texts(list).equals(Arrays.asList("second day")));
        // Only the chosen post may be deleted.
        assertTrue(!last.deleted);

        // my favorites: the posts tab, where the menu drops a favorite
        FavoritesActivity favorites = app.openFromMine(R.string.title_favorites_post, FavoritesActivity.class);
        ViewPager pager = favorites.findViewById(R.id.viewpager);
        // The favorites pager holds three pages; only the first, posts, is exercised.
        assertEquals(3, pager.getAdapter().getCount());
        RecyclerView kept0 = PostScreens.list(((android.support.v4.app.Fragment)
                pager.getAdapter().instantiateItem(pager, 0)).getView());
        KitFlow.waitFor(() -> PostScreens.texts(kept0).equals(Arrays.asList("worth keeping")));
        menuAction(app, kept0, 0);
        // Removal shows as the post's favorites map losing the account's key.
        KitFlow.waitFor(() -> !kept.favorites.containsKey(me));
        KitFlow.waitFor(() -> PostScreens.texts(kept0).isEmpty());
    }
}
