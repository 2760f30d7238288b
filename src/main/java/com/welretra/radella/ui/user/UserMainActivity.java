/*
 * Shows a user's profile screen: a collapsing header with background, portrait, nickname, counts
 * and description, a follow/message bar, a row of recommended users, and a two-tab pager of the
 * user's posts and liked posts. The user id comes from the "uid" extra injected at creation. The
 * view model's LiveData streams drive the screen through observer callbacks, and bindUser is the
 * central step that fills the views and then refreshes follow status, pages, toolbar images and
 * the menu. The app bar offset switches the toolbar between an expanded and a collapsed mode,
 * tracked in toolbarMode and toolbarFlags, and that mode also picks the options menu. Reporting
 * and blocking start in a bottom dialog that calls back into the activity, then go through a
 * reason list or a confirm dialog before reaching the view model.
 */
package com.welretra.radella.ui.user;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.sytavik.welretra.AppComponent;
import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.config.IdRegistry;
import com.sytavik.welretra.lib.GlideApp;
import com.sytavik.welretra.lib.ui.ConfirmDialogFragment;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.lib.util.StatusBarHelper;
import com.sytavik.welretra.protocol.model.AppConfig;
import com.sytavik.welretra.protocol.model.BriefUserInfo;
import com.sytavik.welretra.protocol.model.FollowResult;
import com.sytavik.welretra.protocol.model.RecommendUser;
import com.sytavik.welretra.protocol.model.ReportType;
import com.sytavik.welretra.protocol.model.User;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.response.Status;
import com.sytavik.welretra.userinfo.BriefUserInfoCache;
import com.sytavik.welretra.util.AppUrlUtils;
import com.sytavik.welretra.util.ToastUtil;
import com.welretra.radella.common.LoginHelper;
import com.welretra.radella.helper.DisplayUtils;
import com.welretra.radella.helper.FormatUtils;
import com.welretra.radella.helper.ViewActivityUtils;
import com.welretra.radella.ui.base.LoadingIndicator;
import com.welretra.radella.ui.base.TabFragmentProvider;
import com.welretra.radella.ui.widget.ImagesActivity;
import com.welretra.radella.ui.widget.UserPortraitView;
import com.welretra.radella.widget.TabLayoutStyler;
import com.welretra.radella.widget.UrlImageView;
import com.silkroadpk.meelan.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Route(path = "/user/main")
public class UserMainActivity extends LoginAwareActivity {
    /**
     * Filled from the "uid" extra by ARouter.inject in onCreate; it stays 0 when the extra is
     * missing.
     */
    @Autowired(name = "uid")
    public long userId;

    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private ImageView backgroundImage;
    private UserPortraitView portraitView;
    private TextView nickNameView;
    private TextView descView;
    private TextView followCountView;
    private TextView fanCountView;

    private TextView followAllTitle;
    private ViewGroup followAllGroup;
    private ConstraintLayout followAllUserLayout;
    private TextView followAllView;

    private ClipboardManager clipboardManager;

    private ViewGroup fansLayout;
    private UrlImageView.UrlImageConfig imageLoader;

    private UserMainVM viewModel;
    /**
     * Stays null until the first successful user-info result, so most handlers below return early
     * or fall back while it is null.
     */
    private User user;

    private AppBarLayout appBarLayout;
    private Drawable portraitDrawable;
    private Drawable iconDrawable;
    /**
     * Holds one of the TOOLBAR_MODE_* values; onCreateOptionsMenu reads it to choose between the
     * two menu resources.
     */
    private int toolbarMode = 0;
    /**
     * Bitmask of the TOOLBAR_FLAG_* parts already applied to the collapsed toolbar; 0 means
     * nothing is applied (no icon, empty title).
     */
    private int toolbarFlags = 0;

    private ViewGroup operateLayout;
    private Button followButton;
    private Button messageButton;

    /**
     * Non-null only while the enter transition is postponed and not yet started. Whichever runs
     * first, the 500 ms timeout or bindUser, clears it, so supportStartPostponedEnterTransition is
     * called only once.
     */
    private Runnable pendingTransitionRunnable = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the views are bound, because bindHeaderViews, queryLocalFollow and the
        // pager adapter all read userId.
        ARouter.getInstance().inject(this);
        setContentView(R.layout.activity_user_main);
        setupToolbar();
        bindAppBar();
        bindHeaderViews();
        findPagerViews();
        operateLayout = findViewById(R.id.operate);
        followButton = findViewById(R.id.follow);
        messageButton = findViewById(com.sytavik.accountkit.R.id.message);
        messageButton.setOnClickListener(this::onMessageClick);

        fansLayout = findViewById(R.id.fansLayout);

        // The follow/message bar stays hidden until loadFollowStatus finds that the shown user is
        // not the current user.
        operateLayout.setVisibility(View.GONE);
        viewModel = ViewModelProviders.of(this).get(UserMainVM.class);
        viewModel.getUserInfo().observe(this, this::onUserResult);
        viewModel.getFollowResult().observe(this, this::onFollowResult);
        viewModel.getBatchFollowResult().observe(this, this::onBatchFollowResult);
        viewModel.queryLocalFollow(userId);
        viewModel.getReportResult().observe(this, this::onSimpleResult);
        viewModel.getBlockStatus().observe(this, this::onFollowStatusResult);
        viewModel.getFollowStatus().observe(this, this::onRelationResult);
        // Below Android O the shared-element enter transition waits for the user data, but for at
        // most 500 ms; from O on it is not postponed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            supportPostponeEnterTransition();
            pendingTransitionRunnable = this::startEnterTransition;
            portraitView.postDelayed(pendingTransitionRunnable, 500);

        }
        setLightStatusBar(false);
        setupPager();
    }

    private void findPagerViews() {
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
    }

    /**
     * Opens a chat only after LoginHelper.requireLogin succeeds; otherwise the click is dropped.
     */
    private void onMessageClick(View v) {
        if (!LoginHelper.requireLogin(v, true, null)) {
            return;
        }

        openChat(userId);
    }

    /**
     * LOADING shows the progress indicator, SUCCESS binds the user, and ERROR shows the message
     * and closes the screen, because the page has nothing to show without user data.
     */
    private void onUserResult(Resource res) {
        if (res.status == Status.LOADING) {
            showProgress();
            return;
        }

        hideProgress();

        if (res.status == Status.SUCCESS) {
            bindUser((User) res.data);
        } else if (res.status == Status.ERROR) {
            ToastUtil.showToast(this, res.message);
            finish();
        }
    }

    /**
     * On error the button is rebuilt through loadFollowStatus, which clears the pending text that
     * followUser set.
     */
    private void onFollowResult(Resource res) {
        if (res.status == Status.SUCCESS) {
            onFollowSuccess((FollowResult) res.data);
        } else if (res.status == Status.ERROR) {
            ToastUtil.showToast(this, res.message);
            loadFollowStatus();
        }
    }

    /**
     * Any status other than LOADING or ERROR counts as success and shows the batch-follow toast.
     */
    private void onBatchFollowResult(Resource res) {
        if (res.status == Status.LOADING) {
            showProgress();
            return;

        }

        hideProgress();

        if (res.status == Status.ERROR) {
            ToastUtil.showToast(this, res.message);
            return;
        }

        ToastUtil.showToast(this, R.string.batch_follow_success);
    }

    /**
     * Shows res.message for every finished report result, success or error alike.
     */
    private void onSimpleResult(Resource res) {
        if (res.status == Status.LOADING) {
            showProgress();
            return;
        }

        hideProgress();

        ToastUtil.showToast(this, res.message);
    }

    /**
     * Handles relation results: LOADING is ignored without a spinner, ERROR resets the button to
     * the neutral state, and otherwise res.data must be a Long relation bitmask.
     */
    private void onFollowStatusResult(Resource res) {
        if (res.status == Status.LOADING) {
            return;
        }
        if (res.status == Status.ERROR) {
            updateFollowButton(FOLLOW_STATUS_INIT);
            return;
        }
        applyRelation((Long) res.data);
    }

    /**
     * After any finished result the follow status is queried again, so the button reflects the
     * server state before any error toast.
     */
    private void onRelationResult(Resource res) {
        if (res.status == Status.LOADING) {
            showProgress();
            return;
        }

        hideProgress();

        loadFollowStatus();

        if (res.status == Status.ERROR) {
            ToastUtil.showToast(this, res.message);
            return;
        }
    }

    private void startEnterTransition() {
        supportStartPostponedEnterTransition();
        pendingTransitionRunnable = null;
    }

    /**
     * Offscreen limit 1 keeps both pages alive. Reselecting the current tab reloads that page
     * through refreshPage.
     */
    private void setupPager() {
        pagerAdapter = new UserPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(1);

        TabLayoutStyler.apply(tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                refreshPage(position);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * portraitView.setUser(userId, null) shows the portrait for the id before any URL is known;
     * bindUser sets it again with the loaded URL.
     */
    private void bindHeaderViews() {
        imageLoader = UrlImageView.UrlImageConfig.createForActivity(this);

        backgroundImage = findViewById(R.id.user_background);

        portraitView = findViewById(R.id.user_portrait);
        portraitView.config = imageLoader;
        portraitView.setBorder(Color.WHITE, 1.0F);
        portraitView.setEnableBorder(true);

        portraitView.setUser(userId, null);

        nickNameView = findViewById(R.id.user_nick_name);
        nickNameView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The clipboard service is fetched lazily on the first long click and reused after
                // that.
                if (clipboardManager == null) {
                    clipboardManager = (ClipboardManager) getBaseContext().getSystemService(Context.CLIPBOARD_SERVICE);
                }
                String text = nickNameView.getText().toString();
                // Empty nicknames are not copied, so no toast appears.
                if (!TextUtils.isEmpty(text)) {
                    clipboardManager.setPrimaryClip(ClipData.newPlainText(null, text));
                    Toast.makeText(getBaseContext(), R.string.copy_success, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });
        descView = findViewById(R.id.user_desc);

        followCountView = findViewById(R.id.follow_count);
        fanCountView = findViewById(R.id.fan_count);
        followCountView.setOnClickListener(this::onFollowCountClick);
        fanCountView.setOnClickListener(this::onFanCountClick);

        followAllGroup = findViewById(R.id.follow_all_group);
        followAllTitle = findViewById(R.id.follow_all_title);
        followAllTitle.setOnClickListener(this::onFollowAllTitleClick);
        followAllView = findViewById(R.id.follow_all);
        followAllView.setVisibility(View.GONE);

        followAllUserLayout = findViewById(R.id.follow_all_user);
    }

    private void onFollowCountClick(View v) {
        showFollowees();
    }

    private void onFanCountClick(View v) {
        showFans();
    }

    private void onFollowAllTitleClick(View v) {
        showFollowees();
    }

    /**
     * Both this and onSyncState reload the current-user data in the view model. onSyncState does
     * so only for states 1 and 3.
     */
    @Override
    public void onLocalOnly() {
        super.onLocalOnly();
        viewModel.refreshCurrentUser();
    }

    @Override
    public void onSyncState(int state) {
        super.onSyncState(state);
        if (state == 1 || state == 3) {
            viewModel.refreshCurrentUser();
        }
    }

    /**
     * The group is hidden when the list is null or empty, or when the viewed user is the current
     * user. Otherwise the title text depends on gender (1, 2, anything else) and the follow-all
     * button captures this exact list.
     */
    private void showRecommendUsers(List<RecommendUser> users) {
        if (users == null || users.size() <= 0 || viewModel.isCurrentUser()) {
            followAllGroup.setVisibility(View.GONE);
            return;
        }

        followAllGroup.setVisibility(View.VISIBLE);
        followAllTitle.setOnClickListener(this::onFollowAllClick);

        if (user.gender == 1) {
            followAllTitle.setText(R.string.follow_all_male_title);
        } else if (user.gender == 2) {
            followAllTitle.setText(R.string.follow_all_female_title);
        } else {
            followAllTitle.setText(R.string.follow_all_title);
        }

        followAllView.setOnClickListener(v -> onFollowAllUsersClick(users, v));
        followAllView.setVisibility(View.VISIBLE);

        bindRecommendUsers(users);
    }

    private void onFollowAllClick(View v) {
        showFollowees();
    }

    private void onFollowAllUsersClick(List<RecommendUser> users, View v) {
        if (!LoginHelper.requireLogin(v, true, null)) {
            return;
        }

        followAllUsers(users);
    }

    /**
     * The follow status is re-queried each time the screen resumes once a user is bound. After 500
     * ms the portrait drawable is marked visible again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (user != null) {
            loadFollowStatus();
        }
        if (portraitView != null) {
            portraitView.postDelayed(this::refreshPortraitDrawable, 500);
        }
    }

    private void refreshPortraitDrawable() {
        Drawable drawable = portraitView.getDrawable();
        if (drawable != null) {
            drawable.setVisible(true, false);
        }
    }

    /**
     * Each child of followAllUserLayout must be a UserPortraitView. Children past the list size
     * are made INVISIBLE, not GONE, so the layout keeps its slots; with 3 children and 2 users,
     * the third slot stays empty but keeps its space.
     */
    private void bindRecommendUsers(List<RecommendUser> users) {
        for (int i = 0; i < followAllUserLayout.getChildCount(); ++i) {
            UserPortraitView portraitView = (UserPortraitView) followAllUserLayout.getChildAt(i);
            if (i >= users.size()) {
                portraitView.setVisibility(View.INVISIBLE);
            } else {
                portraitView.setVisibility(View.VISIBLE);
                portraitView.config = imageLoader;
                portraitView.setBorder(
                        Color.WHITE, DisplayUtils.dpToPx(this, 1.0F));
                portraitView.setEnableBorder(true);
                portraitView.setBackgroundColor(0);

                RecommendUser recommend = users.get(i);
                portraitView.setUser(recommend.userid, recommend.headicon);
                portraitView.setOnClickListener(v -> onRecommendClick(portraitView, recommend, v));
            }
        }
    }

    /**
     * Opens the recommended user's profile, with the tapped portrait as the shared element.
     */
    private static void onRecommendClick(UserPortraitView portraitView, RecommendUser recommend, View v) {
        launchWithTransition(portraitView, portraitView, recommend.userid);
    }

    /**
     * Both list screens are opened for the view model's current-user id, read from LiveData, and
     * not for userId.
     */
    private void showFollowees() {
        UserFolloweeActivity.launch(viewModel.getCurrentUserId().getValue());
    }

    private void followAllUsers(List<RecommendUser> users) {
        if (users == null || users.size() <= 0) {
            return;
        }

        viewModel.followRecommendUsers(users);
    }

    private void showFans() {
        UserFansListActivity.launch(viewModel.getCurrentUserId().getValue());
    }

    /**
     * The full-size icon is preferred for the preview, with the thumbnail as fallback. Nothing
     * opens when both are empty.
     */
    private void previewPortrait() {
        if (user == null || (TextUtils.isEmpty(user.icon) && TextUtils.isEmpty(user.thumbIcon))) {
            return;
        }
        String url = TextUtils.isEmpty(user.icon) ? user.thumbIcon : user.icon;
        ImagesActivity.launchSingleImage(this, portraitView, url);
    }

    /**
     * A second result for an already bound user first expands the app bar. The cached brief info
     * for this id is dropped.
     */
    private void bindUser(User user) {
        if (this.user != null){
            expandAppBar();
        }
        this.user = user;
        BriefUserInfoCache.getInstance().removeUserInfo(user.userid);

        if (!TextUtils.isEmpty(user.backgroundimage)) {
            GlideApp.with(this).load(AppUrlUtils.resolveUrl(user.backgroundimage))
                    .placeholderId(R.drawable.user_main_default_background)
                    .into(backgroundImage);
        }

        // The header prefers the thumbnail URL and falls back to the icon, the opposite of
        // previewPortrait. With no URL the portrait is not clickable.
        String portraitUrl = TextUtils.isEmpty(user.thumbIcon) ? user.icon : user.thumbIcon;
        portraitView.setUser(user.userid, portraitUrl);
        if (!TextUtils.isEmpty(portraitUrl)) {
            portraitView.setOnClickListener(this::onPortraitClick);
        } else {
            portraitView.setOnClickListener(null);
        }

        // If the user arrives before the 500 ms timeout, the timeout is cancelled and the
        // postponed transition starts now.
        if (pendingTransitionRunnable != null) {
            portraitView.removeCallbacks(pendingTransitionRunnable);
            pendingTransitionRunnable = null;
            supportStartPostponedEnterTransition();
        }

        portraitView.setOnLongClickListener(this::onPortraitLongClick);

        nickNameView.setText(user.nickname);

        // genderRes stays 0 for genders other than 1 and 2, which removes the end drawable.
        int genderRes = 0;
        if (user.gender == 1) {
            genderRes = R.mipmap.gender_male;
        } else if (user.gender == 2) {
            genderRes = R.mipmap.gender_female;
        }
        nickNameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, genderRes, 0);
        followCountView.setText(getString(R.string.followee_format, FormatUtils.formatFans(followCountView.getContext(), user.followingcount, false)));
        fanCountView.setText(getString(R.string.fans_format, FormatUtils.formatFans(fanCountView.getContext(), user.fanscount, false)));
        descView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(user.synopsis)) {
            descView.setText(user.synopsis);
        } else {
            descView.setText(R.string.empty_user_description);
        }

        // These steps need this.user to be set already; loadPortraits reads user.icon through
        // loadIcon.
        showRecommendUsers(user.relationuserlist);
        loadFollowStatus();
        refreshPages();

        loadPortraits();
        refreshOptionsMenu();

        bindFansGroup();
    }

    private void onPortraitClick(View v) {
        previewPortrait();
    }

    /**
     * Returning true consumes the long click, so the portrait's click listener does not fire as
     * well.
     */
    private boolean onPortraitLongClick(View v) {
        copyDebugInfo(v);
        return true;
    }

    /**
     * Only the first Button child of fansLayout gets the listener; the loop returns after it.
     */
    private void bindFansGroup() {
        fansLayout.setVisibility(user.fansgroupcount > 0 ? View.VISIBLE : View.GONE);
        if (user.fansgroupcount <= 0) {
            return;
        }
        for (int i = 0; i < fansLayout.getChildCount(); ++i) {
            View child = fansLayout.getChildAt(i);
            if (child instanceof Button) {
                child.setOnClickListener(this::onFansGroupClick);
                return;
            }
        }
    }

    private void onFansGroupClick(View v) {
        if (!LoginHelper.requireLogin(fansLayout, null)) {
            return;
        }
        openFansGroup();
    }

    private void openFansGroup() {
        FansGroupListActivity.start(user.userid);
    }

    private void refreshPages() {
        refreshPage(0);
        refreshPage(1);
    }

    /**
     * The cast needs each page fragment to be a LoadingIndicator. A failed cast or a missing
     * adapter is caught and only printed.
     */
    private void refreshPage(int position) {
        try {
            // A page that the pager has not made yet (the user came before its first layout) is
            // made and committed here, and the pager takes it over instead of making a second one.
            viewPager.getAdapter().startUpdate(viewPager);
            LoadingIndicator holder = (LoadingIndicator) viewPager.getAdapter().instantiateItem(viewPager, position);
            viewPager.getAdapter().finishUpdate(viewPager);
            holder.setLoading(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the default portrait and the user's icon as 30 dp circles for the collapsed toolbar.
     * The toolbar is then cleared, so the next collapse applies whatever has loaded.
     */
    private void loadPortraits() {
        GlideApp.with(this).load(R.drawable.welretra_user_default_portrait)
                .override(DisplayUtils.dpToPx(this, 30.0F)).apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                .into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable drawable, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                // clearing the flag makes the collapsed toolbar apply the new drawable
                toolbarFlags &= ~TOOLBAR_FLAG_PORTRAIT_LOADED;
                portraitDrawable = drawable;
            }
        });

        loadIcon();
        resetToolbar();
    }

    /**
     * Copies a debug line with the user id, the brief-info ids and URLs, and the URL the view
     * requested, then shows the user id in a confirm dialog. "null-url" is kept when v is not a
     * UrlImageView.
     */
    private void copyDebugInfo(View v) {
        if (user == null) {
            return;
        }

        String copied;

        String url = "null-url";

        if (v != null && v instanceof UrlImageView) {
            UrlImageView imageView = (UrlImageView) v;
            url = imageView.getFullStringUrl();
        }

        // The brief info may be missing because bindUser removes this user's entry from the cache.
        BriefUserInfo briefUserInfo = BriefUserInfoCache.getInstance().getBriefUserInfo(user.userid);
        if (briefUserInfo != null) {
            copied = String.format(Locale.ENGLISH, "uid(%d) brief-uid(%d)  thumb(%s) origin(%s) requrl(%s)",
                    user.userid, briefUserInfo.userid, briefUserInfo.thumbavatarurl,
                    briefUserInfo.avatarurl, url);
        } else {
            copied = String.format(Locale.ENGLISH, "uid(%d)  null-briefinfo  requrl(%s)", user.userid, url);
        }

        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("UserMain", copied));
        }
        ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.newInstance(Long.toString(user.userid));
        dialogFragment.getArguments().putBoolean("cancel", false);
        dialogFragment.getArguments().putBoolean("cancel_outside", true);
        dialogFragment.show(getSupportFragmentManager(), ConfirmDialogFragment.class.getSimpleName());
    }

    private void refreshOptionsMenu() {
        supportInvalidateOptionsMenu();
    }

    /**
     * The mode values are compared only against toolbarMode, and the flag bits only against
     * toolbarFlags. A collapsed toolbar with a loaded icon and a nickname has flags 0x01 | 0x10 =
     * 0x11; with only the portrait and a nickname it has 0x100 | 0x10 = 0x110.
     */
    private static final int TOOLBAR_MODE_EXPANDED = 0x01;
    private static final int TOOLBAR_MODE_COLLAPSED = 0x10;
    private static final int TOOLBAR_FLAG_ICON_LOADED = 0x01;
    private static final int TOOLBAR_FLAG_PORTRAIT_LOADED = 0x100;
    private static final int TOOLBAR_FLAG_NICKNAME = 0x10;

    /**
     * No report menu appears before the user loads or on one's own profile. The two menu resources
     * match the expanded and collapsed toolbars, and mode changes call
     * supportInvalidateOptionsMenu to rebuild the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (user == null) {
            return super.onCreateOptionsMenu(menu);
        }
        if (user.userid == SessionManager.fromContext(this).getSessionUid()) {
            return super.onCreateOptionsMenu(menu);
        } else if (toolbarMode == TOOLBAR_MODE_EXPANDED) {
            getMenuInflater().inflate(R.menu.menu_user_main, menu);
            return true;
        } else if (toolbarMode == TOOLBAR_MODE_COLLAPSED) {
            getMenuInflater().inflate(R.menu.menu_user_main_inverse, menu);
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_report) {
            if (user != null) {
                // The dialog is only shown while the activity is resumed; otherwise the click is
                // consumed and does nothing, because showing a fragment after the state is saved
                // can throw.
                if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    return true;
                }

                UserMainReportDialog.newInstance(user.userid, user.isBlock)
                        .show(getSupportFragmentManager(),
                                UserMainReportDialog.class.getSimpleName());
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * type is the report target chosen in UserMainReportDialog (0, 1 or 2) and is passed through
     * to reportUser. The request is tied to the activity through bindUntilDestroy.
     */
    private void loadReportReasons(int type) {
        ((AppComponent) getApplicationContext()).getUserConfig()
                .getScaledConfig()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .as(this.<ApiResponse<AppConfig.Config>>bindUntilDestroy())
                .subscribe((apiResponse) -> onReportReasons(type, (ApiResponse) apiResponse));
    }

    /**
     * A response without data shows its message, and an empty reason list shows a fixed toast.
     * Only a non-empty list opens the dialog.
     */
    private void onReportReasons(int type, ApiResponse res) {
        AppConfig.Config data = (AppConfig.Config) res.getData();
        if (data == null) {
            ToastUtil.showToast(this, res.getMessage());
            return;
        }
        List<ReportType> reportreasoncfg = data.reportreasoncfg;
        if (reportreasoncfg == null || reportreasoncfg.isEmpty()) {
            ToastUtil.showToast(this, "no reasons configured ~");
            return;
        }
        showReportDialog(type, reportreasoncfg);
    }

    private void submitReport(int type, ReportType reportType) {
        viewModel.reportUser(type, reportType);
    }

    /**
     * The dialog keeps the chosen index in a ReportOptions object. That object starts at 0, so
     * submitting without tapping a choice reports the first reason.
     */
    private void showReportDialog(int type, List<ReportType> reportreasoncfg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.cell_report_title);

        ReportOptions options = new ReportOptions(reportreasoncfg);
        builder.setSingleChoiceItems(options.getItemNames(), options.selectedIndex, (dialog, which) -> onReasonSelected(options, dialog, which));
        builder.setPositiveButton(R.string.cell_report_submit, (dialog, which) -> onReportSubmit(type, reportreasoncfg, options, dialog, which));
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    private static void onReasonSelected(ReportOptions options, DialogInterface dialog, int which) {
        options.selectedIndex = which;
    }

    /**
     * The reason is taken from the same list the names were built from, so options.selectedIndex
     * is always a valid index into it.
     */
    private void onReportSubmit(int type, List<ReportType> reportreasoncfg, ReportOptions options, DialogInterface dialog, int which) {
        submitReport(type, reportreasoncfg.get(options.selectedIndex));
    }

    /**
     * Pairs a list with the index of the chosen item; the single-choice dialog updates the index.
     */
    private static class SelectableList<T> {
        List<T> items;
        int selectedIndex = 0;

        SelectableList(List<T> items) {
            this.items = items;
        }
    }

    private static class ReportOptions extends SelectableList<ReportType> {
        ReportOptions(List<ReportType> items) {
            super(items);
        }

        /**
         * Returns the names in list order, so index i in the dialog is item i in the list.
         */
        String[] getItemNames() {
            String[] names = new String[items.size()];
            for (int i = 0; i < items.size(); ++i) {
                names[i] = items.get(i).name;
            }

            return names;
        }
    }

    /**
     * Bottom sheet that opens from the report menu item. It takes the user id and current block
     * state as arguments and calls back into the hosting UserMainActivity, so it must be shown
     * from that activity.
     */
    public static class UserMainReportDialog extends me.shaohui.bottomdialog.BaseBottomDialog {
        public static UserMainReportDialog newInstance(long userId, boolean block) {
            UserMainReportDialog dialog = new UserMainReportDialog();
            Bundle bundle = new Bundle();
            bundle.putLong("uid", userId);
            bundle.putBoolean("block", block);
            dialog.setArguments(bundle);
            return dialog;
        }

        /**
         * The "block" argument picks the button text: unblock when already blocked, block
         * otherwise.
         */
        private boolean isBlockMode() {
            return getArguments().getBoolean("block", false);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.layout_user_main_report;
        }

        @Override
        public void bindView(View v) {
            v.findViewById(R.id.cancel).setOnClickListener(this::onCancelClick);
            ((TextView) v.findViewById(R.id.block)).setText(isBlockMode()
                    ? R.string.unblock : R.string.block);
            v.findViewById(R.id.block).setOnClickListener(this::onBlockButtonClick);
            v.findViewById(R.id.report_portrait).setOnClickListener(this::onPortraitReportClick);
            v.findViewById(R.id.report_background).setOnClickListener(this::onBackgroundReportClick);
            v.findViewById(R.id.report_user).setOnClickListener(this::onUserReportClick);
        }

        private void onCancelClick(View v) {
            dismiss();
        }

        private void onBlockButtonClick(View v) {
            onToggleBlock(v);
        }

        private void onPortraitReportClick(View v) {
            submitReport(v, 0);
        }

        private void onBackgroundReportClick(View v) {
            submitReport(v, 1);
        }

        private void onUserReportClick(View v) {
            submitReport(v, 2);
        }

        /**
         * Types 0, 1 and 2 come from the portrait, background and user buttons and are passed
         * unchanged to loadReportReasons.
         */
        private void submitReport(View v, int type) {
            if (!LoginHelper.requireLogin(v, true, null)) {
                return;
            }

            dismiss();
            ((UserMainActivity) getActivity()).loadReportReasons(type);
        }

        /**
         * Dismisses in both branches. When login succeeds it asks the activity to confirm the
         * opposite of the current block state.
         */
        private void onToggleBlock(View v) {
            if (!LoginHelper.requireLogin(v, true, null)) {
                dismiss();
                return;
            }

            dismiss();
            setBlockState(!isBlockMode());
        }

        private void setBlockState(boolean isBlock) {
            ((UserMainActivity) getActivity()).showBlockConfirm(isBlock);
        }
    }

    /**
     * The button shows the pending text and takes no clicks until a status result rebuilds it
     * through updateFollowButton.
     */
    private void blockUser(boolean isBlock) {
        if (user == null) {
            return;
        }
        viewModel.updateFollowStatus(user.userid, isBlock);
        followButton.setText(R.string.search_user_follow_pending);
        followButton.setOnClickListener(null);
    }

    private void expandAppBar() {
        if (appBarLayout != null) {
            appBarLayout.setExpanded(true, true);
        }
    }

    /**
     * Keeps user.isFollow and user.isBlock in sync with the bitmask. For example, relation 0x11
     * sets both flags and the button shows unblock.
     */
    private void applyRelation(long relation) {
        if (user == null) {
            return;
        }

        user.isFollow = (relation&RELATION_FOLLOWED) != 0;
        user.isBlock = (relation & RELATION_BLOCKED) != 0;

        updateFollowButton(relation);
    }

    /**
     * The bar is hidden on one's own profile. When logged out or before the user loads, the button
     * shows the neutral follow state; otherwise the server is asked for the relation.
     */
    private void loadFollowStatus() {
        if (viewModel.isCurrentUser()) {
            operateLayout.setVisibility(View.GONE);
            return;
        }
        operateLayout.setVisibility(View.VISIBLE);

        if (!LoginHelper.isLoggedIn(operateLayout.getContext())
                || user == null) {
            updateFollowButton(FOLLOW_STATUS_INIT);
            return;
        }
        viewModel.queryRemoteFollow(user.userid);
    }

    /**
     * Fetches a session off the main thread with the progress indicator shown from subscription.
     * On code 0 it hands the chat target to viewModel.updateUserState; other codes show the
     * message, and errors only hide progress.
     */
    protected void openChat(long userId) {
        SessionManager.fromContext(this)
                .fetchSession(this, false)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe((io.reactivex.functions.Consumer<io.reactivex.disposables.Disposable>) this::onChatSessionStart)
                .as(this.<ApiResponse<com.sytavik.welretra.response.RoleSession>>bindUntilDestroy())
                .subscribe((session) -> onChatSessionResult(userId, (ApiResponse) session),
                        (throwable) -> onChatSessionError(throwable));
    }

    private void onChatSessionError(Throwable throwable) {
        hideProgress();
        throwable.printStackTrace();
    }

    private void onChatSessionStart(io.reactivex.disposables.Disposable disposable) {
        showProgress();
    }

    private void onChatSessionResult(long userId, ApiResponse session) {
        hideProgress();

        if (session.getCode() != 0) {
            ToastUtil.showToast(this, session.getMessage());
            return;
        }

        viewModel.updateUserState(this, userId);
    }

    /**
     * A successful follow change is confirmed by querying the relation again instead of flipping
     * the button locally.
     */
    private void onFollowSuccess(FollowResult res) {
        if (res == null || user == null) {
            return;
        }
        viewModel.queryRemoteFollow(user.userid);
    }

    /**
     * FOLLOW_STATUS_INIT has neither relation bit set: -18 is ...11101110 in two's complement, so
     * & 0x01 and & 0x10 are both 0, and the button shows "follow" with a follow click.
     */
    private static final long FOLLOW_STATUS_INIT = -18L;
    private static final long RELATION_FOLLOWED = 0x01L;
    private static final long RELATION_BLOCKED = 0x10L;

    /**
     * Checks run in order: no user, a listed id (fixed text, no click), blocked (unblock), then
     * followed or not. The click listener captures the relation that was applied.
     */
    private void updateFollowButton(long relation) {
        if (user == null) {
            followButton.setText(R.string.search_user_follow);
            followButton.setOnClickListener(null);
            return;
        }

        if (IdRegistry.isListed(user.userid)) {
            followButton.setText(R.string.search_user_no_follow);
            followButton.setOnClickListener(null);
            return;
        }

        if ((relation & RELATION_BLOCKED) != 0) {
            followButton.setText(R.string.unblock_btn);
            followButton.setOnClickListener(this::onUnblockClick);
            return;
        }

        if ((relation & RELATION_FOLLOWED) != 0) {
            followButton.setText(R.string.search_user_no_follow);
        } else {

            followButton.setText(R.string.search_user_follow);
        }

        followButton.setOnClickListener((v) -> onFollowClick(relation, v));
    }

    private void onUnblockClick(View v) {
        if (!LoginHelper.requireLogin(v, true, null)) {
            return;
        }
        showBlockConfirm(false);
    }

    /**
     * A followed relation asks for confirmation before unfollowing; otherwise the follow state is
     * toggled from user.isFollow.
     */
    private void onFollowClick(long relation, View v) {
        if (!LoginHelper.requireLogin(v, true, null)) {
            return;
        }

        if ((relation & RELATION_FOLLOWED) != 0) {
            showUnfollowConfirm();
        } else {
            followUser(!user.isFollow);
        }
    }

    /**
     * The pending text and removed listener stop repeated taps until onFollowResult or a relation
     * result rebuilds the button.
     */
    private void followUser(boolean follow) {
        viewModel.toggleFollow(user, follow);
        followButton.setText(R.string.search_user_follow_pending);
        followButton.setOnClickListener(null);
    }

    private void showUnfollowConfirm() {
        ConfirmDialogFragment dialogFragment = ConfirmDialogFragment
                .newInstance(getString(R.string.unfollow_confirm_desc));
        dialogFragment.getDismissEvent().observe(this, this::onUnfollowConfirmed);
        dialogFragment.show(getSupportFragmentManager(), ConfirmDialogFragment
                .class.getSimpleName());
    }

    /**
     * Only a true dismiss result unfollows; any other result leaves the relation unchanged.
     */
    private void onUnfollowConfirmed(Boolean res) {
        if (!res) {
            return;
        }
        followUser(false);
    }

    private void showBlockConfirm(boolean isBlock) {
        ConfirmDialogFragment dialogFragment = ConfirmDialogFragment
                .newInstance(getString(isBlock ? R.string.block_desc : R.string.unblock_desc));
        dialogFragment.getDismissEvent().observe(this, (confirm) -> onBlockConfirmed(isBlock, confirm));
        dialogFragment.show(getSupportFragmentManager(), ConfirmDialogFragment
                .class.getSimpleName());
    }

    private void onBlockConfirmed(boolean isBlock, Boolean confirm) {
        if (!confirm) {
            return;
        }
        blockUser(isBlock);
    }

    /**
     * Menu and nav icon change only on a mode switch. The icon and title are reapplied only when
     * the computed flags differ from toolbarFlags, with the full icon preferred over the default
     * portrait. The Glide callbacks clear their bit so that the next call differs and applies the
     * new drawable.
     */
    private void showCollapsedToolbar() {
        if (toolbarMode != TOOLBAR_MODE_COLLAPSED) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_nav_back);
            toolbarMode = TOOLBAR_MODE_COLLAPSED;
            supportInvalidateOptionsMenu();
        }

        int flags = 0;
        if (iconDrawable != null) {
            flags = TOOLBAR_FLAG_ICON_LOADED;
        } else if (portraitDrawable != null) {
            flags = TOOLBAR_FLAG_PORTRAIT_LOADED;
        }

        if (user != null && !TextUtils.isEmpty(user.nickname)) {
            flags |= TOOLBAR_FLAG_NICKNAME;
        }

        if (toolbarFlags != flags) {
            toolbarFlags = flags;

            if ((toolbarFlags & TOOLBAR_FLAG_ICON_LOADED) != 0) {
                getSupportActionBar().setIcon(iconDrawable);
            } else if ((toolbarFlags & TOOLBAR_FLAG_PORTRAIT_LOADED) != 0) {
                getSupportActionBar().setIcon(portraitDrawable);
            } else {
                getSupportActionBar().setIcon((Drawable) null);
            }

            if ((toolbarFlags & TOOLBAR_FLAG_NICKNAME) != 0) {
                getSupportActionBar().setTitle(user.nickname);
            } else {
                getSupportActionBar().setTitle("");
            }
        }

        setLightStatusBar(true);
    }

    /**
     * Any applied icon or title is cleared when the toolbar expands, so the next collapse applies
     * them again.
     */
    private void showExpandedToolbar() {
        if (toolbarMode != TOOLBAR_MODE_EXPANDED) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_white_nav_back);
            toolbarMode = TOOLBAR_MODE_EXPANDED;
            supportInvalidateOptionsMenu();
        }

        if (toolbarFlags != 0) {
            resetToolbar();
        }

        setLightStatusBar(false);
    }

    private void bindAppBar() {
        appBarLayout = findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // The offset is 0 when the bar is fully expanded and -getTotalScrollRange() when
                // fully collapsed; with a range of 400, only an offset of -400 counts as
                // collapsed.
                if (appBarLayout.getTotalScrollRange() + offset == 0) {
                    showCollapsedToolbar();
                } else {
                    showExpandedToolbar();
                }
            }
        });
    }

    /**
     * Zeroing the flags forces the next showCollapsedToolbar call to reapply the icon and title.
     */
    private void resetToolbar() {
        toolbarFlags = 0;
        getSupportActionBar().setIcon((Drawable) null);
        getSupportActionBar().setTitle("");
    }

    private void loadIcon() {
        GlideApp.with(this).load(AppUrlUtils.resolveUrl(user.icon))
                .override(DisplayUtils.dpToPx(this, 30.0F)).apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                .into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable drawable, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                        toolbarFlags &= ~TOOLBAR_FLAG_ICON_LOADED;
                        iconDrawable = drawable;
                    }
                });
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        StatusBarHelper.applyStatusBarMargin(this, toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_white_nav_back);
        // Matches the white back indicator set just above, so the first offset callback does not
        // switch modes.
        toolbarMode = TOOLBAR_MODE_EXPANDED;
        getSupportActionBar().setIcon((Drawable) null);

        collapsingToolbar = findViewById(R.id.toolbar_layout);
        // The collapsing layout's own title is disabled; the nickname is shown through the action
        // bar title only while collapsed.
        collapsingToolbar.setTitleEnabled(false);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Finishing after the transition lets the shared portrait animate back to the screen that
     * opened this one.
     */
    @Override
    public void onBackPressed() {
        supportFinishAfterTransition();
    }

    /**
     * Uses "transition_portrait" as the shared-element name. Without an activity found from the
     * view it navigates without the animation.
     */
    public static void launchWithTransition(View view, View animView, long userId) {
        Postcard postcard = ARouter.getInstance().build("/user/main")
                .withLong("uid", userId);
        Activity activity = ViewActivityUtils.findActivity(view);
        if (activity == null) {
            postcard.navigation();
            return;
        }
        postcard.withOptionsCompat(ActivityOptionsCompat.makeSceneTransitionAnimation(activity, animView, "transition_portrait"))
                .navigation(activity);
    }

    public static void launch(long userId) {
        ARouter.getInstance().build("/user/main")
                .withLong("uid", userId)
                .navigation();
    }

    FragmentPagerAdapter pagerAdapter;
    ViewPager viewPager;
    TabLayout tabLayout;

    /**
     * Holds two pages, posts and liked posts, both built for userId. Each provider's getCount
     * returns a string resource id that getPageTitle resolves into the tab title.
     */
    private class UserPagerAdapter extends FragmentPagerAdapter {

        private List<TabFragmentProvider> pages = new ArrayList<>(2);

        UserPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
            pages.add (new TabFragmentProvider() {
                @Override
                public android.support.v4.app.Fragment getFragment() {
                    return UserMainPostFragment.newInstance(userId);
                }

                @Override
                public int getCount() {
                    return R.string.title_search_result_post;
                }
            });

            pages.add(new TabFragmentProvider() {
                @Override
                public android.support.v4.app.Fragment getFragment() {
                    return UserMainPostFragment.newLikeInstance(userId);
                }

                @Override
                public int getCount() {
                    return R.string.notice_seg_praise;
                }
            });
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // Called by the pager only when it has no fragment for the position yet, so each call
            // builds a new fragment.
            return pages.get(position).getFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(pages.get(position).getCount());
        }

        @Override
        public int getCount() {
            return pages.size();
        }
    }
}
