/*
 * Shows and edits one chat group's settings: it loads the group's cached record through
 * ChatGroupSettingVM and builds every row in code inside a vertical container. Rows are built only
 * when both groupInfo and the activity-scoped data are present, and they are rebuilt whenever
 * either one arrives. The owner can change the name, notice, portrait and verification mode, and
 * any member can toggle not-disturb, clear local records, or quit the group (the owner deletes it
 * instead). Each change goes through QunCache.modifyQun. The VM then updates the local
 * ChatGroupSettingInfo overrides and posts the change set, and the fragment refreshes only the
 * views whose modifiedFlag bits are set. Quit and delete both report on one stream, which clears
 * records and finishes the activity with a disappear flag.
 */
package com.welretra.radella.ui.chat;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.sytavik.welretra.AppComponent;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.response.Status;
import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.lib.GlideApp;
import com.sytavik.welretra.lib.ui.BaseActivity;
import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.lib.ui.ConfirmDialogFragment;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.lib.ui.ResultCallback;
import com.sytavik.welretra.lib.util.PermissionRequester;
import com.sytavik.welretra.qun.QunCache;
import com.sytavik.welretra.qun.QunRecord;
import com.sytavik.welretra.util.AppUrlUtils;
import com.sytavik.welretra.util.SingleLiveEvent;
import com.sytavik.welretra.util.ToastUtil;
import com.sytavik.welretra.protocol.model.MediaUploadResult;
import com.sytavik.welretra.protocol.model.Qun.QunModifiedInfo;
import com.welretra.radella.helper.DisplayUtils;
import com.welretra.radella.ui.ApiAndroidViewModel;
import com.welretra.radella.ui.widget.ImagesActivity;
import com.welretra.radella.widget.BasePopup;
import com.silkroadpk.meelan.R;

public class ChatGroupSettingFragment extends BaseEventFragment {
    /**
     * Only the name and notice codes are handled in onActivityResult; the icon picker code is used
     * through the activity's result callback instead.
     */
    private static final int REQ_CODE_ICON_PICKER = 0x0401;
    private static final int REQ_CODE_MODIFY_GROUP_NAME = 0x0402;
    private static final int REQ_CODE_MODIFY_GROUP_NOTICE = 0x0403;

    /**
     * Vertical layout taken from R.id.setting_container. Every row, divider, spacer and the quit
     * button is appended here, and only its members_containers child survives a rebuild.
     */
    private LinearLayout container;

    /**
     * Reassigned on each rebuildSettings pass, so applyModifiedInfo updates the rows currently on
     * screen. They stay null until the first rebuild reaches them.
     */
    private TextView nameView;
    private ImageView portraitView;
    private TextView noticeView;
    private TextView verificationView;
    private ToggleButton notDisturbSwitch;

    /**
     * Replaced on every infoLive success and null until the first load; most actions return early
     * while it is null.
     */
    private ChatGroupSettingInfo groupInfo;
    /**
     * Child fragment stored under the ChatGroupMemberFragment simple-name tag. It is looked up by
     * tag again before each use, so an instance restored by the fragment manager is picked up.
     */
    private ChatGroupMemberFragment memberFragment;

    private ChatGroupSettingVM viewModel;

    /**
     * groupId drives loading and the member list, and userId is compared with the owner uid in
     * isOwner.
     */
    public static ChatGroupSettingFragment newInstance(long qunid,long uid) {
        ChatGroupSettingFragment fragment = new ChatGroupSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("groupId", qunid);
        bundle.putLong("userId", uid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat_group_setting, container, false);
    }

    /**
     * Inflates the shared row layout without attaching it, sets a 15dp start padding while keeping
     * the other paddings, then appends the row to container. Rows therefore appear in the order
     * the caller creates them.
     */
    private ViewGroup createRow() {
        LinearLayout rowFrame = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_common_row, this.container, false);
        rowFrame.setPaddingRelative(
                DisplayUtils.dpToPx(getContext(), 15.0F),
                rowFrame.getPaddingTop(),
                rowFrame.getPaddingEnd(),
                rowFrame.getPaddingBottom());
        // Optional parts of the shared row start hidden, and each caller re-shows what it needs:
        // the image for the portrait row, the description for the notice row, the switch for
        // not-disturb.
        rowFrame.findViewById(R.id.bubble).setVisibility(View.GONE);
        rowFrame.findViewById(com.sytavik.accountkit.R.id.icon).setVisibility(View.GONE);
        rowFrame.findViewById(R.id.subtext).setVisibility(View.GONE);
        rowFrame.findViewById(R.id.switch_button).setVisibility(View.GONE);
        rowFrame.findViewById(R.id.description).setVisibility(View.GONE);
        ((ViewGroup.MarginLayoutParams) rowFrame.findViewById(R.id.righttext).getLayoutParams()).setMarginEnd(0);
        ((ViewGroup.MarginLayoutParams) rowFrame.findViewById(com.sytavik.accountkit.R.id.image).getLayoutParams()).setMarginEnd(0);
        container.addView(rowFrame);
        return rowFrame;
    }

    /**
     * A 1-pixel full-width line placed between related rows.
     */
    private void addDivider() {
        View divider = new View(getContext());
        divider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.toolbar_divider));
        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        container.addView(divider);

    }

    /**
     * A 15dp gray band that separates groups of rows.
     */
    private void addSpacer() {
        View spacer = new View(getContext());
        spacer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.background_gray));
        spacer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.dpToPx(getContext(), 15.0F)));
        container.addView(spacer);
    }

    @Override
    protected void onViewReady(View root, Bundle savedInstanceState) {
        container = (LinearLayout) root.findViewById(R.id.setting_container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ViewModelProviders.of(this) scopes this VM to the fragment, while getBidViewModel uses
        // the activity scope, so the two live for different lengths of time.
        viewModel = ViewModelProviders.of(this).get(ChatGroupSettingVM.class);
        // Each stream goes through the VM's observeResult wrapper, which calls these callbacks.
        // Only the info stream overrides onError, because without group data there is nothing to
        // show.
        viewModel.getInfoLive().observe(this, viewModel.observeResult(getActivity(), true, true,
                new ApiAndroidViewModel.SimpleResultCallback<ChatGroupSettingInfo>() {
                    @Override
                    public void onError(Resource<ChatGroupSettingInfo> resource) {
                        getActivity().finish();
                    }

                    @Override
                    public void onSuccess(Resource<ChatGroupSettingInfo> resource) {
                        groupInfo = resource.data;
                        onInfoLoaded();
                    }
                }));

        viewModel.getUploadLive().observe(this, viewModel.observeResult(getActivity(), true, true,
                new ApiAndroidViewModel.SimpleResultCallback<MediaUploadResult>() {
                    @Override
                    public void onSuccess(Resource<MediaUploadResult> resource) {
                        applyUploadResult(resource.data);
                    }
                }));

        viewModel.getDeleteLive().observe(this, viewModel.observeResult(getActivity(), true, true,
                new ApiAndroidViewModel.SimpleResultCallback<SharedInstance>() {
                    @Override
                    public void onSuccess(Resource<SharedInstance> resource) {
                        // Runs for both quit and delete because both post to deleteLive. Records
                        // are cleared without a confirm dialog or toast, then the activity returns
                        // RESULT_OK with disappear set to true.
                        clearChatRecords(false);
                        Intent intent = new Intent();
                        intent.putExtra("disappear", true);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                }));

        viewModel.getModifyLive().observe(this, viewModel.observeResult(getActivity(), true, true,
                new ApiAndroidViewModel.SimpleResultCallback<QunModifiedInfo>() {
                    @Override
                    public void onSuccess(Resource<QunModifiedInfo> resource) {
                        applyModifiedInfo(resource.data);
                    }
                })
        );

        // The settings rows are built when the activity-scoped data arrives, and again when
        // groupInfo loads. If that data comes first, the earlier build stops after the name row
        // because groupInfo is still null.
        getBidViewModel().getDataLive().observe(this, resource -> handleInfoResult(resource));
        // Loading starts only after all observers are attached.
        viewModel.loadInfo(getArguments().getLong("groupId"));
    }

    /**
     * Handles the activity-scoped resource. Null (no data yet, or the value onDestroyView leaves)
     * is ignored and ERROR finishes the activity. Any other status first pushes ownership to the
     * member fragment, then rebuilds all settings rows.
     */
    private void handleInfoResult(Resource resource) {
        if (resource == null) return;
        if (resource.status == Status.ERROR) {
            getActivity().finish();
            return;
        }
        updateMemberFragment();
        rebuildSettings();
    }

    private ChatGroupSettingActivity.ChatGroupSettingBidVM getBidViewModel() {
        return ViewModelProviders.of(getActivity()).get(ChatGroupSettingActivity.ChatGroupSettingBidVM.class);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resets the shared activity-scoped value. The observer here is bound to the fragment, not
        // its view, so it receives this null and handleInfoResult skips it.
        getBidViewModel().getDataLive().setValue(null);
    }

    /**
     * Refreshes only the views whose bits are set. Example: flag 0x41 resets the name text and
     * reruns updateNotice, and a flag with 2 or 4 reloads the portrait. It reads groupInfo, which
     * the VM listener has already updated before the success is posted.
     */
    private void applyModifiedInfo(QunModifiedInfo qunModifiedInfo) {
        if (groupInfo == null || qunModifiedInfo == null) return;
        // each bit of modifiedFlag marks one changed field
        if ((qunModifiedInfo.modifiedFlag & 1) != 0) {
            nameView.setText(groupInfo.getName());
        }
        if ((qunModifiedInfo.modifiedFlag & 0x40) != 0) {
            updateNotice();
        }
        if ((qunModifiedInfo.modifiedFlag & 2) != 0
                || (qunModifiedInfo.modifiedFlag & 4) != 0) {
            loadPortrait();
        }
        if ((qunModifiedInfo.modifiedFlag & 0x80) != 0) {
            verificationView.setText(groupInfo.getVerificationText(getContext()));
        }
        if ((qunModifiedInfo.modifiedFlag & 0x100) != 0) {
            // The options menu is re-evaluated first, then the switch is aligned. CompoundButton
            // notifies its listener only when the checked state actually changes, so no second
            // request is sent when the switch already matches.
            refreshNotDisturb();
            if (notDisturbSwitch != null) notDisturbSwitch.setChecked(groupInfo.isNotDisturb());
        }
    }

    /**
     * Hides the description line when the announcement is empty. getAnnounce falls back to the
     * record's text when the local override is empty.
     */
    private void updateNotice() {
        if (groupInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(groupInfo.getAnnounce())) {
            noticeView.setVisibility(View.GONE);
        } else {
            noticeView.setVisibility(View.VISIBLE);
            noticeView.setText(groupInfo.getAnnounce());
        }
    }

    /**
     * Passes the current activity-scoped value through handleInfoResult. If that data has not
     * arrived yet, the call sees null and returns, and the row build waits for the data's own
     * observer call.
     */
    private void onInfoLoaded() {
        updateTitle(0);
        showMemberList();
        handleInfoResult(getBidViewModel().getDataLive().getValue());
    }

    private void updateTitle(int count) {
        if (groupInfo == null) return;
        ((LoginAwareActivity) getActivity()).getSupportActionBar()
                .setTitle(groupInfo.getName());
    }

    /**
     * If a tagged member fragment already exists, it is only asked to reload. Otherwise one is
     * added with the owner uid as its single master.
     */
    private void showMemberList() {
        if (reloadMembers(true)) {
            return;
        }
        if (groupInfo == null) {
            return;
        }
        boolean masterVisible = isOwner();
        // Owners can always invite. Others can invite unless the mode is VERIFY_NOT_ALLOW_ALL, the
        // only mode for which needsVerification returns true.
        boolean inviteEnabled = masterVisible || !groupInfo.needsVerification();
        memberFragment = ChatGroupMemberFragment.newInstance(getArguments().getLong("groupId"),
                new long[]{(groupInfo.getOwnerUid())}, 1, inviteEnabled, masterVisible);
        getChildFragmentManager().beginTransaction()
                .add(R.id.members_containers, memberFragment, ChatGroupMemberFragment.class.getSimpleName())
                .commit();
    }

    /**
     * @return true if notified
     */
    private boolean reloadMembers(boolean visible) {
        memberFragment = (ChatGroupMemberFragment) getChildFragmentManager().findFragmentByTag(ChatGroupMemberFragment.class.getSimpleName());
        if (memberFragment != null) {
            memberFragment.loadMembers(visible);
            return true;
        }
        return false;
    }

    /**
     * Sends the current ownership to an existing member fragment. It does nothing before groupInfo
     * loads or before that fragment is added.
     */
    private void updateMemberFragment() {
        if (groupInfo == null) return;
        memberFragment = (ChatGroupMemberFragment) getChildFragmentManager().findFragmentByTag(ChatGroupMemberFragment.class.getSimpleName());
        if (memberFragment != null) {
            memberFragment.updateMasters(isOwner(), new long[]{groupInfo.getOwnerUid()});
        }
    }

    /**
     * Recreates all settings rows from groupInfo in a fixed order: name, id, portrait, optional
     * location, notice, owner-only verification, not-disturb, clear records, and the quit or
     * delete button, with dividers and spacers between them.
     */
    private void rebuildSettings() {
        // Walks backwards so that removing a child does not shift the indices still to visit; the
        // member list container stays in place.
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            View child = container.getChildAt(i);
            if (child.getId() != R.id.members_containers) {
                container.removeView(child);
            }
        }
        addSpacer();
        ViewGroup row;
        row = createRow();
        ((TextView) row.findViewById(com.sytavik.accountkit.R.id.text)).setText(R.string.chat_group_name);
        nameView = (TextView) row.findViewById(R.id.righttext);
        if (groupInfo == null || nameView == null) return;
        nameView.setText(groupInfo.getName());
        row.setOnClickListener(this::onNameClick);
        addDivider();

        row = createRow();
        ((TextView) row.findViewById(com.sytavik.accountkit.R.id.text)).setText(R.string.chat_group_id);
        // The id is display-only, so its arrow is hidden and no click listener is set.
        row.findViewById(com.sytavik.accountkit.R.id.right_icon).setVisibility(View.INVISIBLE);
        ((TextView) row.findViewById(R.id.righttext)).setText(Long.toString(groupInfo.getQunId()));
        addDivider();

        row = createRow();
        ((TextView) row.findViewById(com.sytavik.accountkit.R.id.text)).setText(R.string.chat_group_portrait);
        portraitView = (ImageView) row.findViewById(com.sytavik.accountkit.R.id.image);
        portraitView.setVisibility(View.VISIBLE);
        loadPortrait();
        // Non-owners can only preview an existing image, so with no icon the arrow is hidden. The
        // click still reaches onPortraitClick, where showPortraitPreview returns on an empty url.
        if (!isOwner() && TextUtils.isEmpty(groupInfo.getIconUrl())) {
            row.findViewById(com.sytavik.accountkit.R.id.right_icon).setVisibility(View.INVISIBLE);
        }
        row.setOnClickListener(this::onPortraitClick);
        // The location row appears only when the record has location text. It is clickable only
        // when Play services report success and hasValidLocation holds; otherwise its arrow is
        // hidden and its listener cleared.
        if (!TextUtils.isEmpty(groupInfo.getLocation())) {
            addDivider();
            row = createRow();
            ((TextView) row.findViewById(com.sytavik.accountkit.R.id.text)).setText(R.string.chat_group_place);
            TextView location = (TextView) row.findViewById(R.id.righttext);
            location.setCompoundDrawablePadding(DisplayUtils.dpToPx(getContext(), 2.0F));
            location.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.chat_group_location_prefix, 0, 0, 0);
            location.setText(groupInfo.getLocation());
            if (isPlayServicesAvailable(getContext()) && groupInfo.hasValidLocation()) {
                row.setOnClickListener(this::onLocationClick);
            } else {
                row.findViewById(com.sytavik.accountkit.R.id.right_icon).setVisibility(View.INVISIBLE);
                row.setOnClickListener(null);
            }
        }
        addDivider();
        row = createRow();
        ((TextView) row.findViewById(com.sytavik.accountkit.R.id.text)).setText(R.string.chat_group_notice);
        // The notice uses the row's description line, which updateNotice shows only when there is
        // text. It is capped at three lines with an ending ellipsis.
        noticeView = (TextView) row.findViewById(R.id.description);
        noticeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        noticeView.setMaxLines(3);
        noticeView.setEllipsize(TextUtils.TruncateAt.END);
        updateNotice();
        row.setOnClickListener(this::onNoticeClick);

        // Only the owner gets the verification row and a fresh verificationView.
        if (isOwner()) {
            addSpacer();
            row = createRow();
            ((TextView) row.findViewById(com.sytavik.accountkit.R.id.text)).setText(R.string.chat_group_verification);
            verificationView = (TextView) row.findViewById(R.id.righttext);
            verificationView.setText(groupInfo.getVerificationText(getContext()));
            row.setOnClickListener(this::onVerificationClick);
        }
        addSpacer();
        row = createRow();
        row.findViewById(com.sytavik.accountkit.R.id.right_icon).setVisibility(View.INVISIBLE);
        ((TextView) row.findViewById(com.sytavik.accountkit.R.id.text)).setText(R.string.chat_group_not_disturb);
        notDisturbSwitch = (ToggleButton) row.findViewById(R.id.switch_button);
        notDisturbSwitch.setVisibility(View.VISIBLE);
        // The checked state is set before the listener is attached, so building the row sends no
        // not-disturb request.
        notDisturbSwitch.setChecked(groupInfo.isNotDisturb());
        notDisturbSwitch.setOnCheckedChangeListener(this::onNotDisturbChanged);
        // Turns the options menu on when not-disturb is on; turning it off is left to
        // refreshNotDisturb.
        if (groupInfo.isNotDisturb()) {
            setHasOptionsMenu(true);
        }
        addSpacer();
        row = createRow();
        ((TextView) row.findViewById(com.sytavik.accountkit.R.id.text)).setText(R.string.chat_group_delete_message);
        row.findViewById(com.sytavik.accountkit.R.id.right_icon).setVisibility(View.INVISIBLE);
        row.setOnClickListener(this::onClearClick);
        addSpacer();
        // The button takes its look from the red_btn style through a themed context. Owners see
        // delete and others see exit, matching the action onQuitClick confirms.
        AppCompatButton quitBtn = new AppCompatButton(new ContextThemeWrapper(getContext(), R.style.red_btn));
        quitBtn.setText(isOwner() ? R.string.chat_group_delete : R.string.chat_group_exit);
        quitBtn.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        quitBtn.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addView(quitBtn);
        ((ViewGroup.MarginLayoutParams) quitBtn.getLayoutParams()).setMarginStart(DisplayUtils.dpToPx(getContext(), 16.0F));
        ((ViewGroup.MarginLayoutParams) quitBtn.getLayoutParams()).setMarginEnd(DisplayUtils.dpToPx(getContext(), 16.0F));
        quitBtn.setOnClickListener(this::onQuitClick);
        addSpacer();
    }

    private void onNameClick(View v) {
        editGroupName();
    }

    /**
     * Owners pick a new icon; everyone else can only view the current one.
     */
    private void onPortraitClick(View v) {
        if (isOwner()) {
            openIconPicker();
        } else {
            showPortraitPreview(portraitView);
        }
    }

    private void onLocationClick(View v) {
        requestLocation();
    }

    private void onNoticeClick(View v) {
        editNotice();
    }

    private void onVerificationClick(View v) {
        showVerificationDialog();
    }

    private void onNotDisturbChanged(CompoundButton buttonView, boolean isChecked) {
        setNotDisturb(isChecked);
    }

    private void onClearClick(View v) {
        clearChatRecords(true);
    }

    /**
     * Both paths ask for confirmation first. The chosen VM call then reports through deleteLive.
     */
    private void onQuitClick(View v) {
        if (isOwner()) {
            showConfirmDialog(getString(R.string.chat_group_delete), this::deleteGroup);
        } else {
            showConfirmDialog(getString(R.string.chat_group_exit), this::quitGroup);
        }
    }

    /**
     * Each option sends its mode through setVerificationMode and dismisses the popup, and cancel
     * only dismisses. Nothing changes locally here; the shown text is refreshed by
     * applyModifiedInfo after the request succeeds.
     */
    private void showVerificationDialog() {
        BasePopup popup = new BasePopup(getActivity()) {
            @Override
            protected View createContentView() {
                View content = LayoutInflater.from(getActivity())
                        .inflate(R.layout.chat_group_verification_list, null);
                content.findViewById(R.id.allow_all).setOnClickListener(this::onAllowAllClick);
                content.findViewById(R.id.not_allow_all).setOnClickListener(this::onNotAllowAllClick);
                content.findViewById(R.id.allow_by_master).setOnClickListener(this::onAllowByMasterClick);
                content.findViewById(R.id.cancel).setOnClickListener(this::onCancelClick);
                return content;
            }

            private void onAllowAllClick(View v) {
                setVerificationMode(ChatGroupSettingInfo.VERIFY_ALLOW_ALL);
                dismiss();
            }

            private void onNotAllowAllClick(View v) {
                setVerificationMode(ChatGroupSettingInfo.VERIFY_NOT_ALLOW_ALL);
                dismiss();
            }

            private void onAllowByMasterClick(View v) {
                setVerificationMode(ChatGroupSettingInfo.VERIFY_ALLOW_BY_MASTER);
                dismiss();
            }

            private void onCancelClick(View v) {
                dismiss();
            }
        };
        popup.show();
    }

    /**
     * Name and notice editors both return their text under modify_content. Each request code
     * starts its own modify call, and results other than RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_MODIFY_GROUP_NAME
                && resultCode == Activity.RESULT_OK) {
            modifyName(data.getStringExtra("modify_content"));
        }

        if (requestCode == REQ_CODE_MODIFY_GROUP_NOTICE
                && resultCode == Activity.RESULT_OK) {
            modifyNotice(data.getStringExtra("modify_content"));
        }
    }

    private void modifyName(String name) {
        if (groupInfo == null) return;
        viewModel.modifyName(groupInfo, name);
    }

    private void modifyNotice(String announce) {
        if (groupInfo == null) return;
        viewModel.modifyAnnounce(groupInfo, announce);
    }

    /**
     * Forwards the uploaded image and thumbnail paths as one portrait change. It is ignored until
     * groupInfo loads.
     */
    private void applyUploadResult(MediaUploadResult result) {
        if (groupInfo == null) return;
        viewModel.modifyPortrait(groupInfo, result.imagepath, result.thumbnailpath);
    }

    /**
     * Loads the thumbnail url if present, otherwise the full image, resolved through AppUrlUtils
     * with the default portrait as placeholder. With neither url, the default drawable itself is
     * loaded into the view.
     */
    private void loadPortrait() {
        if (groupInfo == null) return;
        if (!TextUtils.isEmpty(groupInfo.getPortraitUrl())) {
            GlideApp.with(this)
                    .load(AppUrlUtils.resolveUrl(groupInfo.getPortraitUrl()))
                    .placeholderId(R.drawable.chat_group_default_portrait)
                    .into(portraitView);
        } else {
            GlideApp.with(this)
                    .load(Integer.valueOf(R.drawable.chat_group_default_portrait))
                    .into(portraitView);
        }
    }

    /**
     * Registers a callback with the host activity instead of using onActivityResult. attach
     * launches the icon activity with REQ_CODE_ICON_PICKER, getResultCode reports that same code,
     * and an OK result reloads the portrait from groupInfo.
     */
    private void openIconPicker() {
        if (groupInfo == null || getActivity() == null) return;
        ((LoginAwareActivity) getActivity()).addResultCallback(new ResultCallback() {

            @Override
            public void attach(BaseActivity activity) {
                ChatGroupIconActivity.startForResult(activity, REQ_CODE_ICON_PICKER, groupInfo.getQunId());
            }

            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    loadPortrait();
                }
            }

            @Override
            public int getResultCode() {
                return REQ_CODE_ICON_PICKER;
            }
        });
    }

    /**
     * Opens the full image, preferring groupheadurl over the thumbnail (the reverse of
     * getPortraitUrl), and passes the tapped view to launchSingleImage. It does nothing when the
     * group has no image.
     */
    private void showPortraitPreview(ImageView imageView) {
        String url = groupInfo.getIconUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ImagesActivity.launchSingleImage(getContext(), imageView, url);
    }

    /**
     * A return value of 0 is the library's success code, meaning Play services are usable on this
     * device.
     */
    private static boolean isPlayServicesAvailable(Context context) {
        return com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0;
    }

    /**
     * Owners open an editor that returns its text to onActivityResult under
     * REQ_CODE_MODIFY_GROUP_NAME. Others get a read-only view that returns no result.
     */
    private void editGroupName() {
        if (isOwner()) {
            ChatGroupEditorActivity.startEditForResult(this,
                    REQ_CODE_MODIFY_GROUP_NAME,
                    getString(R.string.chat_group_name),
                    groupInfo.getName(),
                    false, 0, 30);
        } else {
            ChatGroupEditorActivity.startReadOnly(this,
                    getString(R.string.chat_group_name),
                    groupInfo.getName(), 0);
        }
    }

    /**
     * Asks for fine and coarse location. The single Boolean result reaches onLocationPermission on
     * the main thread, errors go to an empty consumer, and bindUntilDestroy ties the subscription
     * to this fragment.
     */
    private void requestLocationPermission() {
        final String[] perms = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        new PermissionRequester(getActivity()).
                requestAnyGranted(perms).
                subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).
                observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).
                as(this.<Boolean>bindUntilDestroy()).
                subscribe(this::onLocationPermission, io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    private void onLocationPermission(Boolean granted) {
        if (granted) {
            openMap();
        } else {
            ToastUtil.showToast(getActivity(), R.string.gps_denied);
        }
    }

    /**
     * Any exception from opening the map is caught and printed, so a failure leaves the settings
     * screen running.
     */
    public void openMap() {
        try {
            GoogleMapMarker.open(groupInfo.getLocation(), groupInfo.getLatitude(), groupInfo.getLongitude());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestLocation() {
        requestLocationPermission();
    }

    /**
     * Same split as editGroupName, but the owner's editor accepts empty text, so an owner can
     * clear the announcement. The result returns under REQ_CODE_MODIFY_GROUP_NOTICE.
     */
    private void editNotice() {
        if (isOwner()) {
            ChatGroupEditorActivity.startEditForResultAllowEmpty(this,
                    REQ_CODE_MODIFY_GROUP_NOTICE,
                    getString(R.string.chat_group_notice),
                    groupInfo.getAnnounce(),
                    false, true,
                    3, 280);
        } else {
            ChatGroupEditorActivity.startReadOnly(this,
                    getString(R.string.chat_group_notice),
                    groupInfo.getAnnounce(),
                    3);
        }
    }

    private void setVerificationMode(int modeIndex) {
        if (groupInfo == null) return;
        viewModel.modifyVerification(groupInfo, modeIndex);
    }

    /**
     * Builds the dialog from bare arguments with outside-tap cancel disabled. The action runs only
     * when the dismiss event reports true.
     */
    private void showConfirmDialog(String desc, Runnable action) {
        ConfirmDialogFragment f = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putString("desc", desc);
        args.putBoolean("cancel_outside", false);
        f.setArguments(args);
        // The observer is tied to this fragment's lifecycle, so LiveData stops delivering once the
        // fragment is destroyed.
        f.getDismissEvent().observe(this, confirmed -> runIfConfirmed(action, confirmed));
        f.show(getFragmentManager(), ConfirmDialogFragment.class.getSimpleName());
    }

    private static void runIfConfirmed(Runnable action, Boolean confirmed) {
        if (confirmed && action != null) {
            action.run();
        }
    }

    private void setNotDisturb(boolean notDisturb) {
        if (groupInfo == null) return;
        viewModel.modifyNotDisturb(groupInfo, notDisturb);
    }

    /**
     * With requestConfirm, the user is asked first and gets a toast. Without it, as after a quit
     * or delete, records are cleared silently. The application context is taken so the background
     * work keeps no reference to the activity.
     */
    private void clearChatRecords(boolean requestConfirm) {
        if (groupInfo == null) return;

        if (requestConfirm) {
            showClearConfirm(getContext().getApplicationContext(), groupInfo.getQunId());
        } else {
            clearRecords(getContext().getApplicationContext(), groupInfo.getQunId(), false);
        }
    }

    private void showClearConfirm(Context context,
                                  long qunId) {
        // Built through newInstance, then its arguments are changed before showing to disable
        // outside-tap cancel.
        ConfirmDialogFragment f = ConfirmDialogFragment.newInstance(getString(R.string.chat_group_delete_message_confirm));
        f.getArguments().putBoolean("cancel_outside", false);
        f.getDismissEvent().observe(this, confirmed -> onClearConfirmed(context, qunId, confirmed));
        f.show(getFragmentManager(), ConfirmDialogFragment.class.getSimpleName());
    }

    private void onClearConfirmed(Context context,
                                  long qunId, Boolean confirmed) {
        if (!confirmed) {
            return;
        }
        clearRecords(context, qunId, true);
    }

    /**
     * Starts the background clear and, when asked, shows the success toast right away without
     * waiting for that work.
     */
    private void clearRecords(Context context,
                              long qunId,
                              boolean showToast) {
        clearLocalRecords(context, qunId);
        if (showToast) {
            ToastUtil.showToast(getActivity(), R.string.chat_group_delete_record_success);
        }
    }

    /**
     * Runs clearLocalRecordsNow on an IO thread; the returned value and any error both go to empty
     * consumers.
     */
    private void clearLocalRecords(Context context,
                                   long qunId) {
        io.reactivex.Observable.fromCallable(() -> clearLocalRecordsNow(context, qunId))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    /**
     * Clearing means calling markRead for this group on the notify API obtained from the
     * application, which must implement AppComponent. SharedInstance.instance is returned because
     * fromCallable in RxJava 2 rejects null values.
     */
    private static SharedInstance clearLocalRecordsNow(Context context,
                                                       long qunId) {
        ((AppComponent) context.getApplicationContext()).getGroupNotifyApi().markRead(qunId);
        return SharedInstance.instance;
    }

    /**
     * Dismisses the whole group; the result arrives on deleteLive.
     */
    private void deleteGroup() {
        if (groupInfo == null) return;
        viewModel.deleteGroup(groupInfo);
    }

    /**
     * Leaves the group; the result arrives on the same deleteLive stream as deleteGroup.
     */
    private void quitGroup() {
        if (groupInfo == null) return;
        viewModel.quitGroup(groupInfo);
    }

    /**
     * Compares the record's owner uid with the userId argument. Before groupInfo loads it returns
     * false, so owner-only rows and actions are withheld.
     */
    private boolean isOwner() {
        if (groupInfo == null) {
            return false;
        }
        return groupInfo.getOwnerUid() == getArguments().getLong("userId");
    }

    /**
     * Re-evaluates whether the options menu is shown each time the base class reports a visibility
     * change.
     */
    @Override
    public void onVisibilityChanged(boolean hidden) {
        super.onVisibilityChanged(hidden);
        refreshNotDisturb();
    }

    /**
     * The menu, and with it action_no_disturb, is offered only while not-disturb is on; without
     * groupInfo it is removed.
     */
    private void refreshNotDisturb() {
        if (groupInfo != null) setHasOptionsMenu(groupInfo.isNotDisturb());
        else setHasOptionsMenu(false);
    }

    /**
     * When shown again, the not-disturb state is re-applied, the member list is told it is not visible,
     * and the keyboard is closed.
     */
    @Override
    public void onHiddenChanged(boolean isVisible) {
        super.onHiddenChanged(isVisible);
        if (!isVisible) {
            refreshNotDisturb();
            reloadMembers(false);
            LoginAwareActivity.hideKeyboard(getActivity().getWindow().getDecorView());
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_chat_group_setting, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * action_no_disturb is consumed by returning true, and other items go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_no_disturb) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Wraps one QunRecord with local overrides for name, announcement, not-disturb and
     * verification mode. The VM writes these after a successful modify, so later reads show the
     * new values without a new record.
     */
    public static class ChatGroupSettingInfo {
        /**
         * Local mode codes that differ from the record's authority values: ALLOW_ALL 1 pairs with
         * authority 0, ALLOW_BY_MASTER 3 with 1, and NOT_ALLOW_ALL 2 with 2.
         */
        public static final int VERIFY_ALLOW_ALL = 1;
        public static final int VERIFY_NOT_ALLOW_ALL = 2;
        public static final int VERIFY_ALLOW_BY_MASTER = 3;

        private QunRecord source;
        private String name;
        private String announce;
        /**
         * -1 means not yet read from the record; once cached, 0 means off and 1 means on.
         */
        private int notDisturbState = -1;
        /**
         * 0 means not yet derived; any other value is one of the VERIFY_ constants.
         */
        private int verificationMode = 0;

        private ChatGroupSettingInfo() {
        }

        public static ChatGroupSettingInfo of(QunRecord qun) {
            ChatGroupSettingInfo info = new ChatGroupSettingInfo();
            info.source = qun;
            return info;
        }

        public QunRecord getSource() {
            return source;
        }

        /**
         * Fills the mode cache on first use. Example: authority 1 stores VERIFY_ALLOW_BY_MASTER
         * and returns false, and authority 2 stores VERIFY_NOT_ALLOW_ALL and returns true. Any
         * other authority leaves the mode at 0 and returns false, so the next call tries again.
         */
        boolean needsVerification() {
            if (verificationMode != 0) {
                return verificationMode == VERIFY_NOT_ALLOW_ALL;
            }

            // derives the mode from the server's authority value
            switch (source.authority) {
                case 0:
                    verificationMode = VERIFY_ALLOW_ALL;
                    break;

                case 1:
                    verificationMode = VERIFY_ALLOW_BY_MASTER;
                    break;

                case 2:
                    verificationMode = VERIFY_NOT_ALLOW_ALL;
                    break;
            }
            return verificationMode == VERIFY_NOT_ALLOW_ALL;
        }

        /**
         * An empty override falls back to source.groupname and caches it, so setName with empty
         * text shows the record's name again.
         */
        String getName() {
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
            return name = source.groupname;
        }

        void setName(String name) {
            this.name = name;
        }

        long getQunId() {
            return source.qunid;
        }

        String getLocation() {
            return source.location;
        }

        boolean hasValidLocation() {
            return Math.abs(source.latitude) <= 91.0 && Math.abs(source.longitude) <= 181.0;
        }

        double getLatitude() {
            return source.latitude;
        }

        double getLongitude() {
            return source.longitude;
        }

        void setGroupHeadUrl(String headUrl) {

        }

        public void setGroupThumbUrl(String thumbUrl) {

        }

        void setVerificationModeValue(int modeIndex) {
            verificationMode = modeIndex;
        }

        /**
         * Calls needsVerification only to fill the mode cache. If the record's authority matches
         * no case, the mode stays 0 and the returned text is empty.
         */
        String getVerificationText(Context context) {
            if (verificationMode == 0) {
                needsVerification();
            }
            String text = "";
            switch (verificationMode) {
                case VERIFY_ALLOW_ALL:
                    text = context.getString(R.string.chat_group_verification_allow_all);
                    break;

                case VERIFY_ALLOW_BY_MASTER:
                    text = context.getString(R.string.chat_group_verification_allow_by_master);
                    break;

                case VERIFY_NOT_ALLOW_ALL:
                    text = context.getString(R.string.chat_group_verification_not_allow_all);
                    break;
            }
            return text;
        }

        /**
         * Reads source.notDisturb once; after setNotDisturbValue, the override wins.
         */
        boolean isNotDisturb() {
            if (notDisturbState == -1) {
                notDisturbState = source.notDisturb ? 1 : 0;
            }
            return notDisturbState == 1;
        }

        void setNotDisturbValue(boolean notDisturb) {
            notDisturbState = notDisturb ? 1 : 0;
        }

        /**
         * Like getName: an empty override falls back to source.announce and caches it.
         */
        String getAnnounce() {
            if (!TextUtils.isEmpty(announce)) {
                return announce;
            }
            return announce = source.announce;
        }

        void setAnnounce(String announce) {
            this.announce = announce;
        }

        /**
         * Prefers the thumbnail for the small row image, then the full image, otherwise empty;
         * loadPortrait treats empty as having no image.
         */
        String getPortraitUrl() {
            String headurl = source.groupheadurl;
            String url = source.groupthumbheadurl;
            if (!TextUtils.isEmpty(url)) {
                return url;
            } else if (!TextUtils.isEmpty(headurl)) {
                return headurl;
            } else {
                return "";
            }
        }

        /**
         * Prefers the full image for previews, then the thumbnail, otherwise empty;
         * showPortraitPreview returns on empty.
         */
        String getIconUrl() {
            String groupheadurl = source.groupheadurl;
            if (!TextUtils.isEmpty(groupheadurl)) {
                return groupheadurl;
            }
            String groupthumbheadurl = source.groupthumbheadurl;
            if (!TextUtils.isEmpty(groupthumbheadurl)) {
                return groupthumbheadurl;
            }
            return "";
        }

        long getOwnerUid() {
            return source.ownerUid;
        }
    }

    /**
     * Fragment-scoped ViewModel that runs cache calls off the main thread and posts each outcome
     * to one of four SingleLiveEvent streams. All field changes share modifyLive, and quit and
     * delete share deleteLive, so one observer serves each group.
     */
    public static class ChatGroupSettingVM extends ApiAndroidViewModel {
        private android.arch.lifecycle.MutableLiveData<Resource<ChatGroupSettingInfo>> infoLive = new SingleLiveEvent<>();
        private android.arch.lifecycle.MutableLiveData<Resource<MediaUploadResult>> uploadLive = new SingleLiveEvent<>();
        private android.arch.lifecycle.MutableLiveData<Resource<SharedInstance>> deleteLive = new SingleLiveEvent<>();
        private android.arch.lifecycle.MutableLiveData<Resource<QunModifiedInfo>> modifyLive = new SingleLiveEvent<>();

        public ChatGroupSettingVM(Application application) {
            super(application);
        }

        /**
         * Each record the cache emits becomes a new ChatGroupSettingInfo, passes through the base
         * class's resultTransformer, and is set on infoLive on the main thread. The subscription
         * is handed to addDisposable.
         */
        public void loadInfo(long qunId) {
            addDisposable(fetchInfo(qunId)
                    .compose(resultTransformer())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(this::postInfo));
        }

        private void postInfo(Resource r) {
            infoLive.setValue(r);
        }

        /**
         * Builds a change set for this group and, on success, stores the name from the returned
         * record as the local override.
         */
        void modifyName(ChatGroupSettingInfo info, String newName) {
            QunModifiedInfo changes = new QunModifiedInfo();
            changes.qunid = info.getQunId();
            changes.modifyName(newName);
            modifyInfo(changes, newQun -> applyName(info, newQun));
        }

        private static void applyName(ChatGroupSettingInfo qunInfo, QunRecord newQun) {
            qunInfo.setName(newQun.groupname);
        }

        /**
         * Shared path for every field change. Loading is posted when the request is subscribed,
         * and on success the listener updates the local info before success is posted. Failures
         * post an error result built by errorResult.
         */
        private void modifyInfo(QunModifiedInfo changes,
                                ChatGroupSettingVM.OnGroupUpdateListener listener) {
            addDisposable(QunCache.getInstance()
                    .modifyQun(changes)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnSubscribe(this::onModifyStart)
                    .subscribe(newQun -> notifyModified(listener, changes, newQun),
                            this::onModifyError));
        }

        private void onModifyStart(io.reactivex.disposables.Disposable disposable) {
            modifyLive.setValue(Resource.loading(null));
        }

        /**
         * The listener must run first: the fragment's modifyLive observer reads groupInfo right
         * away, and the new values must already be there.
         */
        private void notifyModified(ChatGroupSettingVM.OnGroupUpdateListener listener, QunModifiedInfo changes, QunRecord updatedQun) {
            if (listener != null) {
                listener.onUpdate(updatedQun);
            }
            modifyLive.setValue(Resource.success(changes));
        }

        private void onModifyError(Throwable t) {
            modifyLive.setValue(errorResult(t, true));
        }

        /**
         * Sends the new announcement and, on success, stores the returned record's announce text
         * as the local override.
         */
        void modifyAnnounce(ChatGroupSettingInfo info, String newAnnounce) {
            QunModifiedInfo changes = new QunModifiedInfo();
            changes.qunid = info.getQunId();
            changes.moidifyAnnounce(newAnnounce);
            modifyInfo(changes, newQun -> applyAnnounce(info, newQun));
        }

        private static void applyAnnounce(ChatGroupSettingInfo qunInfo, QunRecord newQun) {
            qunInfo.setAnnounce(newQun.announce);
        }

        /**
         * Sends the new image and thumbnail paths as one change on the shared modify path.
         */
        void modifyPortrait(ChatGroupSettingInfo info, String headUrl, String thumbUrl) {
            QunModifiedInfo changes = new QunModifiedInfo();
            changes.qunid = info.getQunId();
            changes.modifyPortrait(headUrl, thumbUrl);
            modifyInfo(changes, newQun -> applyPortrait(info, newQun));
        }

        private static void applyPortrait(ChatGroupSettingInfo info, QunRecord newQun) {
            info.setGroupHeadUrl(newQun.groupheadurl);
            info.setGroupThumbUrl(newQun.groupthumbheadurl);
        }

        /**
         * Sends the new not-disturb state and, on success, caches the value returned in the
         * record.
         */
        void modifyNotDisturb(ChatGroupSettingInfo info, boolean notDisturb) {
            QunModifiedInfo changes = new QunModifiedInfo();
            changes.qunid = info.getQunId();
            changes.moidfyNotDisturb(notDisturb);
            modifyInfo(changes, newQun -> applyNotDisturb(info, newQun));
        }

        private static void applyNotDisturb(ChatGroupSettingInfo info, QunRecord newQun) {
            info.setNotDisturbValue(newQun.notDisturb);
        }

        void modifyVerification(ChatGroupSettingInfo info, int modeIndex) {
            QunModifiedInfo changes = new QunModifiedInfo();
            changes.qunid = info.getQunId();
            // maps the verification mode to the server's authority value
            int authorityInt = -1;
            switch (modeIndex) {
                case ChatGroupSettingInfo.VERIFY_ALLOW_ALL:
                    authorityInt = 0;
                    break;

                case ChatGroupSettingInfo.VERIFY_ALLOW_BY_MASTER:
                    authorityInt = 1;
                    break;

                case ChatGroupSettingInfo.VERIFY_NOT_ALLOW_ALL:
                    authorityInt = 2;
                    break;
            }
            // An unknown mode sends nothing and posts nothing to modifyLive.
            if (authorityInt == -1) {
                return;
            }
            changes.modifyAuthority(authorityInt);
            modifyInfo(changes, newQun -> applyVerification(info, newQun));
        }

        /**
         * Reverse of modifyVerification's mapping, applied to the returned record. Unlike
         * needsVerification, any authority other than 0 or 1 becomes VERIFY_NOT_ALLOW_ALL.
         * Example: authority 2 stores mode 2.
         */
        private static void applyVerification(ChatGroupSettingInfo info, QunRecord newQun) {
            int modeIndex;
            if (newQun.authority == 0) {
                modeIndex = ChatGroupSettingInfo.VERIFY_ALLOW_ALL;
            } else if (newQun.authority == 1) {
                modeIndex = ChatGroupSettingInfo.VERIFY_ALLOW_BY_MASTER;
            } else {
                modeIndex = ChatGroupSettingInfo.VERIFY_NOT_ALLOW_ALL;
            }

            info.setVerificationModeValue(modeIndex);
        }

        /**
         * Leaves the group through the cache. Loading, success carrying SharedInstance.instance,
         * or an error goes to deleteLive, which the fragment handles the same way as a delete.
         */
        void quitGroup(ChatGroupSettingInfo info) {
            addDisposable(QunCache.getInstance()
                    .quitQun(info.getSource())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnSubscribe(this::onQuitStart)
                    .subscribe(this::onQuitResult, this::onQuitError));
        }

        private void onQuitStart(io.reactivex.disposables.Disposable disposable) {
            deleteLive.setValue(Resource.loading(null));
        }

        private void onQuitResult(ApiResponse response) {
            deleteLive.setValue(successResult(response, SharedInstance.instance));
        }

        private void onQuitError(Throwable t) {
            deleteLive.setValue(errorResult(t, true));
        }

        /**
         * Dismisses the group through the cache, reporting on deleteLive exactly as quitGroup
         * does.
         */
        void deleteGroup(ChatGroupSettingInfo info) {
            addDisposable(QunCache.getInstance()
                    .dismissQun(info.getSource())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnSubscribe(this::onDeleteStart)
                    .subscribe(this::onDeleteResult, this::onDeleteError));
        }

        private void onDeleteStart(io.reactivex.disposables.Disposable disposable) {
            deleteLive.setValue(Resource.loading(null));
        }

        private void onDeleteResult(ApiResponse response) {
            deleteLive.setValue(successResult(response, SharedInstance.instance));
        }

        private void onDeleteError(Throwable t) {
            deleteLive.setValue(errorResult(t, true));
        }

        LiveData<Resource<SharedInstance>> getDeleteLive() {
            return deleteLive;
        }

        /**
         * Maps each record observed for this id into a response object.
         */
        private io.reactivex.Observable<ApiResponse<ChatGroupSettingInfo>> fetchInfo(long qunId) {
            return QunCache.getInstance()
                    .observeCachedQun(qunId)
                    .map(ChatGroupSettingVM::toApiResponse)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io());
        }

        /**
         * Wraps each record as a successful response with an empty message, so cache reads take
         * the same resultTransformer path as API results.
         */
        private static ApiResponse<ChatGroupSettingInfo> toApiResponse(QunRecord qun) {
            return ApiResponse.ofSuccess("", ChatGroupSettingInfo.of(qun));
        }

        LiveData<Resource<QunModifiedInfo>> getModifyLive() {
            return modifyLive;
        }

        LiveData<Resource<ChatGroupSettingInfo>> getInfoLive() {
            return infoLive;
        }

        LiveData<Resource<MediaUploadResult>> getUploadLive() {
            return uploadLive;
        }

        /**
         * Copies fields from the record returned by a modify into the local ChatGroupSettingInfo.
         */
        interface OnGroupUpdateListener {
            void onUpdate(QunRecord updatedQun);
        }
    }
}
