/*
 * Image view with pinch zoom, one-finger panning and tap gestures, all applied by editing the
 * image matrix. resetMatrix fits the drawable inside the padding and derives the zoom levels
 * whenever the size or drawable changes. onTouchEvent feeds pointer trackers, and applyGesture
 * turns their motion into scaling about the pinch midpoint or translation clamped to the image
 * edges. A nested tap detector sees every event too and fires click, long click or a double-tap
 * zoom snap; listeners are held weakly, so callers must keep their own reference.
 */
package com.welretra.radella.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ScaleableImageView extends UrlImageView {

    protected float baseScale;  // Scale for fit center
    /**
     * Middle zoom level: the fill scale, kept between 2 and 20 times baseScale.
     */
    protected float midScale;
    /**
     * Intrinsic size of the drawable, or -1 when there is none.
     */
    protected float intrinsicWidth;
    protected float intrinsicHeight;
    protected float maxScale;
    protected float minScale;

    /**
     * Translation range for the current scale, filled lazily by computeTranslationBounds.
     */
    protected float maxTranslateX;
    protected float minTranslateX;
    protected float maxTranslateY;
    protected float minTranslateY;

    /**
     * Scratch copy of a matrix; computeTranslationBounds reads the scale its caller last loaded
     * here.
     */
    protected float[] matrixValues = new float[9];
    protected boolean boundsValid = false; // For view/image/matrix size change, matrix values changed

    /**
     * Weak references: a listener with no other strong reference can be collected, after which
     * clicks go nowhere.
     */
    WeakReference<OnClickListener> clickListener;
    WeakReference<OnLongClickListener> longClickListener;

    ScaleableImageView.TapDetector tapDetector = new ScaleableImageView.TapDetector();   // Tap and long-press detection

    public ScaleableImageView(Context context) {
        super(context);

        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setScaleType(ScaleType.MATRIX);
    }

    public ScaleableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected int getViewWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    protected int getViewHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }
    /**
     * Computes the fit scale and zoom limits and installs a centered matrix. The smaller
     * view-to-image ratio becomes baseScale so the whole image fits, and midScale starts from the
     * larger ratio. Example: a 1000x500 image in a 500x500 view gives ratios 0.5 and 1.0, so
     * baseScale 0.5, midScale 1.0, maxScale 2.0, and the image is drawn 500x250 offset by (0,
     * 125).
     */
    protected void resetMatrix() {

        // Without a drawable or a laid-out size, the method returns with these defaults and leaves
        // the limits and matrix as they were.
        baseScale = 1;
        midScale = 1;
        Drawable dr = getDrawable();
        intrinsicWidth = dr != null ? dr.getIntrinsicWidth(): -1;
        intrinsicHeight = dr != null ? dr.getIntrinsicHeight(): -1;

        if (intrinsicWidth < 1 || intrinsicHeight < 1) {
            return;
        }

        float vWidth = getViewWidth();
        float vHeight = getViewHeight();
        if (vWidth < 1 || vHeight < 1) {
            return;
        }

        float widthRatio = vWidth / intrinsicWidth;
        float heightRatio = vHeight / intrinsicHeight;
        if (widthRatio > heightRatio) {
            float temp = heightRatio;

            heightRatio = widthRatio;
            widthRatio = temp;
        }

        baseScale = widthRatio;
        midScale = Math.min(heightRatio, baseScale * 20);
        midScale = Math.max(midScale, baseScale * 2);

        computeScaleLimits();

        // Initialize matrix if everything is nominal
        float deltaX = Math.round((vWidth - intrinsicWidth * baseScale) * 0.5f);
        float deltaY = Math.round((vHeight - intrinsicHeight * baseScale) * 0.5f);

        Matrix matrix = new Matrix();
        matrix.setScale(baseScale, baseScale);
        matrix.postTranslate(deltaX, deltaY);

        setImageMatrix(matrix);

    }

    /**
     * Zoom runs from the fit scale to twice midScale; subclasses may override these limits.
     */
    protected void computeScaleLimits() {
        maxScale = midScale * 2;
        minScale = baseScale;
    }

    protected void dispatchClick() {
        OnClickListener clickHandler = clickListener != null ? clickListener.get(): null;

        if (clickHandler != null) {
            clickHandler.onClick(this);
        }
    }

    protected void dispatchLongClick() {
        OnLongClickListener lclickHandler = longClickListener != null ? longClickListener.get() : null;

        if (lclickHandler != null) {
            lclickHandler.onLongClick(this);
        }
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Force MATRIX
        super.setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        resetMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);

        resetMatrix();
    }

    /**
     * The listener is kept here and not passed to the superclass; clicks come only from the tap
     * detector, since onTouchEvent never calls the superclass handler.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener != null ? new WeakReference<OnClickListener>(listener) : null;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        longClickListener = listener != null ? new WeakReference<OnLongClickListener>(listener) : null;
    }

    /**
     * Lets a parent such as a pager know whether a horizontal drag belongs to the image. It is
     * false at fit scale (within 0.01) or when the image already sits at the edge in that
     * direction: a negative direction needs room to move the image right, a positive one room to
     * move it left.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        Matrix matrix = getImageMatrix();

        // If not zoom in, cannot scroll
        matrix.getValues(matrixValues);
        if (matrixValues[Matrix.MSCALE_X] < baseScale + 0.01) {
            return false;
        }

        // If the translation of x out of boundary, cannot scroll either
        computeTranslationBounds();
        float translateX = matrixValues[Matrix.MTRANS_X];
        if (direction < 0 && translateX >= maxTranslateX - 0.01) {
            return false;
        }

        if (direction > 0 && translateX <= minTranslateX + 0.01) {
            return false;
        }

        return true;
    }

    /**
     * Same test as canScrollHorizontally, on the Y scale and translation.
     */
    @Override
    public boolean canScrollVertically(int direction) {

        Matrix matrix = getImageMatrix();

        // If not zoom in, cannot scroll
        matrix.getValues(matrixValues);
        if (matrixValues[Matrix.MSCALE_Y] < baseScale + 0.01) {
            return false;
        }

        // If the translation of y out of boundary, cannot scroll either
        computeTranslationBounds();
        float translateY = matrixValues[Matrix.MTRANS_Y];
        if (direction < 0 && translateY >= maxTranslateY - 0.01) {
            return false;
        }

        if (direction > 0 && translateY <= minTranslateY + 0.01) {
            return false;
        }

        return true;
    }

    /**
     * Follows one pointer id across events: its last position, the step since the previous event,
     * and a running sum used before panning starts. pendingReset is set on a tracker that joined
     * as a second finger or has already panned once, and such a tracker pans by each step.
     */
    private static class PointerTracker {
        float lastX;
        float lastY;
        int pointerId = -1;
        boolean pendingReset = false;
        float deltaX;
        float deltaY;
        float accumulatedDx;
        float accumulatedDy;
        /**
         * Since lastX starts at 0, the first updatePosition yields the absolute position as a
         * delta, so all deltas are zeroed afterwards.
         */
        PointerTracker(MotionEvent ev) {
            pointerId = getPrimaryPointerId(ev);
            updatePosition(ev);

            deltaX = 0;
            deltaY = 0;
            accumulatedDx = 0;
            accumulatedDy = 0;
        }

        boolean matchesPointer(int pointerId) {
            return this.pointerId == pointerId;
        }

        boolean exceedsThreshold(float threshold) {
            return Math.abs(accumulatedDx) > threshold ||
                    Math.abs(accumulatedDy) > threshold;
        }

        void resetAccumulated() {
            pendingReset = true;

            accumulatedDx = 0;
            accumulatedDy = 0;
        }

        /**
         * Looked up by id each time because pointer indices shift as other fingers go down or up.
         */
        void updatePosition(MotionEvent ev) {
            int index = ev.findPointerIndex(pointerId);
            float nx = ev.getX(index);
            float ny = ev.getY(index);

            deltaX = nx - lastX;
            deltaY = ny - lastY;

            accumulatedDx += deltaX;
            accumulatedDy += deltaY;

            lastX = nx;
            lastY = ny;
        }

        boolean hasMoved() {
            return isSignificant(deltaX) || isSignificant(deltaY);
        }

        float getPrevX() {
            return lastX - deltaX;
        }
        float getPrevY() {
            return lastY - deltaY;
        }
        float midX(ScaleableImageView.PointerTracker other) {
            return (getPrevX() + other.getPrevX()) / 2;
        }
        float midY(ScaleableImageView.PointerTracker other) {
            return (getPrevY() + other.getPrevY()) / 2;
        }
        /**
         * The pinch factor is currentDistance over previousDistance: fingers moving from 100 to
         * 110 px apart give 1.1 for that step.
         */
        float currentDistance(ScaleableImageView.PointerTracker other) {
            float dx = other.lastX - lastX;
            float dy = other.lastY - lastY;
            return (float) Math.sqrt(dx * dx + dy * dy);
        }
        float previousDistance(ScaleableImageView.PointerTracker other) {
            float dx = other.getPrevX() - getPrevX();
            float dy = other.getPrevY() - getPrevY();
            return (float) Math.sqrt(dx * dx + dy * dy);
        }
    }
    /**
     * Every pointer gets a tracker, but applyGesture uses only the first two.
     */
    private ArrayList<ScaleableImageView.PointerTracker> pointers = new ArrayList<ScaleableImageView.PointerTracker>(2);

    /**
     * Every event goes to the tap detector first; returning true keeps the rest of the gesture
     * coming here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        tapDetector.onTouch(ev);

        switch(ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture drops stale trackers and forces the bounds to be recomputed from
                // the matrix as it is now.
                clearPointers();
                clearBoundsFlag();
                addPointer(ev, false);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger joins with pendingReset set, so if it outlives the first, its
                // moves pan at once.
                addPointer(ev, true);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                removePointer(ev);
                break;
            case MotionEvent.ACTION_UP:
                removePointer(ev);
                break;

            case MotionEvent.ACTION_MOVE:
                updatePointers(ev);
                applyGesture();
                break;

            case MotionEvent.ACTION_CANCEL:
                clearPointers();
                break;
        }

        return true;
    }

    protected static int getPrimaryPointerId(MotionEvent ev) {
        return ev.getPointerId(ev.getActionIndex());
    }

    private void clearPointers() {
        pointers.clear();
    }
    private void addPointer(MotionEvent ev, boolean onlyReset) {
        ScaleableImageView.PointerTracker tracker = new ScaleableImageView.PointerTracker(ev);

        if (onlyReset) {
            tracker.pendingReset = true;
        }

        pointers.add(tracker);
    }

    /**
     * Trackers after the removed one shift down, so when the first finger lifts, the second
     * becomes primary.
     */
    private void removePointer(MotionEvent ev) {
        int pointerId = getPrimaryPointerId(ev);

        for (int i = 0; i < pointers.size(); ++i) {
            ScaleableImageView.PointerTracker tracker = pointers.get(i);

            if (tracker.matchesPointer(pointerId)) {
                pointers.remove(i);
                break;
            }
        }
    }
    private void updatePointers(MotionEvent ev) {
        for (ScaleableImageView.PointerTracker tracker : pointers) {
            tracker.updatePosition(ev);
        }
    }

    /**
     * Cuts a step factor so the resulting scale stays in [minScale, maxScale]: at scale 1.5 with
     * maxScale 2, a step of 1.5 becomes 2 / 1.5, about 1.33. It refills matrixValues from the
     * matrix given.
     */
    protected float clampScale(float scale, Matrix matrix) {
        float rscale = scale;

        matrix.getValues(matrixValues);
        if (matrixValues[0] * scale > maxScale) {
            rscale = maxScale / matrixValues[0];
        } else if (matrixValues[0] * scale < minScale) {
            rscale = minScale / matrixValues[0];
        }

        return rscale;
    }

    /**
     * Uses the scale already in matrixValues, so callers load the current matrix first; the result
     * is cached until clearBoundsFlag. If the scaled image is wider than the view, x may range
     * from minus the overflow to 0; otherwise x is pinned to half the gap, which centers it. For a
     * 500 px view, an image scaled to 800 px gives x in [-300, 0], and one scaled to 400 px gives
     * x = 50. Y works the same way.
     */
    protected void computeTranslationBounds() {
        if (boundsValid) {
            return;
        }

        boundsValid = true;
        float scale = matrixValues[Matrix.MSCALE_X];
        float sw = intrinsicWidth * scale;
        float sh = intrinsicHeight * scale;
        float wd = sw - getViewWidth();
        float hd = sh - getViewHeight();

        if (wd > 0) {
            minTranslateX = -wd;
            maxTranslateX = 0;
        } else {
            minTranslateX = maxTranslateX = -wd / 2f;
        }
        if (hd > 0) {
            minTranslateY = -hd;
            maxTranslateY = 0;
        } else {
            minTranslateY = maxTranslateY = -hd / 2f;
        }
    }

    protected void clearBoundsFlag() {
        boundsValid = false;
    }

    /**
     * Apply translation to current matrix
     */
    protected void translateBy(float incx, float incy) {
        // Edits the matrix returned by getImageMatrix in place. A call with (0, 0), as after a
        // pinch, only pulls an out-of-range image back inside the bounds.
        Matrix matrix = getImageMatrix();

        matrix.getValues(matrixValues);
        computeTranslationBounds();

        float applyx = incx;
        float applyy = incy;

        // Each axis is clamped on its own: at x = -280 with bounds [-300, 0], a step of -50
        // becomes -20.
        if (matrixValues[Matrix.MTRANS_X] + incx > maxTranslateX) {
            applyx = maxTranslateX - matrixValues[Matrix.MTRANS_X];
        } else if (matrixValues[Matrix.MTRANS_X] + incx < minTranslateX) {
            applyx = minTranslateX - matrixValues[Matrix.MTRANS_X];
        }

        if (matrixValues[Matrix.MTRANS_Y] + incy > maxTranslateY) {
            applyy = maxTranslateY - matrixValues[Matrix.MTRANS_Y];
        } else if (matrixValues[Matrix.MTRANS_Y] + incy < minTranslateY) {
            applyy = minTranslateY - matrixValues[Matrix.MTRANS_Y];
        }

        // Finally, update the matrix
        if (isSignificant(applyx) || isSignificant(applyy)) {
            matrix.postTranslate(applyx, applyy);
            invalidate();
        }
    }

    /**
     * Shared by all instances and computed once from display density: 20 dp, or 60 px at density
     * 3.
     */
    private static float cachedTouchThreshold = 0;
    private float getTouchMovingThreshold() {
        if (cachedTouchThreshold <= 0) {
            cachedTouchThreshold = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    20,
                    getResources().getDisplayMetrics());
        }

        return cachedTouchThreshold;
    }
    /**
     * With two trackers, a pinch: the factor is the ratio of finger distances, clamped and applied
     * about the previous midpoint, after which the bounds are recomputed and the image is pulled
     * back inside them. With one tracker, a pan: a fresh finger waits until its summed motion
     * passes 20 dp and then moves by the whole sum, while a pendingReset tracker moves by each
     * step.
     */
    private void applyGesture() {
        // Apply only if the gesture is significant
        int size = pointers.size();
        ScaleableImageView.PointerTracker primary = size > 0 ? pointers.get(0) : null;
        ScaleableImageView.PointerTracker secondary = size > 1 ? pointers.get(1) : null;

        // Zoom
        if (secondary != null) {
            if (primary.hasMoved() || secondary.hasMoved()) {
                float dist = primary.previousDistance(secondary);

                // A near-zero previous distance would make the ratio explode, so such steps are
                // skipped.
                if (!isSignificant(dist)) {
                    return;
                }

                float fx = primary.midX(secondary);
                float fy = primary.midY(secondary);

                float dist2 = primary.currentDistance(secondary);
                float scale = dist2 / dist;

                Matrix matrix = getImageMatrix();

                scale = clampScale(scale, matrix);
                matrix.postScale(scale, scale, fx, fy);

                // The new scale changes the bounds, so they are invalidated before clamping.
                clearBoundsFlag();
                translateBy(0, 0);
                invalidate();
            }
        } else if (primary != null) {
            if (primary.hasMoved()) {
                // First move after a second pointer leave/release
                if (primary.pendingReset) {
                    translateBy(primary.deltaX, primary.deltaY);
                } else if (primary.exceedsThreshold(getTouchMovingThreshold())) {
                    translateBy(primary.accumulatedDx, primary.accumulatedDy);

                    primary.resetAccumulated();
                }
            }
        }
    }

    /**
     * Picks a zoom level from the current scale and installs a centered matrix at it in one step,
     * dropping any pan. With baseScale 0.5, midScale 1 and maxScale 2, halfRange is 0.75 and
     * zoomRange 1.5, so a double tap at 0.5 goes to 1, at 1 goes to 2, and at 2 back to 0.5.
     */
    private void animateToSnapScale() {
        // Find the best scale
        // Small or half
        float snapScale = baseScale;
        float snapRange = minScale / 4f;
        float halfRange = (baseScale + midScale) / 2f;
        float zoomRange = (midScale + maxScale) / 2f;
        getImageMatrix().getValues(matrixValues);

        if (matrixValues[Matrix.MSCALE_X] < snapRange + baseScale * 3 / 4) {
            snapScale = baseScale;
        } else if (matrixValues[Matrix.MSCALE_X] < halfRange) {
            snapScale = midScale;
        } else if (matrixValues[Matrix.MSCALE_X] < zoomRange) {
            snapScale = maxScale;
        } else {
            snapScale = baseScale;
        }


        float deltaX = Math.round((getViewWidth() - intrinsicWidth * snapScale) * 0.5f);
        float deltaY = Math.round((getViewHeight() - intrinsicHeight * snapScale) * 0.5f);

        Matrix matrix = new Matrix();
        matrix.setScale(snapScale, snapScale);
        matrix.postTranslate(deltaX, deltaY);

        setImageMatrix(matrix);


        invalidate();
    }

    /**
     * State machine driven by onTouch. tapState 0 is idle, 1 follows a first down with the 600 ms
     * long-press timer posted, 2 follows its up with the 200 ms click timer posted, 3 follows a
     * second down, and 4 follows the second up with the snap posted. Each step cancels the prior
     * timer, so a quick double tap snaps the zoom instead of clicking. Any other action, such as a
     * second finger or a cancel, resets to idle.
     */
    private class TapDetector {
        private long lastEventTime;

        private float downX;
        private float downY;

        private int tapState = 0;
        /**
         * Square of the touch slop, so moves compare squared distances without a root; 0 means not
         * loaded yet.
         */
        private int touchSlopSquared;

        Runnable snapRunnable = () -> onSnapTimeout();
        Runnable clickRunnable = () ->onClickTimeout();
        Runnable longPressRunnable = () -> onLongPressTimeout();
        private void cancelPending() {
            switch(tapState) {
                case 1:
                    removeCallbacks(longPressRunnable);
                    break;
                case 2:
                    removeCallbacks(clickRunnable);
                    break;
                case 4:
                    removeCallbacks(snapRunnable);
                    break;
            }
        }

        private void scheduleNext() {
            cancelPending();

            ++tapState;
            switch(tapState) {
                case 1:
                    postDelayed(longPressRunnable, 600);
                    break;
                case 2:
                    postDelayed(clickRunnable, 200);
                    break;
                case 4:
                    postDelayed(snapRunnable, 10);
                    break;
            }
        }

        private void resetTapState() {
            cancelPending();

            tapState = 0;
        }

        /**
         * A tap may start from idle, or as a second tap if the down comes within 200 ms of the
         * first release.
         */
        private boolean canStartTap(long timeElapsed) {
            return tapState == 0 ||
                    2 == tapState && timeElapsed <= 200;
        }

        /**
         * An up completes a tap only if the press lasted under 200 ms; otherwise the pending timer
         * is cancelled and the detector goes idle.
         */
        private boolean canCompleteTap(long timeElapsed) {
            return (1 == tapState || 3 == tapState) &&
                    timeElapsed < 200;
        }

        /**
         * Time since the previous down or up; moves do not update it.
         */
        private long updateEventTime(MotionEvent ev) {
            long lag = lastEventTime;

            lastEventTime = ev.getEventTime();

            return lastEventTime - lag;
        }

        private int getTouchSlopSquared() {
            if (0 == touchSlopSquared) {
                touchSlopSquared = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                touchSlopSquared *= touchSlopSquared;
            }

            return touchSlopSquared;
        }

        void onTouch(MotionEvent ev) {
            float nx, ny;

            switch(ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();

                    if (canStartTap(updateEventTime(ev))) {
                        scheduleNext();
                    } else {
                        resetTapState();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (canCompleteTap(updateEventTime(ev))) {
                        scheduleNext();
                    } else {
                        resetTapState();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    nx = ev.getX();
                    ny = ev.getY();

                    // Distance is measured from the latest down, so drifting past the slop at any
                    // time cancels the pending timer.
                    float dx = Math.abs(downX - nx);
                    float dy = Math.abs(downY - ny);
                    if (dx * dx + dy * dy > getTouchSlopSquared()) {
                        // Cancel if finger moved too much
                        resetTapState();
                    }
                    break;
                default:
                    // Cancel if unexpected event received
                    resetTapState();
                    break;
            }
        }

        // Triggered events
        private void onSnapTimeout() {
            tapState = 0;

            animateToSnapScale();
        }

        private void onClickTimeout() {
            tapState = 0;

            dispatchClick();
        }

        private void onLongPressTimeout() {
            tapState = 0;

            dispatchLongClick();
        }
    }


    /**
     * Anything within 0.1 px of zero counts as no change.
     */
    protected static boolean isSignificant(float d) {
        return d < -0.1 || 0.1 < d;
    }



}
