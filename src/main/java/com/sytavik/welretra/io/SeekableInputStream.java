/*
 * Input stream that implements skip by seeking, and relies on subclasses for length, position and
 * seek.
 */
package com.sytavik.welretra.io;

import java.io.IOException;
import java.io.InputStream;

abstract public class SeekableInputStream extends InputStream {

    @Override
    public long skip(long n) throws IOException {
        if (n <= 0){
            return 0;
        }
        long l = length();
        long p = position();
        if (p >= l){
            return 0;
        }
        // Skips are clamped to the bytes left: with length 100, position 90 and n 50, it seeks to
        // 100 and returns 10.
        if (l - p < n) {
            n = l - p;
        }
        seek(p+n);
        return n;
    }

    abstract public long length() throws IOException;

    abstract public void seek(long pos) throws IOException;

    public abstract long position() throws IOException;

}
