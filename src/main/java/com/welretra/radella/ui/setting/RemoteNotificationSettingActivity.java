/*
 * Loads the current session role, then shows three switches for interactive, friend-update and
 * content reminders, and saves each toggle through modifyUser. The role stores mute flags, so each
 * switch displays and sends the inverse of the stored value. The list is built only once the
 * session fetch succeeds with code 0; showSettings keeps the role in currentUser, which the item
 * factories and click handlers read. A failed save flips the tapped switch back and redraws that
 * row.
 */
package com.welretra.radella.ui.setting;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.sytavik.welretra.api.CacheRegistry;
import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.protocol.model.ModifyUserParam;
import com.sytavik.welretra.protocol.model.Role;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.response.RoleSession;
import com.welretra.radella.common.RxTransformers;
import com.welretra.radella.recyclerview.DividerItemDecoration;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.base.ToolbarActivity;
import com.welretra.radella.ui.widget.action.DebugSectionBinder;
import com.welretra.radella.ui.widget.action.SettingItem;
import com.silkroadpk.meelan.R;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class RemoteNotificationSettingActivity extends ToolbarActivity {

    /**
     * Null until showSettings runs; createErrorHandler looks items up in it, so it only serves
     * items built after that.
     */
    MultiTypeAdapter adapter;
    /**
     * Role from the fetched session; the success callbacks write mute flags into it directly,
     * keeping it in line with what the server accepted.
     */
    Role currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.setting_notification);
        setContentView(R.layout.default_list_with_toolbar);
        setupToolbar((Toolbar) findViewById(R.id.toolbar));

        // fetchSession(this, false) delivers its result on the main thread, and bindUntilDestroy
        // ties the subscription to this activity's destruction.
        SessionManager.fromContext(this)
                .fetchSession(this, false)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<io.reactivex.disposables.Disposable>() {
                    @Override
                    public void accept(io.reactivex.disposables.Disposable disposable) {
                        setProgressVisible(false);
                    }
                })
                .as(bindUntilDestroy())
                .subscribe(new Consumer<ApiResponse<RoleSession>>() {
                    @Override
                    public void accept(ApiResponse<RoleSession> response) {
                        hideProgress();
                        // A non-zero code shows the response message and builds no list, leaving
                        // the screen empty.
                        if (response.getCode() == 0) {
                            showSettings(response.getData().role);
                        } else {
                            showToast(response.getMessage());
                        }
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        hideProgress();
                        showToast(throwable.getMessage());
                    }
                });
    }

    /**
     * currentUser must be set before the items are created, since each factory reads a mute flag
     * from it.
     */
    private void showSettings(Role role) {
        this.currentUser = role;
        List<Object> items = new ArrayList<>();
        items.add(createSpacerItem());
        items.add(createInteractiveItem());
        items.add(createFriendUpdateItem());
        items.add(createContentItem());

        adapter = new MultiTypeAdapter();
        adapter.addDelegate(new DebugSectionBinder());
        adapter.addDelegate(new SettingSpacerDelegate());
        adapter.setItems(items);

        RecyclerView recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerview.addItemDecoration(new DividerItemDecoration(this, R.drawable.list_divider));
        recyclerview.setAdapter(adapter);
    }

    private SettingSpacerDelegate.SpaceItem createSpacerItem() {
        return new SettingSpacerDelegate.SpaceItem(10, 0);
    }

    /**
     * Unlike the version in MessageSettingActivity, this one also needs a description string
     * resource.
     */
    private SettingItem createSwitchItem(int title,
                                         final boolean checked,
                                         int desc,
                                         SettingItem.OnItemClickListener listener) {
        SettingItem item = new SettingItem();
        item.title = getResources().getString(title);
        item.switchVisible = true;
        item.switchChecked = checked;
        item.description = getResources().getString(desc);
        item.listener = listener;
        return item;
    }

    // On failure, flips the switch back to its previous state.
    private Consumer<Throwable> createErrorHandler(final SettingItem item) {
        return new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                hideProgress();
                showToast(throwable.getMessage());
                // A negative position means the item is no longer in the adapter; then its switch
                // value is left alone.
                int position = adapter.positionOf(item);
                if (position >= 0) {
                    // Inverting switchChecked restores the state shown before the tap, and
                    // notifyItemChanged redraws only that row.
                    item.switchChecked = !item.switchChecked;
                    adapter.notifyItemChanged(position);
                }
            }
        };
    }

    private SettingItem createInteractiveItem() {
        // Switch on means not muted: muteinteractivereminder true shows the switch off.
        return createSwitchItem(R.string.interactive_reminder,
                !currentUser.muteinteractivereminder,
                R.string.interactive_reminder_desc,
                new SettingItem.OnItemClickListener() {
                    @Override
                    public void onClick(final SettingItem item) {
                        final boolean checked = item.switchChecked;
                        // Sends the mute value: with switchChecked true, false is sent, and on
                        // success muteinteractivereminder becomes false.
                        ModifyUserParam param = ModifyUserParam.who(currentUser.id).modifyInteractiveReminder(!checked);
                        RemoteNotificationSettingActivity.this.sendModify(param,
                                result -> applyInteractiveMute(checked, result),
                                createErrorHandler(item));
                    }

                    private void applyInteractiveMute(boolean checked, SharedInstance result) {
                        // Runs only after the request succeeds, so currentUser changes only for
                        // accepted saves.
                        RemoteNotificationSettingActivity.this.currentUser.muteinteractivereminder = !checked;
                    }
                });
    }

    private SettingItem createFriendUpdateItem() {
        return createSwitchItem(R.string.friend_update_reminder,
                !currentUser.mutefriendsupdatereminder,
                R.string.friend_update_reminder_desc,
                new SettingItem.OnItemClickListener() {
                    @Override
                    public void onClick(final SettingItem item) {
                        final boolean checked = item.switchChecked;
                        // Same inversion: with switchChecked false, true is sent and
                        // mutefriendsupdatereminder becomes true on success.
                        ModifyUserParam param = ModifyUserParam.who(currentUser.id).modifyFriendUpdateReminder(!checked);
                        RemoteNotificationSettingActivity.this.sendModify(param,
                                result -> applyFriendUpdateMute(checked, result),
                                createErrorHandler(item));
                    }

                    private void applyFriendUpdateMute(boolean checked, SharedInstance result) {
                        RemoteNotificationSettingActivity.this.currentUser.mutefriendsupdatereminder = !checked;
                    }
                });
    }

    private SettingItem createContentItem() {
        return createSwitchItem(R.string.content_reminder,
                !currentUser.mutecontentreminder,
                R.string.content_reminder_desc,
                new SettingItem.OnItemClickListener() {
                    @Override
                    public void onClick(final SettingItem item) {
                        final boolean checked = item.switchChecked;
                        // Same inversion as the other reminders; an error flips the row back
                        // through createErrorHandler.
                        ModifyUserParam param = ModifyUserParam.who(currentUser.id).modifyContentReminder(!checked);
                        RemoteNotificationSettingActivity.this.sendModify(param,
                                result -> applyContentMute(checked, result),
                                createErrorHandler(item));
                    }

                    private void applyContentMute(boolean checked, SharedInstance result) {
                        RemoteNotificationSettingActivity.this.currentUser.mutecontentreminder = !checked;
                    }
                });
    }

    /**
     * Progress appears before the request. On success doOnNext hides it before the caller's
     * success consumer runs, and on failure the error consumer is what hides it.
     */
    private void sendModify(ModifyUserParam param, Consumer<SharedInstance> success, Consumer<Throwable> error) {
        showProgress();
        CacheRegistry.getPrimaryItem().modifyUser(param)
                .compose(RxTransformers.unwrapUserDefault())
                .doOnNext((Consumer<SharedInstance>) result -> onModifySuccess(result))
                .subscribe(success, error);
    }

    private void onModifySuccess(SharedInstance result) {
        hideProgress();
    }
}
