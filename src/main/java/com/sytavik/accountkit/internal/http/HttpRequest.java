/*
 * Builds and sends one HTTP call over HttpURLConnection. The optional body is AES-encrypted, then
 * gzipped, then signed with an MD5 header, and the reply is unwrapped in the opposite order.
 * Callers set fields through the chained setters, and nothing touches the network until send().
 * send() returns an HttpResponse that holds either CODE_SUCCESS with the decoded body or a failure
 * code. The static presetHeaders map gives the encryption marker and signature header names, which
 * are used both when writing the request and when checking the response.
 */
package com.sytavik.accountkit.internal.http;

import android.util.Pair;

import com.sytavik.accountkit.internal.crypto.AesCipher;
import com.sytavik.accountkit.internal.crypto.Base64Codec;
import com.sytavik.accountkit.internal.crypto.GzipUtil;
import com.sytavik.accountkit.internal.crypto.Hasher;
import com.sytavik.accountkit.internal.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpRequest {
    /**
     * Keyed by "AES" and "MD5". The AES entry is a whole name/value pair that is added to
     * encrypted requests and matched on responses. Only the header name of the MD5 entry is used,
     * because send() pairs it with the computed digest.
     */
    private static Map<String, Pair<String, String>> presetHeaders = new HashMap<>();

    static {
        presetHeaders.put("AES", Pair.create("encrypttype", "1"));
        presetHeaders.put("MD5", Pair.create("sign", ""));
    }

    private String method = "GET";
    private boolean encrypt = false;
    private boolean gzip = false;
    private AesCipher cipher;
    private String url;
    private byte[] body;
    private List<Pair<String, String>> headers;
    /**
     * Mirrors the value of the last header added under the exact key "actionid", and stays empty
     * if no such header is added.
     */
    private String actionId = "";

    public HttpRequest() {
        this.headers = new ArrayList<>(5);
    }

    public HttpRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public HttpRequest setMethod(String method) {
        // Only the exact upper-case strings are accepted. Any other value is ignored, and the
        // previous method (GET by default) stays.
        if (method.equals("POST") || method.equals("GET")) {
            this.method = method;
        }
        return this;
    }

    public HttpRequest addHeader(String key, String val) {
        this.headers.add(Pair.create(key, val));
        if (key.equals("actionid")) {
            actionId = val;
        }
        return this;
    }

    public String getActionId() {
        return actionId;
    }

    public HttpRequest setCipher(AesCipher cipher, boolean encrypt) {
        // Encrypting without a cipher is rejected at once. A cipher with encrypt set to false is
        // still stored, so send() can decrypt a response that is marked as encrypted.
        if (cipher == null && encrypt) {
            throw new IllegalArgumentException("illegal parameters.");
        }

        this.cipher = cipher;
        this.encrypt = encrypt;
        return this;
    }

    public HttpRequest setBody(byte[] body, boolean gzip) {
        // A null body leaves the earlier body and gzip flag unchanged, so a request that never
        // gets a body is sent without output.
        if (body == null) {
            return this;
        }

        this.body = body;
        this.gzip = gzip;
        return this;
    }

    public HttpResponse send() {
        HttpURLConnection connection;

        try {
            URL url = new URL(this.url);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            // Connecting and reading each time out after 15 seconds.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            connection.setDoInput(true); // 可以接收数据

            if (body != null) {
                connection.setDoOutput(true); // 支持发送数据
            } else {
                connection.setDoOutput(false);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return HttpResponse.ofMessage(HttpResponse.CODE_CLIENT, String.format("client, error message:%s", e.getMessage()));
        }

        // Works on a copy, so the computed headers added below do not build up in this.headers if
        // send() is called again on the same object.
        List<Pair<String, String>> headers = new ArrayList<>(this.headers);
        byte[] content = body;
        // Encryption runs before compression, so the receiver must gunzip before it decrypts.
        // setCipher guarantees that the cipher is non-null whenever encrypt is true.
        if (body != null && encrypt) {
            if (cipher != null) {
                content = cipher.encrypt(content);
                if (content == null) {
                    return HttpResponse.ofMessage(HttpResponse.CODE_AES_ENCODE_ERR, "client, aes encode error.");
                }
                headers.add(presetHeaders.get("AES"));
            }
        }
        // Every request with a body declares a Content-Encoding, either gzip or identity, while
        // Accept-Encoding gzip is always added.
        if (body != null && gzip) {
            content = GzipUtil.compress(content);
            if (content == null) {
                return HttpResponse.ofMessage(HttpResponse.CODE_GZIP_ENCODE_ERR, "client, gzip encode error.");
            }
            headers.add(Pair.create("Content-Encoding", "gzip"));
        } else if (body != null) {
            headers.add(Pair.create("Content-Encoding", "identity"));
        }
        headers.add(Pair.create("Accept-Encoding", "gzip"));
        // content is non-null exactly when body is. The digest covers the final bytes after
        // encryption and compression, and it is Base64-encoded into the signature header.
        if (content != null) {
            byte[] md5 = Hasher.md5(content);
            if (md5 == null) {
                return HttpResponse.ofMessage(HttpResponse.CODE_MD5_ENCODE_ERR, "client, md5 encode error.");
            }
            headers.add(Pair.create(presetHeaders.get("MD5").first, Base64Codec.encode(md5)));
            headers.add(Pair.create("Content-Type", "application/octet-stream"));
        }

        // Headers are applied in list order, caller headers first and computed ones last. Because
        // setRequestProperty replaces an earlier value, a computed header wins over a caller
        // header with the same key.
        for (int i = 0; i < headers.size(); i++) {
            String key = headers.get(i).first;
            String val = headers.get(i).second;
            applyHeader(key, val, connection);
        }
        if (content != null) {
            try {
                OutputStream os = connection.getOutputStream();
                os.write(content, 0, content.length);
                os.close(); // 关闭打开的输出流
            } catch (Exception e) {
                e.printStackTrace();
                closeConnection(connection);
                return HttpResponse.ofMessage(HttpResponse.CODE_NET_ERR, String.format("client, error message:%s", e.getMessage()));
            }
        }

        int code;
        try {
            code = connection.getResponseCode();
            // Any status outside 200–299 ends the call with CODE_SERV. For example, both 304 and
            // 404 give code 6, and the body is not read.
            if (code < 200 || code >= 300) {
                closeConnection(connection);
                return HttpResponse.ofMessage(HttpResponse.CODE_SERV, String.format("server, body code:%d", code));
            }
        } catch (Exception e) {
            e.printStackTrace();
            closeConnection(connection);
            return HttpResponse.ofMessage(HttpResponse.CODE_NET_ERR, String.format("client, error message:%s", e.getMessage()));
        }

        InputStream is;
        try {
            is = connection.getInputStream(); // 获取输入流
        } catch (IOException e) {
            e.printStackTrace();
            closeConnection(connection);
            return HttpResponse.ofMessage(HttpResponse.CODE_NET_ERR, String.format("client, error message:%s", e.getMessage()));
        }

        byte[] bin;
        try {
            // The body is gunzipped only when the server declares gzip. The MD5 check then runs on
            // these decompressed bytes, and decryption comes last.
            if ("gzip".equals(connection.getContentEncoding())) {
                bin = GzipUtil.decompress(is);
            } else {
                bin = StreamUtil.readFully(is);
            }
            String remoteMd5 = connection.getHeaderField(presetHeaders.get("MD5").first);
            // A reply with status 2xx is still rejected as CODE_RESP when it has no signature
            // header.
            if (remoteMd5 == null) {
                return HttpResponse.ofMessage(HttpResponse.CODE_RESP, "client, resp md5 empty.");
            }
            byte[] localMd5 = Hasher.md5(bin);
            if (!Base64Codec.encode(localMd5).equals(remoteMd5)) {
                return HttpResponse.ofMessage(HttpResponse.CODE_RESP, String.format("client, resp md5 mismatch:%s.", remoteMd5));
            }
            Pair<String, String> aes = presetHeaders.get("AES");
            // Decryption is triggered by the response marker header alone, whatever the encrypt
            // flag was for the request.
            if (aes.second.equals(connection.getHeaderField(aes.first))) {
                if (cipher == null) {
                    return HttpResponse.ofMessage(HttpResponse.CODE_RESP, "client, resp decode aes null.");
                }
                bin = cipher.decrypt(bin);
                if (bin == null) {
                    return HttpResponse.ofMessage(HttpResponse.CODE_RESP, "client, resp decode aes error.");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return HttpResponse.ofMessage(HttpResponse.CODE_NET_ERR, String.format("client, error message:%s", e.getMessage()));
        } finally {
            closeConnection(connection);
        }
        return HttpResponse.of(HttpResponse.CODE_SUCCESS, bin);
    }

    private static void closeConnection(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }

    private static void applyHeader(String key, String val, HttpURLConnection connection) {
        // A null header value is sent as an empty string.
        if (val == null) {
            val = "";
        }
        connection.setRequestProperty(key, val);
    }
}
