/*
 * Result of HttpRequest.send(): an int status code and, on success, the body bytes. The of()
 * factory narrows the code to the known set, and ofMessage() builds a failure with no body.
 */
package com.sytavik.accountkit.internal.http;

public class HttpResponse {
    public static final int CODE_SUCCESS = 1;
    public static final int CODE_RESP = 4;
    public static final int CODE_CLIENT = 5;
    public static final int CODE_SERV = 6;
    public static final int CODE_NET_ERR = 2;
    public static final int CODE_GZIP_ENCODE_ERR = 3;
    /**
     * The AES and MD5 encode failures share the value 3 with the gzip failure, so callers cannot
     * tell them apart by code.
     */
    public static final int CODE_AES_ENCODE_ERR = CODE_GZIP_ENCODE_ERR;
    public static final int CODE_MD5_ENCODE_ERR = CODE_GZIP_ENCODE_ERR;

    public int code;
    public byte[] body;

    public static final HttpResponse of(int code, byte[] body) {
        HttpResponse response = new HttpResponse();
        // Unknown codes become CODE_CLIENT. For example, of(7, b) gives code 5 and keeps body b.
        switch (code) {
            case CODE_SUCCESS:
            case CODE_NET_ERR:
            case CODE_GZIP_ENCODE_ERR:
            case CODE_RESP:
            case CODE_CLIENT:
            case CODE_SERV:
                response.code = code;
                break;
            default:
                response.code = CODE_CLIENT;
                break;
        }
        response.body = body;
        return response;
    }

    public static final HttpResponse ofMessage(int code, String message) {
        // The message is not kept; only the code is.
        return of(code, null);
    }
}
