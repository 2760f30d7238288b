/*
 * Draws a video card's play, pause, replay and seek controls, and turns taps and horizontal drags
 * into commands for a PlayerGuideView.GuideListener. Callers push a play-state code and progress
 * times in; the view stores them in shared fields and swaps icons and tips from them. While the
 * state is 1, a delayed runnable hides all children three seconds later, and each state change or
 * touch cancels and reposts it. Drags while playing preview a target time, then report it on
 * release as a whole percent through onSeek. A tap on the view toggles the controls, and a tap on
 * the play icon sends onModeSelected.
 */
package com.welretra.radella.player;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import com.silkroadpk.meelan.R;

/**
 * setDelegate must be called before any touch arrives, because the touch path calls
 * guideListener.isLocked() without a null check.
 */
public class CardPlayerGuideView extends ConstraintLayout implements View.OnClickListener {
    /**
     * Only read by canScrollVertically.
     */
    private boolean landscapeMode = false;
    private PlayerGuideView.GuideListener guideListener;
    /**
     * Starts at -1, so no state has been applied yet; getPlayStateCode reports that as 2.
     */
    private int playState = -1;

    /**
     * 总时长
     */
    private long totalDuration = 0L;

    /**
     * 当前播放的时间
     */
    private long playedPosition = 0L;

    /**
     * 当前播放的缓冲时间
     */
    private long bufferedPosition = 0L;

    /**
     * Mirrors whether hideRunnable is posted, so it is never queued twice and is only removed when
     * it is pending.
     */
    private boolean hideScheduled = false;
    private Runnable hideRunnable = () -> hideControls();
    private int touchSlop;
    /**
     * Set by the first qualifying move of a gesture and cleared on the next up, cancel or down.
     */
    private boolean dragging;
    /**
     * -1 in either coordinate means no down has been recorded for the current gesture.
     */
    float touchDownX;
    float touchDownY;

    public CardPlayerGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        dragging = false;
        touchDownX = touchDownY = -1;
    }

    public boolean isLandscapeMode() {
        return landscapeMode;
    }

    public void setLandscapeMode(boolean value) {
        landscapeMode = value;
    }

    public void setDelegate(PlayerGuideView.GuideListener listener) {
        this.guideListener = listener;

        // Only the play icon gets this view as its click listener; a tap on the view itself
        // reaches onClick from handleTouch instead.
        findViewById(R.id.play_icon).setOnClickListener(this);
    }

    /**
     * 直接显示tips
     */
    private CardPlayerGuideView showTip(int res) {
        TextView tips = (TextView)findViewById(R.id.tip_txtview);
        // A resource id of 0 or less hides the tip and leaves its old text in place.
        tips.setVisibility(res > 0 ? View.VISIBLE : View.GONE);
        if (res > 0) {
            tips.setText(res);
        }

        return this;
    }

    private CardPlayerGuideView setPlayIcon(int res) {
        ImageView play = (ImageView)findViewById(R.id.play_icon);
        play.setImageResource(res);
        return this;
    }

    private CardPlayerGuideView withOverlayVisible(boolean value) {
        setOverlayVisible(value);
        return this;
    }

    /**
     * 显示当前播放的状态
     * 这里必须显示指定是否要触发隐藏数据变量
     */
    private void applyPlayState(int state, boolean scheduleHide) {
        // With scheduleHide true, the hide is only posted again if the new state is 1; any other
        // state leaves the controls visible. With false, all children are hidden at once. For
        // example, changePlayState(1, false) hides everything straight away.
        playState = state;

        if (scheduleHide) {
            cancelScheduledHide();
            scheduleHide();
        } else {
            cancelScheduledHide();
            hideRunnable.run();
        }
    }

    /**
     * Maps the stored state to the code passed to onModeSelected: 0, 1 and 3 pass through, and
     * everything else, including 2 and the initial -1, becomes 2.
     */
    private int getPlayStateCode() {
        switch (playState) {
            case 0:
                return 0;

            case 1:
                return 1;

            case 3:
                return 3;

            default:
                return 2;
        }
    }

    public void setPlayState(int state) {
        changePlayState(state, true);
    }

    public void updatePlayState(int state, boolean scheduleHide) {
        changePlayState(state, scheduleHide);
    }

    /**
     * 显示处于某种播放状态时的图标和提示文字
     */
    public CardPlayerGuideView showPlayState(int state) {
        return changePlayState(state, true);
    }

    /**
     * Only codes 0, 1 and 2 change the icons. Any other code, including 3, keeps the previous
     * playState but still goes through the hide logic.
     */
    public CardPlayerGuideView changePlayState(int playerState, boolean scheduleHide) {
        int state = playerState;
        switch (playerState) {
            case 0:
                showTip(0)
                    .setPlayIcon(R.mipmap.play_play)
                    .withOverlayVisible(false);

                // Hides the play icon whenever CardVideoView.isNotConnected is true, which by its
                // code is whenever isMobileNetwork is false.
                if (CardVideoView.isNotConnected(getContext())) {
                    findViewById(R.id.play_icon).setVisibility(View.INVISIBLE);
                } else {
                    findViewById(R.id.play_icon).setVisibility(View.VISIBLE);
                }
                break;

            case 1:
                showTip(0)
                    .setPlayIcon(R.mipmap.play_pause)
                    .withOverlayVisible(true);
                break;

            case 2:
                showTip(0)
                    .setPlayIcon(R.mipmap.play_play)
                    .withOverlayVisible(true);
                break;

            default:
                // Falls back to the stored state so that applyPlayState does not overwrite it with
                // an unknown code.
                state = playState;
                break;
        }
        applyPlayState(state, scheduleHide);
        return this;
    }

    public CardPlayerGuideView showReplayTip(int res) {
        showTip(res)
            .setPlayIcon(R.mipmap.play_replay);
        // State 3 is not 1, so no delayed hide is posted and the replay icon and tip stay on
        // screen.
        applyPlayState(3, true);
        showNormalLayout();
        return this;
    }

    public void updateProgress(long position, long bufferedPosition, long duration) {
        // Negative inputs are clamped to 0 so that formatTime and seekBy never see negative times.
        this.totalDuration = duration < 0L ? 0L : duration;
        this.playedPosition = position < 0L ? 0L : position;
        this.bufferedPosition = bufferedPosition < 0L ? 0L : bufferedPosition;
        refreshTip(this.playedPosition, R.id.played_txtview);
    }

    private void refreshTip(long position, int res) {
        // Only refreshes while playing and while the tip is showing; it writes the stored played
        // position and total duration.
        if (playState == 1
            && findViewById(R.id.tip_txtview).getVisibility() == View.VISIBLE) {
            TextView tips = (TextView)findViewById(R.id.tip_txtview);
            tips.setText(formatProgress(this.playedPosition, this.totalDuration));
        }
    }

    private String formatTime(long time) {
        // Converts milliseconds to whole seconds. For example, 3,725,000 ms is 3725 s, which gives
        // h=1, m=2, s=5 and "1:02:05"; 65,000 ms gives "1:05".
        time = time / 1000L;
        long s = time % 60L;
        long m = time / 60L % 60L;
        long h = time / 60L / 60L;
        if (h > 0L) {
            return String.format("%d:%02d:%02d", new Object[]{h, m, s});
        }
        return String.format("%d:%02d", new Object[]{m, s});
    }

    private void scheduleHide() {
        // Posts the hide only while playing and only when none is pending.
        if (1 == playState && !hideScheduled) {
            hideScheduled = true;
            postDelayed(hideRunnable, 3000L);
        }
    }

    private void cancelScheduledHide() {
        if (hideScheduled) {
            removeCallbacks(hideRunnable);
            hideScheduled = false;
        }
    }

    private void hideControls() {
        hideScheduled = false;
        // Makes every child INVISIBLE, not GONE, so the layout keeps its size; showNormalLayout
        // later brings back only the play icon and the tip.
        setChildrenVisible(false);
    }

    private void setChildrenVisible(boolean visible) {
        for (int i = 0, count = getChildCount(); i < count; ++i) {
            View view = getChildAt(i);
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Recomputes the same touch-slop value that the constructor already set.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    private int getDragMaxWidth() {
        return getWidth();
    }

    private void showSeekIcon(boolean forward) {
        showSeekLayout();

        if (forward) {
            ((ImageView)findViewById(R.id.play_forward_back)).setImageResource(R.drawable.fast_forward);
        } else {
            ((ImageView)findViewById(R.id.play_forward_back)).setImageResource(R.drawable.fast_backward);
        }
    }

    private void showSeekLayout() {
        findViewById(R.id.play_forward_back).setVisibility(View.VISIBLE);
        findViewById(R.id.tip_forward_back).setVisibility(View.VISIBLE);
        findViewById(R.id.play_icon).setVisibility(View.INVISIBLE);
        findViewById(R.id.tip_txtview).setVisibility(View.INVISIBLE);
    }

    /**
     * With seek false, this only updates the preview text. With true, it also reports the result
     * as a whole percent of the total duration.
     */
    private void seekBy(float diffX, boolean seek) {
        long duration = totalDuration;
        if (duration <= 0L) {// 时长太短不敢拖动
            return;
        }
        // Keeps the target at least 3 s before the end, unless the clip is 3 s or shorter, in
        // which case the full duration is the limit.
        if ((duration -= 3000L) <= 0L) {
            duration = totalDuration;
        }
        // The full view width equals the whole duration. For example, width 1000 px, total 60,000
        // ms, played 10,000 ms and diffX +250 give 15,000 + 10,000 = 25,000 ms, which lies inside
        // 0..57,000.
        long seekPos = (long)(diffX * totalDuration / getDragMaxWidth() + playedPosition);
        seekPos = seekPos > duration ? duration : seekPos;
        seekPos = seekPos < 0L ? 0L : seekPos;

        ((TextView)findViewById(R.id.tip_forward_back)).setText(formatProgress(seekPos, totalDuration));

        if (seek && guideListener != null) {
            // Continuing that example, 25,000 × 100 / 60,000 = 41.67, which truncates to 41.
            guideListener.onSeek((int)(seekPos * 100L * 1.0F / totalDuration));
        }
    }

    private String formatProgress(long playedPosition, long duration) {
        return formatTime(playedPosition) + "/" + formatTime(duration);
    }

    private void showNormalLayout() {
        setOverlayVisible(true);
    }

    private void setOverlayVisible(boolean visible) {
        findViewById(R.id.play_forward_back).setVisibility(View.INVISIBLE);
        findViewById(R.id.tip_forward_back).setVisibility(View.INVISIBLE);
        findViewById(R.id.play_icon).setVisibility(View.VISIBLE);
        if (visible) {
            findViewById(R.id.tip_txtview).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tip_txtview).setVisibility(View.INVISIBLE);
        }
    }

    private boolean onTouchDown(MotionEvent event) {
        touchDownX = event.getX();
        touchDownY = event.getY();

        // A drag flag still set from an earlier gesture is cleared here, and the normal layout
        // comes back.
        if (dragging) {
            dragging = false;
            showNormalLayout();
            getParent().requestDisallowInterceptTouchEvent(false);
            return false;
        }

        // Returning false on a down gives up the whole gesture, so while locked or not playing,
        // later moves and ups do not reach this view.
        if (guideListener.isLocked() || playState != 1) {
            return false;
        }

        // Keeps parents from taking the gesture while a drag could still start.
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    private boolean onDragMove(float diffX) {
        if (!dragging) {
            dragging = true;
            // The seek icon's direction is fixed by the first qualifying move and is not updated
            // later in the gesture.
            showSeekIcon(diffX > 0);
        }
        seekBy(diffX, false);

        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    private boolean onTouchUp(MotionEvent event) {
        // Commits the seek from the total offset since the down, not from the last move.
        if (dragging && touchDownX != -1) {
            float diffX = event.getX() - touchDownX;
            seekBy(diffX, true);
        }

        boolean wasDragging = dragging;

        dragging = false;
        touchDownX = -1;
        touchDownY = -1;

        getParent().requestDisallowInterceptTouchEvent(false);

        // A finished drag cancels the hide that handleTouch just scheduled and hides the controls
        // at once.
        if (wasDragging) {
            cancelScheduledHide();
            hideRunnable.run();
        }

        return wasDragging;
    }

    private boolean handleTouch(MotionEvent event) {
        float lastMotionX, diffX, nowY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch stops a pending auto-hide so the controls do not vanish under the
                // finger.
                cancelScheduledHide();
                return onTouchDown(event);

            case MotionEvent.ACTION_MOVE:
                // If no down was recorded, for example because the down went elsewhere, this move
                // is treated as the down.
                if (touchDownX == -1 || touchDownY == -1) {
                    return onTouchDown(event);
                }
                lastMotionX = event.getX();
                nowY = event.getY();
                // Movement counts as a drag only if it stays within the slop vertically and goes
                // beyond it horizontally; otherwise the parent may take over, for example to
                // scroll.
                if (Math.abs(nowY - touchDownY) > touchSlop || Math.abs(lastMotionX - touchDownX) < touchSlop) {
                    cancelScheduledHide();
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }

                // Drags only seek while the state is 1; in other states the move is ignored.
                if (playState == 1) {
                    diffX = lastMotionX - touchDownX;
                    return onDragMove(diffX);
                }
                return false;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The hide is scheduled before onTouchUp clears the drag state. Any up that was
                // not a drag is handled as a tap on this view.
                scheduleHide();
                boolean suc = onTouchUp(event);
                // A cancel is never treated as a tap.
                if (!suc && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    onClick(CardPlayerGuideView.this);
                }
                return suc ? true : false;

            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handleTouch(event);
    }

    @Override
    public void onClick(View v) {
        if (v == this) {
            // A tap toggles the controls: if the tip is showing, it hides everything now; if not,
            // it restores the overlay and restarts the three-second timer.
            if (!dragging && playState == 1 && !guideListener.isLocked()) {
                // 直接隐藏tips
                if (findViewById(R.id.tip_txtview).getVisibility() == View.VISIBLE) {
                    cancelScheduledHide();
                    hideRunnable.run();
                } else {
                    cancelScheduledHide();
                    showNormalLayout();
                    scheduleHide();
                }
            }
        } else if (guideListener != null && !dragging && !guideListener.isLocked()) {
            // A play-icon tap reports the current state code, and the listener decides what to do
            // with it.
            guideListener.onModeSelected(this.getPlayStateCode());
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // In landscape mode this reports that it can scroll in both directions, so a parent that
        // asks whether this child can scroll always gets true.
        if (isLandscapeMode()) {
            return true;
        }
        return super.canScrollVertically(direction);
    }
}
