/*
 * Stores a string in a file as bytes encrypted by AesCipher, using the bytes of a constant string
 * as the key, and reads it back by decrypting the bytes and decoding them as UTF-8. Reading
 * returns null for a missing path, a directory, or any read or decryption error. Writing creates
 * the parent folders and throws IllegalStateException when the file cannot be written.
 */
package com.sytavik.accountkit.internal.account;

import com.sytavik.accountkit.internal.crypto.AesCipher;
import com.sytavik.accountkit.internal.util.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class EncryptedFileStore {

    private final static String KEY = "CHANGE_ME_KEY_16";

    private AesCipher cipher = new AesCipher(KEY.getBytes());

    public String read(String path) {
        File f = new File(path);
        if (!f.exists() || f.isDirectory()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(f);
            byte[] buf = StreamUtil.readFully(in);
            in.close();
            return decode(buf);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private byte[] encode(String text) {
        try {
            byte[] buf = text.getBytes("utf-8");
            return cipher.encrypt(buf);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String decode(byte[] buf) {
        try {
            byte[] b = cipher.decrypt(buf);
            return new String(b, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void write(String value, String path) {
        try {
            File f = new File(path);
            if (!f.exists()) {
                // Parent folders are created only for a new file; a failure here is logged and the
                // write is skipped without an exception.
                f.getParentFile().mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            FileOutputStream out = new FileOutputStream(new File(path));
            // When encode fails it returns null, so this write throws and the failure surfaces as
            // the IllegalStateException below.
            out.write(this.encode(value));
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("Failed to write " + path, e);
        }
    }
}
