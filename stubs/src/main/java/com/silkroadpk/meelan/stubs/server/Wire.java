/*
 * Replacement server for tests and the start command (started through ReplacementServers.start()),
 * not the real service: the wire format that the account kit's HttpRequest speaks. The request
 * body is the AES/CBC/PKCS5 ciphertext of the JSON (IV = key) when header encrypttype is 1, maybe
 * gzipped after that, with header sign = Base64(MD5(bytes as sent)). An answer carries the same
 * sign over the bytes sent, and encrypttype 1 when it is encrypted.
 */
package com.silkroadpk.meelan.stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

final class Wire {
    private Wire() {
    }

    /** The body as sent, or null when its sign header is missing or wrong. Gunzipped if need be. */
    static byte[] readSigned(HttpExchange ex) throws IOException {
        byte[] raw = readAll(ex.getRequestBody());
        String sign = ex.getRequestHeaders().getFirst("sign");
        if (sign == null || !sign.equals(md5Base64(raw))) {
            return null;
        }
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            raw = readAll(new GZIPInputStream(new ByteArrayInputStream(raw)));
        }
        return raw;
    }

    /** The plain body: decrypted with key when the request says encrypttype 1; null if that fails. */
    static byte[] plainBody(HttpExchange ex, byte[] raw, byte[] key) {
        return "1".equals(ex.getRequestHeaders().getFirst("encrypttype")) ? aes(key, Cipher.DECRYPT_MODE, raw) : raw;
    }

    static byte[] aes(byte[] key, int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(key, 0, 16));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    /** Sends json with status 200, encrypted with key unless key is null, and signed. */
    static void reply(HttpExchange ex, byte[] key, JSONObject json) throws IOException {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        if (key != null) {
            body = aes(key, Cipher.ENCRYPT_MODE, body);
            ex.getResponseHeaders().set("encrypttype", "1");
        }
        ex.getResponseHeaders().set("sign", md5Base64(body));
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    static void status(HttpExchange ex, int code) throws IOException {
        ex.sendResponseHeaders(code, -1);
        ex.close();
    }

    static String md5Base64(byte[] data) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
