/*
 * Shows one topic: a header with its name and participant count, a collapsing app bar, two tabs of
 * post lists, a button to publish a post quoting the topic, and a favorite toggle in the menu. The
 * activity reads topic and topicId injected by ARouter and hands them to the nested VM. The VM
 * fetches details or toggles the favorite on io threads and posts Resource results back through
 * LiveData. A successful detail fills the header, builds the tabs on animated loads and rebuilds
 * the menu. The favorite flag lives in the VM and is updated from detail responses and from
 * successful toggles. App bar scrolling switches the nav icon, menu variant, toolbar title and
 * status bar between expanded and collapsed looks.
 */
package com.welretra.radella.ui.topic;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sytavik.welretra.event.FlaggedValue;
import com.sytavik.welretra.event.ValueMessage;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.lib.util.StatusBarHelper;
import com.sytavik.welretra.protocol.model.AnalyticsApiKt;
import com.sytavik.welretra.protocol.model.FavoritesTopicParam;
import com.sytavik.welretra.protocol.model.QuoteInfo;
import com.sytavik.welretra.protocol.model.TopicDetail;
import com.sytavik.welretra.protocol.model.TopicDetailParam;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.response.Status;
import com.sytavik.welretra.util.SingleLiveEvent;
import com.sytavik.welretra.util.ToastUtil;
import com.welretra.radella.common.LoginHelper;
import com.welretra.radella.helper.DisplayUtils;
import com.welretra.radella.ui.ApiAndroidViewModel;
import com.welretra.radella.ui.base.FabBehavior;
import com.welretra.radella.ui.base.LoadingIndicator;
import com.welretra.radella.ui.base.TabFragmentProvider;
import com.welretra.radella.ui.post.publishpost.PublishPostActivity;
import com.welretra.radella.ui.user.UserMainPostFragment;
import com.welretra.radella.widget.TabLayoutStyler;
import com.silkroadpk.meelan.R;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.BackpressureStrategy;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 话题详细
 */

public class TopicDetailActivity extends LoginAwareActivity {

    /**
     * Name from the "topic" extra. It may be empty when the screen is launched by id alone;
     * showTopicDetail then fills it from the server's topicname.
     */
    public String topic;
    /**
     * Stays 0 when the "topicId" extra is absent, because the injector passes the current value as
     * the default.
     */
    public long topicId = 0;
    private Toolbar toolbar;
    private AppBarLayout appBar;
    private CollapsingToolbarLayout collapsingToolbar;
    private TextView topicTitle;
    private TextView userDesc;
    private FloatingActionButton floatButton;
    ViewPager viewPager;
    TabLayout tabLayout;
    FragmentPagerAdapter pagerAdapter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before initTopicHeader and loadTopicDetail, which both read topic and topicId.
        ARouter.getInstance().inject(this);

        setContentView(R.layout.activity_topic);
        initToolbar();
        initAppBar();
        initTopicHeader();


        findPagerViews();
        bindFloatButton();

        // Observers are registered before the first load so that results posted by the VM reach
        // this activity.
        getViewModel().getTopicDetailResult().observe(this, this::onTopicState);
        getViewModel().getRefreshEvent().observe(this, this::onTopicRefresh);
        getViewModel().getFavoriteResult().observe(this, this::onFavoriteState);
        // true means the detail, once it arrives, should build or refresh the tabs.
        loadTopicDetail(true);
        setLightStatusBar(false);
    }

    /**
     * LOADING shows progress. ERROR toasts the message and leaves the screen. SUCCESS with data
     * records an analytics open and fills the header. data.second is the anim flag that
     * loadTopicDetail passed in.
     */
    @SuppressWarnings("unchecked") private void onTopicState(Resource<Pair<TopicDetail, Boolean>> resource) {
        if (resource == null) return;
        if (resource.status == Status.LOADING) {
            showProgress();
            return;
        }
        hideProgress();
        if (resource.status == Status.ERROR) {
            ToastUtil.showToast(this, resource.message);
            super.onBackPressed();
            return;
        }
        if (resource.status == Status.SUCCESS && resource.data != null) {
            AnalyticsApiKt.topicOpen(this, resource.data.first.topicid);
            showTopicDetail(resource.data.first, resource.data.second);
        }
    }

    private void onTopicRefresh(FlaggedValue value) {
        loadTopicDetail(true);
    }



    /**
     * A successful toggle rebuilds the menu so the favorite icon flips. It then posts a
     * ValueMessage with 1 when now a favorite, or 16 otherwise, to the default EventBus. The
     * server message is toasted for every result that is not LOADING.
     */
    private void onFavoriteState(Resource<Boolean> resource) {
        if (resource == null) return;
        if (resource.status == Status.LOADING) {
            showProgress();
            return;
        }
        hideProgress();
        if (resource.status == Status.SUCCESS) {
            supportInvalidateOptionsMenu();
            EventBus.getDefault().post(new ValueMessage(isFavorite() ? 1 : 16, null));
        }
        ToastUtil.showToast(this, resource.message);
    }

    /**
     * ViewModelProviders returns the same VM for this activity on each call, so the favorite flag
     * and topic survive between calls and configuration changes.
     */
    private VM getViewModel() {
        return ViewModelProviders.of(this).get(VM.class);
    }

    private void bindFloatButton() {
        floatButton = (FloatingActionButton) findViewById(R.id.float_button);
        floatButton.setCustomSize(DisplayUtils.getDimenPx(floatButton.getContext(), R.dimen.fab_size));
        floatButton.setOnClickListener(this::onFloatButtonClick);
    }

    private void onFloatButtonClick(View v) {
        openPublish();
    }


    /**
     * Pushes the current topic and id into the VM before each request, so a name learned from an
     * earlier response is sent on later loads.
     */
    private void loadTopicDetail(boolean anim) {
        getViewModel().setTopic(topic, topicId).loadDetail(anim);
    }

    private void openPublish() {
        if (!LoginHelper.requireLogin(floatButton, null)) return;
        PublishPostActivity.openWithQuote(this, new QuoteInfo(topic, topicId));
    }

    private void findPagerViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
    }

    private void refreshFragments() {
        refreshFragment(0);
        refreshFragment(1);
    }

    /**
     * The first animated success creates the adapter and wires the tabs. Later calls only hide the
     * loading indicators of the existing pages.
     */
    private void setupTabs() {

        if (pagerAdapter != null) {
            refreshFragments();
            return;
        }
        pagerAdapter = new TopicPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With only two tabs, a limit of 1 keeps both pages alive.
        viewPager.setOffscreenPageLimit(1);

        TabLayoutStyler.apply(tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override public void onTabSelected(TabLayout.Tab tab) {
                FabBehavior.restoreFab(floatButton);
            }

            @Override public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the current tab again refreshes that page.
                refreshFragment(tab.getPosition());
            }
        });
    }

    /**
     * instantiateItem returns the page fragment at that position, creating it if needed, and the
     * fragment is cast to LoadingIndicator. Any failure, such as a cast error, is printed and
     * ignored.
     */
    private void refreshFragment(int position) {
        try {
            LoadingIndicator loadingIndicator = (LoadingIndicator) viewPager.getAdapter().instantiateItem(viewPager, position);
            loadingIndicator.hide();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN) public void onPostSuccess(FlaggedValue value) {
        value.getFlags();
    }

    //UI
    private void initTopicHeader() {
        // Until the detail arrives, only a launch-supplied name is shown and the participant count
        // stays hidden.
        topicTitle = (TextView) findViewById(R.id.topic);
        userDesc = (TextView) findViewById(R.id.user_desc);
        userDesc.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(topic)) {
            topicTitle.setText(getString(R.string.topic_fmt, topic));
        }
    }


    /**
     * Making userDesc visible is also what lets onCreateOptionsMenu inflate the favorite menu, so
     * the menu appears only after a successful detail load.
     */
    private void showTopicDetail(TopicDetail detail, boolean anim) {
        userDesc.setVisibility(View.VISIBLE);
        userDesc.setText(getString(R.string.topic_count_fmt, detail.partakecount));
        // The name is filled only when the screen was launched without one; a launch-supplied name
        // is kept even if the server's differs.
        if (TextUtils.isEmpty(topic) && !TextUtils.isEmpty(detail.topicname)) {
            topic = detail.topicname;
            topicTitle.setText(getString(R.string.topic_fmt, topic));
        }

        // anim is false for reloads from onLocalOnly, which refresh the header and menu without
        // touching the tabs.
        if (anim) {
            setupTabs();
        }
        //若有收藏状态 则要显示
        supportInvalidateOptionsMenu();
    }

    /**
     * Holds STATE_EXPANDED or STATE_COLLAPSED once initToolbar has run.
     */
    private int navState = 0;

    /**
     * Either 0 or TITLE_TOPIC. showCollapsedNav compares it so the title is set only when it
     * changes.
     */
    private int titleFlags = 0;

    /**
     * The white variants are used while expanded and the plain ones once collapsed. The inverse
     * variants show the favorite state.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        if (userDesc.getVisibility() == View.VISIBLE) {
            boolean favorite = isFavorite();
            if (navState == STATE_EXPANDED) {
                getMenuInflater().inflate(!favorite ? R.menu.menu_favorites_main_white
                                                    : R.menu.menu_favorites_main_white_inverse, menu);
            } else {
                getMenuInflater().inflate(!favorite ? R.menu.menu_favorites_main
                                                    : R.menu.menu_favorites_main_inverse, menu);
            }
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Reloads the detail with anim false, refreshing the header and favorite flag without
     * rebuilding the tabs.
     */
    @Override public void onLocalOnly() {
        super.onLocalOnly();

        loadTopicDetail(false);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_favorites) {
            // Returns true even when a login is required, so the click counts as handled without
            // toggling.
            if (!LoginHelper.requireLogin(toolbar, null)) return true;
            getViewModel().toggleFavorite(!isFavorite());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A logged-out user always reads as not favorite, whatever flag the VM holds.
     */
    private boolean isFavorite() {
        if (!LoginHelper.isLoggedIn(this)) return false;
        return getViewModel().isFavorite();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        StatusBarHelper.applyStatusBarMargin(this, toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_white_nav_back);
        // Matches the white icon just set, so the first collapse triggers the switch in
        // showCollapsedNav.
        navState = STATE_EXPANDED;
        getSupportActionBar().setBackgroundDrawable((Drawable) null);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        // The collapsing layout's own title is off; showCollapsedNav drives the action bar title
        // instead.
        collapsingToolbar.setTitleEnabled(false);
    }

    private void initAppBar() {
        appBar = (AppBarLayout) findViewById(R.id.app_bar);
        appBar.addOnOffsetChangedListener(this::onAppBarOffset);
    }

    /**
     * verticalOffset runs from 0 when fully expanded to minus the total scroll range. With a range
     * of 300, an offset of -300 sums to 0 and counts as collapsed; any other offset counts as
     * expanded.
     */
    private void onAppBarOffset(AppBarLayout appBarLayout, int verticalOffset) {
        if (appBarLayout.getTotalScrollRange() + verticalOffset == 0) {
            showCollapsedNav();
        } else {
            showExpandedNav();
        }
    }

    // Navigation icon state: white back icon while expanded, dark one once collapsed
    private static final int STATE_EXPANDED = 1;
    private static final int STATE_COLLAPSED = 1 << 4;

    // Title flag: the topic name is shown in the collapsed toolbar
    private static final int TITLE_TOPIC = 1 << 4;


    /**
     * The icon and menu change only on a real transition, since offset callbacks repeat while
     * scrolling.
     */
    private void showExpandedNav() {
        if (navState != STATE_EXPANDED) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_white_nav_back);
            navState = STATE_EXPANDED;
            supportInvalidateOptionsMenu();
        }
        if (titleFlags != 0) {
            clearToolbarTitle();
        }
        setLightStatusBar(false);
    }

    private void showCollapsedNav() {
        if (navState != STATE_COLLAPSED) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_nav_back);
            navState = STATE_COLLAPSED;
            supportInvalidateOptionsMenu();
        }

        // An empty topic gives 0, so the collapsed toolbar title stays blank until the name is
        // known.
        int newFlags = !TextUtils.isEmpty(topic) ? TITLE_TOPIC : 0;
        if (titleFlags != newFlags) {
            titleFlags = newFlags;
            if ((titleFlags & TITLE_TOPIC) != 0) {
                getSupportActionBar().setTitle(getString(R.string.topic_fmt, topic));
            } else {
                getSupportActionBar().setTitle("");
            }
        }
        setLightStatusBar(true);
    }

    private void clearToolbarTitle() {
        titleFlags = 0;
        getSupportActionBar().setTitle("");
    }

    /**
     * Up navigation just closes this screen.
     */
    @Override public boolean onSupportNavigateUp() {
        super.onBackPressed();
        return true;
    }

    /**
     * Does nothing when there is neither a name nor a nonzero id. The extra keys must match the
     * ones the ARouter injector reads.
     */
    public static void startTopicDetail(String topicName, long topicId) {
        if (TextUtils.isEmpty(topicName) && topicId == 0) return;
        ARouter.getInstance().build("/topic/detail")
               .withString("topic", topicName)
               .withLong("topicId", topicId)
               .navigation();
    }

    /**
     * Subscribe and map run on io threads for both requests; results reach the main thread through
     * postValue.
     */
    public static class VM extends ApiAndroidViewModel {
        private String topicName;
        private long topicId;

        private MutableLiveData<Resource<Pair<TopicDetail, Boolean>>> topicDetailResult = new SingleLiveEvent<>();
        private MutableLiveData<Resource<Boolean>> favoriteResult = new SingleLiveEvent<>();
        /**
         * Re-emits whatever refreshLiveData carries, through onRefresh; the activity observes this
         * one.
         */
        private MediatorLiveData<FlaggedValue> refreshEvent = new MediatorLiveData<>();
        private MutableLiveData<FlaggedValue> refreshLiveData = new SingleLiveEvent<>();

        /**
         * Written on an io thread from each successful detail or toggle, and read on the main
         * thread through isFavorite.
         */
        private boolean favorite = false;

        public VM(Application application) {
            super(application);
            refreshEvent.addSource(refreshLiveData, this::onRefresh);
        }

        private void onRefresh(FlaggedValue value) {
            refreshEvent.setValue(value);
        }

        public boolean isFavorite() {
            return favorite;
        }

        public LiveData<Resource<Boolean>> getFavoriteResult() {
            return favoriteResult;
        }

        public LiveData<FlaggedValue> getRefreshEvent() {
            return refreshEvent;
        }

        VM setTopic(String topic, long topicId) {
            this.topicName = topic;
            this.topicId = topicId;
            return this;
        }

        /**
         * Sends type 1 to favorite and -1 to unfavorite, using the name and id last given to
         * setTopic.
         */
        void toggleFavorite(final boolean fav) {
            FavoritesTopicParam param = new FavoritesTopicParam();
            param.topicname = topicName;
            param.topicid = topicId;
            param.type = fav ? 1 : -1;

            addDisposable(getApiService().favoriteTopic(param)
                                         .compose(resultTransformer())
                                         .toFlowable(BackpressureStrategy.LATEST)
                                         .subscribeOn(Schedulers.io())
                                         .observeOn(Schedulers.io())
                                         .map((Resource t) -> mapFavoriteResult(fav, t))
                                         .subscribe((Resource t) -> postFavoriteResult(t)));
        }

        /**
         * Only SUCCESS updates the local flag; other statuses carry null data and leave the flag
         * as it was.
         */
        private Resource<Boolean> mapFavoriteResult(boolean fav, Resource resource) {
            if (resource.status == Status.SUCCESS) {
                this.favorite = fav;
                return Resource.copyWithData(resource, fav);
            }
            return Resource.copyWithData(resource, null);
        }

        private void postFavoriteResult(Resource<Boolean> resource) {
            favoriteResult.postValue(resource);
        }

        /**
         * anim is not sent to the server; it rides along in the result Pair to tell the activity
         * whether to set up the tabs.
         */
        void loadDetail(final Boolean anim) {
            TopicDetailParam param = new TopicDetailParam();
            param.topicname = topicName;
            param.topicid = topicId;
            addDisposable(getApiService().fetchTopicDetail(param)
                                         .compose(resultTransformer())
                                         .toFlowable(BackpressureStrategy.LATEST)
                                         .subscribeOn(Schedulers.io())
                                         .observeOn(Schedulers.io())
                                         .map((Resource t) -> mapDetailResult(anim, t))
                                         .subscribe((Resource t) -> postDetailResult(t)));
        }

        /**
         * A success with data also syncs favorite from the server's isfavorite. Anything else
         * yields null data, which onTopicState acts on only for LOADING or ERROR.
         */
        private Resource<Pair<TopicDetail, Boolean>> mapDetailResult(Boolean anim, Resource result) {
            if (result.status == Status.SUCCESS && result.data != null) {
                favorite = ((TopicDetail) result.data).isfavorite;
                return Resource.copyWithData(result, Pair.create((TopicDetail) result.data, anim));
            }
            return Resource.copyWithData(result, null);
        }

        private void postDetailResult(Resource<Pair<TopicDetail, Boolean>> result) {
            topicDetailResult.postValue(result);
        }

        LiveData<Resource<Pair<TopicDetail, Boolean>>> getTopicDetailResult() {
            return topicDetailResult;
        }
    }


    /**
     * Two fixed pages, hot then new. Each page comes from a TabFragmentProvider whose getCount
     * returns the title's string resource id.
     */
    private class TopicPagerAdapter extends FragmentPagerAdapter {

        private List<TabFragmentProvider> tabs = new ArrayList<>(2);

        TopicPagerAdapter(FragmentManager fm) {
            super(fm);

            tabs.add(new TabFragmentProvider() {
                @Override public Fragment getFragment() {
                    return newTopicFragment(4);
                }

                @Override public int getCount() {
                    return R.string.title_topic_hot;
                }
            });

            tabs.add(new TabFragmentProvider() {
                @Override public Fragment getFragment() {
                    return newTopicFragment(3);
                }

                @Override public int getCount() {
                    return R.string.title_topic_new;
                }
            });
        }

        @Override public Fragment getItem(int position) {
            return tabs.get(position).getFragment();
        }

        @Override public CharSequence getPageTitle(int position) {
            // Turns the provider's getCount resource id into the tab title.
            return getString(tabs.get(position).getCount());
        }

        @Override public int getCount() {
            return tabs.size();
        }

        /**
         * Builds a post list for this topic with order 4 for the hot tab or 3 for the new tab. It
         * reads topic and topicId when the pager first asks for the page.
         */
        private Fragment newTopicFragment(int order) {
            return UserMainPostFragment.newTopicInstance(order, topic, topicId);
        }
    }
}
