/*
 * Shows the random-chat choice screen: a tag cloud of users plus auto, voice and video match
 * buttons, all fed by a RandomChatChooseVM that is created in onLazyLoad. The view model's user
 * list fills the tag cloud or shows the empty view. Its page data sets the counts and visibility
 * of the voice and video buttons and is cached in userListResult. Voice and video taps pass the
 * lock and the optional MatchPrecondition checks, then request runtime permissions, then either
 * launch RandomChatMatchActivity or first show a coin confirmation dialog when the count is used
 * up. onResume and visibility changes reload the page data, so initViews and onLazyLoad must have
 * run before those calls reach the view model.
 */
package com.welretra.radella.im.randomchat;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sytavik.welretra.analytics.AnalyticsLogger;
import com.sytavik.welretra.lib.R;
import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.lib.util.StatusBarHelper;
import com.sytavik.welretra.protocol.model.RandomChatUserInfo;
import com.sytavik.welretra.protocol.model.RandomUserListPageResult;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.response.Status;
import com.sytavik.welretra.util.ToastUtil;
import com.moxun.tagcloudlib.view.TagCloudView;
import com.welretra.radella.im.util.CallStateUtils;
import com.welretra.radella.im.util.PermissionHelper;

import java.util.List;

public class RandomChatChooseFragment extends BaseEventFragment {
    /**
     * Key under which newInstance stores the toolbar flag; initToolbar reads it back and defaults
     * to false when it is absent.
     */
    private static String ARG_WITH_BACK_BTN = "withBackBtn";

    private TagCloudView tagCloudView;
    private RandomChatTagAdapter tagAdapter;
    private Button autoMatchButton;
    private Button videoMatchButton;
    private Button voiceMatchButton;
    private boolean withBackBtn;
    private ProgressBar loadingView;
    private View emptyView;
    private View reloadView;
    /**
     * Optional gate set by the host through setMatchPrecondition; while it is null, every match
     * tap goes ahead.
     */
    private MatchPrecondition matchPrecondition;
    /**
     * Set to true when matchPrecondition refuses a tap, and cleared when auto match launches or a
     * voice or video permission is granted.
     */
    private boolean pendingAutoMatch;
    private RandomChatChooseVM viewModel;
    private TextView accountText;
    private TextView perCountText;
    private View confirmView;
    /**
     * Built on the first showConfirmDialog call and reused afterwards; accountText, perCountText
     * and confirmView all point into this one dialog's layout.
     */
    private AlertDialog confirmDialog;
    /**
     * Latest page data with SUCCESS status, stored by updateMatchButtons; it stays null until the
     * first successful load, and the permission callbacks and onConfirmClick read its counts and
     * coin values.
     */
    private RandomUserListPageResult userListResult;
    private TextView titleView;

    /**
     * The flag is stored under ARG_WITH_BACK_BTN and decides the toolbar style in initToolbar.
     */
    public static RandomChatChooseFragment newInstance(boolean build) {
        RandomChatChooseFragment fragment = new RandomChatChooseFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_WITH_BACK_BTN, build);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.im_random_chat_choose, container, false);
    }

    @Override
    protected void onViewReady(View rootView, Bundle saveInstanceState) {
        super.onViewReady(rootView, saveInstanceState);
        initViews(rootView);
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // The view model is obtained here rather than in onViewReady, so the click handlers and
        // refreshChooseData work only after the lazy load has happened.
        viewModel = ViewModelProviders.of(this).get(RandomChatChooseVM.class);
        // refresh is started before the observers are attached; LiveData hands its latest value to
        // an observer when observation begins, so a quick reply is not lost.
        loadUserList();
        observeTagUsers();
        observeStatus();
        AnalyticsLogger.logEvent(getContext(), "速聊", "速聊", "进入界面", 1L);
    }

    private void initViews(View rootView) {
        initToolbar();

        loadingView = rootView.findViewById(R.id.loading);

        emptyView = rootView.findViewById(R.id.tv_empty);
        // Tapping the empty view shows the spinner and re-runs a full refresh of the user list.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress();
                viewModel.refresh();
            }
        });
        reloadView = rootView.findViewById(R.id.reload);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // callOnClick runs the empty view's listener directly, so the reload view retries
                // the same way even while the empty view is GONE.
                emptyView.callOnClick();
            }
        });
        autoMatchButton = rootView.findViewById(R.id.auto_match);
        autoMatchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap right after the last one is ignored.
                if (CallStateUtils.isLocked()) {
                    return;
                }
                // When a precondition exists and is not ready, the tap is only recorded in
                // pendingAutoMatch and no match starts.
                if (matchPrecondition != null && !matchPrecondition.isReadyToMatch()) {
                    pendingAutoMatch = true;
                    return;
                }
                pendingAutoMatch = false;
                // Type 0 is auto match; voice uses 1 and video uses 2. Unlike those two, this path
                // asks for no permissions and shows no coin check.
                RandomChatMatchActivity.launch(0);
            }
        });

        videoMatchButton = rootView.findViewById(R.id.video_match);
        videoMatchButton.setOnClickListener(v -> onVideoMatchClick(v));
        voiceMatchButton = rootView.findViewById(R.id.voice_match);
        voiceMatchButton.setOnClickListener(v -> onVoiceMatchClick(v));
        tagCloudView = rootView.findViewById(R.id.tag_cloud);
        tagAdapter = new RandomChatTagAdapter();
        tagCloudView.setAdapter(tagAdapter);

        // The empty view starts hidden; observeTagUsers shows it once the list comes back empty or
        // with a non-zero code.
        hideEmpty();
    }

    private void onVideoMatchClick(View v) {
        if (CallStateUtils.isLocked()) {
            return;
        }
        if (matchPrecondition != null && !matchPrecondition.isReadyToMatch()) {
            pendingAutoMatch = true;
            return;
        }
        // The permission request is asynchronous, and its result goes to onVideoPermissionResult;
        // a request error is dropped, so no match starts.
        PermissionHelper
                .requestPermissions(getActivity(), PermissionHelper.videoCallPermissions())
                .subscribe(granted -> onVideoPermissionResult(granted),
                        error -> ignoreTagError(error));
    }

    private static void ignoreTagError(Throwable error) {
    	//ignore
    }

    private void onVideoPermissionResult(Boolean granted) {
        if (granted) {
            pendingAutoMatch = false;
            // Without page data the counts are unknown, so a granted tap does nothing until the
            // first successful load.
            if (userListResult == null) {
                return;
            }
            // A positive videocount launches type 2 at once; a count of 0 or less routes through
            // the coin confirmation dialog instead.
            if (userListResult.videocount > 0) {
                RandomChatMatchActivity.launch(2);
            } else {
                showConfirmDialog(2, userListResult);
            }
        } else {
            // A denied permission only shows a toast, and pendingAutoMatch is left as it was.
            Toast.makeText(getContext(), R.string.need_permission, Toast.LENGTH_LONG).show();
        }
    }

    private void onVoiceMatchClick(View v) {
        if (CallStateUtils.isLocked()) {
            return;
        }
        if (matchPrecondition != null && !matchPrecondition.isReadyToMatch()) {
            pendingAutoMatch = true;
            return;
        }
        // Same flow as the video button, with voice permissions and the result handled in
        // onVoicePermissionResult.
        PermissionHelper
                .requestPermissions(getActivity(), PermissionHelper.voiceCallPermissions())
                .subscribe((Boolean granted) -> onVoicePermissionResult(granted),
                        error -> ignoreStatusError(error));
    }

    private static void ignoreStatusError(Throwable error) {
    	//ignore
    }

    private void onVoicePermissionResult(Boolean granted) {
        if (granted) {
            pendingAutoMatch = false;
            if (userListResult == null) {
                return;
            }
            // A positive voicecount launches type 1 directly; otherwise the user confirms the
            // per-use coin price first.
            if (userListResult.voicecount > 0) {
                RandomChatMatchActivity.launch(1);
            } else {
                showConfirmDialog(1, userListResult);
            }
        } else {
            Toast.makeText(getContext(), R.string.need_permission, Toast.LENGTH_LONG).show();
        }
    }

    private void showConfirmDialog(int chattype, RandomUserListPageResult pageData) {
        // Only the first call inflates the layout and builds the dialog; later calls reuse it and
        // only refresh its texts.
        if (confirmDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.confirm_dialog_theme);
            confirmView = LayoutInflater.from(getContext())
                    .inflate(R.layout.random_face_chat_confirm, null);
            accountText = (TextView) confirmView.findViewById(R.id.account);
            perCountText = (TextView) confirmView.findViewById(R.id.per_count);
            builder.setView(confirmView);
            confirmDialog = builder.create();
            confirmDialog.getWindow().setBackgroundDrawableResource(R.drawable.im_dialog_bg);
            confirmDialog.setCanceledOnTouchOutside(true);
        }

        RandomChatChooseFragment self = this;
        // The listeners are set again on every show so the ok button captures the current
        // chattype; voice and video share one dialog, and an older listener would launch the wrong
        // type.
        confirmView.findViewById(R.id.ok).setOnClickListener((v) -> self.onConfirmClick(chattype, v));
        confirmView.findViewById(R.id.cancel).setOnClickListener((v) -> self.onCancelClick(v));
        // The balance comes from pageData.givecoin. The price line is set only for types 1 and 2,
        // so any other type keeps whatever text was there before.
        accountText.setText(getString(R.string.im_coin_balance, pageData.givecoin));
        if (chattype == 1) {
            perCountText.setText(getString(R.string.im_voice_per_coin_facecall, pageData.pervoicecoin));
        } else if (chattype == 2) {
            perCountText.setText(getString(R.string.im_video_per_coin_facecall, pageData.pervideocoin));
        }

        confirmDialog.show();
    }

    private void onConfirmClick(int chattype, View v) {
        // The dialog closes first. Then the price is compared with givecoin: for example,
        // pervoicecoin 10 against givecoin 8 toasts the shortage and launches nothing, while 10
        // against 10 launches.
        confirmDialog.cancel();

        if (chattype == 1) {
            if (userListResult.pervoicecoin > userListResult.givecoin) {
                ToastUtil.showToast(getActivity(), R.string.im_coin_not_enough_tips);
                return;
            }
            RandomChatMatchActivity.launch(1);
        } else if (chattype == 2) {
            if (userListResult.pervideocoin > userListResult.givecoin) {
                ToastUtil.showToast(getActivity(), R.string.im_coin_not_enough_tips);
                return;
            }
            RandomChatMatchActivity.launch(2);
        }
    }

    private void onCancelClick(View v) {
        confirmDialog.cancel();
    }


    private void initToolbar() {
        withBackBtn = getArguments().getBoolean(ARG_WITH_BACK_BTN, false);
        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // The navigation icon forwards to the activity's back handling.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        titleView = getView().findViewById(R.id.title_custom);
        titleView.setVisibility(View.GONE);
        // Without the back button, the action bar title is cleared and the custom title view shows
        // the text on the primary color with no up arrow. With it, the standard action bar title
        // and up arrow are used on a dark app bar with white title text.
        if (!withBackBtn) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle((CharSequence) null);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(R.string.chat_single_random_chat);

            ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.im_colorPrimary)));
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } else {
            getView().findViewById(R.id.appbarlayout).setBackgroundResource(R.color.im_color_181a26);
            toolbar.setTitleTextColor(Color.WHITE);

            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.chat_single_random_chat);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        StatusBarHelper.applyStatusBarMargin(getActivity(), toolbar);
    }

    private void updateMatchButtons(RandomUserListPageResult data) {
        // Cached here so the permission callbacks and the confirm dialog later work from this same
        // snapshot.
        userListResult = data;
        String videoCoin = getString(R.string.im_video_match_btn_tips, String.valueOf(data.videocount));
        videoMatchButton.setText(videoCoin);
        String voiceCoin = getString(R.string.im_voice_match_btn_tips, String.valueOf(data.voicecount));
        voiceMatchButton.setText(voiceCoin);

        // Only the exact value 1 shows a button; 0 or any other value hides it.
        if (data.isopenvideochat == 1) {
            videoMatchButton.setVisibility(View.VISIBLE);
        } else {
            videoMatchButton.setVisibility(View.GONE);
        }
        if (data.isopenvoicechat == 1) {
            voiceMatchButton.setVisibility(View.VISIBLE);
        } else {
            voiceMatchButton.setVisibility(View.GONE);
        }
    }

    private void hideMatchButtons() {
        videoMatchButton.setVisibility(View.GONE);
        voiceMatchButton.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page data is reloaded on every resume, so counts and coin values reflect changes
        // made while the screen was away.
        refreshChooseData();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // loadingView is null until initViews has run. The reload is posted 500 ms later on that
        // view's queue, and it runs both when the fragment becomes visible and when it is hidden.
        if (loadingView != null){
            loadingView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshChooseData();
                }
            },500);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void refreshChooseData() {
        // Shows the spinner and asks for new page data; onStatusChanged hides the spinner again
        // once a non-LOADING status arrives.
        showProgress();
        viewModel.loadMore();
    }

    private void observeStatus() {
        RandomChatChooseFragment self = this;
        viewModel.getPageData().observe(this,
                resource -> self.onStatusChanged(resource));
    }

    /**
     * LOADING updates are skipped so the spinner stays up. SUCCESS with data updates the buttons.
     * Anything else, whether an error or a success without data, hides the buttons and toasts the
     * message when one is present.
     */
    private void onStatusChanged(Resource resource) {
        if (resource == null) {
            return;
        }
        if (resource.status == Status.LOADING) {
            return;
        }
        if (resource.status == Status.SUCCESS && resource.data != null) {
            hideProgress();
            updateMatchButtons((RandomUserListPageResult) resource.data);
        } else {
            hideProgress();
            hideMatchButtons();
            if (!TextUtils.isEmpty(resource.message)) {
                ToastUtil.showToast(getActivity(), resource.message);
            }
        }
    }

    private void loadUserList() {
        showProgress();
        viewModel.refresh();
    }

    private void observeTagUsers() {
        // The observer is raw, so each value is cast to ApiResponse of a user list before it is
        // handled.
        viewModel.getUserList().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onTagUsers((ApiResponse<List<RandomChatUserInfo>>) o);
            }

            public void onTagUsers(final ApiResponse<List<RandomChatUserInfo>> apiResponse) {
                if (apiResponse == null) {
                    return;
                }
                // Only code 0 with a non-empty list counts as content; a null list, an empty list
                // or any other code shows the empty view and hides the cloud.
                if (apiResponse.getCode() == 0 && apiResponse.getData() != null && !apiResponse.getData().isEmpty()) {
                    hideProgress();
                    hideEmpty();
                    showTagCloud();
                    // setUsers is posted to the cloud view's queue, so the adapter gets its data
                    // on a later pass of the UI loop, after the cloud has been made visible.
                    tagCloudView.post(new Runnable() {
                        @Override
                        public void run() {
                            tagAdapter.setUsers(apiResponse.getData());
                        }
                    });
                } else {
                    hideProgress();
                    showEmpty();
                    hideTagCloud();
                }
            }
        });
    }

    private void showProgress() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        loadingView.setVisibility(View.GONE);
    }

    private void showEmpty() {
        // Showing the empty view also hides the spinner, so both never show at once from this
        // path.
        hideProgress();
        emptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmpty() {
        emptyView.setVisibility(View.GONE);
    }

    private void showTagCloud() {
        hideProgress();
        tagCloudView.setVisibility(View.VISIBLE);
    }

    private void hideTagCloud() {
        tagCloudView.setVisibility(View.GONE);
    }

    /**
     * May be called at any time, because each tap reads the current value; passing null turns the
     * gate off.
     */
    public void setMatchPrecondition(MatchPrecondition precondition) {
        this.matchPrecondition = precondition;
    }

    /**
     * Host-supplied check that is consulted on every match tap; returning false blocks that tap.
     */
    public interface MatchPrecondition {
        boolean isReadyToMatch();
    }
}
