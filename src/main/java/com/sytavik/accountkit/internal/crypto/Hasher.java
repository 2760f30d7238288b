package com.sytavik.accountkit.internal.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Hasher {

    public static byte[] md5(byte[] raw) {
        try {
            // 1. Get the instance of MessageDigest
            MessageDigest mdEnc = MessageDigest.getInstance("MD5");

            // 2. call the update method with
            // array of bytes as argument
            mdEnc.update(raw, 0, raw.length);

            // 3. store the resulting array
            return mdEnc.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

}
