/*
 * VideoView that reports play state to one optional listener after start, pause and stopPlayback,
 * and on start fixes its surface to the screen size.
 */
package com.welretra.radella.WelretraPictureSelector;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.widget.VideoView;

import com.welretra.radella.helper.DisplayUtils;

public class WelretraVideoView extends VideoView {

    private PlayStatusListener playStatusListener;

    public WelretraVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void start() {
        super.start();
        // The listener gets isPlaying as measured right after super.start, before the surface is
        // resized and a new layout is requested.
        notifyPlayStatus();
        int width = DisplayUtils.getScreenWidth(getContext());
        int height = DisplayUtils.getScreenHeight(getContext());
        SurfaceHolder surfaceHolder = getHolder();
        surfaceHolder.setFixedSize(width, height);

        requestLayout();
    }

    @Override
    public void pause() {
        super.pause();
        notifyPlayStatus();
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        notifyPlayStatus();
    }

    private void notifyPlayStatus() {
        if (playStatusListener != null) {
            playStatusListener.onPlayStatusChanged(isPlaying());
        }
    }

    public void setOnPlayStatusListener(PlayStatusListener playStatusListener) {
        // A later call replaces the listener, and null stops the reports.
        this.playStatusListener = playStatusListener;
    }

    public interface PlayStatusListener {
        void onPlayStatusChanged(boolean isPlaying);
    }
}
