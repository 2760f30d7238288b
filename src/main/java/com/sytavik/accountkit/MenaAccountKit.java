package com.sytavik.accountkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.common.MenaUser;
import com.sytavik.accountkit.common.Nothing;
import com.sytavik.accountkit.internal.AccountKit;
import com.sytavik.accountkit.internal.request.Account;
import com.sytavik.accountkit.result.CallbackLauncher;

public class MenaAccountKit {


    public static final int MINE_RESULT_USER_CHANGE = 0;
    public static final int MINE_RESULT_LOGOUT = -1000;

    public static final int MINE_RESULT_EXIT = -2000;
    private MenaAccountKit() {
    }

    /**
     * initialize account and other things
     *
     * @param application application cxt
     * @param options     options
     */
    public static void init(Context application, MenaAccountKitOptions options) {
        AccountKit.init(application, options);
    }

    public static int LOGIN_FLAG_UI_AUTO = (1 << 0);
    public static int LOIN_FLAG_UI_MANUAL = (1 << 1);


    /**
     * start login ui to login now
     *
     * @param activity activity
     * @param flag     login ui style
     * @param callback result operation
     */
    public static void login(Activity activity, int flag, Callback<Nothing> callback) {
        Intent intent = new Intent(activity, AssistActivity.class);
        intent.putExtra(LoginActivity.FLAG, flag);
        AssistActivity.setInvoker(new CallbackLauncher(callback, LoginActivity.class));
        activity.startActivity(intent);
    }

    /**
     * auto-login for your service with the given token
     *
     * @param token    Authentication information, Identification for mena auto-login
     * @param callback result operation
     */
    public static void silenceAutoLogin(String token, Callback<Nothing> callback) {
        AccountKit.autoLoginByName(token, callback);
    }

    /**
     * logout for your service
     *
     * @param context context
     */
    public static void logout(Context context) {
        AccountKit.logout(null);
    }


    /**
     * get current user info
     *
     * @return current user, or null if there is none
     */
    public static MenaUser getUser() {
        Account token = AccountKit.getCurrentToken();
        if (token == null) return null;
        return token.toMenaUser();
    }

    /**
     * user login state
     *
     * @return user login : true, otherwise false
     */
    public static boolean isLogin() {
        return AccountKit.getCurrentUser()!= null && getUser() != null;
    }

    public static void updateLanguage(int language){
        AccountKit.setLanguage(language);
    }

    public static void showMineAccount(Activity activity, Callback<Nothing> callback){
        Intent intent = new Intent(activity, AssistActivity.class);
        AssistActivity.setInvoker(new CallbackLauncher(callback, MineActivity.class));
        activity.startActivity(intent);
    }

}
