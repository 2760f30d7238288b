/*
 * Beauty parameters can be set from any thread and wait in a pending map until the next processed
 * frame, where the GL thread applies them to the beauty item. applied keeps every value already
 * sent, so a later initFace, after a lost context, queues them again for the new item. A prop
 * change only raises a flag; process then destroys the old prop item and creates the new one
 * before rendering. Each frame goes to fuDualInputToTexture with both items, and the texture id it
 * returns is what gets drawn.
 */
package com.welretra.radella.face.render;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.faceunity.wrapper.faceunity;
import com.sytavik.welretra.protocol.model.PropInfo;
import com.welretra.radella.face.FacePropLoader;
import com.welretra.radella.face.PropManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Face effects over the camera frames through FaceUnity: a beautification item whose parameters
 * the tool panel sets, and one prop at a time. Items are made and frames processed on the GL
 * thread; the setters may be called from any thread. Without the SDK's licence no item is made and
 * frames pass through unchanged.
 */
public class FaceProcessor {

    public interface Listener {
        /** A hint to show for the current prop (empty for none); called on the main thread. */
        void showHint(String hint);
    }

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Values set but not yet sent; this map also serves as the lock for both maps, and keeps keys
     * in the order first set.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();
    /**
     * Every value already sent, touched only under params' lock in initFace and process.
     */
    private final Map<String, Object> applied = new LinkedHashMap<>();
    /**
     * Defaults: one face and the camera's OES texture as input.
     */
    private int faceCount = 1, mode = faceunity.FU_ADM_FLAG_EXTERNAL_OES_TEXTURE;
    private boolean mirror, debug;
    private Listener listener;
    private PropInfo prop;
    /**
     * Written by setProp from any thread and read on the GL thread.
     */
    private volatile boolean propChanged;
    /**
     * An item id of 0 means no item; frameId counts the frames handed to the SDK.
     */
    private int beautyItem, propItem, frameId;
    private boolean initialised;

    private FaceProcessor(Context context) {
        this.context = context.getApplicationContext();
    }

    public static class Builder {
        private final FaceProcessor processor;

        public Builder(Context context) {
            processor = new FaceProcessor(context);
        }

        public Builder setFaceCount(int count) {
            processor.faceCount = count;
            return this;
        }

        /** The input texture kind (FU_ADM_FLAG_* flags). */
        public Builder setMode(int mode) {
            processor.mode = mode;
            return this;
        }

        public Builder setMirror(boolean mirror) {
            processor.mirror = mirror;
            return this;
        }

        public Builder setDebug(boolean debug) {
            processor.debug = debug;
            return this;
        }

        public Builder setProp(PropInfo prop) {
            // Goes through setProp, so the hint is posted only if setListener was called earlier
            // on this builder.
            processor.setProp(prop);
            return this;
        }

        public Builder setListener(Listener listener) {
            processor.listener = listener;
            return this;
        }

        public FaceProcessor build() {
            return processor;
        }
    }

    /** On the GL thread, once its context exists. */
    public void initFace() {
        FacePropLoader.loadV3Bundle(context);
        FacePropLoader.loadAnimModel(context);
        FacePropLoader.loadExtendedArData(context);
        faceunity.fuSetMaxFaces(faceCount);
        beautyItem = FacePropLoader.loadBeautificationItem(context);
        synchronized (params) {
            // Values still pending take precedence; every other value sent before is queued again
            // for the new beauty item.
            for (Map.Entry<String, Object> e : applied.entrySet()) {
                if (!params.containsKey(e.getKey())) params.put(e.getKey(), e.getValue());
            }
        }
        // Makes the next process call create the prop item in this context.
        propChanged = true;
        initialised = true;
    }

    /** On the GL thread: the texture to draw for this frame. */
    public int process(byte[] data, int width, int height, int textureId) {
        // Before initFace, and after releaseFace, the camera texture is returned unchanged.
        if (!initialised) return textureId;
        if (propChanged) {
            propChanged = false;
            // The old item is destroyed before the new one is made, so at most one prop item
            // exists.
            if (propItem != 0) faceunity.fuDestroyItem(propItem);
            PropInfo p = prop;
            // No prop or the none prop gives item 0, and only the beauty item applies.
            propItem = p == null || PropManager.isNoneProp(p) ? 0 : FacePropLoader.createPropItem(context, p);
            if (debug) Log.d("FaceProcessor", "prop " + (p == null ? null : p.filename) + " item " + propItem);
        }
        synchronized (params) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (e.getValue() instanceof String) {
                    faceunity.fuItemSetParam(beautyItem, e.getKey(), (String) e.getValue());
                } else {
                    faceunity.fuItemSetParam(beautyItem, e.getKey(), ((Number) e.getValue()).doubleValue());
                }
            }
            // Sent values move to applied and the pending map empties, so a frame without changes
            // sends nothing.
            applied.putAll(params);
            params.clear();
        }
        // With mirror on, FU_ADM_FLAG_FLIP_X is added to the input mode.
        int flags = mode | (mirror ? faceunity.FU_ADM_FLAG_FLIP_X : 0);
        // frameId grows by one per frame until setPreviewSize resets it to 0.
        return faceunity.fuDualInputToTexture(data, textureId, flags, width, height, frameId++,
                new int[]{beautyItem, propItem});
    }

    /** On the GL thread, before its context goes. */
    public void releaseFace() {
        faceunity.fuDestroyAllItems();
        faceunity.fuOnDeviceLost();
        // Ids are zeroed so that process never destroys an item from the released context.
        beautyItem = propItem = 0;
        initialised = false;
    }

    public void setPreviewSize(int width, int height) {
        frameId = 0;
    }

    public void setProp(PropInfo prop) {
        this.prop = prop;
        propChanged = true;
        if (listener != null) {
            // The hint is empty when there is no prop or it has no propact, and it is posted to
            // the main thread.
            final String hint = prop == null || prop.propact == null ? "" : prop.propact;
            main.post(() -> listener.showHint(hint));
        }
    }

    private void setParam(String name, Object value) {
        synchronized (params) {
            params.put(name, value);
        }
    }

    public void setSmoothness(float value) {
        // Maps 0..1 onto 0..6, so 0.5 sends blur_level 3.0.
        setParam("blur_level", value * 6);
    }

    public void setWhiten(float value) {
        setParam("color_level", value);
    }

    public void setRuddy(float value) {
        // Divides by 100, so a raw slider value of 50 sends 0.5.
        setParam("red_level", value / 100);
    }

    public void setBrightness(float value) {
        setParam("brightness", value);
    }

    public void setContrast(float value) {
        setParam("contrast", value);
    }

    public void setSharpen(float value) {
        setParam("sharpen", value);
    }

    public void setIntensity(float value) {
        setParam("filter_level", value);
    }

    public void setFilter(String name) {
        setParam("filter_name", name);
    }

    public void setStyle(int style) {
        // The Integer takes the Number branch in process and is sent as a double, so style 2 goes
        // out as 2.0.
        setParam("face_shape", style);
    }

    public void setEffect(int effect) {
        setParam("effect", effect);
    }
}
