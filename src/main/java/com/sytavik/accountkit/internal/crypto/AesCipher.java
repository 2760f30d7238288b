/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, using one key fixed
 * at construction. Every encrypt, decrypt and createDecryptCipher call reads the key's encoded
 * bytes and passes them to getIv, which takes the first 16 key bytes as the IV on its first call
 * and caches it, so all later operations on the instance share that IV. Failures are printed and
 * become a null return rather than an exception. generateKey supplies fresh key bytes for the
 * constructor.
 */
package com.sytavik.accountkit.internal.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {

    private SecretKey key;
    private static String transformation = "AES/CBC/PKCS5Padding";
    /**
     * Set once by getIv and reused after that; stays null while the key is shorter than 16 bytes.
     */
    private IvParameterSpec iv;

    public AesCipher(byte[] key) {
        setKey(key);
    }

    private void setKey(byte[] key) {
        this.key = new SecretKeySpec(key, "AES");
    }

    public byte[] encrypt(byte[] data) {
        return encryptInternal(key.getEncoded(), data, 0, data.length);
    }

    /**
     * Decrypts len bytes starting at offset; a bad key or bad padding gives null, because
     * decryptInternal catches every exception.
     */
    public byte[] decrypt(byte[] data, int offset, int len) {
        return decryptInternal(key.getEncoded(), data, offset, len);
    }

    public byte[] decrypt(byte[] data) {
        return decrypt(data, 0, data.length);
    }

    /**
     * Returns a new 128-bit key as 16 encoded bytes, always enough for getIv; returns null only if
     * the platform has no AES key generator.
     */
    public static byte[] generateKey() {
        try {
            KeyGenerator keygen = KeyGenerator.getInstance("AES");
            keygen.init(128);
            return keygen.generateKey().getEncoded();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    private byte[] encryptInternal(byte[] rawKey, byte[] clear, int offset, int len) {
        try {
            final IvParameterSpec ivParameterSpec = getIv(rawKey);
            final Cipher encryptCipher = Cipher.getInstance(transformation);
            encryptCipher.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec);

            return encryptCipher.doFinal(clear, offset, len);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gives callers a Cipher already set up for decryption with the same key and cached IV that
     * decrypt uses, so they can feed data through it themselves; returns null if setup fails, so
     * callers must check.
     */
    public Cipher createDecryptCipher() {
        Cipher decryptCipher = null;
        try {
            byte[] rawKey = key.getEncoded();
            final IvParameterSpec ivParameterSpec = getIv(rawKey);
            decryptCipher = Cipher.getInstance(transformation);
            decryptCipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | NoSuchPaddingException | InvalidKeyException e) {
            e.printStackTrace();
        }
        return decryptCipher;
    }

    /**
     * Synchronized so two first calls cannot both fill iv. Example: with a 32-byte key the IV is
     * key bytes 0 to 15. Once iv is set, the rawKey argument is ignored.
     */
    private synchronized IvParameterSpec getIv(byte[] rawKey) {
        if (iv != null) {
            return iv;
        }
        if (rawKey.length < 16) {
            return null;
        }
        // 128 bit
        byte[] rawIv = new byte[16];
        System.arraycopy(rawKey, 0, rawIv, 0, rawIv.length);

        iv = new IvParameterSpec(rawIv);
        return iv;
    }

    private byte[] decryptInternal(byte[] rawKey, byte[] encrypted, int offset, int len) {
        try {
            final IvParameterSpec iv = getIv(rawKey);
            final Cipher decryptCipher = Cipher.getInstance(transformation);
            decryptCipher.init(Cipher.DECRYPT_MODE, key, iv);

            return decryptCipher.doFinal(encrypted, offset, len);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
