package com.welretra.radella;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.silkroadpk.meelan.R;
import com.silkroadpk.meelan.AppFlow;
import com.sytavik.accountkit.KitFlow;
import com.welretra.radella.im.notify.NotifyCode;
import com.welretra.radella.ui.base.TabArgs;
import com.welretra.radella.ui.home.FollowFragment;
import com.welretra.radella.ui.home.HomeTabFragment;
import com.welretra.radella.ui.home.MainContactsFragment;
import com.welretra.radella.ui.home.MineFragment;
import com.welretra.radella.ui.home.RecommendFragment;
import com.welretra.radella.ui.home.WorldFragment;
import com.welretra.radella.ui.music.MusicChooseActivity;
import com.welretra.radella.ui.post.publishpost.PublishPostActivity;
import com.welretra.radella.ui.setting.UserProfileActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The main screen, started as WelcomeActivity starts it, for a guest and for a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private WelretraActivity main;
    private ViewPager pager;
    private BottomNavigationBar bar;

    private WelretraApplication start(Intent intent) {
        WelretraApplication app = (WelretraApplication) RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(WelretraActivity.class, intent.setClass(app, WelretraActivity.class)).setup().get();
        pager = main.findViewById(R.id.viewpager);
        bar = main.findViewById(R.id.bottom_navigation_bar);
        return app;
    }

    /** The fragment of the page on screen, which must be the only page marked visible. */
    private Fragment page() {
        Fragment shown = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        assertTrue(shown.getUserVisibleHint() && shown.isResumed());
        return shown;
    }

    private Fragment homeSubTab() {
        ViewPager sub = page().getView().findViewById(R.id.viewpager);
        return ((android.support.v4.app.FragmentPagerAdapter) sub.getAdapter()).getItem(sub.getCurrentItem());
    }

    private TextView badge(int position) {
        ViewGroup items = bar.findViewById(R.id.bottom_navigation_bar_item_container);
        return items.getChildAt(position).findViewById(R.id.fixed_bottom_navigation_badge);
    }

    @Test
    public void guest() {
        AppFlow flow = new AppFlow();
        flow.api.reset();
        flow.api.setConfig("commonconfig", "showgame", true);
        WelretraApplication app = start(new Intent());
        assertTrue(page() instanceof HomeTabFragment);
        assertTrue(homeSubTab() instanceof FollowFragment);
        ((HomeTabFragment) page()).selectTab(1);
        assertTrue(homeSubTab() instanceof RecommendFragment);

        Class<?>[] shows = {HomeTabFragment.class, MainContactsFragment.class, null, WorldFragment.class, MineFragment.class};
        for (int position : new int[]{1, 3, 4, 0}) {
            bar.selectTab(position, true);
            assertEquals(shows[position], page().getClass());
        }
        // "+" asks a guest to log in, and the tab on screen stays selected
        bar.selectTab(3, true);
        bar.selectTab(2, true);
        assertEquals(3, bar.getCurrentSelectedPosition());
        assertTrue(page() instanceof WorldFragment);
        assertEquals(app.getString(R.string.login_in_action), ShadowToast.getTextOfLatestToast());

        // the unread count shows on messages; the config's game shows the dot on mine
        EventBus.getDefault().post(new NotifyCode(7));
        assertEquals("7", badge(1).getText().toString());
        assertEquals(View.VISIBLE, badge(1).getVisibility());
        EventBus.getDefault().post(new NotifyCode(0));
        KitFlow.waitFor(() -> badge(1).getVisibility() != View.VISIBLE);
        KitFlow.waitFor(() -> badge(4).getVisibility() == View.VISIBLE);

        // back: the first press asks again, the second sends a guest's task to the background
        main.onBackPressed();
        assertEquals(app.getString(R.string.exit_confirm), ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertFalse(main.isFinishing());
    }

    @Test
    public void loggedIn() {
        AppFlow flow = new AppFlow();
        flow.api.reset();
        WelretraApplication app = flow.app;
        flow.login("3001230001");
        // a link to home's second sub-tab
        start(new Intent().putExtras(TabArgs.create().setTab(0).getBundle()).putExtra("subtab", 1));
        KitFlow.tick(1);
        assertTrue(homeSubTab() instanceof RecommendFragment);

        // a new user is led to set a nickname
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(guide.getBooleanExtra("guide", false));
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the first main screen's own guide
        }

        // "+" opens the music chooser the first three times, then the gallery
        for (int tap = 0; tap < 4; tap++) {
            bar.selectTab(2, true);
            if (tap == 0) {
                // the first asks for the camera and storage, and goes on once they are granted
                KitFlow.waitFor(() -> shadowOf(main).getLastRequestedPermission() != null);
                ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
                shadowOf(app).grantPermissions(asked.requestedPermissions);
                main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                        new int[asked.requestedPermissions.length]);
            }
            AppFlow.started(tap < 3 ? MusicChooseActivity.class : PublishPostActivity.class);
            assertEquals(0, bar.getCurrentSelectedPosition());
        }

        // back twice: with IM connected the task goes to the background, else the screen closes
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertEquals(!app.getGroupNotifyApi().isEnabled(), main.isFinishing());
    }
}
