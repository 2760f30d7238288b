/*
 * Stand-in for the Hyphenate IM client (com.hyphenate), not the real SDK: the members that the
 * app's code calls, backed by the in-process IM replacement server (stubs im.ImServer).
 */
package com.hyphenate.chat;

import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class EMImageMessageBody extends EMFileMessageBody {
    int width, height;
    boolean sendOriginal;

    EMImageMessageBody(JSONObject json) {
        super(json);
        width = json.optInt("width");
        height = json.optInt("height");
    }

    public EMImageMessageBody(File file) {
        super(file);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        try (InputStream in = new FileInputStream(file)) {
            BitmapFactory.decodeStream(in, null, o);
        } catch (IOException e) {
            // no picture to measure: no size
        }
        width = Math.max(o.outWidth, 0);
        height = Math.max(o.outHeight, 0);
    }

    @Override
    JSONObject toJson() throws JSONException {
        return super.toJson().put("width", width).put("height", height);
    }
}
