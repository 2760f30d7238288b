/*
 * Keeps the role session, the current uid and its token, and turns login, account switch, refresh
 * and logout results into session changes. Each flow is an RxJava chain on the io scheduler that
 * ends in roleResultTransformer, which installs the role on code 0 and clears the session on -1000
 * or -1001. The uid and token persist through SessionCache, where Long.MAX_VALUE marks the NONE
 * uid, and setSession reopens the per-user database whenever the session changes. Listeners are
 * called through the app's executor, and an EventBus IntValue tells which kind of change happened.
 * initialize must run first, since it creates the AccountManager that most flows call.
 */
package com.sytavik.welretra.cache;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.sytavik.accountkit.internal.request.Session;
import com.sytavik.welretra.AppComponent;
import com.sytavik.welretra.analytics.AnalyticsLogger;
import com.sytavik.welretra.api.CacheRegistry;
import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.cache.res.R;
import com.sytavik.welretra.event.IntValue;
import com.sytavik.welretra.event.ModelHolder;
import com.sytavik.welretra.protocol.model.Role;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.response.RoleSession;
import com.sytavik.welretra.setting.UserLocalSetting;
import com.sytavik.welretra.util.ToastUtil;
import com.welretra.radella.data.BlockManager;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

import java.util.concurrent.Callable;

/**
 * 用户仓库，处理用户登录，退出，缓存用户信息（用户ID，token）
 */
public class SessionManager {
    /**
     * Built in the constructor, so token lookups work before initialize runs.
     */
    private SessionCache cache;
    /**
     * Null until initialize runs; any flow that touches it needs initialize first.
     */
    private AccountManager repository;
    /**
     * Rebuilt by setSession for the uid that is current at that moment.
     */
    private UserLocalSetting userDb;

    /**
     * Guarded by this object's monitor through setSession, getSession and getSessionUid; null
     * means no session, which does not mean that no uid is stored.
     */
    private RoleSession session;
    /**
     * Read when each queued notification runs, so whichever listener is set at that moment gets
     * the callback.
     */
    private SessionListener listener;
    private AppComponent app;
    /**
     * Field initialisers run before the constructor body, so LocalConfig receives this manager
     * while app and cache are still null.
     */
    private final com.sytavik.welretra.setting.LocalConfig localConfig = new com.sytavik.welretra.setting.LocalConfig(this);

    public interface SessionListener {
        void onSessionCleared();
        void onSessionChanged(RoleSession session);
    }

    public SessionManager(AppComponent app) {
        this.app = app;
        this.cache = new SessionCache(app.getApplicationContext());
    }

    /**
     * Throws ClassCastException if the application object is not an AppComponent.
     */
    public static SessionManager fromContext(Context context) {
        return ((AppComponent) context.getApplicationContext()).getUserStore();
    }

    public com.sytavik.welretra.setting.LocalConfig getLocalConfig() {
        return localConfig;
    }

    public void setListener(SessionListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the language mode on both stores, then runs clearAll on io to restore the stored token
     * and reset the session; any error from that chain is dropped.
     */
    public void initialize(Context context, int language) {
        repository = new AccountManager(context);
        repository.init(context, language);

        CacheRegistry.getPrimaryStore().setMode(language);
        CacheRegistry.getSecondaryStore().setMode(language);

        clearAll().observeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    /**
     * Changes only the primary store's mode, unlike initialize, and needs repository to exist
     * already.
     */
    public void updateAccount(int language) {
        CacheRegistry.getPrimaryStore().setMode(language);
        repository.updateLanguage(language);
    }

    private Observable<ApiResponse<Object>> loginFlow(
            final Activity activity, boolean switchAccount) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter e) throws Exception {
                emitEmpty(e);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(response -> handleLoginResult(switchAccount, activity, (ApiResponse<?>) response))
                .doOnNext((io.reactivex.functions.Consumer<ApiResponse>) response -> onStatusCode(response));

    }

    /**
     * Emits one placeholder success and completes; handleLoginResult uses it only as a trigger and
     * ignores its content.
     */
    private static void emitEmpty(ObservableEmitter e) {
        e.onNext(ApiResponse.ofSuccess("", SharedInstance.instance));
        e.onComplete();
    }

    private ObservableSource handleLoginResult(boolean switchAccount, Activity activity, ApiResponse<?> response) {
        if (switchAccount) {
            // If the switch returns any non-zero code, onSwitchResult falls back to resumeLogin.
            return switchUser(activity.getApplicationContext(), -1L).flatMap(result -> onSwitchResult(activity, result));
        } else {
            return resumeLogin(activity);
        }
    }

    private ObservableSource onSwitchResult(Activity activity, ApiResponse<?> response) {
        if (response.getCode() == 0) {
            return Observable.just(response);
        } else {
            // 切号失败
            return resumeLogin(activity);
        }
    }

    private void onStatusCode(ApiResponse<?> response) {
        if (response.getCode() == 0) {
            loadBlockedUsers();
        }
    }

    /**
     * A failure while loading the block list is printed and swallowed, so it never breaks the
     * login stream.
     */
    private void loadBlockedUsers() {
        try {
            BlockManager.getInstance().loadBlockedUsers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Boolean alwaysFalse() {
        return false;
    }

    /**
     * The Boolean from the callable picks the branch in loginOrSucceed, and alwaysFalse sends it
     * to loginFlow, which does the switch or resume login.
     */
    public Observable<ApiResponse<Object>> login(final Activity context, final boolean switchAccount) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return alwaysFalse();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(loggedIn -> loginOrSucceed(context, switchAccount, loggedIn));
    }

    private ObservableSource loginOrSucceed(Activity context, boolean switchAccount, Boolean loggedIn) {
        if (loggedIn.booleanValue()) {
            return Observable.just(ApiResponse.ofSuccess(context.getString(R.string.repo_login_success), SharedInstance.instance));
        } else {
            return loginFlow(context, switchAccount).map(response -> identity(response));
        }
    }

    /**
     * Does nothing when there is no session or its role is null.
     */
    public void setFollowingCount(int followingCount) {
        RoleSession session = getSession();
        if (session != null && session.role != null) {
            session.role.followingcount = followingCount;
        }
    }

    /**
     * Logs out through the repository, then turns each emitted item into a -1000 logout that
     * clears the session and stores NONE as the uid; the caller gets the plain success from
     * emptyResult.
     */
    public Observable<ApiResponse<Object>> refreshAccount(Context context) {
        return repository.logout(context).observeOn(io.reactivex.schedulers.Schedulers.io())
                .compose(refreshTransformer(context, false));
    }

    /**
     * Each upstream item is replaced by logoutRequest, so only the fact that an item arrived
     * matters.
     */
    private ObservableSource handleRefresh(boolean switchAccount, Context context, Observable<ApiResponse<?>> upstream) {
        return upstream.flatMap(response -> logoutRequest(switchAccount, context, (ApiResponse<?>) response));
    }

    private ObservableTransformer<ApiResponse<?>, ApiResponse<Object>> refreshTransformer(
            final Context context,
            final boolean switchAccount) {
        return upstream -> handleRefresh(switchAccount, context, upstream);
    }

    /**
     * switchAccount picks the code: true gives -1001, so clearSession(true) keeps the uid with no
     * token; false gives -1000, so the stored uid becomes NONE.
     */
    private ObservableSource logoutRequest(boolean switchAccount, Context context, ApiResponse<?> response) {
        // response's content is not used.
        return Observable.just(ApiResponse.<Role>of(switchAccount ? -1001 : -1000, context.getString(R.string.user_logout)))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.io())
                .compose(roleResultTransformer(false)).observeOn(io.reactivex.schedulers.Schedulers.io())
                .map(result -> emptyResult(result));
    }

    /**
     * Drops the transformer output so that refresh and logout callers see only a success with the
     * shared placeholder.
     */
    private static ApiResponse<?> emptyResult(ApiResponse<?> response) {
        return ApiResponse.ofSuccess("", SharedInstance.instance);
    }

    /**
     * Returns a response whose data holds the outcome code, with -2000 meaning the login or the
     * account switch failed.
     */
    public Observable<ApiResponse<Integer>> fetchRoles(final Activity context) {
        return repository.isLoggedIn().flatMap(loggedIn -> fetchRolesOrLogin(context, loggedIn));
    }

    private ObservableSource fetchRolesOrLogin(final Activity context, Boolean loggedIn) {
        if (loggedIn.booleanValue()) {
            return fetchRoleDetails(context);
        } else {
            // Captured before login so that a uid change made by the login can be detected; NONE
            // counts as having no previous user.
            final long uid = getCurrentUid();
            return login(context, false).observeOn(io.reactivex.schedulers.Schedulers.io()).flatMap(new io.reactivex.functions.Function<ApiResponse<Object>, ObservableSource<ApiResponse<Integer>>>() {
                @Override
                public ObservableSource<ApiResponse<Integer>> apply(ApiResponse<Object> response) {
                    // Three outcomes: a login error; a success where the uid was NONE or is
                    // unchanged, which fetches role details again; or a success with a different
                    // uid, which is treated as a failed switch. Both failures show the message and
                    // return -2000 as data.
                    if (response.getCode() != 0) {
                        // 登录失败
                        ToastUtil.showToast(context, response.getMessage());
                        return Observable.just(ApiResponse.ofSuccess(response.getMessage(), -2000));
                    } else if (uid == Long.MAX_VALUE || uid == getCurrentUid()) {
                        // 登录成功且切号成功，重新获取role
                        return fetchRoleDetails(context);
                    } else {
                        // 切号失败
                        ToastUtil.showToast(context, response.getMessage());
                        return Observable.just(ApiResponse.ofSuccess(response.getMessage(), -2000));
                    }
                }
            });
        }
    }

    /**
     * The inner chain applies roleResultTransformer(true) only for its session side effects, and
     * the combiner builds the result from the role response's code, not from the transformer
     * output.
     */
    private Observable<ApiResponse<Integer>> fetchRoleDetails(Activity context) {
        return repository.loginWithRole(context)
                .observeOn(io.reactivex.schedulers.Schedulers.io()).flatMap(new io.reactivex.functions.Function<ApiResponse<Role>, ObservableSource<ApiResponse<Object>>>() {
                    @Override
                    public ObservableSource<ApiResponse<Object>> apply(ApiResponse<Role> roleResponse) {
                        return Observable.just(roleResponse).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .observeOn(io.reactivex.schedulers.Schedulers.io()).compose(roleResultTransformer(true));
                    }
                }, new io.reactivex.functions.BiFunction<ApiResponse<Role>, ApiResponse<Object>, ApiResponse<Integer>>() {
                    @Override
                    public ApiResponse<Integer> apply(ApiResponse<Role> roleResponse, ApiResponse<Object> result) {
                        // Example: code 0 gives data 0, both -1000 and -1001 give -1000, and any
                        // other code such as 6 is passed on as data 6.
                        switch (roleResponse.getCode()) {
                            case -1001:
                                return ApiResponse.ofSuccess(roleResponse.getMessage(), -1000);

                            case -1000:
                                return ApiResponse.ofSuccess(roleResponse.getMessage(), -1000);

                            case 0:
                                return ApiResponse.ofSuccess(roleResponse.getMessage(), 0);

                            default:
                                return ApiResponse.ofSuccess(roleResponse.getMessage(), roleResponse.getCode());
                        }
                    }
                });
    }

    /**
     * Handles codes 6 and 7 reported for the session, then logs the user out.
     */
    public Observable<ApiResponse<Object>> handleResultCode(
            final Context context, ApiResponse<?> response) {
        return Observable.fromCallable(new Callable<ApiResponse<?>>() {
            @Override
            public ApiResponse<?> call() {
                // The incoming code decides the extra cleanup: 6 resets the account kit, 7 wipes
                // the stored token, and any other code goes straight to logout.
                ApiResponse<?> result = response;
                if (result.getCode() == 6) {
                    repository.resetAccountKit();
                }
                if (result.getCode() == 7) {
                    clearToken();
                }
                // logoutRequest never reads this value; it builds its own -1001 because
                // refreshTransformer receives true.
                return ApiResponse.ofCode(-1001);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.io()).compose(refreshTransformer(context, true));
    }

    /**
     * Clears the token first, then takes the -1001 path that keeps the stored uid; that path still
     * posts IntValue(1) for a real uid even though the token is already gone.
     */
    public Observable<ApiResponse<Object>> logout(Context context) {
        return Observable.fromCallable(new Callable<ApiResponse<?>>() {
            @Override
            public ApiResponse<?> call() {
                return logoutLocal();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.io()).compose(refreshTransformer(context, true));
    }

    private ApiResponse<?> logoutLocal() {
        clearToken();
        return ApiResponse.ofCode(-1001);
    }

    /**
     * Loads the role for the given uid and applies the result to the session.
     */
    public Observable<ApiResponse<Object>> switchUser(Context context, long switchUid) {
        // Results pass through roleResultTransformer, so code 0 installs the role and -1000 or
        // -1001 clear the session before the caller sees the response.
        return repository.getRole(context, switchUid).compose(roleResultTransformer(true));
    }

    /**
     * Sends the token to the primary store's host; clearToken and clearSession blank it with an
     * empty string.
     */
    private void updateToken(long uid, String token) {
        CacheRegistry.getPrimaryStore().setHost(token);
    }

    /**
     * Applies each role response's side effect to the session before passing it on; codes other
     * than 0, -1000 and -1001 change nothing.
     */
    private ObservableTransformer<ApiResponse<Role>, ApiResponse<Object>> roleResultTransformer(final boolean setSessioon) {
        return new ObservableTransformer<ApiResponse<Role>, ApiResponse<Object>>() {
            @Override
            public ObservableSource<ApiResponse<Object>> apply(
                    Observable<ApiResponse<Role>> upstream) {
                return upstream.observeOn(io.reactivex.schedulers.Schedulers.io())
                        .flatMap(new io.reactivex.functions.Function<ApiResponse<Role>, ObservableSource<ApiResponse<Object>>>() {
                            @Override
                            public ObservableSource<ApiResponse<Object>> apply(ApiResponse<Role> response) {
                                // -1001 clears the session but keeps the uid, and its code is
                                // rewritten to -1000 on the same object; -1000 clears the session
                                // and resets the uid to NONE; 0 installs the role from the
                                // response data.
                                switch (response.getCode()) {
                                    case -1001:
                                        clearSession(true);
                                        response.setCode(-1000);
                                        break;

                                    case -1000:
                                        clearSession(false);
                                        break;

                                    case 0:
                                        applyRole(response.getData());
                                        break;
                                }
                                // The emitted response is built by ApiResponse.withData from the
                                // possibly rewritten response and the shared placeholder instance.
                                return Observable.just(ApiResponse.withData(response, SharedInstance.instance));
                            }
                        });
            }
        };
    }


    /**
     * The repository token goes to the store first, even before the fallback below is checked.
     */
    private void applyRole(Role role) {
        updateToken(role.id, repository.getSession().token);

        RoleSession.Token token = RoleSession.Token.of(repository.getSession().token);
        // When the repository has no token, the token cached for the role's uid is used instead.
        if (TextUtils.isEmpty(token.getValue())) {
            token = RoleSession.Token.of(getToken(role.id));
        }
        RoleSession newSession = RoleSession.of(token, role);
        // Compares the role with the current uid to pick one of three events: IntValue(4) for the
        // same user, 3 for the first real uid after NONE, and 2 for a switch.
        long oldUid = getCurrentUid();
        boolean sameUid = oldUid == role.id;
        if (sameUid) {
            // Read before setSession, so listeners are told only when no session existed, not on
            // every refresh of the same user.
            boolean notify = getSession() == null;
            saveToken(role.id, token);
            setSession(newSession);
            if (notify) {
                notifySessionChanged(newSession);
            }
            EventBus.getDefault().post(new IntValue(4));
        } else if (oldUid == Long.MAX_VALUE) {
            // Obtained real uid from NONE
            saveToken(role.id, token);
            setSession(newSession);
            notifySessionChanged(newSession);
            EventBus.getDefault().post(new IntValue(3));
        } else {
            // switched user
            if (getSession() != null) {
                notifyCleared();
            }
            // Resetting first opens the user database for the stored uid, which is still the old
            // one because saveToken has not run yet; the cleared notice is also queued before the
            // change notice.
            setSession(null);
            saveToken(role.id, token);
            setSession(newSession);
            notifySessionChanged(newSession);
            EventBus.getDefault().post(new IntValue(2));
        }
    }

    /**
     * Example: a logged-in uid 42 with systemSwitch false blanks the host token, stores NONE as
     * the uid with an empty token, queues onSessionCleared if a session existed and posts
     * IntValue(1); with systemSwitch true, uid 42 stays stored but has no token.
     */
    private void clearSession(boolean systemSwitch) {
        long oldUid = getCurrentUid();
        updateToken(oldUid, "");
        // Must be read before saveToken wipes the token, otherwise it would always be false.
        boolean loggedIn = isLoggedIn();
        // never clear NONE uid
        if (oldUid != Long.MAX_VALUE) {
            if (!systemSwitch) {
                saveToken(Long.MAX_VALUE, (RoleSession.Token) null);
            } else {
                saveToken(oldUid, (RoleSession.Token) null);
            }
            if (getSession() != null) {
                notifyCleared();
            }
        }
        setSession(null);
        // A NONE uid never posts; a real uid posts when it had a token or when the clear came from
        // a system switch.
        if (oldUid != Long.MAX_VALUE && (loggedIn || systemSwitch)) {
            EventBus.getDefault().post(new IntValue(1));
        }
    }

    /**
     * Runs the callback on the executor from getSerialExecutor; an exception thrown by the
     * listener is printed and not rethrown.
     */
    private void notifyCleared() {
        app.getExecutors().getSerialExecutor().execute(new Runnable() {
                                           @Override
                                           public void run() {
                                               if (listener != null) {
                                                   try {
                                                       listener.onSessionCleared();
                                                   } catch (Exception e) {
                                                       e.printStackTrace();
                                                   }
                                               }
                                           }
                                       }
        );
    }

    /**
     * Same hand-off as notifyCleared; newSession may be null, which is what clearAll sends.
     */
    private void notifySessionChanged(final RoleSession newSession) {
        app.getExecutors().getSerialExecutor().execute(new Runnable() {
                                           @Override
                                           public void run() {
                                               if (listener != null) {
                                                   try {
                                                       listener.onSessionChanged(newSession);
                                                   } catch (Exception e) {
                                                       e.printStackTrace();
                                                   }
                                               }
                                           }
                                       }
        );
    }

    /**
     * Used for a plain login and also as the fallback after a failed switch.
     */
    private Observable<ApiResponse<Object>> resumeLogin(Activity context) {
        return repository.loginAndGetRole(context)
                .observeOn(io.reactivex.schedulers.Schedulers.io()).compose(roleResultTransformer(true));
    }

    /**
     * The uid for the new settings object is read after the assignment, so it already reflects the
     * new session; the database opens for the role id, or for the stored uid when the session is
     * cleared.
     */
    private synchronized void setSession(RoleSession session) {
        this.session = session;
        userDb = new UserLocalSetting(app.getApplicationContext(), getCurrentUid());
        openUserDb(session == null ? getStoredUid() : session.role.id);
    }

    /**
     * Startup reset: pushes the stored token to the store, drops any in-memory session, and sends
     * a null session change when a uid other than NONE is stored.
     */
    private Observable<Object> clearAll() {
        return Observable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() {
                restoreToken();
                setSession(null);
                if (getCurrentUid() != Long.MAX_VALUE) {
                    notifySessionChanged(null);
                }
                return SharedInstance.instance;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * A database setup failure is printed and reported as an analytics event instead of
     * propagating, so the session change still completes.
     */
    private void openUserDb(long uid) {
        try {
            app.getDatabase().initUserDb(app.getApplicationContext(), uid);
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsLogger.logEvent(app.getApplicationContext(), "\u6570\u636e\u5e93",
                    "UserDB\u521d\u59cb\u5316\u5f02\u5e38", "", 1L);
        }
    }

    private void saveToken(long uid, RoleSession.Token token) {
        cache.save(uid, token);
    }

    /**
     * Blanks the host and the cached token but leaves the stored uid, so getCurrentUid stays the
     * same and isLoggedIn turns false.
     */
    private void clearToken() {
        CacheRegistry.getPrimaryStore().setHost("");
        cache.clear();
    }

    /**
     * Example: if uid 42 is stored with a token, that token goes to the store; if nothing is
     * stored, the uid is NONE and an empty string is sent.
     */
    private void restoreToken() {
        long storedUid = getStoredUid();
        updateToken(storedUid, getToken(storedUid));
    }

    public String getToken(long uid) {
        return cache.getToken(uid);
    }

    /**
     * Reads the persisted token directly and skips the in-memory copy that getToken keeps.
     */
    public String getStoredToken() {
        return cache.loadToken();
    }

    private long getStoredUid() {
        return cache.loadUid();
    }

    /**
     * Returns a new RoleSession built from a null token argument and the current role, not the
     * stored object.
     */
    public synchronized RoleSession getSession() {
        if (session == null) {
            return null;
        } else {
            return RoleSession.of(null, session.role);
        }
    }

    /**
     * A forced refresh also turns off cacheSession; a plain fetch asks for caching.
     */
    public Observable<ApiResponse<RoleSession>> fetchSession(Context context, boolean forceRefresh) {
        return fetchSessionInfo(context, forceRefresh, !forceRefresh);
    }

    public Observable<ApiResponse<RoleSession>> fetchSessionInfo(
            final Context context, final boolean forceRefresh, final boolean cacheSession) {
        return Observable.just(SharedInstance.instance).flatMap(new io.reactivex.functions.Function<Object, ObservableSource<ApiResponse<RoleSession>>>() {
            @Override
            public ObservableSource<ApiResponse<RoleSession>> apply(Object value) {
                return fetchIfNeeded((SharedInstance) value);
            }

            // Returns -1000 when there is no token, the current session when one exists and no
            // refresh is forced, and otherwise the repository's result after it passes through the
            // transformer.
            private ObservableSource<ApiResponse<RoleSession>> fetchIfNeeded(SharedInstance instance) {
                if (!isLoggedIn()) {
                    return Observable.just(ApiResponse.of(-1000, context.getString(R.string.user_logout)));
                }
                RoleSession role = getSession();
                if (forceRefresh || role == null) {
                    long uid = getCurrentUid();
                    // Captured before the request because the transformer may wipe the cached
                    // token on -1000 or -1001.
                    final String oldToken = getToken(uid);
                    return repository.setSessionAndGetRole(
                            uid, context.getApplicationContext(), CacheRegistry.getPrimaryStore().getLastValue(),
                            oldToken, forceRefresh, cacheSession)
                            .compose(roleResultTransformer(false)).flatMap(response -> handleResult(oldToken, response))
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io());
                } else {
                    return Observable.just(ApiResponse.ofSuccess("", role));
                }
            }

            // Code 0 returns the newly applied session; 6 sends a null Session to the primary
            // store; 7 posts the response on EventBus only if a token existed before the call.
            // Every non-zero code comes back with its code and message.
            private ObservableSource handleResult(String oldToken, ApiResponse<?> response) {
                if (response.getCode() == 0) {
                    return Observable.just(ApiResponse.ofSuccess("", getSession()));
                }
                if (response.getCode() == 6) {
                    CacheRegistry.getPrimaryStore().send((Session) null);
                }
                if (response.getCode() == 7 && !TextUtils.isEmpty(oldToken)) {
                    EventBus.getDefault().post(ModelHolder.of(response));
                }
                return Observable.just(ApiResponse.of(response.getCode(), response.getMessage()));
            }

        }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    private static ApiResponse<?> identity(ApiResponse<?> response) {
        return response;
    }

    /**
     * Example: a session for uid 42 gives 42; with no session, or a session uid of 0 or less, the
     * stored uid is returned, which is Long.MAX_VALUE (NONE) when nothing is stored.
     */
    public long getCurrentUid() {
        long uid = getSessionUid();
        if (uid > 0) {
            return uid;
        }
        return getStoredUid();
    }

    public synchronized UserLocalSetting getUserDb() {
        return userDb;
    }

    /**
     * -1 means there is no session or no role; getCurrentUid treats any value that is not above
     * zero the same way.
     */
    public synchronized long getSessionUid() {
        if (session != null && session.role != null) {
            return session.role.id;
        }
        return -1L;
    }

    public boolean isLoggedIn() {
        return hasToken();
    }

    /**
     * The NONE uid never counts as logged in; any other uid needs a non-empty token.
     */
    private boolean hasToken() {
        long uid = getCurrentUid();

        if (uid != Long.MAX_VALUE) {
            return !TextUtils.isEmpty(getToken(uid));
        }
        return false;
    }

    /**
     * Returns an empty string for NONE, the same as SessionCache returns for it.
     */
    public String getCurrentToken() {
        long uid = getCurrentUid();
        if (uid != Long.MAX_VALUE) {
            return getToken(uid);
        }
        return "";
    }

    /**
     * Holds one uid and one token for the whole app in the shared "user" preferences under the
     * Long.MAX_VALUE uid prefix, with the token also kept in memory; every method synchronizes on
     * the cache.
     */
    private static class SessionCache {
        /**
         * null means the in-memory token is not loaded yet; the check is by identity, so an empty
         * string read from preferences counts as loaded.
         */
        private static final String EMPTY = null;
        private String token = EMPTY;
        private Context context;

        SessionCache(Context context) {
            this.context = context.getApplicationContext();
        }

        /**
         * The uid is always written; the token is saved only for a real uid with a non-null token,
         * otherwise an empty string is stored and the in-memory token reset.
         */
        synchronized void save(long uid, RoleSession.Token token) {
            UserPrefs.putLongPref(context, Long.MAX_VALUE, "user", "uid", uid);

            if (uid != Long.MAX_VALUE && token != null) {
                this.token = token.getValue();
                UserPrefs.putStringPref(context, Long.MAX_VALUE, "user", "token", token.getValue());
            } else {
                this.token = EMPTY;
                UserPrefs.putStringPref(context, Long.MAX_VALUE, "user", "token", "");
            }
        }

        synchronized void clear() {
            UserPrefs.putStringPref(context, Long.MAX_VALUE, "user", "token", "");
            this.token = EMPTY;
        }

        /**
         * Any uid other than NONE gets the single stored token, which is read from preferences on
         * first use; NONE resets the in-memory token and returns an empty string.
         */
        synchronized String getToken(long uid) {
            if (uid == Long.MAX_VALUE) {
                token = EMPTY;
                return "";
            }
            if (token == EMPTY) {
                token = UserPrefs.getStringPref(context, Long.MAX_VALUE, "user", "token");
            }
            return token;
        }

        synchronized String loadToken() {
            return UserPrefs.getStringPref(context, Long.MAX_VALUE, "user", "token");
        }

        synchronized long loadUid() {
            // Defaults to NONE when no uid has been saved.
            return UserPrefs.getLongPref(context, Long.MAX_VALUE, "user", "uid", Long.MAX_VALUE);
        }
    }
}
