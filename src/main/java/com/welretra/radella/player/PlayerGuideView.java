/*
 * An overlay over the video with a play icon, a tip text and a row of controls (played time,
 * progress bar, duration, screen icon). setPlayState picks the icon and whether the controls show,
 * and records the mode. In mode 1 the overlay hides itself after GUIDE_DELAY unless a finger is
 * down. Taps on the icon, or on the background outside mode 1, report the current mode through
 * onModeSelected. Drags on the progress bar report a percent through onSeek. setDelegate wires all
 * of this and needs the child views inflated.
 */
package com.welretra.radella.player;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.silkroadpk.meelan.R;

public class PlayerGuideView extends ConstraintLayout implements View.OnClickListener, PlayerProgressBar.ProgressListener {
    /**
     * Time in milliseconds before a mode-1 overlay hides itself.
     */
    private static final int GUIDE_DELAY = 3000;
    private PlayerGuideView.GuideListener listener;
    private PlayerGuideView.VisibilityListener visibilityListener;
    private int currentVisibility = -1;
    /**
     * Stays -1 until the first setPlayState; getPlayMode reports such a value as 2.
     */
    private int playMode = -1;
    private long totalDuration = 0;
    private long playedPosition = 0;
    private long bufferedPosition = 0;
    /**
     * Keeps at most one hide runnable pending, so a second scheduleHide call does nothing until
     * cancelHide or hideGuide clears it.
     */
    private boolean hideScheduled = false;
    private Runnable hideRunnable = this::hideGuide;
    /**
     * This listener returns false, so the progress bar still receives its own touches while the
     * overlay pauses and restarts its hide timer.
     */
    private OnTouchListener touchListener = this::handleViewTouch;

    public interface GuideListener extends PlaybackTracker.PlayCheck {
        void onSeek(int percent);

        void onModeSelected(int mode);

        /** While true the overlay ignores taps and drags. */
        default boolean isLocked() {
            return false;
        }
    }

    public PlayerGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(PlayerGuideView.GuideListener listener) {
        this.listener = listener;
        this.setOnClickListener(this);
        ImageView button = findViewById(R.id.play_icon);
        button.setOnClickListener(this);
        PlayerProgressBar progressBar = findViewById(R.id.my_progress_bar);
        progressBar.setOnTouchListener(touchListener);
        progressBar.setProgressDelegate(this);
    }

    private PlayerGuideView setTipText(int resId) {
        TextView textView = findViewById(R.id.tip_txtview);
        // A resId of 0 or below hides the tip text and leaves its old text in place.
        textView.setVisibility((0 < resId ? VISIBLE : GONE));
        if (0 < resId) {
            textView.setText(resId);
        }
        return this;
    }

    private PlayerGuideView setPlayIcon(int resId) {
        ImageView iconView = findViewById(R.id.play_icon);
        iconView.setImageResource(resId);
        return this;
    }

    private PlayerGuideView setControlsVisible(boolean visible) {
        int visibility = visible ? VISIBLE : GONE;
        if (visibility == currentVisibility) {
            return this;
        }
        int[] views = {
                R.id.played_txtview, R.id.my_progress_bar, R.id.duration_txtview, R.id.screen_icon
        };
        for (int id : views) {
            findViewById(id).setVisibility(visibility);
        }
        return this;
    }

    private void setCurrentPlayMode(int newMode) {
        // The pending hide is cancelled before the mode changes, so a new mode 1 restarts the full
        // GUIDE_DELAY countdown and other modes stay up.
        cancelHide();
        playMode = newMode;
        scheduleHide();
    }

    private int getPlayMode() {
        switch (playMode) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
        }
        // Any mode outside 0 to 3 is reported as 2. For example, a click before any setPlayState
        // sends 2 to the listener.
        return 2;
    }

    public PlayerGuideView setPlayState(int state) {
        // State 0 shows the play icon without controls, 1 the pause icon with controls, and 2 the
        // play icon with controls. Every call makes the overlay visible.
        switch (state) {
            case 0:
                setTipText(0).setPlayIcon(R.mipmap.play_play).setControlsVisible(false);
                break;
            case 1:
                setTipText(0).setPlayIcon(R.mipmap.play_pause).setControlsVisible(true);
                break;
            case 2:
                setTipText(0).setPlayIcon(R.mipmap.play_play).setControlsVisible(true);
                break;
            default:
                // An unknown state keeps the icon, tip and controls as they are. Passing the
                // stored mode back through setCurrentPlayMode still restarts the hide timer when
                // that mode is 1.
                state = playMode;  // reuse previous
        }
        setCurrentPlayMode(state);
        setVisibility(VISIBLE);
        return this;
    }

    private void scheduleHide() {
        if (1 == playMode && !hideScheduled) {
            hideScheduled = true;
            postDelayed(hideRunnable, GUIDE_DELAY);
        }
    }

    private void cancelHide() {
        if (hideScheduled) {
            removeCallbacks(hideRunnable);
            hideScheduled = false;
        }
    }

    private void hideGuide() {
        hideScheduled = false;
        setVisibility(GONE);
    }

    private void handleTouch(MotionEvent event) {
        // A finger down keeps the overlay showing; lifting or cancelling starts the countdown
        // again, though only mode 1 actually schedules it.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancelHide();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scheduleHide();
                break;
        }
    }

    private boolean handleViewTouch(View view, MotionEvent event) {
        handleTouch(event);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handleTouch(event);
        // The event still goes to super so that click handling keeps working.
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View view) {
        // In mode 1 a background tap hides the overlay at once. A tap on the icon, even in mode 1,
        // is reported to the listener with the current mode.
        if (view == this && playMode == 1) {
            cancelHide();
            hideRunnable.run();
        } else {
            if (listener != null) {
                listener.onModeSelected(getPlayMode());
            }
        }
    }

    @Override
    public void onProgressChanged(int percent) {
        if (listener != null) {
            listener.onSeek(percent);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Only real changes are applied. Hiding the overlay also hides the controls and cancels
        // any pending hide, and each change is reported to the visibility listener.
        if (visibility != getVisibility()) {
            super.setVisibility(visibility);
            if (visibility != VISIBLE) {
                setControlsVisible(false);  // in case of any visibility gone
                cancelHide();
            }
            notifyVisibility();
        }
    }

    public void setVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
        // A newly set listener is told the current visibility right away, so it starts in step
        // with the view.
        notifyVisibility();
    }

    private void notifyVisibility() {
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(getVisibility());
        }
    }

    public interface VisibilityListener {
        void onVisibilityChanged(int visibility);
    }
}
