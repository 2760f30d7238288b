/*
 * start unlocks the camera for MediaRecorder, configures the recorder from the camera's 480p
 * profile and, on success, raises the recording flag. It then starts a thread that reports elapsed
 * time until stop clears that flag. stop finalises the file, releases the recorder and relocks the
 * camera before reporting the file. A setup failure is only logged, the recorder is released and
 * no listener method is called. onRecordProgress comes from that background thread; onRecordStart
 * and onRecordStop run on the caller's thread.
 */
package com.welretra.radella.face.recorder;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;

/**
 * Records the open camera to an MP4 file with MediaRecorder, with microphone sound unless the
 * video gets background music later. Progress is reported every 100 ms as elapsed milliseconds.
 */
public class VideoRecorder {

    public interface Listener {
        void onRecordStart();

        /** file is null when the recording holds no video. */
        void onRecordStop(File file);

        void onRecordProgress(long duration);
    }

    private MediaRecorder recorder;
    private Camera camera;
    private File output;
    private Listener listener;
    /**
     * Volatile because the progress thread polls it while start and stop change it from another
     * thread.
     */
    private volatile boolean recording;

    public boolean isRecording() {
        return recording;
    }

    /**
     * orientation is the clockwise rotation that makes the camera image upright.
     */
    public void start(Camera camera, int cameraId, int orientation, String path, boolean withSound, Listener listener) {
        // A start while already recording, or without a camera, is ignored.
        if (recording || camera == null) return;
        this.camera = camera;
        this.listener = listener;
        output = new File(path);
        File parent = output.getParentFile();
        // The result of mkdirs is not checked; a folder that still does not exist makes prepare
        // fail, which takes the error path below.
        if (parent != null) parent.mkdirs();
        try {
            // MediaRecorder can only use the camera after the app unlocks it; releaseRecorder
            // locks it again on every path.
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            // MediaRecorder needs its sources before the output format, and the format before
            // sizes and encoders; the calls below keep that order.
            if (withSound) recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // Frame rate, frame size and bit rate all come from this camera's 480p profile.
            CamcorderProfile profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_480P);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoFrameRate(profile.videoFrameRate);
            recorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
            recorder.setVideoEncodingBitRate(profile.videoBitRate);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (withSound) recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // The hint only marks the rotation in the file for players; the recorded frames
            // themselves are not rotated.
            recorder.setOrientationHint(orientation);
            recorder.setOutputFile(output.getPath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Log.e("VideoRecorder", "start failed", e);
            releaseRecorder();
            return;
        }
        // The flag is raised only after the recorder has started, so stop ignores a start that
        // failed.
        recording = true;
        listener.onRecordStart();
        final long startTime = SystemClock.elapsedRealtime();
        new Thread(() -> {
            while (recording) {
                // Reports the milliseconds since start at steps of about 100 ms, for example 0,
                // 100, 200.
                listener.onRecordProgress(SystemClock.elapsedRealtime() - startTime);
                SystemClock.sleep(100);
            }
        }).start();
    }

    public void stop() {
        // The flag is cleared first so the progress loop ends.
        if (!recording) return;
        recording = false;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped before any frame was written: the file holds no video
            Log.e("VideoRecorder", "stop failed", e);
            output.delete();
            // A null output makes onRecordStop report that no video was kept.
            output = null;
        }
        releaseRecorder();
        listener.onRecordStop(output);
    }

    /**
     * Also runs after a failed start, when the recorder may be only partly configured; a failure
     * to relock the camera is only logged.
     */
    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        try {
            camera.lock();
        } catch (RuntimeException e) {
            Log.e("VideoRecorder", "camera lock failed", e);
        }
    }
}
