/*
 * Wraps the account SDK for login, logout and session tracking, and turns a successful login into
 * a role fetch from the server. Each login path (silentLogin, startUiLoginFlow, showAccount) emits
 * the SDK result code as an ApiResponse after calling refreshSession. refreshSession copies the
 * SDK's current session, token and uid into this object and pushes them to the service client.
 * roleFlow then fetches the role only when that code is 0, caches it with saveRole, and on failure
 * may fall back to the cached role through resolveCachedRole. init must run before any method that
 * touches client, because client is assigned only there.
 */
package com.sytavik.welretra.cache;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sytavik.accountkit.MenaAccountKit;
import com.sytavik.accountkit.MenaAccountKitOptions;
import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.common.MenaUser;
import com.sytavik.accountkit.common.Nothing;
import com.sytavik.accountkit.internal.AccountKit;
import com.sytavik.welretra.account.AccountHolder;
import com.sytavik.welretra.account.AccountUtils;
import com.sytavik.welretra.analytics.AnalyticsLogger;
import com.sytavik.welretra.api.CacheRegistry;
import com.sytavik.welretra.api.ServiceClient;
import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.api.SocialApi;
import com.sytavik.welretra.resource.StringIds;
import com.sytavik.welretra.protocol.GsonFactory;
import com.sytavik.welretra.protocol.model.Role;
import com.sytavik.welretra.protocol.model.RoleParam;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.util.LocaleContextUtils;
import com.sytavik.welretra.util.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

/**
 * Account management
 */
public class AccountManager {

    /**
     * Holds the SDK session object and its access token; the token starts as an empty string
     * rather than null.
     */
    public static class Session {
        public com.sytavik.accountkit.internal.request.Session session;
        public String token="";
    }

    private Context context;
    private Context appContext;
    /**
     * Uid of the current role, used as the key for the cached role in resolveCachedRole; it stays
     * Long.MAX_VALUE until applySession, storeSession or storeToken sets it.
     */
    private long roleId = Long.MAX_VALUE;
    private ServiceClient<SocialApi> client;
    /**
     * Internal holder that the synchronized methods below change in place; callers only ever get
     * copies from getSession.
     */
    private Session session;

    /**
     * Created on first use by saveRole or loadRole.
     */
    private Gson gson = null;

    public AccountManager(Context context) {
        // appContext is not set here. getLocalizedContext fills it lazily with a localized context.
        this.context = context.getApplicationContext();
        this.session = new Session();
    }

    /**
     * Returns a new holder with the current fields, so later updates to the internal holder don't
     * show through, although the inner SDK session object is the same reference. It is
     * synchronized with applySession, storeSession and storeToken, so session and token are read
     * as a matching pair.
     */
    public synchronized AccountManager.Session getSession() {
        Session ret = new Session();
        ret.session = this.session.session;
        ret.token = this.session.token;
        return ret;
    }

    /**
     * Configures and starts the SDK with the app id and key from resources, then takes the
     * secondary store as the service client.
     */
    public void init(Context context, int language) {

        MenaAccountKitOptions options = new MenaAccountKitOptions();
        options.setAppId(context.getString(StringIds.StringRes.account_skd_app_id));
        options.setAppKey(context.getString(StringIds.StringRes.account_skd_app_key));
        options.setDebugMode(false);
        // Maps the app language to the SDK's code: 1 becomes 2 and every other value becomes 1, so
        // 0 gives 1. updateLanguage uses the same mapping.
        int lang = (language == 1) ? 2 : 1;
        options.setLanguage(lang);
        options.setScreenOrientation(1);
        MenaAccountKit.init(context, options);

        this.client = CacheRegistry.getSecondaryStore();
    }

    public void updateLanguage(int language) {
        int sdkLanguage = (language == 1) ? 2 : 1;
        MenaAccountKit.updateLanguage(sdkLanguage);
        // The client gets the app's language value, not the mapped SDK value.
        this.client.setMode(language);
    }

    public void resetAccountKit() {
        AccountKit.clearSessionListener();
    }

    /**
     * Runs the SDK's silent login for the given role and emits one response with the SDK's error
     * code and message and no data; it never signals an error itself.
     */
    private Observable<ApiResponse<?>> silentLogin(final long roleId) {
        return Observable.create(new ObservableOnSubscribe<ApiResponse<?>>() {
            @Override
            public void subscribe(final ObservableEmitter<ApiResponse<?>> emitter) throws Exception {
                // -1 means no specific uid, so the SDK gets an empty string; any other id is
                // passed as its decimal text, so 42 gives "42".
                final String uid = (roleId == -1L)?"":Long.toString(roleId);
                MenaAccountKit.silenceAutoLogin(uid, new Callback<Nothing>() {
                    @Override
                    public void onResult(int error_code, String message, Nothing data) {
                        // Runs before the disposal check, so this object's session reflects the
                        // login outcome even when nobody is listening any more.
                        refreshSession();
                        if (emitter.isDisposed()) {
                            return;
                        }
                        emitter.onNext(new ApiResponse<>(error_code, message, null));
                        emitter.onComplete();
                    }
                });
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Requests the role from the server, reacts to the response code and then passes the response
     * on unchanged.
     */
    private Observable<ApiResponse<Role>> fetchRole(final Context context, boolean force) {
        return client.getService().fetchRole(RoleParam.newInstance(context, force))
                .map(new io.reactivex.functions.Function<ApiResponse<Role>,ApiResponse<Role>>() {
                    @Override
                    public ApiResponse<Role> apply(ApiResponse<Role> response) throws Exception {
                        // Code 0 caches the role under its own id, code 7 passes an empty string
                        // to client.setHost, and code 6 calls client.send with null; other codes
                        // just pass through.
                        if(response.getCode() == 0) {
                            saveRole(context, response.getData());
                        } else if (response.getCode() == 7) {
                            client.setHost("");
                        } else if (response.getCode() == 6) {
                            client.send(null);
                        }
                        return response;
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Stores the role as JSON in user prefs under the role's id; any failure, including a null
     * role, is printed and nothing is stored.
     */
    private void saveRole(Context context, Role role) {
        String json = null;
        try {
            if (this.gson == null) {
                this.gson = GsonFactory.createGson().create();
            }

            json = this.gson.toJson(role);
            UserPrefs.putStringPref(context, role.id, "role", "json", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the role cached for roleId, or null when nothing is stored or the JSON can't be
     * parsed.
     */
    private Role loadRole(Context context, long roleId) {
        String json = null;
        try {
            if (this.gson == null) {
                this.gson = GsonFactory.createGson().create();
            }

            Role role;
            json = UserPrefs.getStringPref(context, roleId, "role", "json");
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            role = this.gson.fromJson(json, Role.class);
            return role;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Silent login followed by the role flow, with the cache fallback on and no forced fetch.
     */
    public Observable<ApiResponse<Role>> getRole(Context context, long roleId) {
        return silentLogin(roleId).compose(roleTransformer(context));
    }

    /**
     * Shows the SDK login screen, then runs the same role flow as getRole on its result.
     */
    public Observable<ApiResponse<Role>> loginAndGetRole(Activity activity) {
        return startUiLoginFlow(activity).compose(roleTransformer(activity.getApplicationContext()));
    }

    /**
     * Logs out of the SDK and always emits success with SharedInstance.instance as data.
     */
    public Observable<ApiResponse<?>> logout(final Context context) {
        return Observable.create(new ObservableOnSubscribe<ApiResponse<?>>() {
            @Override
            public void subscribe(ObservableEmitter<ApiResponse<?>> emitter) throws Exception {
                MenaAccountKit.logout(context.getApplicationContext());
                emitter.onNext(ApiResponse.ofSuccess("", SharedInstance.instance));
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Opens the SDK's account screen and emits its result code and message when the SDK calls
     * back; it subscribes on the main thread because it starts UI.
     */
    private Observable<ApiResponse<?>> showAccount(final Activity activity) {
        return Observable.create(new ObservableOnSubscribe<ApiResponse<?>>() {
            @Override
            public void subscribe(final ObservableEmitter<ApiResponse<?>> emitter) throws Exception {
                MenaAccountKit.showMineAccount(activity, new Callback() {
                    @Override
                    public void onResult(int error_code, String message, Object profile) {

                        // make sure we have latest session
                        refreshSession();

                        if (emitter.isDisposed()) {
                            return;
                        }

                        emitter.onNext(new ApiResponse(error_code, message, null));
                        emitter.onComplete();
                    }
                });
            }
        }).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * MenaAccountKit.isLogin() is evaluated when this method is called, on the caller's thread;
     * subscribeOn only moves the emission of that already-known value to the io scheduler.
     */
    public Observable<Boolean> isLoggedIn() {
        return Observable.just(MenaAccountKit.isLogin()).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Opens the account screen and, on success, fetches the role; if the role fetch fails, the
     * result is turned into -1001.
     */
    public Observable<ApiResponse<Role>> loginWithRole(final Activity address_activity) {
        return showAccount(address_activity)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new io.reactivex.functions.Function<ApiResponse<?>, ObservableSource<ApiResponse<Role>>>() {
                    @Override
                    public ObservableSource<ApiResponse<Role>> apply(final ApiResponse<?> result) throws Exception {
                        // Codes -1000 and -2000 are returned as they are with no data, 0 continues
                        // to the role fetch, and anything else is reported as -1001.
                        switch (result.getCode()) {
                            case -1000:
                                return Observable.just(ApiResponse.of(-1000, result.getMessage()));
                            case -2000:
                                return Observable.just(ApiResponse.of(-2000, result.getMessage()));
                            case 0:
                                return Observable.just(ApiResponse.ofSuccess(result.getMessage(), null))
                                        .compose(roleTransformer(address_activity.getApplicationContext()))
                                        .map(new io.reactivex.functions.Function<ApiResponse<Role>, ApiResponse<Role>>() {
                                            @Override
                                            public ApiResponse<Role> apply(ApiResponse<Role> response) throws Exception {
                                                if (response.getCode() == 0) {
                                                    return response;
                                                } else {

                                                    // If the role fetch fails, the toast shows the
                                                    // role response's message, and the result
                                                    // becomes -1001.
                                                    ToastUtil.showToast(address_activity, response.getMessage());

                                                    return ApiResponse.of(-1001, response.getMessage());
                                                }
                                            }
                                        });
                            default:
                                return Observable.just(ApiResponse.of(-1001, result.getMessage()));
                        }
                    }
                });
    }

    /**
     * The login UI starts on the main thread; the result then moves to io, where refreshAndReturn
     * reads the new session before passing the result on.
     */
    private Observable<ApiResponse<?>> startUiLoginFlow(final Activity activity) {
        return Observable.create(new ObservableOnSubscribe<ApiResponse<?>>() {
            @Override
            public void subscribe(final ObservableEmitter<ApiResponse<?>> emitter) throws Exception {
                startUiLogin(activity, emitter);
            }
        }).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).observeOn(io.reactivex.schedulers.Schedulers.io()).map(new io.reactivex.functions.Function<ApiResponse<?>, ApiResponse<?>>() {
            @Override
            public ApiResponse<?> apply(final ApiResponse<?> result) throws Exception {
                return refreshAndReturn(result);
            }
        });
    }

    /**
     * Starts manual UI login; the callback may arrive after the subscriber is gone, and
     * onUiLoginResult handles that case.
     */
    private static void startUiLogin(Activity activity, ObservableEmitter<ApiResponse<?>> emitter) {
        MenaAccountKit.login(activity, MenaAccountKit.LOIN_FLAG_UI_MANUAL, new Callback<Nothing>() {
            @Override
            public void onResult(int error_code, String message, Nothing data) {
                onUiLoginResult(emitter, error_code, message, data);
            }
        });
    }

    private static void onUiLoginResult(ObservableEmitter emitter, int error_code, String message, Nothing data) {
        // When emitter.isDisposed() is true, the result is dropped without emitting.
        if (emitter.isDisposed()) {
            return;
        }

        // Data stays null; only the code and message from the SDK are carried.
        ApiResponse t = new ApiResponse();
        t.setCode(error_code);
        t.setMessage(message);

        emitter.onNext(t);
        emitter.onComplete();
    }

    private ApiResponse refreshAndReturn(ApiResponse result) {
        refreshSession();
        return result;
    }

    /**
     * Reads the SDK's current state and applies it here; returns null when the SDK has no current
     * session.
     */
    private AccountHolder refreshSession() {
        AccountHolder holder = buildSession();

        applySession(holder);

        return holder;
    }

    /**
     * A null holder means logged out: session and token are cleared, and the client gets a null
     * session with an empty token. Otherwise session and token are copied and pushed to the
     * client.
     */
    private synchronized void applySession(AccountHolder holder) {
        Session ret = this.session;

        if(holder == null) {
            ret.session = null;
            ret.token = "";
            client.send((com.sytavik.accountkit.internal.request.Session)null, "");
            return;
        }

        ret.session = holder.session;
        ret.token = holder.token;

        // roleId changes only when there is both a token and a user; a uid such as "12345" gives
        // 12345, and a uid that doesn't parse leaves the previous roleId.
        if(!TextUtils.isEmpty(ret.token) && holder.user != null) {
            try {
                roleId = Long.parseLong(holder.user.getUid());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        client.send(holder.session, holder.token);

    }

    /**
     * Builds a holder from the SDK: null when there is no current session, otherwise the current
     * user, the session and the access token.
     */
    private AccountHolder buildSession() {
        AccountHolder accountHolder = null;

        com.sytavik.accountkit.internal.request.Session session = AccountKit.getCurrentUser();
        if (session == null) {
            return accountHolder;
        }

        MenaUser user = MenaAccountKit.getUser();

        accountHolder = new AccountHolder();
        accountHolder.user = user;
        accountHolder.session = session;
        accountHolder.token = AccountUtils.getAccessToken();

        return accountHolder;
    }

    /**
     * Sets the session from outside the SDK and fetches the role. token must not be null, because
     * Observable.just rejects null. ignoreFail and force go to roleFlow, and ignoreFail true turns
     * off the cached-role fallback.
     */
    public Observable<ApiResponse<Role>> setSessionAndGetRole(
            final long roleId,
            final Context context,
            final com.sytavik.accountkit.internal.request.Session session,
            final String token,
            final boolean ignoreFail,
            final boolean force) {
        return Observable.just(token).flatMap(new io.reactivex.functions.Function<String, ObservableSource<ApiResponse<Role>>>() {
            @Override
            public ObservableSource<ApiResponse<Role>> apply(String value) throws Exception {

                // With no session object only the token and roleId are replaced, so the previously
                // held session object stays; with one, both are replaced.
                if (session == null) {
                    storeToken(roleId, value);
                } else {
                    storeSession(roleId, session, value);
                }

                // Feeds a success into the role flow, so the role fetch always runs on this path.
                return Observable.just(ApiResponse.ofSuccess("", SharedInstance.instance))
                        .compose(roleFlow(context, ignoreFail, force));
            }
        });
    }

    /**
     * The role flow used by the login paths: cache fallback on, no forced fetch.
     */
    private ObservableTransformer<ApiResponse<?>, ApiResponse<Role>> roleTransformer(Context context) {
        return roleFlow(context, false, false);
    }

    /**
     * Caches the first localized context; later calls return it and ignore their argument.
     */
    private Context getLocalizedContext(Context context) {
        if(this.appContext == null) {
            appContext = LocaleContextUtils.localize(context);
        }

        return this.appContext;
    }

    /**
     * For each upstream result, fetches the role when the code is 0 and otherwise passes the
     * result on with null data; resolveCachedRole may then replace a failure with the cached role.
     */
    private ObservableSource applyRoleFlow(final Context context, boolean force, final boolean ignoreFail, Observable upstream) {
        return upstream.flatMap(new io.reactivex.functions.Function<ApiResponse<?>, ObservableSource<ApiResponse<Role>>>() {
            @Override
            public ObservableSource<ApiResponse<Role>> apply(ApiResponse<?> result) throws Exception {
                return fetchRoleIfLoggedIn(context, force, result);
            }
        }).map(new io.reactivex.functions.Function<ApiResponse<Role>, ApiResponse<Role>>() {
            @Override
            public ApiResponse<Role> apply(ApiResponse<Role> result) throws Exception {
                return resolveCachedRole(ignoreFail, context, result);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    private ObservableTransformer<ApiResponse<?>, ApiResponse<Role>> roleFlow(final Context context, final boolean ignoreFail, final boolean force) {
        return new ObservableTransformer<ApiResponse<?>, ApiResponse<Role>>() {
            @Override
            public ObservableSource<ApiResponse<Role>> apply(final Observable<ApiResponse<?>> upstream) {
                return applyRoleFlow(context, force, ignoreFail, upstream);
            }
        };
    }

    /**
     * Network errors don't end the stream: they become code -1 with the localized connection error
     * text. One analytics event counts each request on subscribe, and another records each result
     * as a success or a failure.
     */
    private ObservableSource fetchRoleIfLoggedIn(final Context context, final boolean force, ApiResponse result) {

        if (result.getCode() == 0) {
            return fetchRole(context, force)
                    .onErrorReturn(new io.reactivex.functions.Function<Throwable, ApiResponse<Role>>()
                    {
                        @Override
                        public ApiResponse<Role> apply(Throwable throwable) throws Exception
                        {
                            return connectionErrorResult(context, throwable);
                        }
                    }).doOnSubscribe(new io.reactivex.functions.Consumer<io.reactivex.disposables.Disposable>() {
                        @Override
                        public void accept(io.reactivex.disposables.Disposable disposable) throws Exception {
                            reportRequestCount(disposable);
                        }
                    }).doOnNext(new io.reactivex.functions.Consumer<ApiResponse<Role>>() {
                        @Override
                        public void accept(ApiResponse<Role> result) throws Exception {
                            reportRequestResult(result);
                        }
                    });
        }

        // A failed login skips the server; ApiResponse.withData re-wraps the result with null data
        // to match the role response type.
        return Observable.just(ApiResponse.withData(result, null));
    }


    private ApiResponse connectionErrorResult(Context context, Throwable throwable) {
        return ApiResponse.of(-1
                , getLocalizedContext(context).getString(StringIds.StringRes.connection_error));
    }

    /**
     * Logs one analytics event per role request; the disposable is not used.
     */
    private static void reportRequestCount(io.reactivex.disposables.Disposable disposable) {
        AnalyticsLogger.logEvent(null, "接口统计", "2接口", "总请求数", 1L);
    }

    /**
     * Code 0 logs the success counter, and any other code logs the failure counter.
     */
    private static void reportRequestResult(ApiResponse result) {
        if(result.getCode() == 0) {
            AnalyticsLogger.logEvent(null, "接口统计", "2接口", "接口处理成功数", 1L);
        } else {
            AnalyticsLogger.logEvent(null, "接口统计", "2接口", "接口处理失败数", 1L);
        }
    }

    /**
     * A failed role response is replaced by a success holding the cached role when ignoreFail is
     * false, a role is cached for roleId, and SessionManager holds a non-empty token for that id.
     * For example, a connection error (-1) for roleId 12345 with a cached role and a stored token
     * returns success with that role; without the token, the -1 is returned.
     */
    private ApiResponse resolveCachedRole(boolean ignoreFail, Context context, ApiResponse result) {
        if (result.getCode() == 0) {
            return result;
        }

        if (!ignoreFail) {
            Role cacheRole = loadRole(context, roleId);
            if (cacheRole != null
                    && !TextUtils.isEmpty(com.sytavik.welretra.cache.SessionManager.fromContext(context).getToken(roleId))) {
                return ApiResponse.ofSuccess("success", cacheRole);
            }
        }

        return result;
    }

    /**
     * Replaces session, token and roleId together under the lock, and passes the token to
     * client.setHost.
     */
    private synchronized void storeSession(long roleId, com.sytavik.accountkit.internal.request.Session session, String value) {
        Session ret = this.session;
        ret.session = session;
        ret.token = value;
        this.roleId = roleId;
        client.setHost(value);
    }

    /**
     * Works like storeSession but keeps the current session object.
     */
    private synchronized void storeToken(long roleId, String token) {
        session.token = token;
        this.roleId = roleId;
        client.setHost(token);
    }
}
