/*
 * Gates an action behind login. Each requireLogin overload resolves an activity and returns true
 * at once if the session is already logged in. Otherwise it starts the session manager's login
 * flow and returns false. That flow is observed on the main thread and bound to the activity
 * through its bindUntilDestroy converter, and its result decides whether the deferred action runs.
 * The View overloads proceed only for a LoginAwareActivity, while the Activity overloads cast to
 * it unconditionally.
 */
package com.welretra.radella.common;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.util.ToastUtil;
import com.welretra.radella.helper.ViewActivityUtils;
import com.silkroadpk.meelan.R;

public class LoginHelper {
    /**
     * Same as passing showAlert as false.
     */
    public static boolean requireLogin(View view, Runnable run) {
        return requireLogin(view, false, run);
    }

    /**
     * Returning true does not run runOnLogin, so the caller must act on true itself. runOnLogin
     * runs only after a login flow that ends with code 0.
     */
    public static boolean requireLogin(Activity activity, boolean showAlert,
                                       boolean forceLogout, Runnable runOnLogin) {
        if (isLoggedIn(activity)) {
            return true;
        }
        if (showAlert) {
            ToastUtil.showToast(activity, R.string.login_in_action);
        }
        SessionManager sm = SessionManager.fromContext(activity.getApplicationContext());
        // activity must be a LoginAwareActivity, or the casts in this chain throw
        // ClassCastException.
        sm.login(activity, forceLogout)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe((io.reactivex.functions.Consumer<io.reactivex.disposables.Disposable>) (disposable) -> {
                    setLoading(activity, disposable);
                })
                .as(((LoginAwareActivity)activity).bindUntilDestroy())
                .subscribe((response) -> {
                    handleLoginResult(activity, runOnLogin, response);
                });
        return false;
    }

    private static void setLoading(Activity activity, io.reactivex.disposables.Disposable disposable) {
        ((LoginAwareActivity)activity).setProgressVisible(false);
    }

    private static void handleLoginResult(Activity activity, Runnable runOnLogin, ApiResponse response) {
        ((LoginAwareActivity)activity).hideProgress();
        // Codes 0 and -2000 show no toast; any other code shows the response message.
        if (response.getCode() != -2000
                && response.getCode() != 0) {
            ToastUtil.showToast(activity, response.getMessage());
        }

        if (response.getCode() == 0) {
            if (runOnLogin == null) {
                return;
            }
            // Exceptions from the action are caught and printed, so they do not reach the
            // subscriber.
            try {
                runOnLogin.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean requireLogin(Activity activity, boolean showAlert, Runnable runOnLogin) {
        // forceLogout is passed as true whenever a non-empty token is stored, and as false when
        // there is none.
        boolean hasToken = !TextUtils.isEmpty(SessionManager.fromContext((Context) activity).getStoredToken());
        return requireLogin(activity, showAlert, hasToken, runOnLogin);
    }

    public static boolean requireLogin(View view, boolean showAlert, Runnable runOnLogin) {
        Activity activity = ViewActivityUtils.getActivity(view);
        // A view not inside a LoginAwareActivity gets false, and no login flow is started.
        if (activity instanceof LoginAwareActivity) {
            return requireLogin(activity, showAlert, runOnLogin);
        }
        return false;
    }

    public static boolean requireLogin(View view, boolean showAlert, boolean forceLogout, Runnable runOnLogin) {
        Activity activity = ViewActivityUtils.getActivity(view);
        if (activity instanceof LoginAwareActivity) {
            return requireLogin(activity, showAlert, forceLogout, runOnLogin);
        }
        return false;
    }

    public static boolean isLoggedIn(Context context) {
        return SessionManager.fromContext(context).isLoggedIn();
    }

    public static boolean hasLifetimeMembership(Context context) {
        long uid = SessionManager.fromContext(context).getCurrentUid();
        return uid ==  Long.MAX_VALUE;
    }
}
