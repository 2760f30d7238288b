/*
 * RSA-encrypts bytes with PKCS#1 v1.5 padding under a public key built from hex strings. Each
 * encryptWithPublicKey call builds a new instance. Its constructor takes the modulus and exponent
 * from ServerSetting.accountPublicKey when that returns non-null, and otherwise from the constants
 * in initKey. Any failure to build the key or to encrypt is printed and yields null.
 */
package com.sytavik.accountkit.internal.crypto;

import com.sytavik.accountkit.internal.util.ServerSetting;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class KeyDerivation {

    private static String transformation = "RSA/ECB/PKCS1Padding";
    private static String algorithm = "RSA";
    /**
     * Null when buildPublicKey fails; encrypt then fails inside its try block and returns null.
     */
    private RSAPublicKey publicKey;

    public static byte[] encryptWithPublicKey(byte[] data) {
        KeyDerivation keyEnc = new KeyDerivation();
        return keyEnc.encrypt(data);
    }

    private KeyDerivation() {
        initKey();
    }

    private void initKey() {
        final String PUBLIC_KEY = "977c3c387d69180b7d669f08ecc55281329ea26620ef8abe95127b6de2be015142818b522014bef9833c22d37dec7db88924507bb24305d3f566453436fe2bdd";
        final String PUBLIC_EXP = "010001";
        String[] setting = ServerSetting.accountPublicKey();
        // A non-null setting is read as the modulus at index 0 and the public exponent at index 1,
        // both in hex.
        publicKey = setting == null ? parseKey(PUBLIC_KEY, PUBLIC_EXP) : parseKey(setting[0], setting[1]);
    }

    /**
     * A string that is not valid hex throws NumberFormatException, which is not caught here.
     */
    private static RSAPublicKey parseKey(String modules, String pubExp) {
        BigInteger m = new BigInteger(modules, 16);
        BigInteger e = new BigInteger(pubExp, 16);
        return buildPublicKey(m, e);
    }

    private static RSAPublicKey buildPublicKey(BigInteger modules, BigInteger pubExp) {
        try {
            KeyFactory factory = KeyFactory.getInstance(algorithm);
            RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(modules, pubExp);
            RSAPublicKey publicKey = (RSAPublicKey) factory.generatePublic(publicKeySpec);
            return publicKey;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * PKCS#1 v1.5 padding allows at most the key's byte length minus 11 bytes per call; longer
     * input makes doFinal throw and the method return null.
     */
    public byte[] encrypt(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] encrypted = cipher.doFinal(data);
            return encrypted;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
