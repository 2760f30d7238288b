/*
 * Lets the user pick music from three tabbed pages after a runtime permission check.
 * checkPermissionAndChoose requests permissions and, when they are granted, opens the
 * "/music/choose" route for a result with the forwardStartFaceActivity flag. onCreate reads that
 * flag back through ARouter injection, then builds the pager and its tabs. createPages fills
 * tabTitles in step with the page providers, so a title and its page share an index. The flag
 * decides which factory builds each tab's fragment, and whether pressing back also opens the
 * publish gallery.
 */
package com.welretra.radella.ui.music;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.welretra.radella.common.ValueProvider;
import com.welretra.radella.helper.DisplayUtils;
import com.welretra.radella.im.util.PermissionHelper;
import com.welretra.radella.ui.base.ToolbarActivity;
import com.welretra.radella.ui.post.publishpost.PublishPostActivity;
import com.silkroadpk.meelan.R;

import java.util.ArrayList;
import java.util.List;

public class MusicChooseActivity extends ToolbarActivity {
    ViewPager viewPager;
    TabLayout tabLayout;
    FragmentPagerAdapter pagerAdapter;
    //state
    private List<String> tabTitles = new ArrayList<>();
    /**
     * Set from the intent extra by the inject call in onCreate. It is false when the extra is
     * missing. The page providers read it lazily, on their first get.
     */
    public boolean forwardStartFaceActivity;

    /**
     * Permissions are requested first. The route opens only when they are granted, and a denial
     * shows a toast. Errors from the request go to onPermissionError, which does nothing.
     */
    public static void checkPermissionAndChoose(final FragmentActivity activity, final boolean forwardStartFaceActivity) {
        PermissionHelper.requestPermissions(activity, PermissionHelper.requiredPermissions())
                .subscribe(granted -> { openChooseRoute(forwardStartFaceActivity, activity, granted); },
                        MusicChooseActivity::onPermissionError);
    }

    /**
     * granted is a boxed Boolean, unboxed by the if. Navigation passes request code 5000, so the
     * result returns to the launching activity under that code.
     */
    private static void openChooseRoute(boolean forwardStartFaceActivity, FragmentActivity activity, Boolean granted) {
        if (granted) {
            ARouter.getInstance().build("/music/choose")
                    .withBoolean("forwardStartFaceActivity", forwardStartFaceActivity)
                    .navigation(activity, 5000);
        } else {
            Toast.makeText(activity, R.string.need_permission, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any page provider's get, because each provider reads
        // forwardStartFaceActivity when it first builds its fragment.
        ARouter.getInstance().inject(this);

        setContentView(R.layout.activity_music_choose_tab);
        setTitle(R.string.music_choose_activity_title);
        setupToolbar(findViewById(R.id.toolbar));
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        // The tabs that the loop below decorates come from this link once setAdapter attaches the
        // adapter. getTabAt therefore returns a tab for each page index.
        tabLayout.setupWithViewPager(viewPager);

        // The adapter captures pages. Each provider caches its fragment, so repeated getItem calls
        // for the same position return the same instance.
        final List<ValueProvider<BaseEventFragment>> pages = createPages();
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return createFragment(position);
            }

            public BaseEventFragment createFragment(int position) {
                return pages.get(position).get();
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 with three pages keeps every page alive from any position. For example,
        // from page 0, pages 1 and 2 both stay attached.
        viewPager.setOffscreenPageLimit(2);

        // Replaces each tab's default view with a custom TextView. The adapter defines no
        // getPageTitle, so these views are the only place the tab text is set. tabTitles.get(i)
        // depends on createPages adding exactly one title per page.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            final TabLayout.Tab tab = tabLayout.getTabAt(i);
            final String tabTitle = tabTitles.get(i);
            final TextView tabView = createTabView(tabTitle);
            tab.setCustomView(tabView);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }

    /**
     * The text size is applied in raw pixels, taken from the dimension resource through
     * DisplayUtils, so no extra scaling happens. A color state list is used so the text color can
     * change with the view's state.
     */
    private TextView createTabView(String tabTitle) {
        final TextView tabView = new TextView(this);
        tabView.setText(tabTitle);
        tabView.setGravity(Gravity.CENTER);
        tabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.getDimenPx(this, R.dimen.music_choose_tab_text_size));
        tabView.setTextColor(ContextCompat.getColorStateList(this, R.color.tab_text_color));
        return tabView;
    }

    /**
     * Clears tabTitles first, so a repeated call does not leave stale titles. Each provider builds
     * its fragment on the first get, using createFromFaceActivity when the flag is true and
     * newInstance otherwise. Later calls return that same instance.
     */
    private List<ValueProvider<BaseEventFragment>> createPages() {
        tabTitles.clear();
        List<ValueProvider<BaseEventFragment>> list = new ArrayList<>();
        list.add(new ValueProvider<BaseEventFragment>() {
            OriginalMusicFragment fragment;

            @Override
            public BaseEventFragment get() {
                if (fragment == null) {
                    if (forwardStartFaceActivity) {
                        fragment = OriginalMusicFragment.createFromFaceActivity();
                    } else {
                        fragment = OriginalMusicFragment.newInstance();
                    }
                }
                return fragment;
            }
        });
        tabTitles.add(getString(R.string.music_choose_original));

        list.add(new ValueProvider<BaseEventFragment>() {
            FavoriteMusicFragment fragment;

            @Override
            public BaseEventFragment get() {
                if (fragment == null) {
                    if (forwardStartFaceActivity) {
                        fragment = FavoriteMusicFragment.createFromFaceActivity();
                    } else {
                        fragment = FavoriteMusicFragment.newInstance();
                    }
                }
                return fragment;
            }
        });
        tabTitles.add(getString(R.string.music_choose_favorite));

        list.add(new ValueProvider<BaseEventFragment>() {
            LocalMusicFragment fragment;
            @Override
            public BaseEventFragment get() {
                if (fragment == null) {
                    if (forwardStartFaceActivity) {
                        fragment = LocalMusicFragment.createFromFaceActivity();
                    } else {
                        fragment = LocalMusicFragment.newInstance();
                    }
                }
                return fragment;
            }
        });
        tabTitles.add(getString(R.string.music_choose_local));
        return list;
    }


    /**
     * When the screen was opened with the flag set, the publish gallery is opened with argument 2
     * before the normal back handling finishes this screen.
     */
    @Override
    public void onBackPressed() {
        if (forwardStartFaceActivity) {
            PublishPostActivity.openGalleryFromActivity((Activity) this, 2);
        }
        super.onBackPressed();
    }

    // 权限请求出错时不做处理
    private static void onPermissionError(Throwable throwable) {
    }
}
