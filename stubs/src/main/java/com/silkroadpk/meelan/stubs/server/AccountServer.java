/*
 * Replacement server for tests and the start command (started through ReplacementServers.start()),
 * not the real service: the account server of the account kit (com.sytavik.accountkit). It keeps
 * accounts, sessions, tokens, autologin signs and SMS/mail codes in memory and computes every
 * answer from them; codes are recorded (lastSmsCode, lastMailCode) instead of being sent.
 *
 * POST /account/communication: 1 handshake, 2 logout. POST /account/account: 3 register by mobile,
 * 4 mobile login (password, or SMS code of sendtype 0), 5 send SMS code, 6/7 Facebook/Google login,
 * 8 guest, 9 auto-login by sign, 10 bind a mobile to the token's account, 11 change password,
 * 12 mail a reset code to the uid's email, 13 change or confirm the mobile, 14 email operations,
 * 15 look up by mobile, 16 reset password with a code from 12 or 17, 17 SMS a code to the uid's
 * mobile, 19 country list, 20/21 bind Facebook/Google to the token's account, 25 countries in which
 * a mobile is registered.
 */
package com.silkroadpk.meelan.stubs.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountServer implements HttpHandler {
    /** Account types on the wire (Account.fromJson). */
    public static final int MOBILE = 0, GUEST = 1, FACEBOOK = 2, GOOGLE = 3;

    /** Result codes: 4004, 9002 and 15002 are the ones the kit's pages branch on. */
    public static final int OK = 0, BAD_REQUEST = 1, SESSION_EXPIRED = 6, TOKEN_EXPIRED = 7,
            WRONG_PASSWORD = 4001, UNKNOWN_USER = 4002, BAD_CODE = 4003, NOT_REGISTERED = 4004,
            MOBILE_TAKEN = 4005, SMS_NOT_SUPPORTED = 4006, NOTHING_BOUND = 4007, BOUND_ELSEWHERE = 4008,
            BAD_AUTOLOGIN_SIGN = 9002, LOOKUP_UNKNOWN = 15002;

    public static final long CODE_LIFETIME_MS = TimeUnit.MINUTES.toMillis(10);
    private static final String[] TYPE_NAMES = {"Mobile", "Guest", "Facebook", "Google"};

    private static final class User {
        String uid;
        int type;
        String country = "", mobile = "", email = "", password = "", sign;
        boolean mobileActive, emailActive;
        /** Third-party ids by wire type (FACEBOOK, GOOGLE). */
        final String[] linked = new String[4];
    }

    private static final class Code {
        final String value;
        final long at = System.currentTimeMillis();

        Code(String value) {
            this.value = value;
        }
    }

    private final SessionStore sessions;
    private final PrivateKey rsaKey;
    private final String baseUrl;
    private final JSONObject seed;
    private final Map<String, User> users = new LinkedHashMap<>();
    /** Pending codes by purpose: "sms<sendtype> CC mobile", "uid <uid>", "verify <email>", "modify <email>". */
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private final Map<String, String> lastMail = new HashMap<>();
    private final Map<String, String> guestOfDevice = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUid = 100001;

    AccountServer(SessionStore sessions, PrivateKey rsaKey, String baseUrl) throws IOException, JSONException {
        this.sessions = sessions;
        this.rsaKey = rsaKey;
        this.baseUrl = baseUrl;
        InputStream in = AccountServer.class.getResourceAsStream("countries.json");
        seed = new JSONObject(new String(Wire.readAll(in), StandardCharsets.UTF_8));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                Wire.status(ex, 405);
                return;
            }
            byte[] raw = Wire.readSigned(ex);
            if (raw == null) {
                Wire.status(ex, 400);
                return;
            }
            Headers h = ex.getRequestHeaders();
            int action = parseInt(h.getFirst("actionid"));
            SessionStore.Session session = null;
            byte[] key;
            if (action == 1) {
                key = unwrapKey(h.getFirst("aeskey"));
            } else {
                session = sessions.get(h.getFirst("sessionid"));
                if (session == null) {
                    // No key to encrypt with: the kit reads an answer without encrypttype as plain.
                    Wire.reply(ex, null, result(SESSION_EXPIRED, "The session has expired"));
                    return;
                }
                key = session.key;
            }
            byte[] plain = key == null ? null : Wire.plainBody(ex, raw, key);
            if (plain == null) {
                Wire.status(ex, 400);
                return;
            }
            String text = new String(plain, StandardCharsets.UTF_8).trim();
            JSONObject in = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            boolean common = ex.getRequestURI().getPath().endsWith("/communication");
            JSONObject out;
            if (common != (action == 1 || action == 2)) {
                out = result(BAD_REQUEST, "Unknown action");
            } else {
                synchronized (this) {
                    out = answer(action, session, key, h.getFirst("accesstoken"), in);
                }
            }
            Wire.reply(ex, key, out);
        } catch (Exception e) {
            e.printStackTrace();
            Wire.status(ex, 500);
        }
    }

    private JSONObject answer(int action, SessionStore.Session s, byte[] key, String token, JSONObject in)
            throws JSONException {
        switch (action) {
            case 1:
                s = sessions.open(key, in.optString("deviceid"));
                return result(OK, "").put("sessionid", s.id)
                        .put("servertime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            case 2:
                if (token != null && !token.isEmpty()) {
                    sessions.revokeToken(token);
                }
                sessions.bind(s, null);
                sessions.touch(s);
                return result(OK, "");
            case 3:
                return register(s, in);
            case 4:
                return mobileLogin(s, in);
            case 5:
                return sendSmsCode(in);
            case 6:
                return thirdPartyLogin(s, in, FACEBOOK);
            case 7:
                return thirdPartyLogin(s, in, GOOGLE);
            case 8:
                return guestLogin(s);
            case 9:
                String sign = in.optString("autologinsign");
                for (User u : users.values()) {
                    if (!sign.isEmpty() && sign.equals(u.sign)) {
                        return login(s, u, null);
                    }
                }
                return result(BAD_AUTOLOGIN_SIGN, "Please log in again");
            case 12:
                return mailCodeByUid(in);
            case 15:
                User found = findMobile(countryCode(in), in.optString("username"));
                if (found == null) {
                    return result(LOOKUP_UNKNOWN, "This number is not registered");
                }
                return result(OK, "").put("uid", found.uid).put("mobile", found.mobile).put("email", found.email);
            case 16:
                return resetPassword(in);
            case 17:
                return smsCodeByUid(in);
            case 19:
                return result(OK, "").put("helpurl", baseUrl + seed.optString("helpurl"))
                        .put("userregisterurl", baseUrl + seed.optString("userregisterurl"))
                        .put("countrylist", seed.getJSONArray("countrylist"));
            case 25:
                return countriesOfMobile(in.optString("username"));
            case 10:
            case 11:
            case 13:
            case 14:
            case 20:
            case 21:
                User u = users.get(sessions.uidForToken(token));
                if (u == null) {
                    return result(TOKEN_EXPIRED, "Please log in again");
                }
                return withAccount(action, s, token, u, in);
            default:
                return result(BAD_REQUEST, "Unknown action");
        }
    }

    private JSONObject withAccount(int action, SessionStore.Session s, String token, User u, JSONObject in)
            throws JSONException {
        switch (action) {
            case 10:
                return bindMobile(s, token, u, in);
            case 11:
                String newPassword = in.optString("newpassword");
                if (newPassword.isEmpty()) {
                    return result(BAD_REQUEST, "A new password is needed");
                }
                if (u.password.isEmpty() || !u.password.equals(in.optString("password"))) {
                    return result(WRONG_PASSWORD, "Wrong password");
                }
                u.password = newPassword;
                return result(OK, "");
            case 13:
                return changeMobile(u, in);
            case 14:
                return changeEmail(u, in);
            default:
                return bindThirdParty(s, token, u, in, action == 20 ? FACEBOOK : GOOGLE);
        }
    }

    /** Action 3. An empty code registers with the mobile unconfirmed (the kit's "no code came" path). */
    private JSONObject register(SessionStore.Session s, JSONObject in) throws JSONException {
        String cc = countryCode(in), mobile = in.optString("mobile"), code = in.optString("mobilecode");
        String password = in.optString("password");
        if (country(cc) == null || mobile.isEmpty() || password.isEmpty()) {
            return result(BAD_REQUEST, "Country, number and password are needed");
        }
        if (findMobile(cc, mobile) != null) {
            return result(MOBILE_TAKEN, "This number is already registered");
        }
        if (!code.isEmpty() && !useCode(smsKey(1, cc, mobile), code)) {
            return result(BAD_CODE, "Wrong or expired code");
        }
        User u = newUser(MOBILE);
        setMobile(u, cc, mobile, !code.isEmpty());
        u.password = password;
        return login(s, u, null);
    }

    /**
     * Action 4. Without a code: the password of a registered number, or 4004 for a number not
     * registered yet. With a login code (sendtype 0): logs in, registering an unknown number with
     * the password sent along.
     */
    private JSONObject mobileLogin(SessionStore.Session s, JSONObject in) throws JSONException {
        String cc = countryCode(in), mobile = in.optString("mobile"), code = in.optString("mobilecode");
        String password = in.optString("password");
        User u = findMobile(cc, mobile);
        if (code.isEmpty()) {
            if (u == null) {
                return result(NOT_REGISTERED, "This number is not registered yet: confirm it with an SMS code");
            }
            if (u.password.isEmpty() || !u.password.equals(password)) {
                return result(WRONG_PASSWORD, "Wrong password");
            }
            return login(s, u, null);
        }
        if (u == null && (country(cc) == null || mobile.isEmpty() || password.isEmpty())) {
            return result(BAD_REQUEST, "Country, number and password are needed");
        }
        if (!useCode(smsKey(0, cc, mobile), code)) {
            return result(BAD_CODE, "Wrong or expired code");
        }
        if (u == null) {
            u = newUser(MOBILE);
            u.password = password;
        }
        setMobile(u, cc, mobile, true);
        return login(s, u, null);
    }

    /** Action 5: sendtype 0 login (any number), 1 register or bind (a free number), 2 reset (a registered one). */
    private JSONObject sendSmsCode(JSONObject in) throws JSONException {
        String cc = countryCode(in), mobile = in.optString("mobile");
        int type = in.optInt("sendtype", -1);
        if (country(cc) == null || mobile.isEmpty() || type < 0 || type > 2) {
            return result(BAD_REQUEST, "Unknown country, number or send type");
        }
        if (!smsAllowed(cc)) {
            return result(SMS_NOT_SUPPORTED, "SMS codes cannot be sent to this country");
        }
        User u = findMobile(cc, mobile);
        if (type == 1 && u != null) {
            return result(MOBILE_TAKEN, "This number is already registered");
        }
        if (type == 2 && u == null) {
            return result(UNKNOWN_USER, "No account has this number");
        }
        sendSms(smsKey(type, cc, mobile), cc, mobile);
        return result(OK, "");
    }

    /** Actions 6 and 7: logs in the account bound to that id, or makes one. */
    private JSONObject thirdPartyLogin(SessionStore.Session s, JSONObject in, int type) throws JSONException {
        String id = in.optString("id");
        if (id.isEmpty() || in.optString("token").isEmpty()) {
            return result(BAD_REQUEST, "The sign-in gave no id or token");
        }
        User u = findLinked(type, id);
        if (u == null) {
            u = newUser(type);
            u.linked[type] = id;
        }
        return login(s, u, null);
    }

    /** Action 8: one guest account per device (the deviceid of the handshake) while it stays a guest. */
    private JSONObject guestLogin(SessionStore.Session s) throws JSONException {
        User u = users.get(guestOfDevice.get(s.deviceId));
        if (u == null || u.type != GUEST) {
            u = newUser(GUEST);
            if (!s.deviceId.isEmpty()) {
                guestOfDevice.put(s.deviceId, u.uid);
            }
        }
        return login(s, u, null);
    }

    /** Action 10: a guest becomes a mobile account; an empty code leaves the mobile unconfirmed. */
    private JSONObject bindMobile(SessionStore.Session s, String token, User u, JSONObject in) throws JSONException {
        String cc = countryCode(in), mobile = in.optString("mobile"), code = in.optString("mobilecode");
        String password = in.optString("password");
        if (!u.mobile.isEmpty()) {
            return result(MOBILE_TAKEN, "This account already has a number");
        }
        if (country(cc) == null || mobile.isEmpty() || password.isEmpty()) {
            return result(BAD_REQUEST, "Country, number and password are needed");
        }
        if (findMobile(cc, mobile) != null) {
            return result(MOBILE_TAKEN, "This number is already registered");
        }
        if (!code.isEmpty() && !useCode(smsKey(1, cc, mobile), code)) {
            return result(BAD_CODE, "Wrong or expired code");
        }
        setMobile(u, cc, mobile, !code.isEmpty());
        u.password = password;
        if (u.type == GUEST) {
            u.type = MOBILE;
        }
        return login(s, u, token);
    }

    /**
     * Action 13. Without a mobile: confirms the bound mobile with the code from action 17. With
     * one: moves to it with its code (sendtype 1), and an active old mobile needs its code from 17.
     */
    private JSONObject changeMobile(User u, JSONObject in) throws JSONException {
        String cc = countryCode(in), mobile = in.optString("mobile"), code = in.optString("mobilecode");
        if (mobile.isEmpty()) {
            if (u.mobile.isEmpty()) {
                return result(NOTHING_BOUND, "No number is bound to this account");
            }
            if (!useCode("uid " + u.uid, code)) {
                return result(BAD_CODE, "Wrong or expired code");
            }
            u.mobileActive = true;
            return result(OK, "").put("securitymobile", u.mobile);
        }
        if (country(cc) == null) {
            return result(BAD_REQUEST, "Unknown country");
        }
        User other = findMobile(cc, mobile);
        if (other != null && other != u) {
            return result(MOBILE_TAKEN, "This number is already registered");
        }
        String oldKey = "uid " + u.uid, newKey = smsKey(1, cc, mobile);
        if ((u.mobileActive && !codeOk(oldKey, in.optString("securitymobilecode"))) || !codeOk(newKey, code)) {
            return result(BAD_CODE, "Wrong or expired code");
        }
        codes.remove(oldKey);
        codes.remove(newKey);
        setMobile(u, cc, mobile, true);
        String password = in.optString("password");
        if (u.password.isEmpty() && !password.isEmpty()) {
            u.password = password;
        }
        return result(OK, "").put("securitymobile", u.mobile);
    }

    /**
     * Action 14: op 1 mails a verification code to the bound email, op 2 mails a modify code to
     * it, op 3 binds newemail, op 4 replaces oldemail with newemail (password checked); 3 and 4
     * leave the new email unconfirmed and mail it a verification code (confirmEmail).
     */
    private JSONObject changeEmail(User u, JSONObject in) throws JSONException {
        int op = in.optInt("operatortype", -1);
        String email = in.optString("newemail").trim(), password = in.optString("password");
        if (op == 1 || op == 2) {
            if (u.email.isEmpty()) {
                return result(NOTHING_BOUND, "No email is bound to this account");
            }
            lastMail.put(u.email, newCode((op == 1 ? "verify " : "modify ") + u.email));
            return result(OK, "");
        }
        if (op != 3 && op != 4) {
            return result(BAD_REQUEST, "Unknown operation");
        }
        if (op == 4 && (u.email.isEmpty() || !u.email.equalsIgnoreCase(in.optString("oldemail").trim()))) {
            return result(NOTHING_BOUND, "The old email is not the one bound to this account");
        }
        if ((op == 4 || !password.isEmpty()) && !u.password.isEmpty() && !u.password.equals(password)) {
            return result(WRONG_PASSWORD, "Wrong password");
        }
        if (email.indexOf('@') <= 0) {
            return result(BAD_REQUEST, "Not an email address");
        }
        User other = findEmail(email);
        if (other != null && other != u) {
            return result(BOUND_ELSEWHERE, "This email is bound to another account");
        }
        u.email = email;
        u.emailActive = false;
        lastMail.put(email, newCode("verify " + email));
        return result(OK, "").put("securityemail", email);
    }

    private JSONObject mailCodeByUid(JSONObject in) throws JSONException {
        User u = users.get(in.optString("uid"));
        if (u == null) {
            return result(UNKNOWN_USER, "No such account");
        }
        if (u.email.isEmpty()) {
            return result(NOTHING_BOUND, "No email is bound to this account");
        }
        lastMail.put(u.email, newCode("uid " + u.uid));
        return result(OK, "");
    }

    private JSONObject smsCodeByUid(JSONObject in) throws JSONException {
        User u = users.get(in.optString("uid"));
        if (u == null) {
            return result(UNKNOWN_USER, "No such account");
        }
        if (u.mobile.isEmpty()) {
            return result(NOTHING_BOUND, "No number is bound to this account");
        }
        if (!smsAllowed(u.country)) {
            return result(SMS_NOT_SUPPORTED, "SMS codes cannot be sent to this country");
        }
        sendSms("uid " + u.uid, u.country, u.mobile);
        return result(OK, "");
    }

    /** Action 16. The new password also voids the autologin sign saved on other devices. */
    private JSONObject resetPassword(JSONObject in) throws JSONException {
        User u = users.get(in.optString("uid"));
        String password = in.optString("newpassword");
        if (u == null) {
            return result(UNKNOWN_USER, "No such account");
        }
        if (password.isEmpty()) {
            return result(BAD_REQUEST, "A new password is needed");
        }
        if (!useCode("uid " + u.uid, in.optString("securitymobilecode"))) {
            return result(BAD_CODE, "Wrong or expired code");
        }
        u.password = password;
        u.sign = sessions.randomId();
        return result(OK, "");
    }

    private JSONObject countriesOfMobile(String mobile) throws JSONException {
        JSONArray all = seed.getJSONArray("countrylist"), data = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (findMobile(c.getString("countrycode"), mobile) != null) {
                data.put(c);
            }
        }
        return result(OK, "").put("data", data);
    }

    /** Actions 20 and 21: a guest takes the third party's account type. */
    private JSONObject bindThirdParty(SessionStore.Session s, String token, User u, JSONObject in, int type)
            throws JSONException {
        String id = in.optString("id");
        if (id.isEmpty() || in.optString("token").isEmpty()) {
            return result(BAD_REQUEST, "The sign-in gave no id or token");
        }
        User other = findLinked(type, id);
        if (other != null && other != u) {
            return result(BOUND_ELSEWHERE, "This " + TYPE_NAMES[type] + " account is bound to another account");
        }
        u.linked[type] = id;
        if (u.type == GUEST) {
            u.type = type;
        }
        return login(s, u, token);
    }

    /** A login answer: binds the uid to the session and gives a new token unless one is passed. */
    private JSONObject login(SessionStore.Session s, User u, String token) throws JSONException {
        sessions.bind(s, u.uid);
        return describe(u).put("resultcode", OK).put("result", "")
                .put("accesstoken", token != null ? token : sessions.issueToken(u.uid));
    }

    private JSONObject describe(User u) throws JSONException {
        String name = TYPE_NAMES[u.type];
        return new JSONObject().put("uid", u.uid)
                .put("username", u.type == MOBILE ? u.mobile : name.toLowerCase(Locale.US) + u.uid)
                .put("displayname", u.type == MOBILE ? u.mobile : name + " " + u.uid)
                .put("autologinsign", u.sign).put("accounttype", u.type)
                .put("securitymobile", u.mobile).put("ismobileactive", u.mobileActive ? 1 : 0)
                .put("securityemail", u.email).put("isemailactive", u.emailActive ? 1 : 0)
                .put("isguide", u.type == GUEST ? 1 : 0)
                .put("issend", u.country.isEmpty() || smsAllowed(u.country) ? 1 : 0);
    }

    private static JSONObject result(int code, String message) throws JSONException {
        return new JSONObject().put("resultcode", code).put("result", message);
    }

    private User newUser(int type) {
        User u = new User();
        u.uid = String.valueOf(nextUid++);
        u.type = type;
        u.sign = sessions.randomId();
        users.put(u.uid, u);
        return u;
    }

    private static void setMobile(User u, String cc, String mobile, boolean active) {
        u.country = cc;
        u.mobile = mobile;
        u.mobileActive = active;
    }

    private User findMobile(String cc, String mobile) {
        for (User u : users.values()) {
            if (!mobile.isEmpty() && mobile.equals(u.mobile) && cc.equals(u.country)) {
                return u;
            }
        }
        return null;
    }

    private User findEmail(String email) {
        for (User u : users.values()) {
            if (email.equalsIgnoreCase(u.email)) {
                return u;
            }
        }
        return null;
    }

    private User findLinked(int type, String id) {
        for (User u : users.values()) {
            if (id.equals(u.linked[type])) {
                return u;
            }
        }
        return null;
    }

    private JSONObject country(String cc) throws JSONException {
        JSONArray all = seed.getJSONArray("countrylist");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("countrycode").equals(cc)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    private boolean smsAllowed(String cc) throws JSONException {
        JSONObject c = country(cc);
        return c != null && c.optInt("issend") != 0;
    }

    private static String countryCode(JSONObject in) {
        return in.optString("usercountrycode").trim().toUpperCase(Locale.US);
    }

    private static String smsKey(int sendType, String cc, String mobile) {
        return "sms" + sendType + " " + cc + " " + mobile;
    }

    private void sendSms(String purpose, String cc, String mobile) {
        lastSms.put(cc + " " + mobile, newCode(purpose));
    }

    private String newCode(String purpose) {
        String value = String.format(Locale.US, "%06d", random.nextInt(1000000));
        codes.put(purpose, new Code(value));
        return value;
    }

    private boolean codeOk(String purpose, String value) {
        Code c = codes.get(purpose);
        return c != null && System.currentTimeMillis() - c.at <= CODE_LIFETIME_MS && c.value.equals(value.trim());
    }

    /** Checks a code and uses it up: each code works once. */
    private boolean useCode(String purpose, String value) {
        if (!codeOk(purpose, value)) {
            return false;
        }
        codes.remove(purpose);
        return true;
    }

    private byte[] unwrapKey(String header) {
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, rsaKey);
            byte[] key = rsa.doFinal(Base64.getDecoder().decode(header));
            return key.length == 16 ? key : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    // ---- hooks for tests ----

    /**
     * Seeds a new mobile account with a confirmed number (a test run again in the same JVM takes
     * the number from the account of its last run); returns its uid.
     */
    public synchronized String addMobileAccount(String countryCode, String mobile, String password) {
        try {
            String cc = countryCode.toUpperCase(Locale.US);
            if (country(cc) == null) {
                throw new IllegalArgumentException("unknown country: " + cc);
            }
            User old = findMobile(cc, mobile);
            if (old != null) {
                setMobile(old, "", "", false);
            }
            User u = newUser(MOBILE);
            setMobile(u, cc, mobile, true);
            u.password = password;
            return u.uid;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Binds an email to an account, confirmed or not. */
    public synchronized void bindEmail(String uid, String address, boolean confirmed) {
        User u = users.get(uid);
        u.email = address;
        u.emailActive = confirmed;
    }

    /** The last code "sent" to that number (any action), or null. */
    public synchronized String lastSmsCode(String countryCode, String mobile) {
        return lastSms.get(countryCode.toUpperCase(Locale.US) + " " + mobile);
    }

    /** The last code "mailed" to that address (actions 12 and 14), or null. */
    public synchronized String lastMailCode(String address) {
        return lastMail.get(address);
    }

    /** What the link in a verification mail does: confirms the address when the code matches. */
    public synchronized boolean confirmEmail(String address, String code) {
        User u = findEmail(address);
        if (u == null || !useCode("verify " + u.email, code)) {
            return false;
        }
        u.emailActive = true;
        return true;
    }

    /** Ends one session, or all when sessionId is null: their next request answers 6. */
    public void expireSession(String sessionId) {
        sessions.expire(sessionId);
    }

    /** Revokes one access token, or all when token is null: their next use answers 7. */
    public void expireToken(String token) {
        sessions.revokeToken(token);
    }

    /** The uid registered with that number, or null. */
    public synchronized String uidOfMobile(String countryCode, String mobile) {
        User u = findMobile(countryCode.toUpperCase(Locale.US), mobile);
        return u == null ? null : u.uid;
    }

    /**
     * What the server holds for an account, as a login answer shows it (no token) plus password,
     * facebookid and googleid; null for an unknown uid.
     */
    public synchronized JSONObject user(String uid) {
        User u = users.get(uid);
        try {
            return u == null ? null : describe(u).put("password", u.password)
                    .put("facebookid", u.linked[FACEBOOK] == null ? "" : u.linked[FACEBOOK])
                    .put("googleid", u.linked[GOOGLE] == null ? "" : u.linked[GOOGLE]);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Forgets every account, code, session and token. */
    public synchronized void reset() {
        users.clear();
        codes.clear();
        lastSms.clear();
        lastMail.clear();
        guestOfDevice.clear();
        sessions.clear();
    }
}
