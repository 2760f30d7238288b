/*
 * Top-level settings list whose rows depend on login state and on whether the app config has a
 * help URL. onCreate loads the config, and both success and failure call refreshItems, which
 * builds the item list and a new adapter. Most rows are built from an activity class; the language
 * row stores the choice locally and then on the server, and the logout row, shown only when logged
 * in, asks for confirmation while posts are still publishing.
 */
package com.welretra.radella.ui.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.sytavik.welretra.api.CacheRegistry;
import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.event.Counter;
import com.sytavik.welretra.protocol.model.AppConfig;
import com.sytavik.welretra.protocol.model.ModifyUserParam;
import com.sytavik.welretra.util.LocaleController;
import com.sytavik.welretra.util.LocaleManager;
import com.welretra.radella.background.PostPublishManager;
import com.welretra.radella.common.BaseObserver;
import com.welretra.radella.common.NoOpObserver;
import com.welretra.radella.common.RxTransformers;
import com.welretra.radella.helper.AppStoreUtils;
import com.welretra.radella.helper.ChoiceDialog;
import com.welretra.radella.recyclerview.DividerItemDecoration;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.base.ToolbarActivity;
import com.welretra.radella.ui.post.publishpost.FloatingPublish;
import com.welretra.radella.ui.user.BlockUserListActivity;
import com.welretra.radella.ui.widget.action.DebugSectionBinder;
import com.welretra.radella.ui.widget.action.LayoutItem;
import com.welretra.radella.ui.widget.action.SettingItem;
import com.silkroadpk.meelan.R;

import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends ToolbarActivity {

    /**
     * False until the config loads with a non-empty helpurl; stays false when the config request
     * fails.
     */
    private boolean hasHelpUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.system_setting);
        setContentView(R.layout.activity_setting);
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        loadConfig();
    }

    private void loadConfig() {
        // Both outcomes rebuild the list, so the screen is filled even when the config can't be
        // fetched.
        getAppComponent().getUserConfig()
                .getConfig()
                .compose(RxTransformers.unwrapResponse(true))
                .subscribe(new BaseObserver<AppConfig.Config>() {
                    @Override
                    public void onNext(AppConfig.Config config) {
                        hasHelpUrl = !TextUtils.isEmpty(config.helpurl);
                        refreshItems();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        refreshItems();
                    }
                });
    }

    private void refreshItems() {
        // Read on each rebuild, so the login-dependent rows match the state at that moment.
        boolean hasLoginedInfo = SessionManager.fromContext(this).isLoggedIn();

        List<Object> items = new ArrayList<>();
        // Resulting order when logged in with a help URL: spacer, personal, account, blocked
        // users, spacer, message, notification, video, spacer, help, about, spacer, logout. When
        // logged out, only spacer, video, spacer, the optional help row and about remain.
        items.add(createSpacerItem());

        if (hasLoginedInfo) {
            items.add(newPersonalItem());
            items.add(newAccountItem());
            items.add(newBlockUserItem());
            items.add(createSpacerItem());
        }

        // Language switching is only offered in the welretra build.
        if ("meelan".equals("welretra")) {
            items.add(newLanguageItem());
            items.add(createSpacerItem());
        }

        if (hasLoginedInfo) {
            items.add(newMessageItem());
            items.add(newNotificationItem());
        }
        items.add(newVideoItem());
        items.add(createSpacerItem());
        if (hasHelpUrl) {
            items.add(newHelpItem());
        }
        items.add(newAboutItem());
        if (hasLoginedInfo) {
            items.add(createSpacerItem());
            items.add(newLogoutItem());
        }

        // A fresh adapter on each call replaces the previous one on the RecyclerView.
        MultiTypeAdapter adapter = new MultiTypeAdapter();
        adapter.addDelegate(new DebugSectionBinder());
        adapter.addDelegate(new SettingSpacerDelegate());
        // Renders the LayoutItemModel from newLogoutItem; both refer to layout_setting_logout.
        adapter.addDelegate(newLogoutView());
        adapter.setItems(items);

        RecyclerView recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerview.addItemDecoration(createDividerDecoration());
        recyclerview.setAdapter(adapter);
    }

    private DividerItemDecoration createDividerDecoration() {
        return new DividerItemDecoration(this, R.drawable.list_divider);
    }

    private SettingSpacerDelegate.SpaceItem createSpacerItem() {
        return new SettingSpacerDelegate.SpaceItem(10, 0);
    }

    private SettingItem createNavItem(int title, final Class activityClass) {
        return SettingItem.SettingItemFactory.createItem(this, title, activityClass);
    }

    private SettingItem createActionItem(int title, SettingItem.OnItemClickListener listener) {
        return SettingItem.SettingItemFactory.createItem(this, title, listener);
    }

    private SettingItem newPersonalItem() {
        return createNavItem(R.string.setting_personal, UserProfileActivity.class);
    }

    private SettingItem newAccountItem() {
        return createNavItem(R.string.setting_account, AccountSettingActivity.class);
    }

    private SettingItem newBlockUserItem() {
        return createNavItem(R.string.setting_block_user, BlockUserListActivity.class);
    }

    private SettingItem newLanguageItem() {
        return createActionItem(R.string.setting_language, item -> onLanguageClick(item));
    }

    private void onLanguageClick(SettingItem item) {
        // Offers two language values, 1 and 2, preselects the mode stored in the user database,
        // and applies the chosen value on confirm.
        ChoiceDialog.create(this)
                .setTitle(R.string.setting_language)
                .addItem(new ChoiceDialog.ChoiceItem(this, R.string.language_en, Integer.valueOf(1)))
                .addItem(new ChoiceDialog.ChoiceItem(this, R.string.language_abric, Integer.valueOf(2)))
                .setNegativeListener(new ChoiceDialog.ChoiceDialogListener() {
                    @Override
                    public String getLabel(Context context) {
                        return context.getResources().getString(R.string.confirm);
                    }

                    @Override
                    public void onChoice(DialogInterface dialog, ChoiceDialog.ChoiceItem value, int which) {
                        // The steps below run only when setMode returns true: the mode is saved,
                        // the app locale and LocaleController are updated, the value goes to the
                        // server, and a zero Counter is posted on the default EventBus.
                        if (SessionManager.fromContext(SettingActivity.this).getUserDb().setMode((Integer) value.getValue())) {
                            SessionManager.fromContext(SettingActivity.this).getUserDb().save();
                            LocaleManager.setLanguage(getApplicationContext(), (Integer) value.getValue());
                            LocaleController.getInstance().setUserLocale(LocaleManager.getLocale(getApplicationContext()));
                            saveLanguage((Integer) value.getValue());
                            org.greenrobot.eventbus.EventBus.getDefault().post(Counter.zero());
                        }
                    }
                }).showWithValue(
                        new Integer(SessionManager.fromContext(SettingActivity.this).getUserDb().getMode()));
    }

    /**
     * Skipped unless the session uid is positive; the request runs on an io thread with a
     * NoOpObserver, and the local change saved before this call stays in place whatever the
     * outcome.
     */
    private void saveLanguage(Integer language) {
        long uid = SessionManager.fromContext(this).getSessionUid();
        if (uid > 0) {
            ModifyUserParam param = ModifyUserParam.who(uid).modifyLanguage(language);
            CacheRegistry.getPrimaryItem().modifyUser(param)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(new NoOpObserver());
        }
    }

    private SettingItem newMessageItem() {
        return createNavItem(R.string.setting_message, MessageSettingActivity.class);
    }

    private SettingItem newNotificationItem() {
        return createNavItem(R.string.setting_notification, RemoteNotificationSettingActivity.class);
    }

    private SettingItem newVideoItem() {
        return createNavItem(R.string.setting_video, VideoSettingActivity.class);
    }

    private SettingItem newHelpItem() {
        return createNavItem(R.string.setting_help, HelpActivity.class);
    }

    private SettingItem newAboutItem() {
        SettingItem item = createNavItem(R.string.setting_about, AboutActivity.class);
        // showBubble takes the value of AppStoreUtils.isStoredVersionLatest for this context.
        item.showBubble = AppStoreUtils.isStoredVersionLatest(this);
        return item;
    }

    private LayoutItem.LayoutItemModel newLogoutItem() {
        return new LayoutItem.LayoutItemModel(R.layout.layout_setting_logout);
    }

    private LayoutItem newLogoutView() {
        return new LayoutItem(R.layout.layout_setting_logout) {
            private void onLogoutClick(View v) {
                SettingActivity.this.onLogoutClicked();
            }

            @Override
            protected void onHolderCreated(LayoutItem.LayoutItemHolder holder) {
                // Click wiring happens once per created holder; the button id comes from the
                // accountkit R class.
                holder.itemView.findViewById(com.sytavik.accountkit.R.id.button).setOnClickListener(v -> onLogoutClick(v));
            }
        };
    }

    // Asks for confirmation first while posts are still being published.
    private void onLogoutClicked() {
        // With zero pending publish operations it logs out at once; otherwise ExitPublishDialog
        // asks first, and its dismiss result is observed for as long as this activity's lifecycle
        // allows.
        if (PostPublishManager.getInstance().getOperations().size() == 0) {
            logout();
        } else {
            FloatingPublish.ExitPublishDialog dialog = FloatingPublish.ExitPublishDialog.newInstance(this);
            dialog.getDismissEvent().observe(this, result -> onLogoutConfirmed(result));
            dialog.show(getSupportFragmentManager(), FloatingPublish.ExitPublishDialog.class.getSimpleName());
        }
    }

    private void onLogoutConfirmed(Boolean b) {
        // A null or false dismiss result cancels; only an explicit true goes on to logout.
        if (b == null || !b) {
            return;
        }

        logout();
    }

    private void logout() {
        // Calls refreshAccount on the session manager; progress shows on subscribe and hides on
        // the first value or on an error, and nothing else in this method reacts to the result.
        SessionManager.fromContext(this)
                .refreshAccount(this)
                .compose(RxTransformers.unwrapResponse(true))
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                        showProgress();
                    }

                    @Override
                    public void onNext(Object response) {
                        hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgress();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
