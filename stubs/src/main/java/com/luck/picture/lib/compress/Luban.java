/*
 * Stand-in for Luban as bundled with PictureSelector 2.x (com.luck.picture.lib.compress), not
 * the real library: files up to ignoreBy KB are kept; larger ones are decoded at a sample size
 * that brings the longer side to at most 1920 px and written as JPEG (quality 75) into the
 * target folder.
 */
package com.luck.picture.lib.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Luban {

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final List<String> paths = new ArrayList<>();
        private String targetDir;
        private int ignoreKb = 100;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public Builder ignoreBy(int kb) {
            this.ignoreKb = kb;
            return this;
        }

        public Builder load(String path) {
            paths.add(path);
            return this;
        }

        /** Compresses every loaded file on the calling thread; an unreadable file throws. */
        public List<File> get() {
            List<File> result = new ArrayList<>();
            try {
                for (String path : paths) {
                    result.add(compress(new File(path)));
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            return result;
        }

        /** Decodes from a stream of its own (closed here), as BitmapFactory.decodeFile does. */
        private static Bitmap decode(File src, BitmapFactory.Options options) throws IOException {
            try (java.io.FileInputStream in = new java.io.FileInputStream(src)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        }

        private File compress(File src) throws IOException {
            if (src.length() <= ignoreKb * 1024L) {
                return src;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(src, options);
            int longer = Math.max(options.outWidth, options.outHeight);
            options.inSampleSize = 1;
            while (longer / options.inSampleSize > 1920) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(src, options);
            if (bitmap == null) {
                throw new IOException("cannot decode " + src);
            }
            File dir = targetDir != null ? new File(targetDir) : context.getCacheDir();
            dir.mkdirs();
            File out = new File(dir, System.currentTimeMillis() + "_" + src.getName().hashCode() + ".jpg");
            FileOutputStream stream = new FileOutputStream(out);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);
            } finally {
                stream.close();
                bitmap.recycle();
            }
            return out;
        }
    }
}
