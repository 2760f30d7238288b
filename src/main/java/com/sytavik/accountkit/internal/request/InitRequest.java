/*
 * Opens a server session by generating a fresh 16-byte AES key and passing it through
 * KeyDerivation.encryptWithPublicKey into the aeskey header. It posts device and app details with
 * a cipher over that key set on the request. On success it stores a Session binding the returned
 * sessionid to the same cipher and sets ServerClock's base time from servertime.
 * AuthenticatedRequest runs it whenever the kit has no session; by default it sends nothing and
 * reports success when a session already exists.
 */
package com.sytavik.accountkit.internal.request;

import android.content.Context;
import android.text.TextUtils;

import com.sytavik.accountkit.common.Nothing;
import com.sytavik.accountkit.common.Result;
import com.sytavik.accountkit.internal.crypto.AesCipher;
import com.sytavik.accountkit.internal.crypto.Base64Codec;
import com.sytavik.accountkit.internal.crypto.KeyDerivation;
import com.sytavik.accountkit.internal.http.HttpRequest;
import com.sytavik.accountkit.internal.task.DeviceInfo;
import com.sytavik.accountkit.internal.util.JsonUtil;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class InitRequest extends AbstractRequest<Nothing> {
    /**
     * Created in configure and read in parseResponse, so both must run on the same instance in
     * that order.
     */
    private AesCipher cipher;
    private boolean skipSessionCheck = false;

    public InitRequest(AccountState kit) {
        this(kit, false);
    }

    /**
     * Passing true forces a new handshake even when a session exists.
     */
    public InitRequest(AccountState kit, boolean skipSessionCheck) {
        super(kit);
        this.skipSessionCheck = skipSessionCheck;
    }

    @Override
    public Result<Nothing> run() {
        if (skipSessionCheck || kit.getSession() == null) {
            return super.run();
        } else {
            return successResult();
        }
    }

    @Override
    protected JSONObject buildParams() throws JSONException {
        Context ctx = kit.getAppContext();
        DeviceInfo info = new DeviceInfo(ctx);

        // Every value comes from the kit or from DeviceInfo read at call time; JSONObject.put
        // drops the key for any null value.
        JSONObject json = super.buildParams();

        json.put("appid", kit.getDeviceId());
        json.put("appkey", kit.getAppKey());
        json.put("imsi", info.getSimImsi());
        json.put("imei", info.getImei());
        json.put("deviceid", info.getDeviceId());
        json.put("mac", info.getMacAddress());
        json.put("mcc", info.getMcc());
        json.put("mnc", info.getMnc());
        json.put("platform", "2");
        json.put("phonetype", info.getModel());
        json.put("resolution", info.getScreenSize());
        json.put("network", info.getMobileFlag());
        json.put("fwversion", info.getOsVersion());
        json.put("sdkversion", "1.0.0");
        json.put("channelid", kit.getPlaceholder());
        json.put("debug", kit.getSessionActiveFlag());
        json.put("mobilecountry", info.getCountry());
        json.put("mobilelanguage", info.getLanguage());

        return json;
    }

    /**
     * Base64-encodes a generated key and keeps the first 16 characters. Base64 characters are one
     * UTF-8 byte each, so the key is 16 bytes. The encoding must be at least 16 characters long
     * for the substring to succeed.
     */
    private byte[] sessionKey() {
        byte[] key;
        try {
            String appKey = Base64Codec.encode(AesCipher.generateKey());
            appKey = appKey.substring(0, 16);
            key = appKey.getBytes("utf-8");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            String appKey = "REPLACE_WITH_KEY";
            key = appKey.getBytes();
        }

        return key;
    }

    @Override
    protected void configure(HttpRequest req) {
        // A new key and cipher are made on every send, so a retried init never reuses an earlier
        // key.
        byte[] key = sessionKey();
        cipher = new AesCipher(key);

        req.setUrl(kit.urlFor("Common"))
                .setCipher(cipher, true)
                .addHeader("actionid", "1")
                .addHeader("aeskey", Base64Codec.encode(KeyDerivation.encryptWithPublicKey(key)));
    }

    @Override
    protected Result<Nothing> parseResponse(int resultCode, String message, JSONObject json) {
        // Nonzero codes come back as they are, and no session is stored.
        if (resultCode != 0) {
            return buildResult(resultCode, message, Nothing.VALUE);
        }

        String token = JsonUtil.optString(json, "sessionid");
        // A zero code without a sessionid counts as a network error and stores nothing.
        if (TextUtils.isEmpty(token)) {
            return networkError();
        }

        Session session = new Session(cipher, token);
        // Stored before the time is parsed, so a bad servertime cannot undo a successful init.
        kit.setSession(session);

        String serverTime = JsonUtil.optString(json, "servertime");
        try {
            // Parsed in the device's default time zone; a missing or malformed value only skips
            // setting the clock.
            long ts = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .parse(serverTime)
                    .getTime();
            ServerClock.setBaseTime(ts);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return successResult();
    }

    private Result<Nothing> successResult() {
        return buildResult(0, "", Nothing.VALUE);
    }
}
