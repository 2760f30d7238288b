/*
 * Draws a thin horizontal seek bar as three rounded strips (background, buffer, progress) plus a
 * round thumb, from percentages clamped to 0 to 100. layoutProgressRects turns the percentages
 * into pixel rectangles; in right-to-left layouts, mirrored copies are drawn instead. Each down or
 * in-bar move moves the thumb and reports the new percent to the ProgressListener, so a drag
 * reports many values. Lifting the finger commits the last percent, while cancelling or leaving
 * the bar clears it.
 */
package com.welretra.radella.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public class PlayerProgressBar extends View {
    public interface ProgressListener {
        void onProgressChanged(int progress);
    }

    private boolean rtl = false;
    private int barHeight;
    private int thumbSize;
    private int bufferColor = 0xFFFFFFFF;
    private int progressColor = 0x4FFFFFFF;
    private int backgroundColor = 0x7FFFFFFF;
    private int thumbColor = 0xFFFFFFFF;
    /**
     * The defaults, 30 and 60 percent, are drawn until setProgress is first called.
     */
    private int progressPercent = 30;  // percent
    private int bufferPercent = 60;
    /**
     * -1 means no finger is on the bar, and the thumb then follows the progress end.
     */
    private int touchPercent = -1;
    private Paint paint;
    private RectF backgroundRect = new RectF();
    private RectF bufferRect = new RectF();
    private RectF progressRect = new RectF();
    private RectF mirroredBackgroundRect = new RectF();
    private RectF mirroredBufferRect = new RectF();
    private RectF mirroredProgressRect = new RectF();
    private ProgressListener progressListener;

    public PlayerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimensions();
    }

    private float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void initDimensions() {
        // At a density of 3, the bar is 6 px high and the thumb 39 px wide.
        barHeight = (int) dpToPx(2);
        thumbSize = (int) dpToPx(13);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public void setProgress(int progress, int buffer) {
        // Out-of-range values are clamped, for example 120 to 100 and -5 to 0.
        progressPercent = clampPercent(progress);
        bufferPercent = clampPercent(buffer);
        layoutProgressRects();
        invalidate();
    }

    public void setProgressDelegate(ProgressListener listener) {
        progressListener = listener;
    }

    private void updateRects() {
        // The bar is centred vertically: a 40 px view with a 6 px bar gets a top of 17.
        int top = (getHeight() - barHeight) / 2;
        int right = getWidth();
        backgroundRect.set(0, top, right, top + barHeight);
        bufferRect.set(backgroundRect);
        progressRect.set(backgroundRect);
        layoutProgressRects();
    }

    private void layoutProgressRects() {
        int width = getWidth();
        // Integer math on a width of 1000 gives a progress end of 300 for 30 percent. The buffer
        // end is at least the progress end, so a buffer of 20 percent leaves an empty buffer
        // strip. The background and buffer then start where the progress ends.
        progressRect.right = width * progressPercent / 100;
        bufferRect.right = Math.max(progressRect.right, width * bufferPercent / 100);
        backgroundRect.left = progressRect.right;
        bufferRect.left = progressRect.right;
        mirrorRects(width);
    }

    private void mirrorRect(RectF src, RectF dest, float right) {
        dest.set(src);
        // The rectangle is reflected within 0 to right; for example, 0 to 300 in a width of 1000
        // becomes 700 to 1000.
        dest.left = right - src.right;
        dest.right = right - src.left;
    }

    private void mirrorRects(int right) {
        // The mirrored copies are refreshed only while rtl is set; updateRtl refreshes them when
        // the direction flips.
        if (rtl) {
            mirrorRect(backgroundRect, mirroredBackgroundRect, right);
            mirrorRect(bufferRect, mirroredBufferRect, right);
            mirrorRect(progressRect, mirroredProgressRect, right);
        }
    }

    private void updateRtl() {
        // The direction is checked on every draw, so a layout direction change shows on the next
        // frame.
        boolean isRtl = ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL;
        if (rtl != isRtl) {
            rtl = isRtl;
            mirrorRects(getWidth());
        }
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A size change and a layout both rebuild every rectangle from the current width and
        // height.
        updateRects();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        updateRects();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int radius = barHeight / 2;
        updateRtl();
        paint.setColor(backgroundColor);
        // The strips are drawn in order: background, then progress, then buffer. The buffer starts
        // at the progress end, so the two strips do not overlap.
        canvas.drawRoundRect(rtl ? mirroredBackgroundRect : backgroundRect, radius, radius, paint);
        paint.setColor(bufferColor);
        canvas.drawRoundRect(rtl ? mirroredProgressRect : progressRect, radius, radius, paint);
        paint.setColor(progressColor);
        canvas.drawRoundRect(rtl ? mirroredBufferRect : bufferRect, radius, radius, paint);

        paint.setColor(thumbColor);
        // While dragging, the thumb sits at the touched percent, for example 1000 * 45 / 100 =
        // 450. In right-to-left layouts it is drawn at width minus that x.
        float thumbX = touchPercent >= 0 ? getWidth() * touchPercent / 100 : progressRect.right;
        canvas.drawCircle(rtl ? getWidth() - thumbX : thumbX, getHeight() / 2, thumbSize / 2, paint);
    }

    private void updateTouchProgress(float x) {
        // x is turned into a left-to-right position first. In a width of 1000, x = 250 gives 25,
        // and x = -8 is clamped to 0.
        x = rtl ? getWidth() - x : x;
        touchPercent = clampPercent((int) (x * 100 / getWidth()));
        invalidate();
        if (progressListener != null) {
            progressListener.onProgressChanged(touchPercent);
        }
    }

    private void clearTouchProgress() {
        touchPercent = -1;
        invalidate();
    }

    private boolean isTouchInside(float x, float y) {
        // There is 10 px of slack on each side horizontally and none vertically, so moving off the
        // top or bottom clears the touch.
        return -10 <= x && x < getWidth() + 10 && 0 <= y && y < getHeight();
    }

    private void requestIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The parent may not intercept from the finger down until up or cancel, so a
                // scrolling parent does not take over the drag.
                requestIntercept(true);
                updateTouchProgress(x);
                break;
            case MotionEvent.ACTION_UP:
                requestIntercept(false);
                // Only a non-negative percent is committed. After the finger has left the bar it is
                // -1, and nothing changes.
                if (touchPercent >= 0) {
                    setProgress(touchPercent, bufferPercent);
                    clearTouchProgress();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isTouchInside(x, y)) {
                    updateTouchProgress(x);
                } else {
                    clearTouchProgress();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                requestIntercept(false);
                clearTouchProgress();
                break;
        }
        // Returning true for every event keeps the whole gesture coming to this view.
        return true;
    }

    private int clampPercent(int percent) {
        return percent < 0 ? 0 : 100 < percent ? 100 : percent;
    }
}
