/*
 * Wraps an OkHttp request body so that each chunk written to the network sink is counted and
 * reported to a TransferListener. writeTo routes the delegate's output through CountingSink, whose
 * writes call onBytesWritten. The first nonempty write fires onTransferStart, and every write
 * fires onBytesTransferred. onTransferEnd fires when the running total reaches contentLength, or
 * after writeTo finishes or fails.
 */
package com.sytavik.welretra.network;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class CountingRequestBody extends RequestBody {

    private final RequestBody delegate;
    private TransferListener<CountingRequestBody> listener;
    /**
     * 0 before start, 1 after notifyStart, 2 after notifyEnd. notifyEnd acts only in state 1, so
     * the end is reported at most once and never before a start.
     */
    private int state = 0;

    private long bytesWritten = 0;

    public CountingRequestBody(RequestBody delegate,
                               TransferListener<CountingRequestBody> listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        // Returns -1 when the delegate throws. onBytesWritten treats that as an unknown size, so
        // only writeTo's own notifyEnd ends the transfer.
        try {
            return delegate.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        try {
            BufferedSink bufferedSink;
            bufferedSink = Okio.buffer(new CountingSink(sink));
            delegate.writeTo(bufferedSink);
            // Flushing pushes the buffered tail through CountingSink, so the final bytes are
            // counted before the end callback.
            bufferedSink.flush();
            notifyEnd();
        } catch (IOException e) {
            // Ending on failure too means the listener still sees an end when the upload aborts
            // mid-way.
            notifyEnd();
            throw e;
        }
    }

    private synchronized void onBytesWritten(long bytesWritten) {
        // The first chunk triggers the start callback. byteCount is always positive here because
        // CountingSink skips empty writes.
        if (this.bytesWritten == 0) {
            notifyStart();
        }
        this.bytesWritten += bytesWritten;
        // Passes the chunk size, not the running total, because the parameter shadows the field.
        // It is cast to int because the listener takes an int.
        listener.onBytesTransferred(this, (int) bytesWritten);
        long totalSize = contentLength();
        // Example with contentLength 1000: chunks of 600 and 400 reach 1000 and end the transfer
        // here. The later notifyEnd in writeTo then does nothing because state is already 2.
        if (totalSize > 0 && this.bytesWritten >= totalSize) {
            notifyEnd();
        }
    }

    private synchronized void notifyStart() {
        state = 1;
        long totalSize = contentLength();
        listener.onTransferStart(this, totalSize);
    }

    private synchronized void notifyEnd() {
        if (state < 1 || state >= 2) {
            return;
        }
        state = 2;
        listener.onTransferEnd(this);
    }

    final class CountingSink extends ForwardingSink {

        CountingSink(Sink sink) {
            super(sink);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            // The chunk is forwarded first, so a failing downstream write throws before any bytes
            // are counted.
            super.write(source, byteCount);
            if (byteCount <= 0) {
                return;
            }
            onBytesWritten(byteCount);
        }
    }
}
