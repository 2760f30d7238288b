/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2), which is not served; not the real
 * library: the members that the app calls. One file per key in the cache folder, named by the key's SHA-1.
 */
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SimpleCache implements Cache {
    private final File dir;
    private final LeastRecentlyUsedCacheEvictor evictor;

    public SimpleCache(File dir, LeastRecentlyUsedCacheEvictor evictor) {
        this.dir = dir;
        this.evictor = evictor;
        // Nothing here stops a second SimpleCache on the same folder, whereas ExoPlayer's
        // constructor throws IllegalStateException when another instance already uses it.
        dir.mkdirs();
    }

    @Override
    public File getCacheFile(String key) {
        try {
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(key.getBytes("UTF-8"))) {
                name.append(String.format("%02x", b));
            }
            return new File(dir, name + ".exo");
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized long getCachedLength(String key) {
        return getCacheFile(key).length();
    }

    @Override
    public synchronized void append(String key, byte[] buffer, int offset, int length) throws IOException {
        File file = getCacheFile(key);
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(buffer, offset, length);
        }
        evictor.evict(dir, file);
    }

    @Override
    public synchronized void removeResource(String key) {
        getCacheFile(key).delete();
    }
}
