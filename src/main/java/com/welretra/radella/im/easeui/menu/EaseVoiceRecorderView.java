/*
 * Drives a MediaRecorder from the touch events of the hold-to-talk button, and uses this dark
 * overlay text view as the hint shown while recording. A down event starts a new AMR file and move
 * events update the hint. An up event stops the recorder and either hands the file and its length
 * to the callback or deletes it. start and stop share the recorder, file and start-time fields.
 */
package com.welretra.radella.im.easeui.menu;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.util.PathUtil;
import com.welretra.radella.im.R;

import java.io.File;

/**
 * Records a voice message while the speak button is held: shown while recording, cancelled when
 * the finger leaves upwards, kept when it is at least one second long.
 */
public class EaseVoiceRecorderView extends TextView {
    public interface EaseVoiceRecorderCallback {
        void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
    }

    private MediaRecorder recorder;
    private File file;
    private long started;

    public EaseVoiceRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.argb(0xb0, 0, 0, 0));
        setTextColor(Color.WHITE);
        setVisibility(GONE);
    }

    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, EaseVoiceRecorderCallback callback) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                start();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Event coordinates are relative to the button, so a negative y means the finger
                // is above its top edge.
                setText(event.getY() < 0 ? R.string.im_voice_release_to_cancel : R.string.im_voice_move_up_to_cancel);
                return true;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                int seconds = stop();
                // Kept only when released at or below the button's top edge, at least one whole
                // second long and actually recorded; callback must be non-null on this path.
                // Example: 1.9 s gives 1 and is sent, while 0.9 s gives 0 and is deleted.
                if (event.getY() >= 0 && seconds >= 1 && file != null) {
                    callback.onVoiceRecordComplete(file.getAbsolutePath(), seconds);
                } else if (file != null) {
                    file.delete();
                }
                return true;
            default:
                v.setPressed(false);
                stop();
                return false;
        }
    }

    private void start() {
        // Releases any recorder left from an earlier press before making a new one.
        stop();
        file = new File(PathUtil.getInstance().getImagePath().getParentFile(), "voice" + System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            recorder.release();
            recorder = null;
            file = null;
            return;
        }
        started = SystemClock.elapsedRealtime();
        setText(R.string.im_voice_move_up_to_cancel);
        setVisibility(VISIBLE);
    }

    /** Stops recording; the length in whole seconds (0 when nothing was recorded). */
    private int stop() {
        setVisibility(GONE);
        if (recorder == null) {
            return 0;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            file = null;
        }
        recorder.release();
        recorder = null;
        // Integer division truncates to whole seconds.
        return (int) ((SystemClock.elapsedRealtime() - started) / 1000);
    }
}
