/*
 * Shows a three-tab pager (fans, recommend, nearby), each tab labelled by a text-bubble view, and
 * keeps the fans tab's count badge current from real-time messages. onCreate injects the routed
 * extras, builds lazy fragment providers whose order matches tabKeys, badges the fans tab, selects
 * the tab named by tabName, then subscribes to messages. Each message picks a count by the role's
 * privacy, updates the fans bubble and, when the count differs from followerCount, refetches the
 * session while the activity is started. tabKeys and the provider list must stay index-aligned,
 * since tab positions are looked up by key.
 */
package com.welretra.radella.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.protocol.model.RTMsg;
import com.sytavik.welretra.protocol.model.Role;
import com.sytavik.welretra.response.RoleSession;
import com.welretra.radella.common.BaseObserver;
import com.welretra.radella.common.RxTransformers;
import com.welretra.radella.common.ValueProvider;
import com.welretra.radella.ui.base.ToolbarActivity;
import com.welretra.radella.widget.TextBubbleView;
import com.silkroadpk.meelan.R;

import java.util.ArrayList;
import java.util.List;

public class PeopleMessageActivity extends ToolbarActivity {
    ViewPager viewPager;
    TabLayout tabLayout;
    FragmentPagerAdapter pagerAdapter;

    /**
     * Set from the "followercount" extra. Nothing in this class assigns it afterwards, so each
     * real-time count is compared against this starting value.
     */
    public int followerCount;
    /**
     * A tab key from the "tabname" extra. "fans", "recommend" or "nearby" selects that tab, while
     * null or any other value leaves the first tab selected.
     */
    public String tabName;


    public static void openFriendNotice(int followerCount) {
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/notice/friend")
                .withInt("followercount", followerCount)
                .navigation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.alibaba.android.arouter.launcher.ARouter.getInstance().inject(this);
        setContentView(R.layout.activity_people_message);
        setTitle(R.string.menu_title_friend);
        setupToolbar((Toolbar) findViewById(R.id.toolbar));

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // TabLayout creates one tab per page once the adapter is set below, so getTabAt in the
        // loop finds a tab for every index.
        tabLayout.setupWithViewPager(viewPager);

        List<ValueProvider<BaseEventFragment>> tabs = buildTabs();
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            public BaseEventFragment getFragment(int index) {
                return tabs.get(index).get();
            }

            @Override
            public android.support.v4.app.Fragment getItem(int position) {
                return getFragment(position);
            }

            @Override
            public int getCount() {
                return tabs.size();
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 2 keeps every other page within range of the current one,
        // so no page's fragment view is torn down while swiping.
        viewPager.setOffscreenPageLimit(2);

        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(R.layout.text_bubble);
            TextBubbleView bubbleView = (TextBubbleView) tab.getCustomView();
            // getItem(i) creates the fragment on first use, so all three fragments exist once this loop
            // ends.
            bubbleView.setText(((BaseEventFragment) pagerAdapter.getItem(i)).getTagName());
            // Only the fans tab starts with a count badge, taken from followerCount; the other
            // tabs start with the bubble off.
            if (tabKeys.get(i).equals("fans")) {
                bubbleView.setBubble(followerCount);
            } else {
                bubbleView.setBubble(false);
            }
        }

        if (!TextUtils.isEmpty(tabName)) {
            // Example: tabName "nearby" gives index 2, the third tab; an unknown name gives 0, the
            // fans tab.
            int index = indexOfTab(tabName);
            TabLayout.Tab tab = tabLayout.getTabAt(index);
            tab.select();
        }


        // The listener is added after the initial selection, so selecting the starting tab clears
        // nothing. Leaving a tab turns its bubble off, which is how the fans badge is dismissed.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextBubbleView bubbleView = (TextBubbleView) tab.getCustomView();
                bubbleView.setBubble(false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        subscribeRtMessages();
    }

    private Role getCurrentRole() {
        RoleSession roleSession = SessionManager.fromContext((Context)PeopleMessageActivity.this).getSession();
        if(roleSession == null){
            return null;
        }
        return roleSession.role;
    }

    /**
     * Without a session role nothing subscribes, and the fans badge keeps its injected value. The
     * role read here is the one the handler consults for every message.
     */
    private void subscribeRtMessages() {
        Role role = getCurrentRole();
        if(role == null){
            return;
        }
        com.sytavik.welretra.api.CacheRegistry.getPrimaryItem().fetchRtMessages(SharedInstance.instance)
                .compose(RxTransformers.unwrapResponse(true))
                .subscribe(new BaseObserver() {
                    @Override
                    public void onNext(Object rtMsg) {
                        handleRTMsg((RTMsg) rtMsg);
                    }

                    public void handleRTMsg(RTMsg msg) {
                        int count = 0;
                        // private accounts count friend requests, public ones count followers
                        if(role.isprivate){
                            count = msg.friendrequestcount;
                        }else{
                            count = msg.followercount;
                        }
                        int tabIndex = indexOfTab("fans");


                        TextBubbleView bubbleView = (TextBubbleView) tabLayout.getTabAt(tabIndex).getCustomView();
                        // Example: followerCount 3 and a message count 5 trigger a session refetch
                        // and show 5. A later count of 0 leaves the bubble as it was, because
                        // followerCount is non-zero. With followerCount 0, every count, including
                        // 0, is written to the bubble.
                        if(followerCount != count){
                            reloadSession();
                        }
                        if (followerCount == 0) {
                            bubbleView.setBubble(count);
                        } else {
                            if (count != 0) {
                                bubbleView.setBubble(count);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only printed; the subscription ends and no further badge
                        // change follows.
                        e.printStackTrace();
                    }
                });
    }

    private void reloadSession(){
        // Skipped unless the activity is at least STARTED, so counts arriving while it is in the
        // background start no refetch.
        if(!this.getLifecycle().getCurrentState().isAtLeast(android.arch.lifecycle.Lifecycle.State.STARTED)){
            return;
        }

        // The fetch runs and is observed on the io scheduler. Its result and any error both go to
        // empty consumers, so nothing in this activity changes from it.
        SessionManager.fromContext((Context) PeopleMessageActivity.this)
                .fetchSessionInfo(this, true, true)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    private int indexOfTab(String name) {
        if (TextUtils.isEmpty(name)) return 0;
        for (int i = 0; i < tabKeys.size(); i++) {
            if (tabKeys.get(i).equals(name)) {
                return i;
            }
        }

        return 0;
    }


    /**
     * Holds one key per provider, in the same order. buildTabs fills it, so lookups before
     * onCreate builds the tabs find nothing and return 0.
     */
    private List<String> tabKeys = new ArrayList<>();

    private List<ValueProvider<BaseEventFragment>> buildTabs() {
        tabKeys.clear();
        List<ValueProvider<BaseEventFragment>> list = new ArrayList<>();

        list.add(new ValueProvider() {
            BaseEventFragment fragment;

            @Override
            public Object get() {
                return createFragment();
            }

            public BaseEventFragment createFragment() {
                if (fragment == null) {
                    Role role = getCurrentRole();
                    // Chosen once, at first creation: a private role gets
                    // UserFansFollowRequestFragment, while a public role, or no session at all,
                    // gets UserFansListFragment.
                    if(role != null && role.isprivate){

                        fragment = new UserFansFollowRequestFragment();
                    } else {
                        fragment = new UserFansListFragment();
                    }
                    // The title is set at creation because onCreate reads getTagName for the tab
                    // text.
                    fragment.setTagName(getString(R.string.friend_follower));
                }
                return fragment;
            }
        });
        tabKeys.add("fans");
        list.add(new ValueProvider() {
            PeopleRecommendListFragment fragment;

            @Override
            public Object get() {
                return createFragment();
            }

            public BaseEventFragment createFragment() {
                if (fragment == null) {
                    fragment = new PeopleRecommendListFragment();
                    fragment.setTagName(getString(R.string.friend_recommend));
                }
                return fragment;
            }
        });
        tabKeys.add("recommend");
        list.add(new ValueProvider() {
            PeopleNearbyUserFragment fragment;

            @Override
            public Object get() {
                return createFragment();
            }

            public BaseEventFragment createFragment() {
                if (fragment == null) {
                    fragment = new PeopleNearbyUserFragment();
                    fragment.setTagName(getString(R.string.friend_nearby));
                }
                return fragment;
            }
        });
        tabKeys.add("nearby");
        return list;
    }

}
