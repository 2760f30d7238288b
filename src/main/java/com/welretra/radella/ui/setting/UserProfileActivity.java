/*
 * Shows and edits the signed-in user's profile: a header with background, avatar, nickname, gender
 * icon and description, above a list of setting rows. onCreate fetches the session role, and on
 * success setupViews stores it, builds the rows and calls bindRole. bindRole copies the role into
 * the row subtitles and header views, and it runs again on each resume and after each edit. Row
 * taps open other screens (nickname, description, country) or dialogs and image pickers here.
 * Changes made here go through updateProfile or uploadImage, and the local role changes only after
 * the server accepts them.
 */
package com.welretra.radella.ui.setting;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.sytavik.welretra.AppComponent;
import com.sytavik.welretra.api.CacheRegistry;
import com.sytavik.welretra.api.FileUploader;
import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.cache.PrivatePrefs;
import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.lib.GlideApp;
import com.sytavik.welretra.lib.ui.BaseActivity;
import com.sytavik.welretra.lib.ui.ResultCallback;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.response.RoleSession;
import com.sytavik.welretra.userinfo.BriefUserInfoCache;
import com.sytavik.welretra.util.AppUrlUtils;
import com.sytavik.welretra.util.ToastUtil;
import com.sytavik.welretra.protocol.model.Country;
import com.sytavik.welretra.protocol.model.ModifyUserParam;
import com.sytavik.welretra.protocol.model.WelretraContactUser;
import com.sytavik.welretra.protocol.model.Role;
import com.welretra.radella.common.RxTransformers;
import com.welretra.radella.helper.DateUtils;
import com.welretra.radella.helper.FormatUtils;
import com.welretra.radella.recyclerview.DividerItemDecoration;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.share2.PictureUploader;
import com.welretra.radella.ui.base.ToolbarActivity;
import com.welretra.radella.ui.widget.ImagesActivity;
import com.welretra.radella.ui.widget.UserPortraitView;
import com.welretra.radella.ui.widget.action.SettingItem;
import com.welretra.radella.ui.widget.action.DebugSectionBinder;
import com.welretra.radella.widget.UrlImageView;
import com.silkroadpk.meelan.R;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class UserProfileActivity extends ToolbarActivity {

    private ImageView backgroundView;
    private UserPortraitView avatarView;
    private TextView nicknameView;
    private TextView descriptionView;
    private ImageView genderView;
    /**
     * Read from the "guide" extra and passed on to the nickname screen under the same key.
     */
    private boolean fromGuide = false;

    private MultiTypeAdapter adapter;
    /**
     * Kept so bindRole can rewrite their subtitles and the header taps can trigger the same
     * actions as the rows.
     */
    private SettingItem nicknameItem, genderItem, birthdayItem, countryItem;
    private SettingItem avatarItem, descriptionItem;
    /**
     * Adapter positions of the rows whose subtitles bindRole() rewrites and re-notifies.
     */
    private ArrayList<Integer> rowIndices = new ArrayList<>();
    /**
     * Set only in setupViews, which also builds the rows and finds the header views; so when role
     * is non-null, bindRole can use all of them without further checks.
     */
    private Role role;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        setTitle(null);
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_white_nav_back);
        fromGuide = getIntent().getBooleanExtra("guide", false);
        // On a non-zero code only a toast is shown. setupViews never runs, and role stays null, so
        // every later bindRole() call returns early.
        SessionManager.fromContext(this).fetchSession(this, false)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        setProgressVisible(false);
                    }
                })
                .as(this.<ApiResponse<RoleSession>>bindUntilDestroy())
                .subscribe(new Consumer<ApiResponse<RoleSession>>() {
                    @Override
                    public void accept(ApiResponse<RoleSession> response) throws Exception {
                        hideProgress();
                        if (response.getCode()==0) {
                            setupViews(response.getData().role);

                        }else {
                            ToastUtil.showToast(UserProfileActivity.this, response.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        ToastUtil.showToast(UserProfileActivity.this, throwable.getLocalizedMessage());
                    }
                });

        // Sets the "skip_nick_name" private flag to true on every creation, whether or not the
        // session fetch succeeds.
        PrivatePrefs.putPrivateBoolean(this,"skip_nick_name",true);

    }

    /**
     * Order matters here. role must be set before buildItems(), because
     * createCountryItem() reads role.countryname. The header views must be found before
     * bindRole() writes to them.
     */
    private void setupViews(Role role) {
        this.role=role;
        adapter = new MultiTypeAdapter();
        // The adapter gets a delegate for spacer items and a DebugSectionBinder, so it can render
        // the mixed list that buildItems hands it.
        adapter.addDelegate(new SettingSpacerDelegate());
        adapter.addDelegate(new DebugSectionBinder());
        buildItems();
        RecyclerView lv = findViewById(R.id.recyclerview);
        lv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        lv.addItemDecoration(new DividerItemDecoration(this, R.drawable.list_divider));
        lv.setAdapter(adapter);

        backgroundView = findViewById(R.id.background);
        avatarView = findViewById(com.sytavik.accountkit.R.id.icon);
        nicknameView = findViewById(R.id.nickname);
        descriptionView = findViewById(R.id.description);
        genderView = findViewById(R.id.gender);
        // The avatar config is set before bindRole's first setUser call on this view.
        avatarView.config = UrlImageView.UrlImageConfig.createForContext(this);
        bindRole();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    /**
     * Rebinds each time the screen comes to the front; before the session arrives, role is null
     * and this returns at once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        bindRole();
    }

    /**
     * Builds the list in a fixed order: avatar 0, background 1, spacer 2, nickname 3, description
     * 4, spacer 5, gender 6, birthday 7, spacer 8, country 9. Clearing first keeps a rebuild from
     * adding stale positions.
     */
    private void buildItems() {
        rowIndices.clear();

        List modifyItems = new ArrayList<>();
        avatarItem = createAvatarItem();

        modifyItems.add(avatarItem);
        modifyItems.add(createBackgroundItem());
        modifyItems.add(createSpacer());
        nicknameItem = createNicknameItem();
        modifyItems.add(nicknameItem);
        descriptionItem = createDescriptionItem();
        modifyItems.add(descriptionItem);
        modifyItems.add(createSpacer());
        genderItem = createGenderItem();
        modifyItems.add(genderItem);

        birthdayItem = createBirthdayItem();

        modifyItems.add(birthdayItem);
        modifyItems.add(createSpacer());
        countryItem = createCountryItem();
        modifyItems.add(countryItem);


        // Positions come from indexOf after every item is added, so the result here is [3, 6, 7,
        // 9], and reordering the adds above moves them along.
        rowIndices.add(modifyItems.indexOf(nicknameItem));
        rowIndices.add(modifyItems.indexOf(genderItem));
        rowIndices.add(modifyItems.indexOf(birthdayItem));
        rowIndices.add(modifyItems.indexOf(countryItem));

        adapter.setItems(modifyItems);
    }

    /**
     * Subtitles are written before notifyItemChanged so the redrawn rows pick up the new values.
     * genderItem and birthdayItem are used without null checks because a non-null role means
     * buildItems has run.
     */
    private void bindRole() {
        Role role = getRole();
        if (role == null) {
            return;
        }

        if (nicknameItem != null) {
            nicknameItem.subtitle = role.nickname;
        }
        genderItem.subtitle = genderLabel(role.gender);
        birthdayItem.subtitle = formatBirthday(role);
        for (int i = 0; i < rowIndices.size(); i++) {
            adapter.notifyItemChanged(rowIndices.get(i));
        }

        nicknameView.setText(role.nickname);
        // Listeners are set again on every bind; each call replaces the previous listener on that
        // view.
        nicknameView.setOnClickListener((view) -> onNicknameClick(view));

        if (TextUtils.isEmpty(role.synopsis)) {
            descriptionView.setText(R.string.empty_user_description);
        } else {
            descriptionView.setText(role.synopsis);
        }
        descriptionView.setOnClickListener((view) -> onDescriptionClick(view));

        genderView.setImageResource(FormatUtils.getGenderIcon(role.gender));
        avatarView.setUser(role.id, role.avatarurl);

        loadImage(role.backgroundimage, R.mipmap.mine_default_bg, backgroundView);
        // With an avatar set, a tap shows it full-size. Without one, onEmptyAvatarClick triggers
        // the avatar row, which starts the avatar picker.
        if (!TextUtils.isEmpty(role.avatarurl)) {
            avatarView.setOnClickListener((view) -> onAvatarClick(role, view));
        } else {
            avatarView.setOnClickListener((view) -> onEmptyAvatarClick(view));
        }
        if (countryItem!=null){
            countryItem.subtitle = role.countryname;
        }

    }

    /**
     * Header taps call the row's click, so they open the same screen as tapping the row itself.
     */
    private void onNicknameClick(View view) {
        if (nicknameItem != null) {
            nicknameItem.click();
        }
    }

    private void onDescriptionClick(View view) {
        if (descriptionItem != null) {
            descriptionItem.click();
        }
    }

    private void onAvatarClick(Role role, View view) {
        ImagesActivity.launchSingleImage(this, avatarView, role.avatarurl);
    }

    private void onEmptyAvatarClick(View view) {
        if (avatarItem != null) {
            avatarItem.click();
        }
    }

    /**
     * An empty or null URL shows the placeholder without making a request. Otherwise the stored
     * path is expanded with AppUrlUtils.resolveUrl.
     */
    private void loadImage(String url, int placeholder, ImageView imageView) {
        // An empty or null URL sets the placeholder directly and returns before any Glide request.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(placeholder);
            return;
        }
        // The result goes to a SimpleTarget that puts the drawable on the given view; the
        // placeholder shows until the resource is ready.
        GlideApp.with(this).load(AppUrlUtils.resolveUrl(url)).placeholder(placeholder).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                imageView.setImageDrawable(resource);
            }
        });
    }

    // 43981 picks the background image, 4660 the avatar.
    private void pickImage(int requestCode) {
        // The request code selects cover or avatar mode here, and uploadImage uses it later to
        // choose which profile field changes.
        FileUploader uploader = ((AppComponent) getApplication()).getFileUploader();
        PictureUploader picker = new PictureUploader(requestCode, uploader) {
            @Override
            protected void onUploadStart(String imagePath) {
                showProgress();
            }

            @Override
            protected void onUploadSuccess(String imagePath, String url) {
                uploadImage(requestCode, this, imagePath, url);
            }

            @Override
            protected void onUploadError(String message) {
                hideProgress();
                ToastUtil.showToast(UserProfileActivity.this, message);
            }
        };

        picker.setAutoFinish(false);
        if (requestCode == 43981) {
            picker.asCover();
        } else {
            picker.asAvatar();
        }

        // Registered with this activity as a result callback; its hooks then show progress when
        // the upload starts, send the profile change on success and show a toast on failure.
        addResultCallback(picker);
    }

    /**
     * Any RESULT_OK result rebinds from the current role; the request code is not checked.
     */
    @Override
    protected void handleActivityResult(int resultCode, int retCode, Intent data) {
        if (retCode == RESULT_OK) {
            bindRole();
        }
    }

    /**
     * BitmapFactory.decodeFile returns null when the file cannot be decoded, in which case
     * setImageBitmap clears the view.
     */
    private Bitmap decodeBitmap(String imagePath) {
        return BitmapFactory.decodeFile(imagePath);
    }

    /**
     * A background change sends only the uploaded image path. An avatar change sends both the path
     * and the uploaded URL.
     */
    private void uploadImage(int requestCode, PictureUploader picker, String imagePath, String url) {
        if (getRole() == null) {
            return;
        }

        final ModifyUserParam param = ModifyUserParam.who(getRole().id);
        if (requestCode == 43981) {
            param.modifyBackgroundImage(imagePath);
        } else {
            param.modifyIcon(imagePath, url);
        }

        // onSubscribe shows no progress because onUploadStart already did; both onNext and onError
        // hide it.
        CacheRegistry.getPrimaryItem().modifyUser(param)
                .compose(RxTransformers.<SharedInstance>unwrapUserDefault())
                .subscribe(new Observer<SharedInstance>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(SharedInstance response) {
                        hideProgress();
                        // The brief user-info cache gets the same param before the local role is
                        // changed.
                        BriefUserInfoCache.getInstance().modifyUserInfo(param);

                        Role role = getRole();
                        if (role == null) {
                            return;
                        }

                        if (requestCode == 43981) {
                            role.backgroundimage = param.backgroundimage;
                            // The local file is shown at once from the picker's path, and then
                            // bindRole below reloads the background from role.backgroundimage.
                            backgroundView.setImageBitmap(decodeBitmap(picker.getImagePath()));

                        } else {
                            role.avatarurl = param.avatarurl;
                            role.thumbavatarurl = param.thumbavatarurl;
                            avatarView.setImageBitmap(decodeBitmap(picker.getImagePath()));
                            // The avatar now has a URL, so a tap switches to full-size viewing;
                            // bindRole does the same when avatarurl is non-empty.
                            avatarView.setOnClickListener((view) -> onAvatarClick(role, view));
                            updateCachedAvatar(param.avatarurl);
                        }

                        bindRole();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgress();
                        ToastUtil.showToast(UserProfileActivity.this, e.getLocalizedMessage());
                    }

                    @Override
                    public void onComplete() {
                        // Temporary files are cleared in onComplete, not in onError.
                        picker.clearTempFiles();
                    }
                });
    }

    /**
     * Looks up the contact entry for the current uid and, when one exists, gives it the new avatar
     * URL.
     */
    private void updateCachedAvatar(String avatar) {
        WelretraContactUser user = getAppComponent().getNotifyApi()
                .getContact(SessionManager.fromContext(getApplicationContext())
                        .getCurrentUid());

        if (user != null) {
            user.setAvatar(avatar);
        }
    }

    private Role getRole() {
        return role;
    }

    private SettingSpacerDelegate.SpaceItem createSpacer() {
        return new SettingSpacerDelegate.SpaceItem(10, 0);
    }

    private SettingItem createItem(int titleRes, String subtitle, SettingItem.OnItemClickListener onItemClickListener) {
        SettingItem item = SettingItem.SettingItemFactory.createItem(this, titleRes, onItemClickListener);
        item.subtitle = subtitle;
        return item;
    }

    private SettingItem createAvatarItem() {
        return createItem(R.string.setting_avatar, null, this::pickAvatar);
    }

    private void pickAvatar(SettingItem item) {
        pickImage(4660);
    }

    private SettingItem createBackgroundItem() {
        return createItem(R.string.setting_background, null, this::pickBackground);
    }

    private void pickBackground(SettingItem item) {
        pickImage(43981);
    }

    /**
     * The fromGuide flag travels to NicknameModifyActivity as the "guide" extra.
     */
    private SettingItem createNicknameItem() {
        Bundle extras = new Bundle();
        extras.putBoolean("guide",fromGuide);
        return SettingItem.SettingItemFactory.createItem(this, R.string.setting_nickname, NicknameModifyActivity.class, extras);
    }

    private SettingItem createDescriptionItem() {
        return SettingItem.SettingItemFactory.createItem(this, R.string.setting_description, UserDescriptionModifyActivity.class);
    }

    /**
     * The order is male, female, unknown; genderToIndex and indexToGender depend on it.
     */
    private CharSequence[] genderOptions() {
        return new CharSequence[]{
                getString(R.string.gender_male),
                getString(R.string.gender_female),
                getString(R.string.gender_unknown)
        };
    }

    private SettingItem createGenderItem() {
        return createItem(R.string.setting_gender, null, new SettingItem.OnItemClickListener() {
            @Override
            public void onClick(SettingItem item) {
                // convert gender to selected index.
                final Role role = getRole();
                if (role == null) {
                    return;
                }
                // Example: gender 2 gives index 1, so the female option is preselected.
                final int selected = genderToIndex(role.gender);

                // Starts at the current choice, so confirming without picking anything sends the
                // same gender again.
                pendingGenderIndex = selected;
                AlertDialog dialog = new AlertDialog.Builder(UserProfileActivity.this)
                        .setTitle(R.string.setting_gender)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // convert selected index to gender.
                                final int selectedGender = indexToGender(pendingGenderIndex);
                                // Index 1 maps back to gender 2; role.gender changes only in the
                                // success callback passed to updateProfile.
                                ModifyUserParam param = ModifyUserParam.who(role.id).modifyGender(selectedGender);
                                updateProfile(param, new Runnable() {
                                    @Override
                                    public void run() {
                                        role.gender = selectedGender;
                                        bindRole();
                                    }
                                });
                            }
                        })
                        .setSingleChoiceItems(genderOptions(), selected, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                pendingGenderIndex = which;
                            }
                        })
                        .create();

                dialog.show();
            }
        });
    }

    /**
     * Shared between the dialog's item listener and its confirm button; it holds the index picked
     * in the dialog that is open.
     */
    private int pendingGenderIndex = 0;

    private SettingItem createBirthdayItem() {
        return createItem(R.string.setting_birthday, null, new SettingItem.OnItemClickListener() {
            @Override
            public void onClick(SettingItem item) {
                final Role role = getRole();
                if (role == null) {
                    return;
                }

                Calendar currentBirthday = Calendar.getInstance();
                // birthdayMillis turns the stored offset into a time, so a birthday of 0 opens the
                // picker on 1970-01-01 as parsed by DateUtils.
                currentBirthday.setTimeInMillis(birthdayMillis(role));
                DatePickerDialog dialog = new DatePickerDialog(
                        UserProfileActivity.this,
                        DatePickerDialog.THEME_HOLO_LIGHT,
                        dateSetListener,
                        currentBirthday.get(Calendar.YEAR),
                        currentBirthday.get(Calendar.MONTH),
                        currentBirthday.get(Calendar.DAY_OF_MONTH)
                );

                // Dates after the current moment cannot be picked.
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                dialog.show();

            }
        });
    }

    private SettingItem createCountryItem() {
        // The subtitle starts from the role's country name; bindRole later writes it again.
        return createItem(R.string.setting_country, role.countryname, new SettingItem.OnItemClickListener() {
            @Override
            public void onClick(SettingItem item) {
                final Role role = getRole();
                if (role == null) {
                    return;
                }

                // With no country code, the list opens with no preselection; otherwise it gets the
                // current name and code.
                pickCountry(TextUtils.isEmpty(role.countrycode) ? null : new Country(role.countryname, role.countrycode));
            }
        });
    }


    /**
     * The callback uses request code 43982 both to start CountryListActivity and to say which
     * result it handles.
     */
    private void pickCountry(Country country) {
        addResultCallback(new ResultCallback() {
            @Override
            public void attach(BaseActivity activity) {
                CountryListActivity.start(activity, 43982, country);
            }

            @Override
            public int getResultCode() {
                return 43982;
            }

            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode == RESULT_OK) {
                    // A result without a "country" extra returns quietly and sends no request.
                    Country country = data.getParcelableExtra("country");
                    if (country == null) {
                        return;
                    }

                    final ModifyUserParam param = ModifyUserParam.who(role.id).modifyCountry(country.getCode());
                    // The role's code and name are updated only after the server accepts the new
                    // code.
                    updateProfile(param, () -> saveCountry(country));
                }
            }

            private void saveCountry(Country country) {
                role.countrycode = country.getCode();
                role.countryname = country.getName();
                bindRole();
            }
        });
    }

    /**
     * Baseline for role.birthday, which stores milliseconds relative to this parsed date rather
     * than an absolute time.
     */
    private long defaultBirthdayMillis() {
        return DateUtils.parseTime(this, DateUtils.dateFormat, "1970-01-01");
    }

    private long birthdayMillis(Role role) {
        return defaultBirthdayMillis() + role.birthday;
    }

    private void setBirthday(Role role, String date) {
        // Example: picking 1970-01-02 stores the parse of that date minus the baseline, which is
        // 86400000 when DateUtils parses both in the same zone.
        role.birthday = DateUtils.parseTime(getApplicationContext(), DateUtils.dateFormat, date) - defaultBirthdayMillis();
    }

    private String formatBirthday(Role role) {
        return DateUtils.formatDate(this, birthdayMillis(role));
    }

    /**
     * 0 is unknown, 1 is male, and any other value reads as female.
     */
    private String genderLabel(int gender) {
        return getString(gender == 0 ? R.string.gender_unknown :
                gender == 1 ? R.string.gender_male :
                        R.string.gender_female);
    }

    /**
     * Shows progress on subscribe. On success it updates the brief-info cache and then runs
     * onDone, which callers use to change the local role and rebind. On failure only a toast is
     * shown and the role is left as it was.
     */
    private void updateProfile(ModifyUserParam param, Runnable onDone) {
        CacheRegistry.getPrimaryItem().modifyUser(param)
                .compose(RxTransformers.<SharedInstance>unwrapUserDefault())
                .subscribe(new Observer<SharedInstance>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showProgress();
                    }

                    @Override
                    public void onNext(SharedInstance response) {
                        hideProgress();
                        BriefUserInfoCache.getInstance().modifyUserInfo(param);

                        if (onDone != null) {
                            onDone.run();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgress();
                        ToastUtil.showToast(UserProfileActivity.this, e.getLocalizedMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Maps 1 to 0, 2 to 1 and anything else to 2, matching the order of genderOptions.
     */
    private int genderToIndex(int gender) {
        return gender == 1 ? 0 : gender == 2 ? 1 : 2;
    }


    /**
     * Inverse of genderToIndex: 0 gives 1, 1 gives 2, and anything else gives 0.
     */
    private int indexToGender(int which) {
        return which == 0 ? 1 : which == 1 ? 2 : 0;
    }


    /**
     * The picker's month runs from 0, so picking 5 March 2000 gives month 2 and the string
     * "2000-03-05". That string is sent to the server, and setBirthday then stores it as an
     * offset.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // Notice: returned month starts from 0 - 11.
            final String time = String.format(Locale.US, "%d-%02d-%02d", year, month + 1, dayOfMonth);

            final Role role = getRole();
            if (role == null) {
                return;
            }

            final ModifyUserParam param = ModifyUserParam.who(role.id).modifyBirthday(time);
            updateProfile(param, new Runnable() {
                @Override
                public void run() {
                    setBirthday(role, time);
                    bindRole();
                }
            });
        }
    };


}
