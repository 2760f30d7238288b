/*
 * Builds a QunCreation from the user's choices and submits it. onCreate injects the intent extras
 * and binds the rows; then initCreation picks a fans or a normal default and adds the uids passed
 * under "UidsKey". Each row edits one field of creation: the name through onTextChanged, the
 * portrait through an upload, the place and the members through picker results in
 * onActivityResult, and the authority through a popup. doConfirmOK checks the name and the
 * portrait and calls QunCache.createQun. On a zero response code it sets RESULT_OK, finishes, and
 * passes the new qunid to the group notify API's quitGroup.
 */
package com.welretra.radella.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.sytavik.welretra.lib.util.CoordinateFormatter;
import com.sytavik.welretra.protocol.model.Qun.QunCreation;
import com.sytavik.welretra.protocol.model.Qun.QunID;
import com.sytavik.welretra.qun.QunCache;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.util.ToastUtil;
import com.welretra.radella.share2.PictureUploader;
import com.welretra.radella.ui.base.ToolbarActivity;
import com.welretra.radella.ui.members.IntentLauncher;
import com.welretra.radella.ui.members.MembersPickerActivity;
import com.welretra.radella.widget.BasePopup;
import com.welretra.radella.widget.UrlImageView;
import com.silkroadpk.meelan.R;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class QunCreatingActivity extends ToolbarActivity implements TextWatcher {

    /**
     * Both fields are filled by ARouter.inject from the "title" and "isFansQun" extras, and are
     * public so the injector can assign them.
     */
    public String title;
    public boolean isFansQun;

    /**
     * The uids are stored under "UidsKey". initCreation reads the same key, and so does the members
     * picker result.
     */
    public static void start(Activity activity, long[] uids, int requestCode) {
        Intent intent = new Intent(activity, QunCreatingActivity.class);
        intent.putExtra("UidsKey", uids);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Built in initCreation and holds everything passed to createQun. It stays null until onCreate
     * runs.
     */
    private QunCreation creation = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qun_creating);
        // Must run before initCreation, which reads isFansQun and title.
        ARouter.getInstance().inject(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        // The item views must be bound here before initCreation fills them.
        initViews();
        initCreation();
    }

    private UrlImageView portraitView;
    /**
     * Bound in initViews and labelled in initCreation.
     */
    private QunItemView nameItem, scaleItem, placeItem, authorityItem, membersItem;

    private void initViews() {
        this.portraitView = this.findViewById(R.id.portrait_imgview);
        this.portraitView.config = UrlImageView.UrlImageConfig.createForActivity(this);
        this.nameItem = this.findViewById(R.id.item_name);
        this.scaleItem = this.findViewById(R.id.item_scale);
        this.placeItem = this.findViewById(R.id.item_place);
        this.authorityItem = this.findViewById(R.id.item_auth);
        this.membersItem = this.findViewById(R.id.item_members);

        findViewById(R.id.portrait_btn)
                .setOnClickListener(this::uploadPortrait);
        // Every edit of the name row reaches onTextChanged, which writes creation.groupname.
        this.nameItem.addSubTextWatcher(this);
        this.nameItem.setOnClickListener(this::enableNameInput);
        this.placeItem.setOnClickListener(this::openPlacePicker);
        this.authorityItem.setOnClickListener(this::showAuthorityDialog);
        this.scaleItem.setOnClickListener(this::onScaleClick);
        this.membersItem.setOnClickListener(this::openMembersPicker);
        this.nameItem.setMoreIconVisible(false);
        this.scaleItem.setMoreIconVisible(false);
    }

    private void initCreation() {
        applyTitle();
        // The chosen default supplies the scale and authority values shown further down.
        if (isFansQun) {
            creation = QunCreation.defaultFansQun();
        } else {
            creation = QunCreation.defaultNormalQun();    //create normal qun.
        }
        nameItem.setTitle(R.string.qun_name);
        scaleItem.setTitle(R.string.qun_scale);
        placeItem.setTitle(R.string.qun_place);
        authorityItem.setTitle(R.string.qun_authority);
        membersItem.setTitle(R.string.qun_member);

        Intent intent = getIntent();
        // These are the uids from start; openMembersPicker later hands the same list on to the
        // picker.
        creation.addMemberUids(intent.getLongArrayExtra("UidsKey"));
        portraitView.setImageResource(R.drawable.chat_group_default_portrait);
        // The hint switches the name row into edit mode, which may copy text into the edit box and
        // fire onTextChanged, so creation has to be assigned before this line.
        nameItem.setSubTextPlaceHolder(getString(R.string.qun_name_placeholder));
        scaleItem.setSubText(getString(R.string.qun_scale_value, creation.scale));
        authorityItem.setSubText(getAuthorityLabel());
        refreshMemberCount();
    }

    private void applyTitle() {
        if (!TextUtils.isEmpty(title)) {
            getSupportActionBar().setTitle(title);
        }
    }

    private String getAuthorityLabel() {
        // 0 is the fallback for an authority value with no label, and it yields an empty string.
        // For example, authority 2 gives the not_allow_all text and authority 5 gives "".
        int resId = 0;
        switch (creation.authority) {
            case 0:
                resId = R.string.chat_group_verification_allow_all;
                break;
            case 2:
                resId = R.string.chat_group_verification_not_allow_all;
                break;
            case 1:
                resId = R.string.chat_group_verification_allow_by_master;
                break;
        }
        return resId != 0 ? getString(resId) : "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picker results leave creation unchanged.
        if (RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case 32549: // members picker
                // The picker result replaces the whole member list, so deselected uids are
                // dropped; it is read from the same "UidsKey" as in initCreation.
                creation.removeAllUids();
                creation.addMemberUids(data.getLongArrayExtra("UidsKey"));

                refreshMemberCount();
                break;
            case 32548: // place picker
                Place place = PlacePicker.getPlace(this, data);
                // A place without a name is ignored and the previous location stays.
                if (place == null || TextUtils.isEmpty(place.getName())) {
                    break;
                }
                // Kept so that openPlacePicker reopens the picker on this viewport.
                bounds = place.getViewport();
                creation.location = placeName(place);
                creation.latitude = place.getLatLng().latitude;
                creation.longitude = place.getLatLng().longitude;
                placeItem.setSubText(creation.location);
                break;
        }
    }

    /**
     * Picks a label for the place. With latitude 31.7 the prefix is "31°", so a name starting that
     * way is treated as bare coordinates and swapped for the address. The (int) cast truncates
     * toward zero, so -0.4 gives "0°". If the result is empty, it falls back to formatted
     * coordinates.
     */
    private String placeName(Place place) {
        LatLng coords = place.getLatLng();
        String title = place.getName().toString();
        // A name that is only the coordinates gets replaced by the address
        if (title.startsWith(String.valueOf((int) coords.latitude) + "°")) {
            title = place.getAddress().toString();
        }
        if (title.length() == 0) {
            title = CoordinateFormatter.formatCoordinates(coords.latitude, coords.longitude);
        }
        return title;
    }

    /**
     * Confirm of the qun creation if user has filled all necessary field.
     */
    public void doConfirmOK(View v) {
        // Checks run in order. First the name must have at least three characters after
        // trimGroupName, then a portrait URL must exist. Each failure shows a toast and stops; for
        // example, "ab" is rejected with qun_name_invalid.
        creation.trimGroupName();
        if (creation.groupname == null || creation.groupname.length() < 3) {
            ToastUtil.showToast(this, R.string.qun_name_invalid);
            return;
        }
        // Within this activity, groupheadurl is set only by onUploadSuccess.
        if (TextUtils.isEmpty(creation.groupheadurl)) {
            ToastUtil.showToast(this, R.string.qun_portrait_invalid);
            return;
        }
        hideNameKeyboard();
        showProgress();
        // The result is observed on the main thread, so the toasts, setResult and finish run on
        // the UI thread.
        QunCache.getInstance().createQun(creation)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResponse<QunID>>() {
                    @Override
                    public void onNext(ApiResponse<QunID> value) {
                        // A non-zero code keeps the activity open and shows the server message;
                        // hiding the progress is left to onComplete or onError.
                        if (value.getCode() != 0) {
                            ToastUtil.showToast(QunCreatingActivity.this, value.getMessage());
                            return;
                        }
                        // The result is set before finish, so the caller that used start receives
                        // RESULT_OK.
                        setResult(RESULT_OK);
                        QunCreatingActivity.this.finish();

                        // The new qunid comes from the response data and goes to the group notify
                        // API's quitGroup together with this activity.
                        long qunid = value.getData().qunid;
                        getAppComponent().getGroupNotifyApi().quitGroup(QunCreatingActivity.this, qunid);
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgress();
                        ToastUtil.showToast(QunCreatingActivity.this, e.getLocalizedMessage());
                    }

                    @Override
                    public void onComplete() {
                        hideProgress();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                });
    }

    private void hideNameKeyboard() {
        nameItem.toggleKeyboard(false);
    }

    private void uploadPortrait(View v) {
        hideNameKeyboard();
        // The uploader is built with request code 32547 and the app's file uploader, then
        // registered with the activity through addResultCallback.
        PictureUploader uploader = new PictureUploader(32547, getAppComponent().getFileUploader()) {
            @Override
            protected void onUploadStart(String path) {
                showProgress();
            }

            @Override
            protected void onUploadSuccess(String url, String thumbUrl) {
                // doConfirmOK requires the full URL, while the preview shows the thumbnail.
                creation.groupheadurl = url;
                creation.groupthumbheadurl = thumbUrl;
                portraitView.loadUrlWithResId(thumbUrl, R.drawable.chat_group_default_portrait);
                hideProgress();
            }

            @Override
            protected void onUploadError(String path) {
                hideProgress();
            }
        };
        uploader.asAvatar();
        addResultCallback(uploader);
    }

    private void enableNameInput(View v) {
        nameItem.toggleKeyboard(true);
    }

    /**
     * Viewport of the last chosen place. It stays null until a place is picked, so the first
     * picker opens with its default area.
     */
    private LatLngBounds bounds = null;

    private void openPlacePicker(View v) {
        hideNameKeyboard();
        // Any exception while building or starting the picker is printed and shown as a toast.
        try {
            PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
            if (this.bounds != null) {
                builder.setLatLngBounds(this.bounds);
            }
            startActivityForResult(builder.build(this), 32548);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(this, e.getMessage());
        }
    }

    private void setAuthority(int authority) {
        // The label is derived again from the stored value, so a value without a label shows an
        // empty string.
        creation.authority = authority;
        authorityItem.setSubText(getAuthorityLabel());
    }

    private void refreshMemberCount() {
        List<Long> ids = creation.memUidList;
        // A null member list counts as zero.
        int totalCount = (ids != null ? ids.size() : 0);
        membersItem.setSubText("" + totalCount);
    }

    private void showAuthorityDialog(View v) {
        hideNameKeyboard();
        new AuthorityChoice(this).show();
    }

    /**
     * The scale row has no editor; tapping it only dismisses the keyboard.
     */
    private void onScaleClick(View v) {
        hideNameKeyboard();
    }

    private void openMembersPicker(View v) {
        // Passes the current members so the picker starts from them; its result comes back with
        // request code 32549.
        MembersPickerActivity.startForUserIds(
                IntentLauncher.forActivity(this, 32549),
                false,
                creation.memUidList);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Replaces groupname with the whole current text on every change; trimming waits until
        // doConfirmOK.
        creation.groupname = s.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Popup which lists the authority options.
     */
    private class AuthorityChoice extends BasePopup {
        public AuthorityChoice(Activity context) {
            super(context);
        }

        /**
         * One listener serves all four option views, including cancel.
         */
        private View.OnClickListener createClickListener() {
            return this::onOptionClick;
        }

        /**
         * Option ids map to authority values 0, 1 and 2, matching getAuthorityLabel. Cancel matches
         * none, so auth stays -1 and the popup only closes.
         */
        private void onOptionClick(View v) {
            int resId = v.getId();
            int auth = -1;
            switch (resId) {
                case R.id.allow_all:
                    auth = 0;
                    break;
                case R.id.allow_by_master:
                    auth = 1;
                    break;
                case R.id.not_allow_all:
                    auth = 2;
                    break;
            }
            if (auth >= 0) {
                setAuthority(auth);
            }
            dismiss();
        }

        @Override
        protected View createContentView() {
            View.OnClickListener listener = createClickListener();
            View root = LayoutInflater.from(getActivity())
                    .inflate(R.layout.chat_group_verification_list, null);
            root.findViewById(R.id.allow_all)
                    .setOnClickListener(listener);
            root.findViewById(R.id.not_allow_all)
                    .setOnClickListener(listener);
            root.findViewById(R.id.allow_by_master)
                    .setOnClickListener(listener);
            root.findViewById(R.id.cancel)
                    .setOnClickListener(listener);
            return root;
        }
    }
}
