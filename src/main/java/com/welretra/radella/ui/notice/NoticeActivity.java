package com.welretra.radella.ui.notice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sytavik.welretra.api.CacheRegistry;
import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.protocol.model.RTMsg;
import com.sytavik.welretra.response.ApiResponse;
import com.welretra.radella.ui.base.ToolbarActivity;
import com.welretra.radella.ui.notice.a.CommentNoticeSegment;
import com.welretra.radella.ui.notice.a.PraiseNoticeSegment;
import com.welretra.radella.ui.notice.a.QuoteNoticeSegment;
import com.welretra.radella.widget.TextBubbleView;
import com.silkroadpk.meelan.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Notice screen with three tabs, in the order of initFragments, each with a count bubble. Counts
 * start from the launch extras and are replaced by server counts when they load.
 */
public class NoticeActivity extends ToolbarActivity implements TabLayout.OnTabSelectedListener {

    public int likeCount;
    public int commentCount;
    public int atCount;
    public String tab;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Toolbar toolbar;
    private NoticeListFragment[] fragments;
    private boolean bubblesShown = false;

    public static void start(Context context,
                             int likeCount, int commentCount, int atCount,
                             String tab) {
        // These extra keys must match the ones read in NoticeActivity$$ARouter$$Autowired.
        Intent intent = new Intent(context, NoticeActivity.class);
        intent.putExtra("like", likeCount);
        intent.putExtra("comment", commentCount);
        intent.putExtra("at", atCount);
        // A null or empty tab falls back to "like", which selects the first tab.
        intent.putExtra("tab", !TextUtils.isEmpty(tab) ? tab : "like");
        context.startActivity(intent);
    }

    /**
     * Serves the fragments array, so initFragments must run before this is set on the pager.
     */
    private FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection fills the counts and tab from the extras before setupTabBubbles reads them.
        ARouter.getInstance().inject(this);
        setContentView(R.layout.activity_notice);
        toolbar = findViewById(R.id.toolbar);
        tabLayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.viewpager);
        setupToolbar(toolbar);
        initFragments();
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Needs the tabs that setupWithViewPager created from the adapter, one per fragment.
        setupTabBubbles();
        loadCounts();
        if (tab == null) {
            tab = "";
        }
        // "comment" and "at" pick tabs 1 and 2. Anything else, "like" and a missing extra
        // included, picks tab 0.
        int position = tab.equals("comment") ? 1
                : tab.equals("at") ? 2
                : 0;
        viewPager.setCurrentItem(position);
        tabLayout.addOnTabSelectedListener(this);
    }

    private void initFragments() {
        fragments = new NoticeListFragment[] {
                new PraiseNoticeSegment(),
                new CommentNoticeSegment(),
                new QuoteNoticeSegment(),
        };
    }

    private void setFragmentTime(long time) {
        for (NoticeListFragment f : fragments) {
            f.pendingDelay = time;
        }
    }

    /**
     * counts must stay in the order of fragments. The bubble view is installed only on the first
     * call; later calls update the same views.
     */
    private void setupTabBubbles() {
        int[] counts = {
                likeCount,
                commentCount,
                atCount,
        };
        for (int i = 0; i < fragments.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (!bubblesShown) {
                tab.setCustomView(R.layout.text_bubble);
            }
            TextBubbleView bubbleView = (TextBubbleView) tab.getCustomView();
            bubbleView.setText(fragments[i].getTitleRes());
            bubbleView.setBubble(counts[i]);
        }
        bubblesShown = true;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Do nothing.
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        int i = tab.getPosition();
        // Showing a fragment marks everything it has loaded as read. The bubble and stored count
        // for this position are then zeroed.
        if (fragments != null && i >= 0 && i < fragments.length) {
            fragments[i].markAllRead();
        }
        TextBubbleView bubbleView = (TextBubbleView) tab.getCustomView();
        bubbleView.setBubble(0);
        switch (tab.getPosition()) {
        case 0:
            likeCount = 0;
            break;
        case 1:
            commentCount = 0;
            break;
        case 2:
            atCount = 0;
            break;
        default:
            break;
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Do nothing.
    }

    private void loadCounts() {
        CacheRegistry.getPrimaryItem()
                .fetchRtMessages(SharedInstance.instance)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindUntilDestroy())
                .subscribe(result -> onCountsLoaded(result), e -> onCountsError(e));
        // pendingDelay is an absolute time, so fragment loads started now wait until 500 ms from
        // here for the counts. The response is delivered on the main thread, so it can only arrive
        // after this line.
        setFragmentTime(System.currentTimeMillis() + 500);
    }

    private void onCountsLoaded(ApiResponse<RTMsg> response) {
        // On a non-zero code the bubbles keep the launch counts, and loads stay delayed until the
        // 500 ms deadline.
        if (response.getCode() == 0) {
            RTMsg msg = response.getData();
            likeCount = msg.likecount;
            commentCount = msg.commentcount;
            atCount = msg.atcount;
            setupTabBubbles();
            // Later loads then run at once. A request already posted still waits out its delay.
            setFragmentTime(0);
        }
    }

    private static void onCountsError(Throwable error) {
        error.printStackTrace();
    }
}
