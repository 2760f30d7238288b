/*
 * Shows the message settings of the session's role as a list of switches, and saves each toggle to
 * the server through modifyUser before updating the cached role. onCreate builds the full item
 * list once, while refreshItems decides how much of it the adapter shows, based on the role's
 * message-notification flag. Each switch handler sends one modify request through sendModify,
 * whose success callback writes the new value into the cached role and then re-applies the visible
 * list. When the screen is finishing, onPause refetches session info in the background.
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
import com.sytavik.welretra.response.RoleSession;
import com.welretra.radella.common.RxTransformers;
import com.welretra.radella.recyclerview.DividerItemDecoration;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.base.ToolbarActivity;
import com.welretra.radella.ui.widget.action.DebugSectionBinder;
import com.welretra.radella.ui.widget.action.SettingItem;
import com.silkroadpk.meelan.R;

import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.List;

public class MessageSettingActivity extends ToolbarActivity {

    /**
     * Full list built in onCreate; the adapter receives either all of it or only its leading
     * headerCount entries.
     */
    private List<Object> items;
    /**
     * Number of leading items that stay visible: 3 (spacer, stranger switch, notify switch) when a
     * role exists, otherwise 0, which with the empty list gives an empty visible sublist.
     */
    private int headerCount;
    private MultiTypeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.alibaba.android.arouter.launcher.ARouter.getInstance().inject(this);
        setContentView(R.layout.activity_message_setting);
        setTitle(R.string.setting_message);
        setupToolbar((Toolbar) findViewById(R.id.toolbar));

        // This local list shadows the field and is assigned to it only once complete, before
        // refreshItems reads it.
        List<Object> items = new ArrayList<>();
        Role role = currentRole();
        // The item factories below read fields of currentRole() without a null check, so they may
        // only run inside this guard.
        if (role != null) {
            items.add(createSpacerItem());
            items.add(createStrangerItem());
            items.add(createNotifyItem());
            // Captured right after the notify switch, so the detail, voice and vibrate items and
            // their spacers fall after the cut.
            headerCount = items.size();
            items.add(createSpacerItem());
            items.add(newDetailItem());
            items.add(createSpacerItem());
            items.add(newVoiceItem());
            items.add(newVibrateItem());
        }
        this.items = items;

        adapter = new MultiTypeAdapter();
        adapter.addDelegate(new DebugSectionBinder());
        adapter.addDelegate(new SettingSpacerDelegate());
        adapter.setHasStableIds(true);
        // Needs items and headerCount set above; does nothing when there is no session.
        refreshItems();

        RecyclerView recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerview.addItemDecoration(createDividerDecoration());
        recyclerview.setAdapter(adapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs only when leaving the screen for good, not on every pause: it refetches session
        // info on an io thread and drops both the result and any error, so nothing reaches the UI.
        if (isFinishing()) {
            SessionManager.fromContext(this).fetchSessionInfo(this, true, true)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.emptyConsumer());
        }
    }

    // Items after headerCount are only shown while message notifications are on.
    private List<Object> getVisibleItems(boolean isVisible) {
        // subList is a view backed by items; with headerCount 3 and notifications off, only the
        // spacer, stranger and notify rows are shown.
        return isVisible ? items : items.subList(0, headerCount);
    }

    private SettingSpacerDelegate.SpaceItem createSpacerItem() {
        return new SettingSpacerDelegate.SpaceItem(10, 0);
    }

    private DividerItemDecoration createDividerDecoration() {
        return new DividerItemDecoration(this, R.drawable.list_divider);
    }

    /**
     * Builds a visible switch row; the listener receives the item itself, and each handler reads
     * its switchChecked as the state to save.
     */
    private SettingItem createSwitchItem(int title,
                                         final boolean checked,
                                         SettingItem.OnItemClickListener listener) {
        SettingItem item = new SettingItem();
        item.title = getString(title);
        item.switchVisible = true;
        item.switchChecked = checked;
        item.listener = listener;
        return item;
    }

    private SettingItem createStrangerItem() {
        return createSwitchItem(R.string.accept_message_from_unknown_people,
                currentRole().allowStrangerMessage,
                (i) -> onStrangerToggled(i));
    }

    /**
     * Example: with switchChecked true, the server is asked to allow stranger messages, and only
     * after success does the cached role's allowStrangerMessage become true.
     */
    private void onStrangerToggled(final SettingItem item) {
        boolean checked = item.switchChecked;
        sendModify(ModifyUserParam.who(currentRole().id).modifyAllowStrangerMessage(checked),
                () -> currentRole().allowStrangerMessage = checked);
    }

    /**
     * Reads the flag from the live session role, which the success callbacks have just written, so
     * turning notifications off collapses the list to the header items and turning them on shows
     * the rest.
     */
    private void refreshItems() {
        RoleSession session = SessionManager.fromContext(this).getSession();
        if (session != null) {
            adapter.setItems(getVisibleItems(session.role.allowMessageNotification));
        }
    }

    private SettingItem createNotifyItem() {
        return createSwitchItem(R.string.notify_when_message_arrived,
                currentRole().allowMessageNotification,
                (i) -> onNotifyToggled(i));
    }

    /**
     * Besides saving, this switch controls visibility: after success the new flag is stored, then
     * refreshItems shows or hides every item after headerCount.
     */
    private void onNotifyToggled(final SettingItem item) {
        boolean checked = item.switchChecked;
        sendModify(ModifyUserParam.who(currentRole().id).modifyAllowMessageNotification(checked),
             () -> currentRole().allowMessageNotification = checked);
    }

    private SettingItem newDetailItem() {
        SettingItem item = createSwitchItem(R.string.show_message_detail_on_notify,
                currentRole().showMessageDetail,
                (i) -> onDetailToggled(i));
        item.description = getString(R.string.show_message_detail_on_notify_description);
        return item;
    }

    private void onDetailToggled(final SettingItem item) {
        boolean checked = item.switchChecked;
        sendModify(ModifyUserParam.who(currentRole().id).modifyShowMessageNotificationDetail(checked),
                () -> currentRole().showMessageDetail = checked);
    }

    private SettingItem newVoiceItem() {
        return createSwitchItem(R.string.message_setting_voice,
                currentRole().beepOnMessage,
                (i) -> onVoiceToggled(i));
    }

    private void onVoiceToggled(final SettingItem item) {
        boolean checked = item.switchChecked;
        sendModify(ModifyUserParam.who(currentRole().id).modifyBeepOnMessage(checked),
                () -> currentRole().beepOnMessage = checked);
    }

    private SettingItem newVibrateItem() {
        return createSwitchItem(R.string.message_setting_vibrate,
                currentRole().vibrateOnMessage,
                (i) -> onVibrateToggled(i));
    }

    private void onVibrateToggled(final SettingItem item) {
        boolean checked = item.switchChecked;
        sendModify(ModifyUserParam.who(currentRole().id).modifyVibrateOnMessage(checked),
                () -> currentRole().vibrateOnMessage = checked);
    }

    /**
     * Null when no session exists; the toggle handlers dereference the result directly.
     */
    private Role currentRole() {
        RoleSession session = SessionManager.fromContext(this).getSession();
        return session != null ? session.role : null;
    }

    /**
     * Progress shows on subscribe and hides on either outcome. On success the callback runs before
     * refreshItems so the list reflects the stored value; on error the cached role stays
     * unchanged, a toast shows the error text, and the list is re-applied from that unchanged
     * role.
     */
    private void sendModify(ModifyUserParam param, Runnable success) {
        CacheRegistry.getPrimaryItem().modifyUser(param)
                .compose(RxTransformers.unwrapUserDefault())
                .subscribe(new Observer<SharedInstance>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                        showProgress();
                    }

                    @Override
                    public void onNext(SharedInstance result) {
                        hideProgress();
                        // Must come before refreshItems: for the notify switch, refreshItems reads
                        // the very flag this callback writes.
                        success.run();
                        refreshItems();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgress();
                        MessageSettingActivity.this.showToast(e.getLocalizedMessage());
                        refreshItems();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
