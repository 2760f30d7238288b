/*
 * Static facade over the account backend: each network operation builds a request object, fills it
 * from its arguments and runs it through a Cancelable that is given an executor and a callback,
 * and most operations return that Cancelable to the caller. Every request is built on the one
 * shared AccountState, which init fills from the options and which the login paths update by
 * saving the returned Account. Login, registration, SMS and country-list calls first run an
 * InitRequest and chain the real request only when that returns SUCCESS; otherwise an ErrorTask
 * passes the init failure on. Single requests and storage tasks use the main executor, while
 * chained flows and the token or bind logins use the background one.
 */
package com.sytavik.accountkit.internal;

import android.content.Context;
import android.text.TextUtils;

import com.sytavik.accountkit.MenaAccountKitOptions;
import com.sytavik.accountkit.R;
import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.common.Nothing;
import com.sytavik.accountkit.common.Result;
import com.sytavik.accountkit.common.ResultCode;
import com.sytavik.accountkit.internal.account.LoadAccountTask;
import com.sytavik.accountkit.internal.account.LoadAccountsTask;
import com.sytavik.accountkit.internal.account.SaveAccountsTask;
import com.sytavik.accountkit.internal.request.AccountState;
import com.sytavik.accountkit.internal.request.Account;
import com.sytavik.accountkit.internal.request.AutoLoginRequest;
import com.sytavik.accountkit.internal.request.ChangeEmailRequest;
import com.sytavik.accountkit.internal.request.ChangeMobileRequest;
import com.sytavik.accountkit.internal.request.ChangePasswordRequest;
import com.sytavik.accountkit.internal.request.CountryConfig;
import com.sytavik.accountkit.internal.request.CountryListRequest;
import com.sytavik.accountkit.internal.request.ExtraParamsRequest;
import com.sytavik.accountkit.internal.request.InitRequest;
import com.sytavik.accountkit.internal.request.LogoutRequest;
import com.sytavik.accountkit.internal.request.MapRequest;
import com.sytavik.accountkit.internal.request.GuestLoginRequest;
import com.sytavik.accountkit.internal.request.MobileAccountRequest;
import com.sytavik.accountkit.internal.request.ResetPasswordRequest;
import com.sytavik.accountkit.internal.request.SendSmsCodeRequest;
import com.sytavik.accountkit.internal.request.Session;
import com.sytavik.accountkit.internal.request.TokenRequest;
import com.sytavik.accountkit.internal.request.UidRequest;
import com.sytavik.accountkit.internal.request.UserInfo;
import com.sytavik.accountkit.internal.request.UserInfoRequest;
import com.sytavik.accountkit.internal.request.UserLookupRequest;
import com.sytavik.accountkit.internal.task.Cancelable;
import com.sytavik.accountkit.internal.task.CallbackWrapper;
import com.sytavik.accountkit.internal.task.ChainedTask;
import com.sytavik.accountkit.internal.task.ResultCallback;
import com.sytavik.accountkit.internal.util.ExecutorUtils;
import com.sytavik.accountkit.internal.util.ResourceUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public class AccountKit {

  /**
   * Executors fetched once at class load and handed to each Cancelable; which one a method passes
   * decides the executor its task is given.
   */
  private static Executor mainExecutor;
  private static Executor backgroundExecutor;

  static {
    mainExecutor = ExecutorUtils.mainThread();
    backgroundExecutor = ExecutorUtils.background();
  }

  /**
   * One state object shared by all callers: every request is constructed with it, and successful
   * logins write the returned Account back into it.
   */
  private static AccountState session = new AccountState();

  /**
   * Copies the options into the shared session state, then also stores the screen orientation in
   * the static AccountKitConfig.screenOrientation field.
   */
  public static void init(Context context, MenaAccountKitOptions options) {
    session.init(context);
    session.setDeviceId(options.getAppId());
    session.setAppKey(options.getAppKey());
    session.setSessionActive(options.isDebugMode());
    session.setLanguageMode(options.getLanguage());
    session.setLanguageMode(options.getLanguage());
    session.setLoginMode(options.getScreenOrientation());
    AccountKitConfig.screenOrientation = options.getScreenOrientation();

  }

  public static AccountState getSession() {
    return session;
  }

  /**
   * Unlike the other operations this returns nothing, so the caller cannot cancel the logout; the
   * outcome reaches only the wrapped callback.
   */
  public static void logout(final Callback<Nothing> callback) {
    LogoutRequest logoutTask = new LogoutRequest(session);
    Cancelable<Nothing> cancelable = new Cancelable<>();
    cancelable
            .setExecutor(mainExecutor)
            .setTask(logoutTask)
            .setCallback(CallbackWrapper.wrap(callback))
            .execute();
  }

  /**
   * The four email helpers all delegate to changeEmail and differ only in operatorType (3, 2, 1
   * and 4, in the order they appear) and in which fields are left as empty strings; here the
   * username is passed in the email position.
   */
  public static Cancelable<Nothing> sendCode(String username,
                                             String password,
                                             Callback<Nothing> callback) {
    return changeEmail(3, username, password, "", callback);
  }

  public static Cancelable<Nothing> requestPasswordReset(Callback<Nothing> callback) {
    return changeEmail(2, "", "", "", callback);
  }

  public static Cancelable<Nothing> cancelLogin(Callback<Nothing> callback) {
    return changeEmail(1, "", "", "", callback);
  }

  public static Cancelable<Nothing> changeEmailFull(String email,
                                                    String mobileCode,
                                                    String password,
                                                    Callback<Nothing> callback) {
    return changeEmail(4, email, password, mobileCode, callback);
  }

  /**
   * Builds the ChangeEmailRequest that the helpers above share, with operatorType taken from type,
   * and runs it on the main executor with the wrapped callback.
   */
  public static Cancelable<Nothing> changeEmail(int type,
                                                String email,
                                                String password,
                                                String mobileCode,
                                                Callback<Nothing> callback) {
    Cancelable<Nothing> cancelable = new Cancelable<>();

    ChangeEmailRequest request = new ChangeEmailRequest(session);
    request.operatorType = type;
    request.newEmail = email;
    request.password = password;
    request.oldEmail = mobileCode;

    cancelable
        .setExecutor(mainExecutor)
        .setTask(request)
        .setCallback(CallbackWrapper.wrap(callback))
        .execute();

    return cancelable;
  }

  /**
   * Sends only a mobile code; country code, mobile number, security code and password all go as
   * empty strings.
   */
  public static Cancelable<Nothing> changeMobileCode(String mobileCode, Callback<Nothing> callback) {
    return changeMobile("", "", mobileCode, "", "", callback);
  }

  /**
   * Fills a ChangeMobileRequest field by field and runs it on the main executor; the shared state
   * is not updated here on success.
   */
  public static Cancelable<Nothing> changeMobile(
      String userCountryCode,
      String mobile,
      String mobileCode,
      String securityCode,
      String password,
      Callback<Nothing> callback) {
    Cancelable<Nothing> cancelable = new Cancelable<>();

    ChangeMobileRequest request = new ChangeMobileRequest(session);
    request.securityMobileCode = securityCode;
    request.countryCode = userCountryCode;
    request.mobile = mobile;
    request.mobileCode = mobileCode;
    request.password = password;

    cancelable
        .setExecutor(mainExecutor)
        .setTask(request)
        .setCallback(CallbackWrapper.wrap(callback))
        .execute();

    return cancelable;
  }


  /**
   * Logs in with an existing Account token plus mobile credentials, on the background executor and
   * without running an InitRequest first.
   */
  public static Cancelable<Nothing> loginByToken(Account token,
                                                 String userCountryCode,
                                                 String mobile,
                                                 String mobileCode,
                                                 String password,
                                                 final Callback<Nothing> callback) {
    Cancelable<Nothing> cancelable = new Cancelable<>();

    TokenRequest request = new TokenRequest(session);
    request.token = token;
    request.countryCode = userCountryCode;
    request.mobile = mobile;
    request.mobileCode = mobileCode;
    request.password = password;

    // The ResultCallback takes an Account result while the caller's callback is typed Nothing;
    // onSuccess saves the returned Account together with the country code through
    // saveUserWithSign, and a null Account skips the save.
    ResultCallback<Account> resultCallback = new ResultCallback<Account>(CallbackWrapper.wrap(callback)) {
      @Override
      protected void onSuccess(int code, String message, Account result) {
        if (result == null) {
          return;
        }
        session.saveUserWithSign(result, userCountryCode);
      }
    };

    cancelable
        .setExecutor(backgroundExecutor)
        .setTask(request)
        .setCallback(resultCallback)
        .execute();
    return cancelable;
  }


  /**
   * Same flow as loginByToken, except the request comes from ExtraParamsRequest.forFacebookBind,
   * carries an arbitrary params map, and success saves the Account with saveUser, which takes no
   * country code.
   */
  public static Cancelable<Nothing> loginWithExtraParams(Account token,
                                                 Map<String, Object> extraParams,
                                                 final Callback<Nothing> callback) {
    Cancelable<Nothing> cancelable = new Cancelable<>();

    ExtraParamsRequest request = ExtraParamsRequest.forFacebookBind(session);
    request.token = token;
    request.params = extraParams;

    ResultCallback<Account> resultCallback = new ResultCallback<Account>(CallbackWrapper.wrap(callback)) {
      @Override
      protected void onSuccess(int code, String message, Account result) {
        if (result == null) {
          return;
        }
        session.saveUser(result);
      }
    };

    cancelable
        .setExecutor(backgroundExecutor)
        .setTask(request)
        .setCallback(resultCallback)
        .execute();
    return cancelable;
  }


  /**
   * Identical to loginWithExtraParams except the request is built by
   * ExtraParamsRequest.forGoogleBind.
   */
  public static Cancelable<Nothing> loginWithParams(Account token,
                                                           Map<String, Object> extraParams,
                                                           final Callback<Nothing> callback) {
    Cancelable<Nothing> cancelable = new Cancelable<>();

    ExtraParamsRequest request = ExtraParamsRequest.forGoogleBind(session);
    request.token = token;
    request.params = extraParams;

    ResultCallback<Account> resultCallback = new ResultCallback<Account>(CallbackWrapper.wrap(callback)) {
      @Override
      protected void onSuccess(int code, String message, Account result) {
        if (result == null) {
          return;
        }
        session.saveUser(result);
      }
    };

    cancelable
            .setExecutor(backgroundExecutor)
            .setTask(request)
            .setCallback(resultCallback)
            .execute();
    return cancelable;
  }

  /**
   * Sends the current and the new password in one request on the main executor; nothing in the
   * shared state changes here on success.
   */
  public static Cancelable<Nothing> changePassword(String opPassword,
                                          String newPassword,
                                          Callback<Nothing> callback) {
    Cancelable<Nothing> cancelable = new Cancelable<>();

    ChangePasswordRequest request = new ChangePasswordRequest(session);
    request.password = opPassword;
    request.newPassword = newPassword;

    cancelable
        .setExecutor(mainExecutor)
        .setTask(request)
        .setCallback(CallbackWrapper.wrap(callback))
        .execute();

    return cancelable;
  }

  /**
   * Touches only local state: it calls logout(true) on the shared state and sends no request.
   */
  public static void enableDebug() {
    session.logout(true);
  }

  /**
   * Only nulls the Session; unlike clearSession it does not call clearCurrentUser and makes no
   * identity check.
   */
  public static void clearSessionListener() {
    session.setSession(null);
  }

  /**
   * Accepts only 0, 1 or 2; any other id, for example 3 or -1, throws IllegalArgumentException and
   * leaves the language unchanged.
   */
  public static void setLanguage(int languageId) {
    switch (languageId) {
      case 0:
      case 1:
      case 2:
        session.setLanguageMode(languageId);
        break;
      default:
        throw new IllegalArgumentException("mena accountkit: language code invalid");
    }
  }

  /**
   * Reads the isAutoLogin flag of the shared state; no request is made.
   */
  public static boolean isLoggedIn(){
    return session.isAutoLogin();
  }

  public static boolean isVerified() {
    return session.saveAutoLogin(false);
  }

  /**
   * Login and mobileRegister differ only in the action they pass to mobileRequest: 4 here, 3 for
   * registration.
   */
  public static Cancelable<Nothing> mobileLogin(String userCountryCode,
                                       String mobile,
                                       String mobileCode,
                                       String password,
                                       Callback<Nothing> callback) {
    int action = 4;
    return mobileRequest(
        userCountryCode, mobile, mobileCode, password,
        action, callback);
  }

  /**
   * Looks up a user by country code and username on the main executor; the UserInfo result goes
   * straight to the caller and is not stored.
   */
  public static Cancelable<UserInfo> lookupUser(
          String userCountryCode,
          String username,
          Callback<UserInfo> callback) {
    Cancelable<UserInfo> cancelable = new Cancelable<>();

    UserLookupRequest request = new UserLookupRequest(session);
    request.userCountryCode = userCountryCode;
    request.username = username;

    cancelable
            .setExecutor(mainExecutor)
            .setTask(request)
            .setCallback(CallbackWrapper.wrap(callback))
            .execute();

    return cancelable;
  }


  /**
   * Fetches the country configuration for one username; unlike getCountryList, no InitRequest runs
   * first.
   */
  public static Cancelable<CountryConfig> listCountriesByUsername(
          String username,
          Callback<CountryConfig> callback) {
    Cancelable<CountryConfig> cancelable = new Cancelable<>();

    com.sytavik.accountkit.internal.request.CountryListByUsernameRequest request =
            new com.sytavik.accountkit.internal.request.CountryListByUsernameRequest(session);
    request.username = username;

    cancelable
            .setExecutor(mainExecutor)
            .setTask(request)
            .setCallback(CallbackWrapper.wrap(callback))
            .execute();

    return cancelable;
  }

  /**
   * Sends a UidRequest whose uid is the given username; with a Callback of Nothing the caller
   * receives only a code and a message.
   */
  public static Cancelable<Nothing> lookupUserInfo(String username,
                                          Callback<Nothing> callback) {
    Cancelable<Nothing> cancelable = new Cancelable<>();
    UidRequest request = new UidRequest(session);
    request.uid = username;

    cancelable
        .setExecutor(mainExecutor)
        .setTask(request)
        .setCallback(CallbackWrapper.wrap(callback))
        .execute();

    return cancelable;
  }

  public static Cancelable<Nothing> mobileRegister(String countryCode,
                                                        String mobile,
                                                        String mobileCode,
                                                        String password,
                                                        Callback<Nothing> callback) {
    int action = 3;
    return mobileRequest(countryCode,
                         mobile,
                         mobileCode,
                         password,
                         action,
                         callback);
  }


  /**
   * Two-step flow on the background executor: InitRequest runs first, and the Step builds the
   * MobileAccountRequest only after init returns SUCCESS. For any other code an ErrorTask passes
   * on the init code and message with a null Account, so the account request is never sent. The
   * parameters are final because the anonymous Step and ResultCallback capture them.
   */
  public static Cancelable<Nothing> mobileRequest(
          final String countryCode,
          final String mobile,
          final String mobileCode,
          final String password,
          final int action,
          final Callback<Nothing> callback) {
    Cancelable<Nothing> cancelable = new Cancelable<>();

    InitRequest initTask = new InitRequest(session);
    ChainedTask task =
        new ChainedTask<>(
            initTask,
            new ChainedTask.Step<Nothing, Account>() {
              @Override
              public Callable<Result<Account>> next(Result<Nothing> result) {
                if (result.code != ResultCode.SUCCESS) {
                  return new ChainedTask.ErrorTask<>(result.code, result.message, null);
                } else {
                  // MobileAccountRequest.create picks the request from action; its fields are then
                  // filled from the captured arguments.
                  MobileAccountRequest accountTask = MobileAccountRequest.create(session, action);
                  accountTask.countryCode = countryCode;
                  accountTask.mobile = mobile;
                  accountTask.password = password;
                  accountTask.mobileCode = mobileCode;
                  return accountTask;
                }
              }
            });

    // On success the account is saved with the country code through saveUserWithSign; a null
    // account skips the save.
    ResultCallback<Account> resultCallback = new ResultCallback<Account>(CallbackWrapper.wrap(callback)) {
      @Override
      protected void onSuccess(int code, String message,Account account) {
        if (account == null) {
          return;
        }
        session.saveUserWithSign(account, countryCode );
      }
    };

    cancelable
        .setExecutor(backgroundExecutor)
        .setTask(task)
        .setCallback(resultCallback)
        .execute();

    return cancelable;
  }

  /**
   * Returns the Account held by the shared state; getCurrentUser below returns the Session
   * instead.
   */
  public static Account getCurrentToken() {
    return session.getCurrentUser();
  }

  public static Session getCurrentUser() {
    return session.getSession();
  }

  /**
   * Runs a LoadAccountTask over the session storage on the main executor; the result is the
   * internal.account Account type, separate from the request Account used by the login calls.
   */
  public static Cancelable<com.sytavik.accountkit.internal.account.Account> loadAccount(Callback<com.sytavik.accountkit.internal.account.Account> callback) {
    Cancelable<com.sytavik.accountkit.internal.account.Account> cancelable = new Cancelable<>();
    LoadAccountTask task = new LoadAccountTask(session.getStorage());
    cancelable.setExecutor(mainExecutor)
        .setTask(task)
        .setCallback(CallbackWrapper.wrap(callback))
        .execute();
    return cancelable;
  }

  /**
   * Same as loadAccount, but delivers every stored account as a list.
   */
  public static Cancelable<List<com.sytavik.accountkit.internal.account.Account>> loadAccounts(Callback<List<com.sytavik.accountkit.internal.account.Account>> callback) {
    Cancelable<List<com.sytavik.accountkit.internal.account.Account>> cancelable = new Cancelable<>();
    LoadAccountsTask task = new LoadAccountsTask(session.getStorage());
    cancelable.setExecutor(mainExecutor)
        .setTask(task)
        .setCallback(CallbackWrapper.wrap(callback))
        .execute();
    return cancelable;
  }

  /**
   * Writes the given accounts to session storage with a null callback, so the caller gets no
   * success or failure report and holds only the returned Cancelable.
   */
  public static Cancelable<Nothing> saveAccounts(List<com.sytavik.accountkit.internal.account.Account> accounts) {
    Cancelable<Nothing> cancelable = new Cancelable<>();
    SaveAccountsTask task = new SaveAccountsTask(session.getStorage(), accounts);
    cancelable
        .setExecutor(mainExecutor)
        .setTask(task)
        .setCallback(null)
        .execute();
    return cancelable;
  }

  /**
   * Init-then-request chain like mobileRequest; here the second step is a CountryListRequest with
   * no parameters, and its CountryConfig goes to the caller without being saved.
   */
  public static Cancelable<CountryConfig> getCountryList(Callback<CountryConfig> callback) {
    Cancelable<CountryConfig> cancelable = new Cancelable<>();

    InitRequest initTask = new InitRequest(session);
    ChainedTask task =
        new ChainedTask<>(
            initTask,
            new ChainedTask.Step<Nothing, CountryConfig>() {
              @Override
              public Callable<Result<CountryConfig>> next(Result<Nothing> result) {
                if (result.code != ResultCode.SUCCESS) {
                  return new ChainedTask.ErrorTask<>(result.code, result.message, null);
                } else {
                  return new CountryListRequest(session);
                }
              }
            });

    cancelable
        .setExecutor(backgroundExecutor)
        .setTask(task)
        .setCallback(CallbackWrapper.wrap(callback))
        .execute();

    return cancelable;
  }

  /**
   * Guest login: after a successful InitRequest a GuestLoginRequest runs, and the returned Account
   * is saved with saveUser, without a country code.
   */
  public static Cancelable<Nothing> guestLogin(Callback<Nothing> callback) {
    Cancelable<Nothing> cancelable = new Cancelable<>();

    InitRequest initTask = new InitRequest(session);
    ChainedTask task =
        new ChainedTask<>(
            initTask,
            new ChainedTask.Step<Nothing, Account>() {
              @Override
              public Callable<Result<Account>> next(Result<Nothing> result) {
                if (result.code != ResultCode.SUCCESS) {
                  return new ChainedTask.ErrorTask<>(result.code, result.message, null);
                } else {
                  return new GuestLoginRequest(session);
                }
              }
            });
    ResultCallback<Account> resultCallback = new ResultCallback<Account>(CallbackWrapper.wrap(callback)) {
      @Override
      protected void onSuccess(int code, String message, Account account) {
        if (account == null) {
          return;
        }
        session.saveUser(account);
      }
    };

    cancelable
        .setExecutor(backgroundExecutor)
        .setTask(task)
        .setCallback(resultCallback)
        .execute();

    return cancelable;
  }

  /**
   * Fetches user info for a uid on the main executor; the Callback of Nothing gives the caller no
   * data beyond the code and the message.
   */
  public static Cancelable<Nothing> getUserInfo(String uid, Callback<Nothing> callback) {
    Cancelable<Nothing> cancelable = new Cancelable<>();
    UserInfoRequest request = new UserInfoRequest(session);
    request.uid = uid;
    cancelable
        .setExecutor(mainExecutor)
        .setTask(request)
        .setCallback(CallbackWrapper.wrap(callback))
        .execute();

    return cancelable;
  }

  /**
   * Resets a password with the uid, the security code and the new password in one request; no
   * InitRequest runs first.
   */
  public static Cancelable<Nothing> resetPassword(
      String username, String authCode, String newPassword, Callback<Nothing> callback) {
    Cancelable<Nothing> cancelable = new Cancelable<>();
    ResetPasswordRequest request = new ResetPasswordRequest(session);
    request.uid = username;
    request.securityCode = authCode;
    request.newPassword = newPassword;

    cancelable
        .setExecutor(mainExecutor)
        .setTask(request)
        .setCallback(CallbackWrapper.wrap(callback))
        .execute();

    return cancelable;
  }

  /**
   * Private helper behind the three send-code methods below; sendType is 0 for login, 1 for
   * register and 2 for reset, as those wrappers pass it.
   */
  private static Cancelable<Nothing> sendSmsCode(
      final String userCountryCode,
      final String mobile,
      final int sendType,
      Callback<Nothing> callback) {
    Cancelable<Nothing> cancelable = new Cancelable<>();

    InitRequest initTask = new InitRequest(session);
    ChainedTask task =
        new ChainedTask<>(
            initTask,
            new ChainedTask.Step<Nothing, Nothing>() {
              @Override
              public Callable<Result<Nothing>> next(Result<Nothing> result) {
                if (result.code != ResultCode.SUCCESS) {
                  // This chain's result type is Nothing, so the ErrorTask carries Nothing.VALUE
                  // where the Account chains pass null.
                  return new ChainedTask.ErrorTask<>(result.code, result.message, Nothing.VALUE);
                } else {
                  SendSmsCodeRequest sendCodeTask = new SendSmsCodeRequest(session, sendType);
                  sendCodeTask.mobile = mobile;
                  sendCodeTask.userCountryCode = userCountryCode;
                  return sendCodeTask;
                }
              }
            });

    cancelable
        .setExecutor(backgroundExecutor)
        .setTask(task)
        .setCallback(CallbackWrapper.wrap(callback))
        .execute();

    return cancelable;
  }

  public static Cancelable<Nothing> sendRegisterCode(
      String userCountryCode, String mobile, Callback<Nothing> callback) {
    return sendSmsCode(userCountryCode, mobile, 1, callback);
  }

  public static Cancelable<Nothing> sendLoginCode(
      String userCountryCode, String mobile, Callback<Nothing> callback) {
    return sendSmsCode(userCountryCode, mobile, 0, callback);
  }

  public static Cancelable<Nothing> sendResetCode(
      String userCountryCode, String mobile, Callback<Nothing> callback) {
    return sendSmsCode(userCountryCode, mobile, 2, callback);
  }

  /**
   * Social login from a params map: InitRequest first, then MapRequest.createGoogleLogin;
   * loginWithFacebook below is the same flow with createFacebookLogin.
   */
  public static Cancelable<Nothing> loginWithGoogle(
      final Map<String, Object> params, Callback<Nothing> callback) {
    Cancelable<Nothing> cancelable = new Cancelable<>();

    InitRequest initTask = new InitRequest(session);
    ChainedTask task =
        new ChainedTask<>(
            initTask,
            new ChainedTask.Step<Nothing, Account>() {
              @Override
              public Callable<Result<Account>> next(Result<Nothing> result) {
                if (result.code != ResultCode.SUCCESS) {
                  return new ChainedTask.ErrorTask<>(result.code, result.message, null);
                } else {
                  return MapRequest.createGoogleLogin(session, params);
                }
              }
            });

    ResultCallback<Account> resultCallback = new ResultCallback<Account>(CallbackWrapper.wrap(callback)) {
      @Override
      protected void onSuccess(int code, String message, Account account) {
        if (account == null) {
          return;
        }
        session.saveUser(account);
      }
    };

    cancelable
        .setExecutor(backgroundExecutor)
        .setTask(task)
        .setCallback(resultCallback)
        .execute();

    return cancelable;
  }

  public static Cancelable<Nothing> loginWithFacebook(
      final Map<String, Object> params, Callback<Nothing> callback) {
    Cancelable<Nothing> cancelable = new Cancelable<>();

    InitRequest initTask = new InitRequest(session);
    ChainedTask task =
        new ChainedTask<>(
            initTask,
            new ChainedTask.Step<Nothing, Account>() {
              @Override
              public Callable<Result<Account>> next(Result<Nothing> result) {
                if (result.code != ResultCode.SUCCESS) {
                  return new ChainedTask.ErrorTask<>(result.code, result.message, null);
                } else {
                  return MapRequest.createFacebookLogin(session, params);
                }
              }
            });

    ResultCallback<Account> resultCallback = new ResultCallback<Account>(CallbackWrapper.wrap(callback)) {
      @Override
      protected void onSuccess(int code, String message, Account account) {
        if (account == null) {
          return;
        }
        session.saveUser(account);
      }
    };

    cancelable
        .setExecutor(backgroundExecutor)
        .setTask(task)
        .setCallback(resultCallback)
        .execute();

    return cancelable;
  }

  /**
   * Logs in again from a saved internal account record. The sign check runs inside the Step, so it
   * is reached only after InitRequest succeeds; a null or unsigned record then fails with
   * Callback.ERROR and the localized login-fail string, and no AutoLoginRequest is sent.
   */
  public static Cancelable<Nothing> autoLogin(
          final com.sytavik.accountkit.internal.account.Account loginInfo,
          Callback<Nothing> callback) {
    Cancelable<Nothing> cancelable = new Cancelable<>();

    InitRequest initTask = new InitRequest(session);
    ChainedTask task =
        new ChainedTask<>(
            initTask,
            new ChainedTask.Step<Nothing, Account>() {
              @Override
              public Callable<Result<Account>> next(Result<Nothing> result) {
                if (result.code != ResultCode.SUCCESS) {
                  return new ChainedTask.ErrorTask<>(result.code, result.message, null);
                }
                if (loginInfo == null || !loginInfo.hasSign()) {
                  return new ChainedTask.ErrorTask<>(
                      Callback.ERROR,
                          ResourceUtil.getResourceString(
                          session.localizedContext(null), R.string.mena_accountkit_login_fail),
                      null);
                } else {
                  AutoLoginRequest request = new AutoLoginRequest(session);
                  request.loginInfo = loginInfo;
                  return request;
                }
              }
            });

    ResultCallback<Account> resultCallback = new ResultCallback<Account>(CallbackWrapper.wrap(callback)) {
      @Override
      protected void onSuccess(int code, String message, Account account) {
        if (account == null) {
          return;
        }
        session.saveUser(account);
      }
    };

    cancelable
        .setExecutor(backgroundExecutor)
        .setTask(task)
        .setCallback(resultCallback)
        .execute();

    return cancelable;
  }

  /**
   * Auto-login from the best account in storage rather than from a record passed in; name, when
   * non-empty, must match that account's id.
   */
  public static Cancelable<Nothing> autoLoginByName(
          final String name,
          Callback<Nothing> callback) {
    Cancelable<Nothing> cancelable = new Cancelable<>();

    InitRequest initTask = new InitRequest(session);
    ChainedTask task =
            new ChainedTask<>(
                    initTask,
                    new ChainedTask.Step<Nothing, Account>() {
                      @Override
                      public Callable<Result<Account>> next(Result<Nothing> result) {
                        if (result.code != ResultCode.SUCCESS) {
                          return new ChainedTask.ErrorTask<>(result.code, result.message, null);
                        }

                        // Storage is read only here, after init succeeds and on the background
                        // executor, so the choice reflects storage at that moment, not at call
                        // time.
                        com.sytavik.accountkit.internal.account.Account loginInfo = session.getStorage().getBestAccount();

                        // Rejects the login when auto-login is off, when no account or no sign is
                        // stored, or when a non-empty name differs from the account id. For
                        // example, name "" accepts any signed best account, while name "a1" with
                        // best id "b2" yields the ERROR result.
                        boolean invalidUser = !session.isAutoLogin()
                                || loginInfo == null
                                || !loginInfo.hasSign()
                                || !(TextUtils.isEmpty(name) || name.equals(loginInfo.getId()));
                        if (invalidUser) {
                          return new ChainedTask.ErrorTask<>(
                                  Callback.ERROR,
                                  ResourceUtil.getResourceString(
                                          session.localizedContext(null), R.string.mena_accountkit_login_fail),
                                  null);
                        } else {
                          AutoLoginRequest request = new AutoLoginRequest(session);
                          request.loginInfo = loginInfo;
                          return request;
                        }
                      }
                    });

    ResultCallback<Account> resultCallback = new ResultCallback<Account>(CallbackWrapper.wrap(callback)) {
      @Override
      protected void onSuccess(int code, String message, Account account) {
        if (account == null) {
          return;
        }
        session.saveUser(account);
      }
    };

    cancelable
            .setExecutor(backgroundExecutor)
            .setTask(task)
            .setCallback(resultCallback)
            .execute();

    return cancelable;
  }

  /**
   * Skips the network when the current Session exists and is not expired, returning SUCCESS with
   * an empty message and Nothing.VALUE; otherwise it runs InitRequest(session, true) synchronously
   * inside this task on the background executor. The callback goes to Cancelable directly, not
   * through CallbackWrapper.wrap as in the other methods.
   */
  public static Cancelable<Nothing> refreshSession(Callback<Nothing> callback) {
    Cancelable<Nothing> cancelable = new Cancelable<>();

    Callable<Result<Nothing>> task = new Callable<Result<Nothing>>() {

      @Override
      public Result<Nothing> call() throws Exception {
        return checkSession();
      }

      public Result<Nothing> checkSession() {
        Session m;
        if ((m = getCurrentUser()) != null && !m.isExpired()) {
          return Result.success("", Nothing.VALUE);
        }

        InitRequest initTask = new InitRequest(session,true);
        return initTask.run();
      }
    };

    cancelable.setExecutor(backgroundExecutor)
        .setTask(task)
        .setCallback(callback)
        .execute();

    return cancelable;
  }

  /**
   * Clears only when the argument is the very instance held now (reference ==, not equals), so an
   * older Session object cannot wipe a newer one; returns false for null or for any other
   * instance. The parameter shadows the static field, hence the AccountKit.session qualifier.
   */
  public static boolean clearSession(Session session) {
    if (session != null && AccountKit.session.getSession() == session) {
      AccountKit.session.clearCurrentUser();
      AccountKit.session.setSession(null);
      return true;
    }
    return false;
  }

}
