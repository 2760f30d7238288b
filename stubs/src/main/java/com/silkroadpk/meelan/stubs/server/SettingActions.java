/*
 * Part of the replacement app API server (ApiServer) for tests and the start command, not the real
 * service: the actions of the settings, profile, feedback, world banner and passport screens, and
 * the store page that the about screen reads for the latest version (served on GET
 * /store/apps/details, where meelan.server points the Play Store address).
 *
 * Actions: 4 modify user (the caller's own record; synopsis at most 50 characters, birthday
 * yyyy-MM-dd, gender 0-2, a known country, the nickname once while iseditnickname holds),
 * 22 feedback (text; a guest gives an email; images must be files of the upload server),
 * 87 banner items (activities; lottery items only when islottery), 101 verify another app's
 * AppCert (sign = MD5 hex of timestamp + the app's key, from the package the app was registered
 * with), 102 an auth code for the caller and that app.
 */
package com.silkroadpk.meelan.stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SettingActions {
    /** Errors: the action id times 1000 plus NO_APP (no such app) or BAD_CERT (sign or package). */
    public static final int NO_APP = 4, BAD_CERT = 5;
    private static final String[] FLAGS = {"isprivate", "isshownoticedetail", "isreceivestrangeusersendmessage",
            "isreceivenewmessagenotice", "isopensound", "isopenshock", "muteinteractivereminder",
            "mutefriendsupdatereminder", "mutecontentreminder"};

    private final ApiServer api;
    private final SecureRandom random = new SecureRandom();
    private final List<JSONObject> feedback = new ArrayList<>();
    private final List<JSONObject> activities = new ArrayList<>();
    /** Registered other apps by appid: {appkey, packagename, appname, appicon}. */
    private final Map<String, JSONObject> apps = new LinkedHashMap<>();
    /** Auth codes handed out: {userid, appid}. */
    private final Map<String, JSONObject> codes = new LinkedHashMap<>();

    SettingActions(ApiServer api) {
        this.api = api;
        api.action(4, "social", this::modifyUser);
        api.action(22, "common", this::feedback);
        api.action(87, "activity", this::banner);
        api.action(101, "account", c -> ApiServer.pick(app(101, c), "appname", "appicon"));
        api.action(102, "account", this::authCode);
    }

    /** Action 4: each field given (as text) on the caller's own record. */
    private Object modifyUser(ApiServer.Call c) throws JSONException {
        JSONObject in = c.in(), u = api.user(c.me());
        if (in.optLong("userid") != c.me()) {
            throw new ApiServer.Fail(ApiServer.BAD_REQUEST, "You can change only your own profile");
        }
        String synopsis = in.optString("synopsis", null), birthday = in.optString("birthday", null);
        String nickname = in.has("nickname") ? in.getString("nickname").trim() : null;
        String gender = in.optString("gender", null), country = in.optString("countrycode", null);
        if (synopsis != null && synopsis.length() > 50) {
            throw new ApiServer.Fail(ApiServer.BAD_REQUEST, "The description is longer than 50 characters");
        }
        if (gender != null && !gender.matches("[012]")) {
            throw new ApiServer.Fail(ApiServer.BAD_REQUEST, "Unknown gender");
        }
        Long born = null;
        try {
            born = birthday == null || !birthday.matches("[0-9]{4}-[0-9]{2}-[0-9]{2}") ? null
                    : LocalDate.parse(birthday).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        } catch (DateTimeException e) {
            // refused below
        }
        if (birthday != null && born == null) {
            throw new ApiServer.Fail(ApiServer.BAD_REQUEST, "The birthday is not a date yyyy-MM-dd");
        }
        if (country != null && !api.countries.containsKey(country)) {
            throw new ApiServer.Fail(ApiServer.BAD_REQUEST, "Unknown country");
        }
        if (nickname != null && (nickname.isEmpty() || !u.optBoolean("iseditnickname"))) {
            throw new ApiServer.Fail(ApiServer.BAD_REQUEST, nickname.isEmpty() ? "A nickname is needed" : "The nickname cannot be changed again");
        }
        if (nickname != null) {
            u.put("nickname", nickname).put("iseditnickname", false).put("nicknameupdatetime", System.currentTimeMillis());
        }
        for (String k : new String[] {"synopsis", "avatarurl", "thumbavatarurl", "backgroundimage", "language"}) {
            if (in.has(k)) {
                u.put(k, in.getString(k));
            }
        }
        if (gender != null) {
            u.put("gender", Integer.parseInt(gender));
        }
        if (born != null) {
            u.put("birthday", born);
        }
        if (country != null) {
            u.put("countrycode", country).put("countryname", api.countries.get(country));
        }
        for (String k : FLAGS) {
            if (in.has(k)) {
                u.put(k, ApiServer.flag(in, k));
            }
        }
        return null;
    }

    /** Action 22: {content, email, imgurllist: [{url}]}, kept with the caller's uid (0 for a guest). */
    private Object feedback(ApiServer.Call c) throws JSONException {
        JSONObject in = c.in();
        long uid = c.uid == null ? 0 : c.me();
        if (in.optString("content").trim().isEmpty()) {
            throw new ApiServer.Fail(ApiServer.BAD_REQUEST, "The feedback is empty");
        }
        if (uid == 0 && in.optString("email").trim().isEmpty()) {
            throw new ApiServer.Fail(ApiServer.BAD_REQUEST, "An email is needed");
        }
        JSONArray images = new JSONArray(), list = in.optJSONArray("imgurllist");
        for (int i = 0; list != null && i < list.length(); i++) {
            String url = list.getJSONObject(i).optString("url");
            if (ReplacementServers.start().uploads().file(url) == null) {
                throw new ApiServer.Fail(ApiServer.BAD_REQUEST, "No such image: " + url);
            }
            images.put(url);
        }
        feedback.add(new JSONObject().put("userid", uid).put("content", in.getString("content"))
                .put("email", in.optString("email")).put("images", images));
        return null;
    }

    /** Action 87: the banner items, lottery pages (type 5) only when islottery. */
    private Object banner(ApiServer.Call c) {
        boolean lottery = !c.in().has("islottery") || ApiServer.flag(c.in(), "islottery");
        JSONArray out = new JSONArray();
        for (JSONObject a : activities) {
            if (lottery || a.optInt("type") != 5) {
                out.put(a);
            }
        }
        return out;
    }

    /** The app that the AppCert of the request names, when its sign and package are right. */
    private JSONObject app(int action, ApiServer.Call c) {
        JSONObject in = c.in(), app = apps.get(in.optString("appid"));
        if (app == null) {
            throw new ApiServer.Fail(action * 1000 + NO_APP, "This app is not registered");
        }
        String sign = ApiServer.md5Hex((in.optString("timestamp") + app.optString("appkey")).getBytes(StandardCharsets.UTF_8));
        if (!sign.equals(in.optString("sign")) || !app.optString("packagename").equals(in.optString("packagename"))) {
            throw new ApiServer.Fail(action * 1000 + BAD_CERT, "The app could not be verified");
        }
        return app;
    }

    /** Action 102: {authcode} for the caller and the verified app. */
    private Object authCode(ApiServer.Call c) throws JSONException {
        long uid = c.me();
        app(102, c);
        String code = new BigInteger(80, random).toString(36);
        codes.put(code, new JSONObject().put("userid", uid).put("appid", c.in().getString("appid")));
        return new JSONObject().put("authcode", code);
    }

    /** GET /store/apps/details: a store page naming the upgrade's versionname as the latest. */
    void storePage(HttpExchange ex) throws IOException {
        String version;
        synchronized (api) {
            version = api.upgrade.optString("versionname");
        }
        byte[] page = ("<html><body>\n<div>Current Version</div><span class=\"htlgb\">" + version
                + "</span>\n</body></html>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, page.length);
        OutputStream os = ex.getResponseBody();
        os.write(page);
        os.close();
    }

    /** Forgets the feedback, banner items, apps and auth codes (ApiServer.reset). */
    void reset() {
        feedback.clear();
        activities.clear();
        apps.clear();
        codes.clear();
    }

    // ---- hooks for tests ----

    /** The feedback received so far: {userid, content, email, images}. */
    public List<JSONObject> feedback() {
        synchronized (api) {
            return new ArrayList<>(feedback);
        }
    }

    /** Adds a banner item of type (0-5) with its extradata JSON; returns its activityid. */
    public long addActivity(int type, String imageUrl, JSONObject extra) {
        synchronized (api) {
            try {
                long id = activities.size() + 1;
                activities.add(new JSONObject().put("activityid", id).put("imageurl", imageUrl).put("type", type)
                        .put("extradata", extra.toString()));
                return id;
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Registers another app that may ask for passport logins. */
    public void addApp(String appId, String appKey, String packageName, String name) {
        synchronized (api) {
            try {
                apps.put(appId, new JSONObject().put("appkey", appKey).put("packagename", packageName).put("appname", name));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The grant behind an auth code: {userid, appid}, or null. */
    public JSONObject authCode(String code) {
        synchronized (api) {
            return codes.get(code);
        }
    }
}
