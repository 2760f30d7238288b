/*
 * Hosts the main screen: a five-item bottom bar above a four-page pager with swiping turned off,
 * so only the bar changes pages. Bar item 2 starts post publishing instead of showing a page. Page
 * indexes therefore map to bar indexes through toNavIndex, and back by subtracting one above 2; in
 * Arabic layouts the pager index is mirrored as 3 minus the page. currentTab holds the unmirrored
 * page, read from the launch extras and updated by the bar listener. onCreate also starts the
 * app-level observers, EventBus handlers update badges and report post failures, and login-state
 * callbacks relaunch the activity on the same page.
 */
package com.welretra.radella;

import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.ashokvarma.bottomnavigation.ShapeBadgeItem;
import com.ashokvarma.bottomnavigation.TextBadgeItem;
import com.sytavik.welretra.analytics.AnalyticsLogger;
import com.sytavik.welretra.cache.ConfigRepository;
import com.sytavik.welretra.cache.GameClickStore;
import com.sytavik.welretra.cache.PrivatePrefs;
import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.event.Counter;
import com.sytavik.welretra.event.FlaggedValue;
import com.sytavik.welretra.lib.event.NetStateRegistry;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.lib.util.ViewClipUtils;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.response.RoleSession;
import com.sytavik.welretra.util.ArabicUtils;
import com.sytavik.welretra.util.ToastUtil;
import com.welretra.radella.background.PostPublishManager;
import com.welretra.radella.common.ActivityLauncher;
import com.welretra.radella.common.LoginHelper;
import com.welretra.radella.common.SimpleLifecycleObserver;
import com.welretra.radella.helper.DisplayUtils;
import com.welretra.radella.helper.PreferenceUtils;
import com.welretra.radella.im.IMLifecycleObserve;
import com.welretra.radella.im.notify.NotifyCode;
import com.welretra.radella.im.notify.NotifyHolder;
import com.welretra.radella.ui.WelretraVM;
import com.welretra.radella.ui.base.TabArgs;
import com.welretra.radella.ui.home.HomePagerAdapter;
import com.welretra.radella.ui.home.HomeTabFragment;
import com.welretra.radella.ui.music.MusicChooseActivity;
import com.welretra.radella.ui.post.publishpost.FloatingPublish;
import com.welretra.radella.ui.post.publishpost.PublishPostActivity;
import com.welretra.radella.ui.setting.UserProfileActivity;
import com.welretra.radella.widget.PagingViewPager;
import com.silkroadpk.meelan.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WelretraActivity extends LoginAwareActivity {
    private BottomNavigationBar bottomNavigationBar;
    /**
     * Dot on the last bar item; only setMineBadgeVisible changes whether it shows.
     */
    private ShapeBadgeItem mineBadge;
    private TextBadgeItem unreadBadge;
    private FloatingPublish floatingPublish;
    private PagingViewPager viewPager;
    private HomePagerAdapter pagerAdapter;
    /**
     * Unmirrored page index; the bar item for it is toNavIndex(currentTab).
     */
    private int currentTab = 0;
    /**
     * Keeps references to the observers built in onCreate. The list is only appended to, and
     * AppStartup adds itself to the lifecycle in its own constructor.
     */
    private final List<LifecycleObserver> lifecycleObservers = new ArrayList<>();
    private boolean guideShown = false;
    /**
     * Time of the last back press from elapsedRealtime. Long.MIN_VALUE means there was none, so
     * the first press never counts as a second one.
     */
    private long lastBackPressTime = Long.MIN_VALUE;

    /**
     * Page from the launch extras: -1 and anything above 3 fall back to page 0, e.g. 5 gives 0,
     * while 2 stays 2.
     */
    private int readTabArg() {
        int tab = TabArgs.fromBundle(getIntent().getExtras()).getTab();
        if (tab == -1 || tab > 3) return 0;
        return tab;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_container);
        // The bar gets the bar index, and the pager gets the page, mirrored in Arabic. E.g. page 3
        // gives bar item 4, and pager item 0 in Arabic or pager item 3 otherwise.
        currentTab = readTabArg();
        onTabChanged(toNavIndex(currentTab));
        setupBottomBar(toNavIndex(currentTab));
        setupViewPager(ArabicUtils.isArabic(this) ? 3 - currentTab : currentTab);
        // When currentTab is already 0 the bar is left as is, and only the home sub-tab from the
        // extras is scheduled.
        if (currentTab == 0) {
            resetToHome();
        }

        getLifecycle().addObserver(new NetStateRegistry(this, this));

        lifecycleObservers.add(new AppStartup(this, this));
        lifecycleObservers.add(new SimpleLifecycleObserver(this) {
            @Override
            public void run() {
                getAppComponent().getUserConfig().prefetchConfig();
            }
        });
        lifecycleObservers.add(new UpgradeCheck(this, this));
        lifecycleObservers.add(new UserSync(this, this));
        lifecycleObservers.add(new IMLifecycleObserve(this, this));
        PostPublishManager.getInstance().resumeUnfinished();

        // handleExitPublish, onLocalOnly and onSyncState call into this without a null check, so
        // it must be set before they run.
        floatingPublish = new FloatingPublish(this, (FloatingActionButton) findViewById(R.id.float_button));
        fetchMineBadgeConfig();
    }

    /**
     * When a game click is stored, hides the dot at once. Otherwise it loads the app config and,
     * on the main thread, recomputes the dot through refreshMineBadge.
     */
    private void fetchMineBadgeConfig() {
       if (GameClickStore.isGameClicked(this)) {
            setMineBadgeVisible(false, true);
        } else {
            ViewModelProviders.of(this).get(WelretraVM.class).fetchAppConfig()
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .as(bindUntilDestroy())
                    .subscribe(result -> {
                    	onAppConfigLoaded(result);
                    });
        }
    }

    private void onAppConfigLoaded(ApiResponse<?> result) {
    	refreshMineBadge();
    }
    /**
     * Sets the dot from the config flag, then observes the view model's loading LiveData, so each
     * value it emits sets the dot again through applyLoginState.
     */
    private void refreshMineBadge() {
    	if (GameClickStore.isGameClicked(this)) {
            setMineBadgeVisible(false, true);
        } else {
            setMineBadgeVisible(ConfigRepository.getInstance(this).isShowGame(), true);
            ViewModelProviders.of(this).get(WelretraVM.class).getLoading()
                    .observe(this,
                    		value -> applyLoginState(value));
        }
    }

    /**
     * Unboxes the value, so a null emission would throw NullPointerException.
     */
    private void applyLoginState(Boolean isLogin) {
    	setMineBadgeVisible(isLogin, true);
    }

    /**
     * While the floating publish button shows, opens the confirm dialog and returns true so the
     * back press goes no further.
     */
    private boolean handleExitPublish() {
        if (floatingPublish.isButtonVisible()) {
            showExitPublishDialog();
            return true;
        } else {
            return false;
        }
    }

    private void showExitPublishDialog() {
        FloatingPublish.ExitPublishDialog exitPublishDialog = FloatingPublish.ExitPublishDialog.newInstance(this);
        
        // The dismiss observer is attached before show so the result is not missed. A true result
        // clears finished posts and leaves through the base back handling, skipping the
        // double-press and move-to-back steps of onBackPressed.
        exitPublishDialog.getDismissEvent().observe(this, 
        		result -> {
            	onExitPublishDismissed(result);
        	});
        
        exitPublishDialog.show(getSupportFragmentManager(), FloatingPublish.ExitPublishDialog.class.getSimpleName());
    }

    private void onExitPublishDismissed(Boolean val) {
        if (val != null && val) {
            floatingPublish.clearCompleted();
            super.onBackPressed();
        }
    }

    /**
     * BACKGROUND mode moves delivery off the main thread when the event is posted from it, so the
     * contact count query never runs on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onContactEvent(NotifyHolder event) {
        refreshContactBadge();
    }

    private void refreshContactBadge() {
        if (SessionManager.fromContext(this).getCurrentUid() == Long.MAX_VALUE) {
            return;
        }
        int contactCount = getAppComponent().getNotifyApi().getContactCount();
        SessionManager.fromContext(this).setFollowingCount(contactCount);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setupBottomBar(int currentTab) {
        bottomNavigationBar = (BottomNavigationBar) findViewById(R.id.bottom_navigation_bar);
        bottomNavigationBar.setActiveColor(R.color.bottom_bar_mask);
        bottomNavigationBar.setInActiveColor(R.color.bottom_bar_mask);

        // The order of addItem fixes the bar indexes used everywhere: 0 follow, 1 contacts, 2
        // post, 3 world, 4 mine, after their titles.
        BottomNavigationItem home = new BottomNavigationItem(R.drawable.nav_home, R.string.title_follow);
        bottomNavigationBar.addItem(home);
        BottomNavigationItem chat = new BottomNavigationItem(R.drawable.nav_im, R.string.title_contacts);
        getUnreadBadge().setAnimationDuration(0);
        chat.setBadgeItem(getUnreadBadge());
        bottomNavigationBar.addItem(chat);
        // The publish item gets the same color whether active or not, because the listener moves
        // the selection straight off it.
        BottomNavigationItem add = new BottomNavigationItem(R.drawable.nav_post, R.string.title_post);
        add.setActiveColor(0xff17b14d);
        add.setInActiveColor(0xff17b14d);
        bottomNavigationBar.addItem(add);
        BottomNavigationItem proj = new BottomNavigationItem(R.drawable.nav_world, R.string.title_world);
        bottomNavigationBar.addItem(proj);
        BottomNavigationItem mine = new BottomNavigationItem(R.drawable.nav_mine, R.string.title_mine);
        getMineBadge().setAnimationDuration(0);
        // The dot is attached hidden, without animation; setMineBadgeVisible shows it later.
        mine.setBadgeItem(getMineBadge().hide(false));
        bottomNavigationBar.addItem(mine);

        bottomNavigationBar.setTabSelectedListener(new BottomNavigationBar.SimpleOnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                onTabChanged(position);
                // Tapping publish moves the selection back to the current page's item without
                // calling the listener, so the pager stays put, and then publishing starts.
                if (position == 2) {
                    bottomNavigationBar.selectTab(toNavIndex(WelretraActivity.this.currentTab), false);
                    onPublishTabClicked();
                } else {
                    // Bar items 3 and 4 become pages 2 and 3. In Arabic, bar item 4 gives pager
                    // item 3 - 3 = 0.
                    if (position >= 2) position--;
                    if (ArabicUtils.isArabic(WelretraActivity.this)) {
                        viewPager.setCurrentItem(3 - position);
                    } else {
                        viewPager.setCurrentItem(position);
                    }
                    // Stores the unmirrored page, so later mappings through toNavIndex and the
                    // mirror stay consistent.
                    WelretraActivity.this.currentTab = position;
                }
            }

            @Override
            public void onTabReselected(int position) {
                onTabChanged(position);
                // Uses the same mapping as selection, so refreshPage gets the pager item index.
                // E.g. bar item 3 gives page 2, which is pager item 1 in Arabic.
                if (position >= 2) position--;
                if (ArabicUtils.isArabic(WelretraActivity.this)) position = 3 - position;
                pagerAdapter.refreshPage(position);
            }
        });

        // The parameter here already holds a bar index, not a page.
        bottomNavigationBar.setFirstSelectedPosition(currentTab);

        // initialise builds the item views that adjustNavIconSize looks up, so it must run first.
        bottomNavigationBar.initialise();

        adjustNavIconSize();
    }

    /**
     * Calls ViewClipUtils.disableClipRecursively on the item container, then sets the icon of
     * child 2, the publish item, to 34 dp square.
     */
    private void adjustNavIconSize() {
        ViewGroup container = (ViewGroup) bottomNavigationBar.findViewById(R.id.bottom_navigation_bar_item_container);
        ViewClipUtils.disableClipRecursively(container);
        View nav = container.getChildAt(2);
        ImageView icon = (ImageView) ((ViewGroup) nav).findViewById(R.id.fixed_bottom_navigation_icon);
        ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
        layoutParams.width = DisplayUtils.dpToPx(this, 34.0F);
        layoutParams.height = DisplayUtils.dpToPx(this, 34.0F);
        icon.invalidate();
    }

    private void setupViewPager(int currentTab) {
        viewPager = (PagingViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), ArabicUtils.isArabic(this));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentTab);
        // With four pages, a limit of 3 keeps every page alive whichever one is shown.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPagingEnabled(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewMessage(NotifyCode event) {
        updateMessageBadge(event.getCode());
    }

    /**
     * A count of 0 hides the badge if it shows. Otherwise the badge text is the count, e.g. 5
     * shows "5", and the show animates only when the badge was hidden.
     */
    private void updateMessageBadge(int unreadConversationCount) {
        getUnreadBadge().setAnimationDuration(200);
        if (unreadConversationCount == 0) {
            if (!getUnreadBadge().isHidden()) {
                getUnreadBadge().hide();
            }
        } else {
            getUnreadBadge().setText(String.valueOf(unreadConversationCount));
            getUnreadBadge().show(getUnreadBadge().isHidden());
        }
    }

    /**
     * Created on first use and hidden without animation. hideOnSelect false keeps it visible while
     * the contacts item is selected.
     */
    private TextBadgeItem getUnreadBadge() {
        if (unreadBadge == null) {
            unreadBadge = new TextBadgeItem();
            unreadBadge.setBorderWidth(1);
            unreadBadge.setBackgroundColorResource(R.color.color_ff3e3e);
            unreadBadge.setHideOnSelect(false);
            unreadBadge.hide(false);
        }
        return unreadBadge;
    }

    private ShapeBadgeItem getMineBadge() {
        if (mineBadge == null) {
            mineBadge = new ShapeBadgeItem();
            mineBadge.setShape(ShapeBadgeItem.SHAPE_OVAL);
            mineBadge.setShapeColorResource(R.color.color_ff3e3e);
            mineBadge.setSizeInDp(this, 6, 6);
            mineBadge.setEdgeMarginInDp(this, 8);
            mineBadge.setGravity(Gravity.TOP | Gravity.END);
            mineBadge.setHideOnSelect(false);
        }
        return mineBadge;
    }

    /**
     * Acts only when the requested state differs from the current one. A hidden dot asked to show
     * is shown only while isShowGame is true, and otherwise hidden again. A visible dot asked to
     * hide is hidden. E.g. show true on a hidden dot with isShowGame false ends in hide.
     */
    private void setMineBadgeVisible(boolean show, boolean animate) {
        if (getMineBadge().isHidden() == show) {
            getMineBadge().setAnimationDuration(200);
            if (show && ConfigRepository.getInstance(this).isShowGame()) {
                getMineBadge().show(animate);
            } else {
                getMineBadge().hide(animate);
            }
        }
    }

    private void onPublishTabClicked() {
        // Stops here when requireLogin returns false.
        if (!LoginHelper.requireLogin(bottomNavigationBar, true, null)) return;
        AnalyticsLogger.logEvent(this, "发帖", "点击", "", 1L);
        openPublishPost();
    }

    private void openPublishPost() {
    	// The first three publish taps open the music chooser and bump the stored count; from the
    	// fourth on, the gallery opens. E.g. a stored 2 becomes 3 and opens music, and the next
    	// tap reads 3 and opens the gallery.
    	int count = PreferenceUtils.getInt(this, "FaceActivityCount", 0);
    	if (count < 3) {
    		PreferenceUtils.putInt(this, "FaceActivityCount", ++count);
    		MusicChooseActivity.checkPermissionAndChoose(this, true);
    	} else {
    		PublishPostActivity.openGalleryFromActivity(this, 2);
    	}
    }

    @Override
    public void onLocalOnly() {
        super.onLocalOnly();
        showNickNameGuide();
        floatingPublish.refresh();
    }

    /**
     * Opens the profile screen in guide mode at most once per activity instance. It does nothing
     * when there is no session, when the role disallows nickname edits, or when the skip_nick_name
     * preference is set.
     */
    private void showNickNameGuide() {
        RoleSession session = SessionManager.fromContext(this).getSession();
        if (session == null || !session.role.iseditnickname || guideShown || PrivatePrefs.getPrivateBoolean(getApplicationContext(), "skip_nick_name", false)) {
            return;
        }

        guideShown = true;
        Intent intent = new Intent();
        intent.putExtra("guide", true);
        intent.setClass(this, UserProfileActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRemoteOnly() {
        // Relaunches this activity with the current page in its extras, so readTabArg in the new
        // instance opens the same page.
        ActivityLauncher.launch(this, WelretraActivity.class, TabArgs.create().setTab(currentTab).getBundle(), true);
    }

    @Override
    public void onBothChanged() {
        ActivityLauncher.launch(this, WelretraActivity.class, TabArgs.create().setTab(currentTab).getBundle(), true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLanguageChanged(Counter data) {
        if (!"meelan".equals("welretra")) {
            return;
        }
        if (data.count == 0) {
            ActivityLauncher.launch(this, WelretraActivity.class, TabArgs.create().setTab(currentTab).getBundle(), true);
        }
    }

    @Override
    public void onSyncState(int state) {
        // States 1 and 3 run the nickname guide and the publish refresh. State 2 while page 1
        // shows selects page 0 with the listener called, which also moves the pager.
        if (state == 1 || state == 3) {
            showNickNameGuide();
        }
        if (state == 1 || state == 3) {
            floatingPublish.refresh();
        }
        if (state == 2 && currentTab == 1) {
            bottomNavigationBar.selectTab(toNavIndex(0), true);
        }
    }

    @Override
    public void onBackPressed() {
        // The publish dialog takes the press first, then the double-press check, so only a
        // confirmed press reaches the exit choice.
        if (handleExitPublish()) return;
        if (!confirmExit()) return;
        // When logged out, or with group notify enabled, the task moves to the back instead of
        // finishing, so this activity stays alive.
        if (!SessionManager.fromContext(this).isLoggedIn()) {
            moveTaskToBack(true);
            return;
        }
        if (getAppComponent().getGroupNotifyApi().isEnabled()) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }

    private boolean confirmExit() {
        // A press within 2000 ms of the stored one confirms, e.g. presses at 10000 and 11500 ms
        // are 1500 apart and pass. Otherwise the time is stored and a toast asks for a second
        // press. The stored time is not cleared after a confirm.
        if (lastBackPressTime != Long.MIN_VALUE && SystemClock.elapsedRealtime() - lastBackPressTime <= 2_000) return true;
        lastBackPressTime = SystemClock.elapsedRealtime();
        ToastUtil.showToast(this, R.string.exit_confirm);
        return false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The support library hands the result to the fragment that asked (PermissionRequester's);
        // the fragment on the current page gets it too, when it is added.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = pagerAdapter != null && viewPager != null ? 
        		pagerAdapter.getItem(viewPager.getCurrentItem()) : null;
        if (fragment != null && fragment.isAdded()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostEvent(FlaggedValue event) {
        // Only events with bit 0x100 set in their flags produce the failure toast, with the value
        // appended in brackets.
        if ((event.getFlags() & 0x100) != 0) {
            ToastUtil.showToast(this, getResources().getString(R.string.post_param_publish_fail) + "[" + event.value.toString() + "]");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes readTabArg and resetToHome read the new extras.
        setIntent(intent);
        // This local shadows the field, so this.currentTab below is the page shown now.
        int currentTab = readTabArg();
        if (currentTab == 0) {
            resetToHome();
        } else if (currentTab > 0 && currentTab <= 3) {
            if (this.currentTab != currentTab) {
                bottomNavigationBar.selectTab(toNavIndex(currentTab), true);
            }
        }
    }

    /**
     * Switches the bar to page 0 when needed. Then, if the extras carry a sub-tab other than -1,
     * it selects that sub-tab on the home fragment 300 ms later.
     */
    private void resetToHome() {
        if (this.currentTab != 0) {
            bottomNavigationBar.selectTab(toNavIndex(0), true);
        }

        int homeTab = TabArgs.fromBundle(getIntent().getExtras()).getSubTab();
        if (homeTab == -1) return;

        Handler handler = new Handler();
        handler.postDelayed(() -> refreshHomeTab(homeTab), 300);
    }

    /**
     * Does nothing unless the pager's current item is a HomeTabFragment, for example when another
     * page was chosen during the delay.
     */
    private void refreshHomeTab(int homeTab) {
        Fragment fragment = pagerAdapter != null && viewPager != null ?
        		pagerAdapter.getItem(viewPager.getCurrentItem()) : null;
        
        if (fragment instanceof HomeTabFragment) {
            HomeTabFragment home = (HomeTabFragment) fragment;
            home.selectTab(homeTab);
        }
    }

    private void onTabChanged(int currentTab) {
        switch (currentTab) {
            default:
                break;
        }
    }

    /**
     * Skips the publish slot: pages 0 and 1 keep their index, 2 becomes 3 and 3 becomes 4.
     */
    private int toNavIndex(int index) {
        return index >= 2 ? index + 1 : index;
    }
}
