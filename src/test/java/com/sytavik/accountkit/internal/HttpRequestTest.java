/*
 * Runs HttpRequest against a local HttpServer echo endpoint that checks the request's sign header,
 * decrypts the body with the same AES key and answers "echo:" plus the plain text, encrypted and
 * signed the same way. One test expects the whole round trip to succeed; the other spoils the
 * answer's sign and expects HttpResponse.CODE_RESP.
 */
package com.sytavik.accountkit.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.sun.net.httpserver.HttpServer;
import com.sytavik.accountkit.internal.crypto.AesCipher;
import com.sytavik.accountkit.internal.crypto.Hasher;
import com.sytavik.accountkit.internal.http.HttpRequest;
import com.sytavik.accountkit.internal.http.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The AES body and the sign header, both ways, as the account protocol sends them. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
    private HttpServer server;
    /**
     * Written on the server's handler thread and read by the test thread once send returns, hence
     * volatile.
     */
    private volatile String receivedPlain;
    private volatile boolean corruptSign;

    @Before
    public void startEcho() throws Exception {
        // Port 0 lets the system choose a free port; post reads the chosen one back from the
        // server's address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            byte[] in = readAll(exchange.getRequestBody());
            String sign = exchange.getRequestHeaders().getFirst("sign");
            AesCipher cipher = new AesCipher(KEY);
            // The sign is the Base64 of the MD5 of the encrypted bytes, as sign below computes it;
            // a mismatch leaves receivedPlain null, and the echo then reads "echo:null".
            boolean signed = sign(in).equals(sign);
            receivedPlain = signed ? new String(cipher.decrypt(in), StandardCharsets.UTF_8) : null;
            byte[] out = cipher.encrypt(("echo:" + receivedPlain).getBytes(StandardCharsets.UTF_8));
            exchange.getResponseHeaders().add("encrypttype", "1");
            // The answer carries a sign over its own encrypted bytes, unless corruptSign swaps in
            // one that cannot match them.
            exchange.getResponseHeaders().add("sign", corruptSign ? "AAAA" : sign(out));
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    @After
    public void stopEcho() {
        server.stop(0);
    }

    private HttpResponse post(String body) {
        return new HttpRequest()
                .setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/echo")
                .setMethod("POST")
                .setCipher(new AesCipher(KEY), true)
                .setBody(body.getBytes(StandardCharsets.UTF_8), false)
                .send();
    }

    @Test
    public void encryptsSignsAndDecryptsTheAnswer() {
        HttpResponse response = post("{\"a\":1}");

        // receivedPlain is only set when the request's sign matched, so this checks both the
        // encryption and the sign of the outgoing body.
        assertEquals("{\"a\":1}", receivedPlain);
        assertEquals(HttpResponse.CODE_SUCCESS, response.code);
        assertArrayEquals("echo:{\"a\":1}".getBytes(StandardCharsets.UTF_8), response.body);
    }

    @Test
    public void rejectsAnAnswerWhoseSignDoesNotMatch() {
        corruptSign = true;

        HttpResponse response = post("x");

        assertEquals(HttpResponse.CODE_RESP, response.code);
    }

    private static String sign(byte[] data) {
        return Base64.encodeToString(Hasher.md5(data), Base64.NO_WRAP);
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
