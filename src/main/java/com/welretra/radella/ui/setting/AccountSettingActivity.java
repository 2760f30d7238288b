/*
 * Shows the account settings screen as a list built from the current session's role. onCreate
 * fetches the session, and only a successful response stores the role through setRole, which
 * builds the rows. The last row is a private-account switch. Toggling it sends a modify request,
 * and currentRole and the list change only when that request succeeds. The personal-center row
 * starts a role fetch whose emitted values are not used. Every rebuild creates a new adapter from
 * currentRole, so what the screen shows always follows that one shared field.
 */
package com.welretra.radella.ui.setting;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.sytavik.welretra.api.CacheRegistry;
import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.api.SharedInstance;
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

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.List;

public class AccountSettingActivity extends ToolbarActivity {

    private RecyclerView recyclerView;
    /**
     * Set only by setRole after a successful session fetch. createPrivateItem and updatePrivate
     * both dereference it, so neither may run while it is still null.
     */
    private Role currentRole;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.setting_account);
        setContentView(R.layout.default_list_with_toolbar);
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(
            new DividerItemDecoration(this, R.drawable.list_divider));
        // Results are observed on the Android main thread because setRole ends by setting an
        // adapter on the RecyclerView. A response code of 0 counts as success. Any other code only
        // shows the server message as a toast and leaves the list empty.
        SessionManager.fromContext(this).fetchSession(this, false)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnSubscribe(new Consumer<Disposable>() {
                @Override public void accept(Disposable disposable) {
                    setProgressVisible(false);
                }
            })
            .as(bindUntilDestroy())
            .subscribe(new Consumer<ApiResponse<RoleSession>>() {
                @Override public void accept(ApiResponse<RoleSession> value) {
                    hideProgress();
                    if (value.getCode() == 0) {
                        setRole(value.getData().role);
                    }
                    else {
                        showToast(value.getMessage());
                    }
                }
            }, new Consumer<Throwable>() {
                // Failures such as a network error reach this consumer instead. It hides the
                // progress and shows the exception message.
                @Override public void accept(Throwable e) {
                    hideProgress();
                    showToast(e.getMessage());
                }
            });
    }

    /**
     * The role is stored before the list is rebuilt because createPrivateItem reads it while
     * building the rows.
     */
    private void setRole(Role role) {
        this.currentRole = role;
        buildItems();
    }

    /**
     * A new adapter and item list are made on every call instead of the old ones being updated.
     * Rows come in a fixed order: spacer, account id, personal center, spacer, private switch. The
     * raw List holds both spacer objects and SettingItem objects, and the two delegates registered
     * above render them.
     */
    private void buildItems() {
        final MultiTypeAdapter adapter = new MultiTypeAdapter();
        adapter.addDelegate(new SettingSpacerDelegate());
        adapter.addDelegate(new DebugSectionBinder());
        List items = new ArrayList();
        items.add(SettingSpacerDelegate.defaultSpacer());
        items.add(createAccountItem());
        items.add(createPersonalItem());
        items.add(SettingSpacerDelegate.defaultSpacer());
        items.add(createPrivateItem());
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Shows the session uid as right-hand text. This row has no listener, so clicking it does
     * nothing.
     */
    private SettingItem createAccountItem() {
        final SettingItem account = new SettingItem();
        account.title = getResources().getString(R.string.account_id);
        account.rightText = String.valueOf(SessionManager.fromContext(this).getSessionUid());
        return account;
    }

    /**
     * A row with a right-hand icon. Clicking it calls fetchRoles on the enclosing activity.
     */
    private SettingItem createPersonalItem() {
        final SettingItem personal = new SettingItem();
        personal.title = getResources().getString(R.string.personal_center);
        personal.rightIconVisible = true;
        personal.listener = new SettingItem.OnItemClickListener() {
            @Override public void onClick(SettingItem item) {
                AccountSettingActivity.this.fetchRoles();
            }
        };
        return personal;
    }

    private SettingItem createPrivateItem() {
        final SettingItem privateAccount = new SettingItem();
        privateAccount.title = getResources().getString(R.string.private_account);
        privateAccount.switchVisible = true;
        privateAccount.description = getResources().getString(R.string.private_account_hint);
        // The initial switch state is copied from the role. Example: with isprivate true, the
        // switch starts checked.
        privateAccount.switchChecked = currentRole.isprivate;
        // item.switchChecked is passed as the requested new state. currentRole is changed only after the
        // server accepts it.
        privateAccount.listener = new SettingItem.OnItemClickListener() {
            @Override public void onClick(SettingItem item) {
                updatePrivate(item.switchChecked);
            }
        };
        return privateAccount;
    }

    /**
     * Builds a modify request for the current role's id with the requested flag. Progress is shown
     * on subscribe and hidden in both onNext and onError. Example: with isprivate false, toggling
     * sends true. If the server accepts, isprivate becomes true and the rebuilt switch shows
     * checked.
     */
    private void updatePrivate(final boolean isPrivate) {
        final ModifyUserParam param = ModifyUserParam.who(currentRole.id)
            .modifyPrivate(isPrivate);

        CacheRegistry.getPrimaryItem().modifyUser(param)
            .compose(RxTransformers.unwrapUserDefault())
            .subscribe(new Observer<SharedInstance>() {
                @Override public void onNext(SharedInstance result) {
                    hideProgress();
                    currentRole.isprivate = isPrivate;
                    buildItems();
                }

                @Override public void onError(Throwable e) {
                    hideProgress();
                    showToast(e.getMessage());
                    // Rebuild the list so the switch shows the unchanged state again.
                    buildItems();
                }

                @Override public void onSubscribe(Disposable disposable) {
                    showProgress();
                }

                @Override public void onComplete() {
                }
            });
    }

    /**
     * Asks the SessionManager for the roles and unwraps the response. Emitted values are ignored.
     * Only error or completion matters here, and each of them hides the progress.
     */
    private void fetchRoles() {
        final SessionManager sessionManager = SessionManager.fromContext(this);
        sessionManager.fetchRoles(this)
            .compose(RxTransformers.unwrapResponse(true))
            .subscribe(new Observer<Integer>() {
                @Override public void onNext(Integer role) {

                }

                @Override public void onSubscribe(Disposable disposable) {
                    setProgressVisible(false);
                }

                @Override public void onError(Throwable e) {
                    hideProgress();
                }

                @Override public void onComplete() {
                    hideProgress();
                }
            });
    }
}
