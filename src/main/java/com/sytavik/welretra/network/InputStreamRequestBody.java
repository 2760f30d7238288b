/*
 * Request body that streams an InputStream into the OkHttp sink. The content length is read once
 * at construction from available(), and the stream is closed after writing.
 */
package com.sytavik.welretra.network;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class InputStreamRequestBody extends RequestBody {

    private MediaType contentType;
    private InputStream stream;
    /**
     * -1 tells OkHttp the length is unknown and stays -1 if available() throws. available()
     * reports only the bytes readable without blocking, which can be fewer than the whole stream.
     */
    private long length = -1;

    public InputStreamRequestBody(MediaType contentType, InputStream stream) {
        this.contentType = contentType;
        this.stream = stream;
        try {
            length = stream.available();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source in = null;
        try {
            in = Okio.source(this.stream);
            sink.writeAll(in);
        } finally {
            // The Okio source wraps the stream, so closing it closes the stream too. A second
            // writeTo would therefore read from a closed stream.
            Util.closeQuietly((in));
        }
    }

    @Override
    public long contentLength() {
        return length;
    }

}
