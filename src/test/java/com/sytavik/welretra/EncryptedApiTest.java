/*
 * Runs API calls through the encrypted session to the stub account server. The first test lets the
 * session expire and checks that a new one is set up on its own. The second test checks that
 * result code 6 only replaces the session, while code 7 also posts a ModelHolder event on the
 * default EventBus and the user ends up logged out. The third test drives EncryptionInterceptor
 * against a hand-written endpoint and checks the headers, the MD5 signature and the AES-CBC body
 * in both directions. The last test checks the lenient number and boolean handling of the Gson
 * from GsonFactory.
 */
package com.sytavik.welretra;

import static com.sytavik.welretra.ServicesSetupB.await;
import static com.sytavik.welretra.ServicesSetupB.code;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.silkroadpk.meelan.AppFlow;
import com.google.gson.Gson;
import com.silkroadpk.meelan.stubs.server.ReplacementServers;
import com.sun.net.httpserver.Headers;
import com.sytavik.accountkit.KitFlow;
import com.sytavik.welretra.api.CacheRegistry;
import com.sytavik.welretra.api.WelretraApi;
import com.sytavik.welretra.event.ModelHolder;
import com.sytavik.welretra.protocol.EncryptionInterceptor;
import com.sytavik.welretra.protocol.GsonFactory;
import com.sytavik.welretra.protocol.model.AppConfig;
import com.sytavik.welretra.protocol.model.User;
import com.sytavik.welretra.protocol.model.UserParam;
import com.sytavik.welretra.response.ApiResponse;
import com.welretra.radella.WelretraApplication;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.ByteString;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Encrypted API calls with the session key, refreshed when it expires; the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class EncryptedApiTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own flow, app and
     * started stub servers.
     */
    private final AppFlow flow = new AppFlow();
    private final WelretraApplication app = flow.app;
    private final ReplacementServers servers = ReplacementServers.start();

    @Test
    public void answersThroughANewSessionOnceTheOldOneExpires() {
        long uid = flow.login("5550201");
        WelretraApi api = app.getAccountApi();
        UserParam users = new UserParam();
        // The ids go as one comma-separated string, and the answer keeps their order: the user
        // first, then 20085.
        users.userId = uid + ",20085";
        List<User> first = await(api.fetchUsers(users)).getData();
        assertEquals("User" + uid, first.get(0).nickname);
        assertEquals("App Team", first.get(1).nickname);
        // The token of the session in use is kept so the test can show later that the retry went
        // out on a different session.
        String oldSession = CacheRegistry.getPrimaryStore().getLastValue().getToken();

        // 21 minutes on: the kit's session and the server's have both run out
        servers.account().expireSession(null);
        // The tick argument is in seconds: 21 * 60 = 1260, which is the 21 minutes the comment
        // above describes.
        KitFlow.tick(21 * 60);
        ApiResponse<List<User>> again = await(api.fetchUsers(users));

        assertEquals(0, again.getCode());
        assertEquals(uid, again.getData().get(0).userid);
        // A code of 0 and a changed token show that the expired session was replaced without the
        // caller seeing an error.
        assertNotEquals(oldSession, CacheRegistry.getPrimaryStore().getLastValue().getToken());
    }

    public static class ForcedLogouts {
        final List<ModelHolder> events = new ArrayList<>();

        @Subscribe
        public void on(ModelHolder event) {
            events.add(event);
        }
    }

    @Test
    public void code6DropsTheSessionAndCode7TheTokenWithAForcedLogout() {
        long uid = flow.login("5550202");
        WelretraApi api = app.getAccountApi();
        UserParam users = new UserParam();
        users.userId = String.valueOf(uid);
        ForcedLogouts logouts = new ForcedLogouts();
        EventBus.getDefault().register(logouts);
        assertEquals(0, code(api.fetchUsers(users)));

        // Only the current session token is expired here, so the next call reports code 6 and the
        // call after that succeeds on a new session.
        servers.account().expireSession(CacheRegistry.getPrimaryStore().getLastValue().getToken());
        assertEquals(6, code(api.fetchUsers(users)));
        // the next call goes out on a new session
        assertEquals(0, code(api.fetchUsers(users)));
        // Code 6 alone posts no ModelHolder, so it does not force a logout.
        assertTrue(logouts.events.isEmpty());

        servers.account().expireToken(null);
        // An expired access token gives code 7, and that is the case that posts the event.
        assertEquals(7, code(api.fetchUsers(users)));
        assertFalse(logouts.events.isEmpty());
        // the main screen (a LoginAwareActivity) ends the session on the event
        KitFlow.waitFor(() -> !app.getUserStore().isLoggedIn());
        // EventBus.getDefault() is a single bus for the whole process, so the subscriber is
        // removed before the test ends.
        EventBus.getDefault().unregister(logouts);
    }

    @Test
    public void theInterceptorEncryptsAndSignsTheBodyAndDecryptsTheAnswer() throws Exception {
        List<Headers> seen = new ArrayList<>();
        List<byte[]> bodies = new ArrayList<>();
        // About 100 repeats make the plain answer roughly 1 KB long, so the cipher text spans many
        // 16-byte AES blocks.
        StringBuilder answer = new StringBuilder("{\"resultcode\":0,\"result\":\"");
        for (int i = 0; i < 100; i++) {
            answer.append("answer ").append(i).append(' ');
        }
        byte[] plainAnswer = answer.append("\"}").toString().getBytes(StandardCharsets.UTF_8);
        servers.register("/wire-b2", ex -> {
            seen.add(ex.getRequestHeaders());
            bodies.add(okio.Okio.buffer(okio.Okio.source(ex.getRequestBody())).readByteArray());
            // The stub server keeps the keys of its sessions by token; the handler finds the key
            // through the sessionid header the client sent.
            byte[] key = servers.sessions().get(ex.getRequestHeaders().getFirst("sessionid")).key;
            byte[] out = aes(key, Cipher.ENCRYPT_MODE, plainAnswer);
            // encrypttype 1 on the answer tells the interceptor to decrypt the body before handing
            // it on.
            ex.getResponseHeaders().set("encrypttype", "1");
            ex.sendResponseHeaders(200, out.length);
            // Closing the response body ends the exchange, so the client's read of the body
            // completes.
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        EncryptionInterceptor interceptor = new EncryptionInterceptor(app);
        interceptor.setAccessToken("token-b2");
        // Language 2 is why the sdklanguage header is expected to read "ar" below.
        interceptor.setLanguage(2);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();
        String json = "{\"userids\":\"20085\"}";

        Response response = client.newCall(new Request.Builder().url(servers.baseUrl() + "/wire-b2")
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build()).execute();

        // The caller gets the plain bytes back, so the interceptor decrypted the answer with the
        // same session key.
        assertArrayEquals(plainAnswer, response.body().bytes());
        Headers h = seen.get(0);
        byte[] sent = bodies.get(0);
        assertEquals("ar", h.getFirst("sdklanguage"));
        assertEquals("2", h.getFirst("platform"));
        assertEquals("1", h.getFirst("encrypttype"));
        assertEquals("token-b2", h.getFirst("accesstoken"));
        assertEquals(interceptor.getSession().getToken(), h.getFirst("sessionid"));
        // The sign header is the MD5 hex of the encrypted body as sent, not of the JSON.
        assertEquals(ByteString.of(sent).md5().hex(), h.getFirst("sign"));
        byte[] key = servers.sessions().get(h.getFirst("sessionid")).key;
        // Decrypting the sent bytes with the session key gives back the exact JSON, so the request
        // body went out encrypted.
        assertEquals(json, new String(aes(key, Cipher.DECRYPT_MODE, sent), StandardCharsets.UTF_8));
    }

    /** AES/CBC/PKCS5 with IV = key, as the account server's handshake sets it up. */
    private static byte[] aes(byte[] key, int mode, byte[] data) {
        // The checked crypto exceptions are wrapped so the server handler lambda can call this
        // helper.
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // IvParameterSpec(key, 0, 16) takes the first 16 bytes of the key as the IV;
            // SecretKeySpec takes the whole key, so it must be 16, 24 or 32 bytes long.
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(key, 0, 16));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void numbersAndBooleansAreReadLeniently() {
        Gson gson = GsonFactory.createGson().create();
        AppConfig.CommonConfig config = gson.fromJson("{\"imlongconnection\":\"1\",\"showgame\":\"false\","
                + "\"intellijvideotime\":\"12\",\"intellijvoicetime\":\"n/a\",\"chatroomphotosend\":3}", AppConfig.CommonConfig.class);
        // 9007199254740993 is 2^53 + 1, which a double cannot hold, so the assertion below only
        // passes if the quoted id is read straight into a long.
        User user = gson.fromJson("{\"userid\":\"9007199254740993\",\"gender\":null}", User.class);

        assertTrue(config.imlongconnection);
        assertFalse(config.showgame);
        assertEquals(12, config.intellijvideotime);
        // An unreadable value such as "n/a" is read as 0 and does not make parsing fail.
        assertEquals(0, config.intellijvoicetime);
        assertEquals(3, config.chatroomphotosend);
        assertEquals(9007199254740993L, user.userid);
        assertEquals(2.5, gson.fromJson("\"2.5\"", Double.class), 0);
        // A quoted number with a grouping comma, "1,234.5", still reads as 1234.5.
        assertEquals(1234.5, gson.fromJson("\"1,234.5\"", Number.class).doubleValue(), 0);
        // booleans go out as "1"/"0"
        String out = gson.toJson(config);
        // On the way out the booleans are written as the strings "1" and "0", the same form that
        // "1" was accepted in on the way in.
        assertTrue(out.contains("\"imlongconnection\":\"1\"") && out.contains("\"showgame\":\"0\""));
    }
}
