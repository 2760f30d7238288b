/*
 * Exposes a file as a seekable read-only stream backed by a RandomAccessFile that is opened on
 * first use. Every read, seek, position, length, available and close call first goes through
 * openFile. If the file could not be opened, the call throws an IOException naming the path.
 * Otherwise it delegates to the RandomAccessFile.
 */
package com.sytavik.welretra.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RandomAccessFileStream extends SeekableInputStream {

    /**
     * Null until openFile succeeds; once set, it is reused for the life of the stream.
     */
    protected RandomAccessFile sourceFile;
    private File file;

    public RandomAccessFileStream(File file) {
        this.file = file;
    }

    // Opens the file lazily on first access; stays null if it does not exist.
    private synchronized RandomAccessFile openFile() {
        if (sourceFile == null) {
            try {
                sourceFile = new RandomAccessFile(file, "r");
            } catch (FileNotFoundException e) {
                // The failure is only printed and the field stays null, so the next call tries to
                // open again and the caller gets the IOException instead.
                e.printStackTrace();
            }
        }
        return sourceFile;
    }

    @Override
    public int read() throws IOException {
        RandomAccessFile sourceFile = openFile();
        if (sourceFile == null){
            throw new IOException("file "+file.getAbsolutePath()+" not exit.");
        }
        return sourceFile.read();
    }

    @Override
    public int read(byte[] b) throws IOException {
        RandomAccessFile sourceFile = openFile();
        if (sourceFile == null){
            throw new IOException("file "+file.getAbsolutePath()+" not exit.");
        }
        return sourceFile.read(b);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        RandomAccessFile sourceFile = openFile();
        if (sourceFile == null){
            throw new IOException("file "+file.getAbsolutePath()+" not exit.");
        }
        return sourceFile.read(b, off, len);
    }

    @Override
    public void close() throws IOException {
        // If nothing has been read yet, closing first opens the file just to close it.
        RandomAccessFile sourceFile = openFile();
        if (sourceFile == null){
            throw new IOException("file "+file.getAbsolutePath()+" not exit.");
        }
        sourceFile.close();
    }

    @Override
    public long length() throws IOException {
        RandomAccessFile sourceFile = openFile();
        if (sourceFile == null){
            throw new IOException("file "+file.getAbsolutePath()+" not exit.");
        }
        return sourceFile.length();
    }

    @Override
    public long position() throws IOException {
        RandomAccessFile sourceFile = openFile();
        if (sourceFile == null){
            throw new IOException("file "+file.getAbsolutePath()+" not exit.");
        }
        return sourceFile.getFilePointer();
    }

    @Override
    public void seek(long pos) throws IOException {
        RandomAccessFile sourceFile = openFile();
        if (sourceFile == null){
            throw new IOException("file "+file.getAbsolutePath()+" not exit.");
        }
        // RandomAccessFile allows seeking past the end; reads from there return -1.
        sourceFile.seek(pos);
    }

    @Override
    public int available() throws IOException {
        RandomAccessFile sourceFile = openFile();
        if (sourceFile == null){
            throw new IOException("file "+file.getAbsolutePath()+" not exit.");
        }
        // Remaining bytes are length minus position, capped at Integer.MAX_VALUE: a
        // 5,000,000,000-byte file at position 0 reports 2147483647.
        long l = position();
        long len = sourceFile.length();
        long n = len - l;
        return (int) Math.min(n, Integer.MAX_VALUE);
    }

}
