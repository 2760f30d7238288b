/*
 * Holds one child view and lets the user pull it past a scroll edge along one axis.
 * onInterceptTouchEvent records where the touch went down and takes over the gesture once the drag
 * passes the touch slop toward an edge the subclass allows. From then on, onTouchEvent moves the
 * child by 0.4 of the finger's travel and animates it back to zero on release or cancel. The two
 * methods share downPos and overscrolling. newOverscrollView runs inside this constructor, before
 * any subclass constructor body, so it cannot rely on subclass fields being set.
 */
package com.welretra.radella.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds one child made by newOverscrollView(). When the child is at an edge where overscroll is
 * allowed, a further drag moves the child with resistance, and it springs back on release.
 */
public abstract class OverscrollContainer extends FrameLayout {

    /**
     * Share of finger travel applied to the child: a 100 px drag moves it 40 px.
     */
    private static final float RESISTANCE = 0.4f;

    private final View overscrollView;
    private final int touchSlop;
    /**
     * Set on ACTION_DOWN, then moved to where overscroll starts, so the child's offset begins at
     * zero.
     */
    private float downPos;
    private boolean overscrolling;

    public OverscrollContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        overscrollView = newOverscrollView();
        addView(overscrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getOverscrollView() {
        return overscrollView;
    }

    protected abstract View newOverscrollView();

    protected abstract OverscrollDirection getOverscrollDirection();

    protected abstract boolean canOverscrollAtStart();

    protected abstract boolean canOverscrollAtEnd();

    private float position(MotionEvent event) {
        return getOverscrollDirection() == OverscrollDirection.Vertical ? event.getY() : event.getX();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downPos = position(event);
                overscrolling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float delta = position(event) - downPos;
                // A drag past the start pulls forward (positive), past the end backward.
                if ((delta > touchSlop && canOverscrollAtStart()) || (delta < -touchSlop && canOverscrollAtEnd())) {
                    overscrolling = true;
                    // Rebasing here keeps the child from jumping by the slop distance (for example
                    // 0.4 × 24 = 9.6 px) on the first move.
                    downPos = position(event);
                }
                break;
        }
        // Stays false until a drag crosses the slop, so the child gets the events until then. Once
        // true, the rest of the gesture comes to onTouchEvent.
        return overscrolling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!overscrolling) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float delta = position(event) - downPos;
                // A drag reversed back past the starting point clamps to zero unless the opposite
                // edge allows overscroll too.
                if ((delta > 0 && !canOverscrollAtStart()) || (delta < 0 && !canOverscrollAtEnd())) {
                    delta = 0;
                }
                if (getOverscrollDirection() == OverscrollDirection.Vertical) {
                    overscrollView.setTranslationY(delta * RESISTANCE);
                } else {
                    overscrollView.setTranslationX(delta * RESISTANCE);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                overscrolling = false;
                // Both axes are animated to zero, so the reset works for either direction.
                overscrollView.animate().translationX(0).translationY(0).start();
                return true;
        }
        // Other actions, such as a second pointer, are consumed while overscrolling.
        return true;
    }
}
