/*
 * Full-screen pager that lets the user swipe through posts, one PostBrowserFragment per page, with
 * content supplied by a PostContentLoader. start hands the source, position, selected post and
 * index over through static pending fields, which initData consumes once and clears; exclusion
 * lists and flags travel as intent extras. Page selection, scroll idle and resume post a delayed
 * playback change to the current page's fragment, and loader callbacks refresh the page count or
 * move to a new page. A first-run guide activity is opened on resume when its preference asks for
 * it, and on finishing the loader is given the final position and released.
 */
package com.welretra.radella.ui.post;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Surface;

import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.protocol.model.PostContent;
import com.welretra.radella.player.PlaybackTracker;
import com.welretra.radella.ui.ApiAndroidViewModel;
import com.welretra.radella.widget.OverScrollPager;
import com.welretra.radella.widget.OverScrollViewPager;
import com.silkroadpk.meelan.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PostBrowserActivity extends LoginAwareActivity implements PostContentLoader.LoaderListener, PostCallback {
    private PostContentLoader presenter;

    public static class VM extends ApiAndroidViewModel {
        public VM(Application application) {
            super(application);
        }
    }

    /**
     * A Runnable that carries a value set just before it is posted; playbackRunnable uses it for
     * the play flag.
     */
    abstract static class ValueRunnable<T> implements Runnable {
        protected T value;

        public void setValue(T value) {
            this.value = value;
        }
    }

    /**
     * Static handoff slots written by start and cleared by initData; only one pending launch fits,
     * so a second start before onCreate overwrites the first.
     */
    public static PostBrowseBridge pendingSource;
    public static int pendingPosition;
    public static PostContent pendingPost;
    public static int pendingIndex;

    /**
     * Hands the source over through static fields and opens the browser.
     */
    public static void start(Context context, PostBrowseBridge source, int position, PostContent selectPost, int selectIdx, ArrayList<String> stickerImages, ArrayList<Long> shareIds, ArrayList<Long> goodsIds, int flags) {
        Intent intent = new Intent(context, PostBrowserActivity.class);
        pendingSource = source;
        pendingPosition = position;
        pendingPost = selectPost;
        pendingIndex = selectIdx;
        // A non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity, and the fade
        // transition applies only when launching from an activity.
        boolean isActivity = context instanceof Activity;
        if (!isActivity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Null or empty lists are not put, so initData finds the key missing and substitutes an
        // empty list.
        if (null != stickerImages && stickerImages.size() > 0)
            intent.putExtra("k_topic", stickerImages);
        if (null != shareIds && shareIds.size() > 0)
            intent.putExtra("k_user", shareIds);
        if (null != goodsIds && goodsIds.size() > 0)
            intent.putExtra("k_music", goodsIds);
        // A zero flags value is not stored, so initData reads the default 0x10 and isPlaying
        // reports true.
        if (0 != flags)
            intent.putExtra("k_flag", flags);
        context.startActivity(intent);
        if(isActivity)
            ((Activity)context).overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Stops playback on the fragment that is now at the current item.
            onPageChangedPlay();

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // 0: idle
            if (state == 0) {
                // When scrolling settles, a delayed applyPlayback(false) is posted for the current
                // page.
                onPageIdle();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    };

    private PlaybackTracker.OwnerHolder player = new PlaybackTracker.OwnerHolder();
    private OverScrollPager pager;
    /**
     * Start as empty lists and are replaced from the extras in initData.
     */
    private List<String> topics = new ArrayList<>(1);
    private List<Long> users = new ArrayList<>(1);
    private List<Long> musics = new ArrayList<>(1);
    /**
     * Bit set read by isVideoPost (bit 1), isPlaying (0x10) and isLoading (0x100).
     */
    private int flags = 0;

    private Handler handler = new Handler();
    private ValueRunnable<Boolean> playbackRunnable = new ValueRunnable<Boolean>() {
        @Override
        public void run() {
            // A value never set counts as false.
            boolean play = null == value ? false : value;
            applyPlayback(play);
        }
    };
    /**
     * Position the activity opened at; applyPlayback reports whether the current page equals it,
     * then resets it to -1 so only the first apply can match.
     */
    private int pendingPage = -1;
    private final Runnable guideRunnable = this::showGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any saved state makes the activity finish immediately, so the pager is only built on a
        // fresh start.
        if(null != savedInstanceState) {
            finish();
            return;
        }
        setFullScreen(false);
        // Without a pending source, onCreate returns before any layout is set, leaving pager null;
        // the null checks on pager elsewhere cover this.
        if(!initData())
            return;
        setContentView(R.layout.activity_post_browser);
        pager = (OverScrollPager) ((OverScrollViewPager) findViewById(R.id.viewpager)).getOverscrollView();
        // One offscreen page on each side, so only the current item and its direct neighbours are
        // kept; getFragmentAt relies on that range.
        pager.setOffscreenPageLimit(1);
        pager.setOnPageChangeListener(pageChangeListener);
        pager.setAdapter(new PostPagerAdapter(getSupportFragmentManager()));
        pager.setCurrentItem(presenter.getCurrentIndex(), false);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT || newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            PostBrowserFragment fragment = getCurrentFragment();
            if(null != fragment)
            {
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
                    fragment.applyPortraitChrome(true);
                else
                    fragment.applyLandscapeChrome(true);
            }
        }

    }

    private class PostPagerAdapter extends FragmentStatePagerAdapter {

        public PostPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            PostBrowserFragment fragment = PostBrowserFragment.newInstance(presenter.getContent(pos));
            // The anchor index goes once to the fragment at the current index and is then reset to
            // -1 so recreating that page does not reapply it; an anchor of 0 is not passed on.
            if (pos == presenter.getCurrentIndex() && presenter.getAnchorIndex() > 0) {
                fragment.setSelectIdx(presenter.getAnchorIndex());
                presenter.setAnchorIndex(-1);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return presenter.getItemCount(true);
        }
    }

    public int getDisplayOrientation()
    {
        // Rotations 0 and 180 count as portrait, any other rotation as landscape.
        int rotation=getWindowManager().getDefaultDisplay().getRotation();
        if(rotation==Surface.ROTATION_0||rotation==Surface.ROTATION_180){
            //是竖屏
            return Configuration.ORIENTATION_PORTRAIT;
        }else{
            // 是横屏
            return Configuration.ORIENTATION_LANDSCAPE;
        }

    }
    @Override
    public void onBackPressed() {
        int orientation = getDisplayOrientation();
        // Back is ignored while the display is in landscape.
        if(orientation == Configuration.ORIENTATION_LANDSCAPE)
            return;
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
    }

    @Override
    public void toggleChrome() {
        PostBrowserFragment fragment = getCurrentFragment();
        if (null != fragment)
            fragment.toggleChrome();
    }

    @Override
    protected void onResume() {
        super.onResume();
        postPlayback(true);
        showGuideIfNeeded();
    }

    private boolean showGuideIfNeeded() {
        if (!PostBrowserGuideActivity.shouldShowGuide(PostBrowserActivity.this))
            return false;
        // The guide opens 300 ms later, and onPause removes the pending runnable so it cannot open
        // after the activity is paused.
        handler.postDelayed(guideRunnable, 300);
        return true;
    }

    private void showGuide() {
        Intent intent = new Intent(PostBrowserActivity.this, PostBrowserGuideActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void postPlayback(boolean play) {
        // An unrun request is cancelled first, so only the last state posted within 100 ms is
        // applied; for example, resume posts true and an idle scroll 50 ms later replaces it with
        // false.
        handler.removeCallbacks(playbackRunnable);
        playbackRunnable.setValue(play);
        handler.postDelayed(playbackRunnable, 100);
    }

    private void onPageIdle() {
        postPlayback(false);
    }

    private void onPageChangedPlay() {
        if (pager == null)
            return;
        // instantiateItem returns the fragment the adapter already holds for the current item.
        PostBrowserFragment fragment = (PostBrowserFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        fragment.stopPlayback();
    }

    private void applyPlayback(boolean play) {
        // A delayed request that runs after the activity has left RESUMED is dropped.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
            return;
        if (pager == null)
            return;
        PostBrowserFragment fragment = (PostBrowserFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        fragment.applyPageState(play, pendingPage == pager.getCurrentItem());
        pendingPage = -1;
    }

    private boolean initData() {
        if(null == pendingSource)
            return false;
        // The launch position is kept before the static fields are cleared.
        pendingPage = pendingPosition;
        presenter = new PostContentLoader(this, pendingSource, pendingPosition, pendingPost, pendingIndex);
        // Clearing the statics means any later start must supply a new source.
        pendingSource = null;
        pendingPosition = 0;
        pendingPost = null;
        pendingIndex = 0;
        presenter.setListener(this);

        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            // A missing key yields null, which becomes an empty list.
            topics = (List<String>) bundle.getSerializable("k_topic");
            if (null == topics)
                topics = Collections.emptyList();
            users = (List<Long>) bundle.getSerializable("k_user");
            if (null == users)
                users = Collections.emptyList();
            musics = (List<Long>) bundle.getSerializable("k_music");
            if (null == musics)
                musics = Collections.emptyList();
        }
        // Without a k_flag extra the flags default to 0x10, so isPlaying is true and isVideoPost
        // and isLoading are false.
        flags = null != bundle ? bundle.getInt("k_flag", 0x10) : 0x10;
        return true;
    }

    @Override
    public List<String> getExcludedTopics() {
        return topics;
    }

    @Override
    public List<Long> getExcludedUsers() {
        return users;
    }

    @Override
    public List<Long> getExcludedMusics() {
        return musics;
    }

    @Override
    public PlaybackTracker.OwnerHolder getPlayerState() {
        return player;
    }

    @Override
    public boolean isVideoPost() {
        return (flags & 1) != 0;
    }

    @Override
    public boolean isLoading() {
        return (flags & 0x100) != 0;
    }

    @Override
    public boolean isPlaying() {
        return (flags & 0x10) != 0;
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(guideRunnable);
        // Only when finishing is the loader given the final position, clamped to at least 0, and
        // released; an ordinary pause just stops playback on the current page.
        if (isFinishing()) {
            if (null != presenter && null != pager) {
                int pos = Math.max(0, pager.getCurrentItem());
                presenter.requestContent(pos);
                presenter.release();
            }
        } else {
            onPageChangedPlay();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.setState(this, player.ownerState);
    }

    /**
     * Returns a fragment only for the current item or a direct neighbour, clamped to the adapter's
     * range; for example, with current item 0 of 5 the range is 0 to 1, so index 2 yields null.
     */
    private PostBrowserFragment getFragmentAt(int index) {
        PagerAdapter pagerAdapter = pager.getAdapter();
        if (null == pagerAdapter || pagerAdapter.getCount() <= 0)
            return null;
        int count = pagerAdapter.getCount();
        if (index >= count)
            return null;
        int min = pager.getCurrentItem() - 1;
        min = min <= 0 ? 0 : min;
        int max = pager.getCurrentItem() + 1;
        max = max >= count ? count - 1 : max;
        if (index < min || index > max)
            return null;
        return (PostBrowserFragment) pager.getAdapter().instantiateItem(pager, index);
    }

    private PostBrowserFragment getCurrentFragment() {
        if (null == pager)
            return null;
        return getFragmentAt(pager.getCurrentItem());
    }

    @Override
    public void onCountChanged(int reason, int pos) {
        // Reason -10 leaves the pager as is; any other reason refreshes its page count.
        if (reason != -10 && null != pager) {
            pager.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onCurrentChanged(int reason, int idx) {
        // Indices outside 0 to the item count minus one are ignored; valid ones scroll there with
        // animation.
        if (idx >= 0 && idx < presenter.getItemCount(true) && null != pager) {
            pager.setCurrentItem(idx, true);
        }
    }

    @Override
    public void onInvalidated() {

    }
}
