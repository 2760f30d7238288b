/*
 * Hosts the group settings screen and switches to the member list on request.
 * ChatGroupSettingFragment is created once and found again by its tag after recreation. The
 * activity-scoped ChatGroupSettingBidVM carries BidParams to the activity, which then hides the
 * settings fragment and adds a ChatGroupMemberFragment on the back stack.
 */
package com.welretra.radella.ui.chat;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import com.sytavik.welretra.lib.util.FragmentTransitions;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.util.SingleLiveEvent;
import com.welretra.radella.ui.ApiAndroidViewModel;
import com.welretra.radella.ui.base.ToolbarActivity;
import com.silkroadpk.meelan.R;

public class ChatGroupSettingActivity extends ToolbarActivity {

    public long groupId;

    public long uid;

    private ChatGroupSettingBidVM bidVM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before groupId and uid are read below. Otherwise the new fragment
        // would receive the fields' default values.
        com.alibaba.android.arouter.launcher.ARouter.getInstance().inject(this);
        // The default result is cancelled, so leaving the screen without an explicit result
        // reports cancellation.
        setResult(Activity.RESULT_CANCELED);
        setContentView(R.layout.activity_user_post_list);
        setupToolbarWithTitle((Toolbar) findViewById(R.id.toolbar), "");

        fragment = (ChatGroupSettingFragment) getSupportFragmentManager().findFragmentByTag(ChatGroupSettingFragment.class.getSimpleName());
        // After recreation the fragment manager already holds the tagged fragment. Adding a new
        // one only when none is found prevents duplicate fragments in the container.
        if (fragment == null) {
            fragment = ChatGroupSettingFragment.newInstance(groupId, uid);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment, ChatGroupSettingFragment.class.getSimpleName())
                    .setReorderingAllowed(true)
                    .commit();
        }

        // Scoping the view model to the activity lets fragments that use the same activity scope
        // post to the same instance.
        bidVM = ViewModelProviders.of(this).get(ChatGroupSettingBidVM.class);
        bidVM.getResult().observe(this, this::showMemberList);
    }

    private void showMemberList(ChatGroupSettingBidVM.BidParams params) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        FragmentTransitions.applySlideAnimation(this, transaction);
        // The settings fragment is hidden, not removed, so popping the back stack shows it again
        // with its state intact.
        transaction.hide(fragment);
        ChatGroupMemberFragment addFragment = ChatGroupMemberFragment.newInstance(
                params.groupId, params.memberIds,
                params.role, params.muted, params.shared
        );
        transaction.add(R.id.container, addFragment)
                .addToBackStack((String) null);
        transaction.commit();
    }

    private ChatGroupSettingFragment fragment;

    public static class ChatGroupSettingBidVM extends ApiAndroidViewModel {

        /**
         * SingleLiveEvent is used so that each posted request opens the member list at most once.
         */
        MutableLiveData<BidParams> result = new SingleLiveEvent<>();

        MutableLiveData<Resource> dataLive = new SingleLiveEvent<>();

        public ChatGroupSettingBidVM(Application application) {
            super(application);
        }

        LiveData<BidParams> getResult() {
            return result;
        }

        public void setResult(BidParams params) {
            // setValue must be called on the main thread, because LiveData requires it.
            result.setValue(params);
        }

        public MutableLiveData<Resource> getDataLive() {
            return dataLive;
        }

        static class BidParams {
            long groupId;
            long[] memberIds;
            int role;
            boolean muted;
            boolean shared;
        }
    }
}
