/*
 * Lets the signed-in user edit the profile description, stored in the role's synopsis field.
 * onCreate fetches the session role on the main thread. It fills the text field with the current
 * synopsis, moves the cursor to the end and raises the keyboard. If the fetch fails or returns a
 * non-zero code, it shows the error and closes. The save button in the options menu runs
 * saveDescription, which builds a request through buildModifyParam and sends it through the
 * primary CacheRegistry item. On success it writes the text back into the role held here and
 * closes.
 */
package com.welretra.radella.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.sytavik.welretra.api.CacheRegistry;
import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.response.RoleSession;
import com.sytavik.welretra.util.ToastUtil;
import com.sytavik.welretra.protocol.model.ModifyUserParam;
import com.sytavik.welretra.protocol.model.Role;
import com.welretra.radella.common.RxTransformers;
import com.welretra.radella.ui.base.ToolbarActivity;
import com.silkroadpk.meelan.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class UserDescriptionModifyActivity extends ToolbarActivity {

    private EditText descriptionEdit;
    /**
     * Upper limit on the description, checked against String.length(), so it counts UTF-16 chars:
     * 50 chars pass, while 51 make the save end in an error toast and nothing is sent.
     */
    private final int maxLength = 50;
    /**
     * Set only by the successful session fetch in onCreate and null until then; buildModifyParam
     * and saveDescription read it through getRole().
     */
    private Role role;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_description_modify);
        setTitle(R.string.setting_description);
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        descriptionEdit = findViewById(R.id.textView);

        // observeOn moves the callbacks to the main thread, which they need because they touch
        // views; the subscription is tied to this activity through bindUntilDestroy.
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
                        // A code of 0 is success; any other code shows the server message and
                        // finishes, since there is then no role to edit.
                        if (response.getCode()==0) {
                            // role must be assigned before the getRole() calls below, which
                            // just return this field.
                            role=response.getData().role;
                            descriptionEdit.setText(getRole().synopsis);

                            //将光标置于文本最后
                            if (!TextUtils.isEmpty(getRole().synopsis)) {
                                descriptionEdit.setSelection(getRole().synopsis.length());
                            }
                            postShowKeyboard();
                        }else {
                            ToastUtil.showToast(UserDescriptionModifyActivity.this, response.getMessage());
                            finish();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        ToastUtil.showToast(UserDescriptionModifyActivity.this, throwable.getLocalizedMessage());
                        finish();
                    }
                });
    }
    /**
     * The keyboard request is posted to the edit text's queue to run 30 ms later, after the text
     * and selection have been set in the callback.
     */
    private void postShowKeyboard() {
        descriptionEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput(descriptionEdit);
            }
        }, 30);
    }
    /**
     * If the input method service is null, nothing is shown; SHOW_IMPLICIT asks for the keyboard
     * as a non-explicit request.
     */
    private static void showSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.save_action_menu, menu);
        // The save entry uses a custom action view, so the tap listener goes on the button inside
        // it; taps on an action view do not reach onOptionsItemSelected.
        MenuItem item = menu.findItem(R.id.save);
        View actionView = item.getActionView();
        View saveBtn = actionView.findViewById(com.sytavik.accountkit.R.id.button);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDescription();
            }
        });
        return true;
    }

    private Role getRole() {
        return role;
    }

    /**
     * Deferred: the text is read when saveDescription subscribes, not when this method is called.
     * Text over the limit ends in onError with the localized message, which the save observer
     * shows as a toast. With no role yet, the emitter returns without onNext, onError or
     * onComplete, so no request is made.
     */
    private Observable<ModifyUserParam> buildModifyParam() {
        return Observable.create(new ObservableOnSubscribe<ModifyUserParam>() {
            @Override
            public void subscribe(ObservableEmitter<ModifyUserParam> emitter) throws Exception {
                String description = descriptionEdit.getText().toString();

                if (description.length() > maxLength) {
                    emitter.onError(new IllegalStateException(getString(R.string.description_length_error)));
                    return;
                }

                Role role = getRole();
                if (role == null) {
                    return;
                }

                emitter.onNext(ModifyUserParam.who(role.id).modifySynopsis(description));
                emitter.onComplete();
            }
        });
    }

    private static ObservableSource sendModifyRequest(ModifyUserParam param) {
        return CacheRegistry.getPrimaryItem().modifyUser(param);
    }

    /**
     * Validation runs first and the network call only follows an emitted param; unwrapUserDefault
     * turns the ApiResponse stream into SharedInstance values for the observer below.
     */
    private void saveDescription() {
        buildModifyParam().flatMap(new Function<ModifyUserParam, ObservableSource<ApiResponse<SharedInstance>>>() {
            @Override
            public ObservableSource<ApiResponse<SharedInstance>> apply(ModifyUserParam request) throws Exception {
                return sendModifyRequest(request);
            }
        }).compose(RxTransformers.<SharedInstance>unwrapUserDefault()).subscribe(new Observer<SharedInstance>() {
            @Override
            public void onSubscribe(Disposable d) {
                showProgress();
            }

            @Override
            public void onNext(SharedInstance response) {
                hideProgress();
                // The role's synopsis is changed only after the server accepts the text, and the
                // screen closes right after.
                getRole().synopsis = descriptionEdit.getText().toString();
                showToast(getString(R.string.save_succeed));
                UserDescriptionModifyActivity.this.finish();
            }

            @Override
            public void onError(Throwable e) {
                hideProgress();
                ToastUtil.showToast(UserDescriptionModifyActivity.this, e.getLocalizedMessage());
            }

            @Override
            public void onComplete() {
            }
        });
    }

}
