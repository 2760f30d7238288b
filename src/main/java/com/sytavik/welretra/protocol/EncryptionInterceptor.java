/*
 * Adds language, version, session and access-token headers to each request. Unless the caller set
 * encrypttype to something other than "1", it encrypts the body with the session cipher, then
 * signs the bytes sent with an MD5 hex digest. Responses the server marks as encrypted get their
 * body decrypted. A missing or expired session is refreshed through AccountKit while the calling
 * thread blocks on a latch until the callback stores the result. The session, access token and
 * language are shared state guarded by the instance lock, and they change from outside through the
 * setters and handleApiResponse.
 */
package com.sytavik.welretra.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.sytavik.accountkit.common.Nothing;
import com.sytavik.accountkit.internal.AccountKit;
import com.sytavik.accountkit.internal.request.Session;
import com.sytavik.welretra.response.ApiResponse;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import javax.crypto.Cipher;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.Okio;

public class EncryptionInterceptor extends AppVersionInterceptor {

    private Session session = null;
    private String accessToken = "";
    private String language;
    private static long lastCallTime = 0;

    public EncryptionInterceptor(Context context) {
        super(context);
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Buffer cache = new Buffer();
        Session session = getSession();
        Request original = chain.request();
        String lang = getLanguage();
        Request.Builder builder = original.newBuilder().header("sdklanguage", lang);
        addVersionHeaders(builder);
        // The calling thread waits here, and onSessionRefreshed counts the latch down in a finally
        // block so the wait ends even if storing the session throws.
        if (session == null || session.isExpired()) {
            CountDownLatch latch = new CountDownLatch(1);
            AccountKit.refreshSession((code, message, result) -> {
                onSessionRefreshed(latch, code, message, result);
            });
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            session = getSession();
        }
        // A failed refresh leaves the session null or expired, so the request is abandoned with an
        // IOException instead of being sent without a sessionid.
        if (session == null || session.isExpired())
            throw new IOException("Server connection exception, please try again");

        //Set session token into request
        builder.header("sessionid", session.getToken());
        RequestBody body = original.body();
        cache.clear();
        if (null != body) {
            body.writeTo(cache);
        }
        // Any non-empty encrypttype header other than "1" sends the body as plain bytes, and the
        // caller's header is left unchanged.
        boolean encryptType = true;
        String enc = original.header("encrypttype");
        if (!TextUtils.isEmpty(enc)) {
            encryptType =  enc.equals("1");
        } else {
            //Default to an encrypted request
            builder.header("encrypttype", "1");
        }
        if (encryptType) {
            // A null or empty result from encrypt leaves the buffer empty, so no sign header is
            // added and any body becomes empty.
            byte[] encrypted = session.cipher.encrypt(cache.readByteArray());
            cache.clear();
            if (encrypted != null && encrypted.length > 0) {
                cache.write(encrypted);
            }
        }
        // The signature covers exactly the bytes that will be sent, after any encryption, so it is
        // taken before readByteArray consumes the buffer below.
        if (cache.size() > 0) {
            String sign = cache.md5().hex();
            builder.header("sign", sign);
        }

        // Requests without a body keep their method and body untouched, and any other body is
        // replaced by the octet-stream bytes, encrypted or not.
        if (body != null) {
            body = RequestBody.create(MediaType.parse("application/octet-stream"), cache.readByteArray());
            builder = builder.method(original.method(), body);
        }
        //Set access token
        String at = getAccessToken();
        if (!TextUtils.isEmpty(at)) builder.header("accesstoken", at);
        Request modified = builder.build();
        Response response = chain.proceed(modified);
        if (!response.isSuccessful()) {
            return response;
        }
        enc = response.header("encrypttype");
        if (!"1".equals(enc)) {
            return response;
        }
        ResponseBody rb = response.body();
        if (rb == null) {
            return response;
        }
        // A known length of zero is passed through as is, while -1 (unknown length) still goes
        // through decryption.
        if (rb.contentLength() <= 0 && rb.contentLength() != -1) {
            return response;
        }
        // The encrypttype header is removed because the returned body is already plaintext, and
        // its length is reported as -1 since the decrypted size is unknown.
        return response.newBuilder().removeHeader("encrypttype")
                .body(new EncryptedResponseBody(response, session.cipher.createDecryptCipher()))
                .build();
    }

    /**
     * Code 0 stores AccountKit's current user, which may be null, and any other code clears the
     * session, so intercept's second check decides the outcome.
     */
    private void onSessionRefreshed(CountDownLatch latch, int code, String message, Nothing result) {
        try {
            if (code == 0) {
                Session user = AccountKit.getCurrentUser();
                if (user != null) {
                    setSession(user);
                } else {
                    setSession(null);
                }
            } else {
                setSession(null);
            }
        } finally {
            latch.countDown();
        }
    }

    public synchronized Session getSession() {
        return session;
    }

    synchronized private String getAccessToken() {
        return accessToken;
    }

    synchronized private String getLanguage() {
        if (TextUtils.isEmpty(language)) {
            language = "en";
        }
        return language;
    }
    synchronized public void setSession(Session session, String accessToken) {
        this.session = session;
        this.accessToken = accessToken;
    }

    synchronized public void setSession(Session session) {
        this.session = session;
    }

    /**
     * Code 6 clears the session both here and in AccountKit, so the next intercept forces a
     * refresh. Code 7 drops a non-empty access token. It returns true only when code 7 found a
     * token to drop.
     */
    synchronized public boolean handleApiResponse(ApiResponse<?> response) {
        if (response.getCode() == 6) {
            if (session != null) {
                AccountKit.clearSession(session);
                session = null;
            }
            return false;
        } else if (response.getCode() == 7) {
            if (!TextUtils.isEmpty(accessToken)) {
                accessToken = "";
                return true;
            }
        }
        return false;
    }

    synchronized public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Types other than 1 and 2 leave the language unchanged, and getLanguage falls back to "en"
     * while it is empty.
     */
    synchronized public void setLanguage(int type) {
        switch (type) {
            case 1:
                language = "en";
                break;
            case 2:
                language = "ar";
                break;
        }
    }

    /**
     * Keeps the encrypted body's content type but serves decrypted bytes, and closing it closes
     * the decrypting source and with it the original response.
     */
    private static final class EncryptedResponseBody extends ResponseBody {

        private MediaType contentType;
        private BufferedSource source;

        EncryptedResponseBody(Response response, Cipher cipher) {
            contentType = response.body().contentType();
            source = Okio.buffer(new DecryptingSource(response, cipher));
        }

        @Override
        public MediaType contentType() {
            return contentType;
        }

        @Override
        public BufferedSource source() {
            return source;
        }

        @Override
        public long contentLength() {
            return -1;
        }
    }
}
