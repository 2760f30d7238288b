package com.sytavik.welretra.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads at most segmentSize bytes from the underlying stream, starting where it stands, so one
 * segment of a file reads as a stream of its own. available() counts only what is left of the
 * segment; closing closes the underlying stream.
 */
public class SegmentInputStream extends InputStream {

    private final InputStream in;
    private long remaining;

    public SegmentInputStream(InputStream in, int segmentSize) {
        this.in = in;
        this.remaining = segmentSize;
    }

    @Override
    public int read() throws IOException {
        if (remaining <= 0) {
            return -1;
        }
        int b = in.read();
        if (b >= 0) {
            remaining--;
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        if (remaining <= 0) {
            return -1;
        }
        int n = in.read(b, off, (int) Math.min(len, remaining));
        if (n > 0) {
            remaining -= n;
        }
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = in.skip(Math.min(n, remaining));
        remaining -= skipped;
        return skipped;
    }

    @Override
    public int available() throws IOException {
        return (int) Math.min(in.available(), remaining);
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
