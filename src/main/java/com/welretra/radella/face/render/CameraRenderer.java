/*
 * Everything GL-related runs on the GLSurfaceView's render thread. onSurfaceCreated builds two
 * shader programs and an external OES texture, wraps the texture in a SurfaceTexture and opens the
 * camera onto it. Each new camera image requests a render. onDrawFrame then latches that image,
 * hands the latest NV21 preview buffer and the OES texture to GlListener.processFrame, and draws
 * whatever texture comes back as a full-screen quad. Camera opening and closing, switching and
 * recording are queued onto the render thread so they run between draws. A pending photo is read
 * back from the framebuffer right after a draw.
 */
package com.welretra.radella.face.render;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.welretra.radella.face.recorder.VideoRecorder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Shows the camera on a GLSurfaceView: each preview frame goes to the GlListener for processing
 * (face effects) and the texture it returns is drawn full screen. Also takes photos from the drawn
 * frame and records video of the camera through VideoRecorder.
 */
public class CameraRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener,
        Camera.PreviewCallback {

    public interface GlListener {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

            /** Returns the texture to show for this frame (NV21 data, its size, the camera texture). */
        int processFrame(byte[] data, int width, int height, int textureId);

        /** The GL surface and the camera are going away. */
        void onRendererPaused();

        void setPreviewSize(int width, int height);
    }

    public interface PhotoCallback {
        void onPhotoCaptured(Bitmap bitmap);
    }

    /**
     * Both programs share this vertex shader; tm is the SurfaceTexture transform that maps the
     * unit coordinates onto the camera image.
     */
    private static final String VERTEX = "attribute vec4 pos; attribute vec4 coord; uniform mat4 tm;"
            + " varying vec2 uv; void main() { gl_Position = pos; uv = (tm * coord).xy; }";
    /**
     * %s becomes the sampler type: samplerExternalOES for the camera texture, sampler2D for a
     * processed texture.
     */
    private static final String FRAGMENT = "precision mediump float; varying vec2 uv; uniform %s tex;"
            + " void main() { gl_FragColor = texture2D(tex, uv); }";

    /**
     * Switching cameras is allowed only when this is greater than one.
     */
    private final int cameraCount;
    private final GLSurfaceView view;
    private final GlListener listener;
    private final VideoRecorder recorder = new VideoRecorder();
    private final float[] texMatrix = new float[16];
    private FloatBuffer vertices, coords;
    private int oesProgram, program2d, oesTexture;
    private int cameraId;
    private Camera camera;
    private int orientation;
    private SurfaceTexture surfaceTexture;
    /**
     * The latest preview buffer, written by onPreviewFrame and read in onDrawFrame; it is null
     * until the first callback arrives.
     */
    private byte[] frame;
    private int previewWidth, previewHeight, viewWidth, viewHeight;
    private PhotoCallback photoCallback;
    /**
     * Set by takePhoto on the caller's thread and cleared on the render thread, hence volatile.
     */
    private volatile boolean photoPending;
    private boolean musicMode;
    private String videoSource;

    public CameraRenderer(int cameraCount, Activity activity, GLSurfaceView view, GlListener listener) {
        this.cameraCount = cameraCount;
        this.view = view;
        this.listener = listener;
        // CAMERA_FACING_FRONT is the constant 1 and is used here as a camera id; with a single
        // camera, id 0 is used.
        cameraId = cameraCount > 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : 0;
    }

    /**
     * Must run before the first draw, because onDrawFrame hands these buffers to GL.
     */
    public void init() {
        // The four clip-space corners in triangle-strip order, which together cover the whole
        // view.
        vertices = buffer(new float[]{-1, -1, 1, -1, -1, 1, 1, 1});
        coords = buffer(new float[]{0, 0, 1, 0, 0, 1, 1, 1});
    }

    private static FloatBuffer buffer(float[] values) {
        // A direct, native-order buffer as GL needs; at 4 bytes per float, 8 values take 32 bytes.
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        b.put(values).position(0);
        return b;
    }

    public void setPhotoCallback(PhotoCallback callback) {
        photoCallback = callback;
    }

    /** With background music the recording keeps no microphone sound. */
    public void setMusicMode(boolean musicMode) {
        this.musicMode = musicMode;
    }

    /** The file that the next recording writes. */
    public void setVideoSource(String path) {
        videoSource = path;
    }

    public void resume() {
        view.onResume();
    }

    public void pause() {
        // The stop is queued before the camera close, so on the render thread the recorder
        // finishes while the camera is still open.
        stopRecord();
        view.queueEvent(() -> {
            closeCamera();
            listener.onRendererPaused();
        });
        view.onPause();
    }

    public void release() {
        pause();
    }

    public void takePhoto() {
        // The next drawn frame is read back; requestRender asks for that draw even if no new
        // camera image arrives.
        photoPending = true;
        view.requestRender();
    }

    public void switchCamera() {
        // Refused with one camera or while recording, since the recorder holds the current camera.
        if (cameraCount <= 1 || recorder.isRecording()) return;
        view.queueEvent(() -> {
            closeCamera();
            // Toggles only between ids 0 and 1.
            cameraId = cameraId == 0 ? 1 : 0;
            openCamera();
        });
    }

    public void startRecord(VideoRecorder.Listener recordListener) {
        // Camera, id and orientation are read when the event runs on the render thread, after any
        // switch queued earlier; microphone sound is recorded only when music mode is off.
        view.queueEvent(() -> recorder.start(camera, cameraId, orientation, videoSource, !musicMode, recordListener));
    }

    public void stopRecord() {
        view.queueEvent(recorder::stop);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The extension directive must come before the rest of the shader source, so it is passed
        // as a header and prepended.
        oesProgram = program(String.format(FRAGMENT, "samplerExternalOES"), "#extension GL_OES_EGL_image_external : require\n");
        program2d = program(String.format(FRAGMENT, "sampler2D"), "");
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        oesTexture = tex[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // A surface re-created after a lost context gets a new texture, so the old SurfaceTexture
        // is released first.
        if (surfaceTexture != null) surfaceTexture.release();
        surfaceTexture = new SurfaceTexture(oesTexture);
        surfaceTexture.setOnFrameAvailableListener(this);
        listener.onSurfaceCreated(gl, config);
        // The camera opens only after the SurfaceTexture exists, because openCamera sends the
        // preview to it.
        openCamera();
    }

    private static int program(String fragment, String header) {
        int p = GLES20.glCreateProgram();
        GLES20.glAttachShader(p, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
        GLES20.glAttachShader(p, shader(GLES20.GL_FRAGMENT_SHADER, header + fragment));
        GLES20.glLinkProgram(p);
        return p;
    }

    private static int shader(int type, String source) {
        int s = GLES20.glCreateShader(type);
        GLES20.glShaderSource(s, source);
        GLES20.glCompileShader(s);
        return s;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        GLES20.glViewport(0, 0, width, height);
        listener.onSurfaceChanged(gl, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Nothing is drawn before the camera opens, or after it is closed or failed to open.
        if (surfaceTexture == null || camera == null) return;
        // Latches the newest camera image into the OES texture; the matrix read next belongs to
        // that image.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(texMatrix);
        int texture = listener.processFrame(frame, previewWidth, previewHeight, oesTexture);
        // A returned id equal to the camera texture is drawn with the OES program; any other id is
        // treated as a GL_TEXTURE_2D.
        boolean oes = texture == oesTexture;
        int p = oes ? oesProgram : program2d;
        GLES20.glUseProgram(p);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(oes ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(p, "tm"), 1, false, texMatrix, 0);
        int pos = GLES20.glGetAttribLocation(p, "pos");
        int coord = GLES20.glGetAttribLocation(p, "coord");
        GLES20.glEnableVertexAttribArray(pos);
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(coord);
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 0, coords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // The read happens in the same onDrawFrame call as the draw, before GLSurfaceView swaps
        // buffers, so the pixels are this frame's.
        if (photoPending && photoCallback != null) {
            photoPending = false;
            photoCallback.onPhotoCaptured(readPixels());
        }
    }

    private Bitmap readPixels() {
        // 4 bytes per RGBA pixel, so a 1080x1920 view needs 8,294,400 bytes.
        ByteBuffer pixels = ByteBuffer.allocateDirect(viewWidth * viewHeight * 4).order(ByteOrder.nativeOrder());
        // GL returns rows starting from the bottom, so the bitmap is built upside down and flipped
        // below.
        GLES20.glReadPixels(0, 0, viewWidth, viewHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        Bitmap upsideDown = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        upsideDown.copyPixelsFromBuffer(pixels);
        android.graphics.Matrix flip = new android.graphics.Matrix();
        // Scaling y by -1 mirrors the image top to bottom and turns it upright.
        flip.preScale(1, -1);
        return Bitmap.createBitmap(upsideDown, 0, 0, viewWidth, viewHeight, flip, false);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        view.requestRender();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The buffer is kept by reference, and the next callback replaces it.
        frame = data;
    }

    private void openCamera() {
        try {
            camera = Camera.open(cameraId);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            // upright for a portrait screen; the front camera's image is mirrored
            boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            orientation = info.orientation;
            // A front camera with orientation 270 gets display rotation (360 - 270) % 360 = 90; a
            // back camera uses its orientation unchanged. The recorder is given the raw
            // orientation.
            camera.setDisplayOrientation(front ? (360 - info.orientation) % 360 : info.orientation);
            Camera.Parameters params = camera.getParameters();
            // 1280x720 is used when supported; otherwise the preferred video size, and when that
            // is null the preview size is left as it is.
            Camera.Size best = params.getPreferredPreviewSizeForVideo();
            for (Camera.Size size : params.getSupportedPreviewSizes()) {
                if (size.width == 1280 && size.height == 720) best = size;
            }
            if (best != null) params.setPreviewSize(best.width, best.height);
            camera.setParameters(params);
            // Read back after setParameters, so the size the camera actually applied is what
            // processFrame receives.
            previewWidth = camera.getParameters().getPreviewSize().width;
            previewHeight = camera.getParameters().getPreviewSize().height;
            camera.setPreviewTexture(surfaceTexture);
            camera.setPreviewCallback(this);
            camera.startPreview();
            listener.setPreviewSize(previewWidth, previewHeight);
        } catch (Exception e) {
            Log.e("CameraRenderer", "cannot open camera " + cameraId, e);
            // On failure the camera is released and left null, so onDrawFrame draws nothing.
            closeCamera();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is removed before stopping, so no frame is delivered for a released
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
