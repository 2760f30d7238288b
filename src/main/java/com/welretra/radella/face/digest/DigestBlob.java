package com.welretra.radella.face.digest;

/**
 * The face-effect licence (FaceUnity authpack). This build holds no licence and makes none, so
 * fuSetup gets an empty one and the effects stay off.
 */
public class DigestBlob {

    public static byte[] recoverBlob() {
        return new byte[0];
    }
}
