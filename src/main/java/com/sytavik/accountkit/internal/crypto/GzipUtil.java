/*
 * Gzip-compresses a slice of a byte array in memory and fully decompresses a gzip stream into a
 * byte array. compress reports failure by printing it and returning null, while decompress lets
 * IOException reach the caller.
 */
package com.sytavik.accountkit.internal.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {

    public static byte[] compress(byte[] data, int offset, int len) {
        try {
            // The buffer starts at half the input length only as a size hint and grows as needed.
            ByteArrayOutputStream bos = new ByteArrayOutputStream(len / 2);
            GZIPOutputStream gos = new GZIPOutputStream(bos);
            gos.write(data, offset, len);
            // Closing writes the gzip trailer, so toByteArray must come after it.
            gos.close();
            return bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] compress(byte[] data) {
        return compress(data, 0, data.length);
    }

    public static byte[] decompress(InputStream in) throws IOException {
        GZIPInputStream gzipInputStream = new GZIPInputStream(in);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int nRead;
        byte[] data = new byte[512];
        while ((nRead = gzipInputStream.read(data, 0, data.length)) != -1) {
            buffer.write(data, 0, nRead);
        }
        return buffer.toByteArray();
    }

}
