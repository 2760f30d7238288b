/*
 * Lets the signed-in user view and change their nickname. onCreate fetches the session. A
 * successful response fills the input from the cached session, creates the view model and, if
 * editing is allowed, enables a save menu item and raises the keyboard. Saving validates the text
 * and forwards it to the view model, and the observed result drives progress, analytics and
 * closing the activity on success. A failed fetch shows the server message and finishes the
 * activity. Callbacks cast the host to LoginAwareActivity and AppCompatActivity, so it must be
 * both.
 */
package com.welretra.radella.ui.user;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sytavik.welretra.analytics.AnalyticsLogger;
import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.lib.util.StatusBarHelper;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.response.RoleSession;
import com.sytavik.welretra.response.Status;
import com.sytavik.welretra.util.ToastUtil;
import com.welretra.radella.helper.DateUtils;
import com.silkroadpk.meelan.R;

import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class SetNicknameFragment extends BaseEventFragment {

    private EditText nicknameInput;
    private TextView updateTimeText;
    private RoleSession profile;
    /**
     * True when opened from the startup flow; only then is a guided-completion analytics event
     * logged on save.
     */
    private boolean useInStartup;
    private Toolbar toolbar;
    private Button okButton;
    /**
     * Created in showProfile once the session loads; until then submitNickname returns early
     * because profile is still null.
     */
    private SetNickNameVM viewModel;

    public SetNicknameFragment() {

    }

    /**
     * Stores the flag in the arguments so it survives recreation. onCreate reads the arguments
     * without a null check, so create the fragment this way.
     */
    public static SetNicknameFragment newInstance(boolean fromStartup) {
        SetNicknameFragment f = new SetNicknameFragment();
        Bundle args = new Bundle();
        args.putBoolean("useInStartup", fromStartup);
        f.setArguments(args);
        return f;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.set_nickname, container, false);
    }

    @Override
    protected void onViewReady(View contentView, Bundle savedInstanceState) {
        super.onViewReady(contentView, savedInstanceState);
        toolbar = (Toolbar)contentView.findViewById(R.id.toolbar);
        nicknameInput = contentView.findViewById(R.id.et_nickname);
        updateTimeText = contentView.findViewById(R.id.et_updatetime);
        okButton = contentView.findViewById(R.id.ok);
        // Hidden, because saving goes through the options menu item instead.
        okButton.setVisibility(View.GONE);
    }

    /**
     * Does nothing until the session has loaded. The text is trimmed first, so input that is only
     * whitespace counts as empty and is rejected with a toast.
     */
    private void submitNickname() {
        if (profile == null) {
            return;
        }

        String nickName = nicknameInput.getText().toString().trim();
        if (TextUtils.isEmpty(nickName)) {
            ToastUtil.showToast(getActivity(), R.string.please_input_nickname);
            return;
        }

        // 按渠道确定昵称禁止使用的前缀
        String prefix = "";
        // The chosen prefix is matched against the nickname lowercased with Locale.US, so the
        // check ignores case: the prefix typed in capitals and followed by digits is still
        // rejected.
        if ("meelan".equals("meelan")) {
            prefix = "meelan_";
        } else if ("meelan".equals("welretra")){
            prefix = "moment_";
        }

        //不能使用字段开头作为自己的昵称
        if (!TextUtils.isEmpty(prefix) && nickName.toLowerCase(Locale.US).startsWith(prefix)) {
            ToastUtil.showToast(getActivity(), R.string.please_input_nickname_format);
            return;
        }

        if (useInStartup) {
            AnalyticsLogger.logEvent(getContext(), "昵称", "引导设置", "完成", 1L);
        }

        // The outcome arrives through the observer registered in showProfile, not as a return
        // value.
        viewModel.setNickName(nickName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to false when the key is missing.
        useInStartup = getArguments().getBoolean("useInStartup", false);

        // Results are delivered on the main thread, and the subscription is disposed when the
        // fragment is destroyed, so callbacks stop touching views after that. An error only hides
        // progress, leaving the form empty and without a save item.
        SessionManager.fromContext(getContext()).fetchSession(getContext(), false)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> onRequestStart(disposable))
                .as(bindUntilDestroy())
                .subscribe(apiResponse -> onSessionLoaded(apiResponse),
                        throwable -> ((LoginAwareActivity)getActivity()).hideProgress())
        ;
    }

    /**
     * Runs on subscribe, before the fetch emits anything.
     */
    private void onRequestStart(Disposable disposable) {
        ((LoginAwareActivity)getActivity()).setProgressVisible(false);
    }

    private void onSessionLoaded(ApiResponse apiResponse) {
        ((LoginAwareActivity)getActivity()).hideProgress();
        // Code 0 is success; any other code shows the server message and closes the screen.
        if (apiResponse.getCode() == 0) {
            showProfile((RoleSession)apiResponse.getData());
        } else {
            ToastUtil.showToast(getActivity(), apiResponse.getMessage());
            getActivity().finish();
        }
    }

    /**
     * The stored profile only gates submitNickname. The displayed values are read from
     * SessionManager's cached session, not from this argument.
     */
    private void showProfile(RoleSession profile) {
        this.profile = profile;

        RoleSession session = SessionManager.fromContext(getContext()).getSession();
        String nickName = session.role.nickname;
        // A nickname that starts with the channel prefix is shown only as a hint, so the field
        // stays empty for a new name; any other nickname is prefilled with the cursor at its end.
        if (!TextUtils.isEmpty(nickName)) {
            if ("meelan".equals("meelan") && !nickName.startsWith("meelan_")) {
                nicknameInput.setText(nickName);
                nicknameInput.setSelection(nickName.length());
            } else if ("meelan".equals("welretra") && !nickName.startsWith("moment_")) {
                nicknameInput.setText(nickName);
                nicknameInput.setSelection(nickName.length());
            } else {
                nicknameInput.setHint(nickName);
                nicknameInput.setSelection(0);
            }
        } else {
            nicknameInput.setSelection(0);
        }

        // A zero or negative time means no recorded change, and the label keeps its layout
        // visibility.
        if (session.role.nicknameupdatetime > 0) {
            String updateTime = DateUtils.formatDate(getContext(), session.role.nicknameupdatetime);
            updateTimeText.setText(getString(R.string.nickname_update_time, updateTime));
            updateTimeText.setVisibility(View.VISIBLE);
        }

        // Observed with this fragment as the lifecycle owner, so updates stop when it is
        // destroyed.
        viewModel = ViewModelProviders.of(this).get(SetNickNameVM.class);
        viewModel.getResult().observe(this, resource -> onSaveResult(resource));

        // When editing is not allowed, there is no save menu and the field is disabled with no
        // input type, making it read-only.
        if (session.role.iseditnickname) {
            setHasOptionsMenu(true);
            // Delayed 30 ms so the field can take focus before the keyboard is requested.
            nicknameInput.postDelayed(() -> focusAndShowKeyboard(), 30);
        } else {
            setHasOptionsMenu(false);
            nicknameInput.setEnabled(false);
            nicknameInput.setInputType(InputType.TYPE_NULL);
        }
    }

    /**
     * LOADING shows progress, and every other status hides it. ERROR then toasts the message; any
     * other status counts as success and closes the activity.
     */
    private void onSaveResult(Resource resource) {
        if (resource.status == Status.LOADING) {
            ((LoginAwareActivity)getActivity()).showProgress();
        } else {
            ((LoginAwareActivity)getActivity()).hideProgress();
            if (resource.status == Status.ERROR) {
                ToastUtil.showToast(getActivity(), resource.message);
                AnalyticsLogger.logEvent(getContext(), "昵称", "设置", "失败", 0L);
            } else {
                AnalyticsLogger.logEvent(getContext(), "昵称", "设置", "成功", 1L);

                closeActivity();
            }
        }
    }

    private void focusAndShowKeyboard() {
        nicknameInput.requestFocus();
        showKeyboard(nicknameInput);
    }

    private void showKeyboard(View v) {
        InputMethodManager mgr = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, in which case the keyboard request is skipped.
        if (mgr != null) {
            mgr.showSoftInput(v, 1);
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);

        // The toolbar is reinstalled as the action bar each time the fragment becomes visible.
        if (!isVisibleToUser) return;

        setupActionBar();
    }

    private void setupActionBar() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        StatusBarHelper.applyStatusBarMargin(getContext(), toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.setting_nickname);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_setnickname_mine, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The item may be missing from the menu, in which case tinting is skipped.
        MenuItem save = menu.findItem(R.id.save);
        if(save == null) {
            return;
        }
        SpannableString s = new SpannableString(save.getTitle());
        // The span covers the whole title, so the entire label takes the fixed color.
        s.setSpan(new ForegroundColorSpan(0xFF00BA5F), 0, s.length(), 0);
        save.setTitle(s);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            // Returning true consumes the event; other items fall through to the base class.
            submitNickname();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void closeActivity() {
        getActivity().finish();
    }
}
