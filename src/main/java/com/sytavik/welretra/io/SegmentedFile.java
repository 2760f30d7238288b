/*
 * Splits a file into fixed-size segments and opens each one as a stream positioned at the
 * segment's start.
 */
package com.sytavik.welretra.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class SegmentedFile {

    private File file;
    private int segmentSize;

    public SegmentedFile(File file, int segmentSize) {
        this.file = file;
        this.segmentSize = segmentSize;
    }

    public int getSegmentCount() {
        long l = file.length();
        // Count is the ceiling of length over segmentSize, so 10 bytes in 4-byte segments gives 3;
        // an empty file gives 0, and a segmentSize of 0 throws ArithmeticException.
        if (l%segmentSize == 0) {
            return (int) (l / segmentSize);
        }
        return (int) (l / segmentSize + 1);
    }

    public InputStream openSegment(int n)throws IOException{
        int count = getSegmentCount();
        if (n >= count){
            throw new IllegalArgumentException("segment index illegal:"+n+", count "+count);
        }
        // Each call opens its own file stream, so segments can be read independently.
        RandomAccessFileStream fis = new RandomAccessFileStream(file);
        fis.seek((long) n * segmentSize);
        return new SegmentInputStream(fis, segmentSize);
    }

}
