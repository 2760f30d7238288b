/*
 * An okio Source that decrypts a response body as it is read. The first read wraps the body's byte
 * stream in a CipherInputStream. Each read then pulls decrypted bytes in chunks of up to 256 into
 * an internal buffer and hands the caller at most the count it asked for. Closing clears the
 * buffer and closes the response, and any read after that throws.
 */
package com.sytavik.welretra.protocol;

import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

import okhttp3.Response;
import okhttp3.internal.Util;
import okio.Buffer;
import okio.Source;
import okio.Timeout;

public class DecryptingSource implements Source {

    private Response response;
    private Cipher cipher;
    private Buffer buffer;
    private CipherInputStream cipherStream;
    private boolean sourceExhausted = false;
    private boolean closed = false;
    private byte[] chunk;

    public DecryptingSource(Response response, Cipher cipher) {
        this.response = response;
        this.cipher = cipher;
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        if (byteCount < 0) throw new IllegalArgumentException("byteCount < 0: " + byteCount);
        if (closed) throw new IllegalStateException("closed");
        if (byteCount == 0) return 0;

        // The stream and buffer are created on the first read, so constructing the source does not
        // touch the response body.
        if (cipherStream == null) {
            cipherStream = new CipherInputStream(response.body().byteStream(), cipher);
        }
        if (buffer == null) {
            buffer = new Buffer();
        }

        long bufferBytes = buffer.size();
        // When the buffer already holds the requested count, the read is served from it alone and
        // no more ciphertext is read.
        if (bufferBytes > 0 && bufferBytes >= byteCount) {
            return buffer.read(sink, byteCount);
        }
        if (sourceExhausted) {
            return buffer.size() <= 0 ? -1 : buffer.read(sink, buffer.size());
        }

        long bytesNeeded = byteCount - buffer.size();
        if (chunk == null) {
            chunk = new byte[256];
        }
        // Reads until the buffer holds byteCount bytes or the stream ends, and a chunk can
        // overshoot. For example, asking for 100 with nothing buffered may read 256, return 100
        // and keep 156 for the next call.
        while (bytesNeeded > 0) {
            int bytesRead = cipherStream.read(chunk);
            if (bytesRead == -1) {
                sourceExhausted = true;
                break;
            } else {
                buffer.write(chunk, 0, bytesRead);
                bytesNeeded -= bytesRead;
            }
        }

        if (sourceExhausted && buffer.size() <= 0) {
            return -1;
        } else {
            // Fewer bytes than requested come back only when the stream ended first.
            long readLength = Math.min(buffer.size(), byteCount);
            return buffer.read(sink, readLength);
        }
    }

    @Override
    public Timeout timeout() {
        return response.body().source().timeout();
    }

    @Override
    public void close() {
        if (closed) return;
        closed = true;
        if (buffer != null) {
            buffer.clear();
        }
        Util.closeQuietly(response);
    }
}
