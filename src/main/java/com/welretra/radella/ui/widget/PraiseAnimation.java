/*
 * Plays a three-step scale pulse on a view, each step a separate PraiseAnimation started by
 * AnimationChain from onAnimationEnd, and runs a status callback partway through. For a user
 * action it shrinks the view to half size, runs the callback, grows it to 1.6x and settles back to
 * 1x, about 780 ms in total, all scaled around the view's centre. Otherwise it stops any running
 * step and calls the callback at once.
 */
package com.welretra.radella.ui.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class PraiseAnimation extends ScaleAnimation {

    private int step = 0;

    /**
     * Set by cancel so the chain can tell a cancelled step from a finished one, since
     * Animation.cancel also reports the end to the listener.
     */
    private boolean cancelled = false;

    public PraiseAnimation(
            float fromX, float toX,
            float fromY, float toY,
            int pivotXType, float pivotXValue,
            int pivotYType, float pivotYValue) {
        super(fromX, toX, fromY, toY, pivotXType, pivotXValue, pivotYType, pivotYValue);
    }

    public static interface PraiseCallback {
        void doUpdatePraiseStatus();
    }

    public static void playPraise(View praiseView, PraiseCallback cb, boolean isUserAction) {
        if (praiseView == null) {
            return;
        }

        if (isUserAction) {
            PraiseAnimation start = createStep(1, new AnimationChain(praiseView, cb));

            praiseView.startAnimation(start);
        } else {
            Animation animation = praiseView.getAnimation();
            if (animation != null) {
                // A step still running is cancelled, which sets its flag so the chain starts no
                // next step, and is then reset.
                if (animation.hasStarted() && !animation.hasEnded()) {
                    animation.cancel();
                    animation.reset();
                }
            }

            if (cb != null) {
                cb.doUpdatePraiseStatus();
            }
        }
    }

    private PraiseAnimation setStep(int step) {
        this.step = step;
        return this;
    }

    @Override
    public void cancel() {
        super.cancel();
        cancelled = true;
    }


    private static PraiseAnimation createScale(float fromx, float tox, long duration, Animation.AnimationListener listener) {
        PraiseAnimation ret = new PraiseAnimation(fromx, tox, fromx, tox, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ret.setDuration(duration);
        ret.setAnimationListener(listener);
        return ret;
    }

    private static PraiseAnimation createStep(int step, Animation.AnimationListener listener) {
        switch (step) {
            case 1:
                return createScale(1f, 0.5f, 160, listener).setStep(step);
            case 2:
                return createScale(0.5f, 1.6f, 360, listener).setStep(step);
            case 3:
                return createScale(1.6f, 1f, 260, listener).setStep(step);
        }
        // Only steps 1 to 3 exist; any other value gives null.
        return null;
    }

    private static class AnimationChain implements Animation.AnimationListener {

        private View view;

        private PraiseCallback callback;

        public AnimationChain(View view, PraiseCallback cb) {
            this.view = view;
            this.callback = cb;
        }


        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            PraiseAnimation praise = (PraiseAnimation) animation;
            // A cancelled step ends the chain without running the callback.
            if (praise.cancelled) {
                return;
            }
            switch (praise.step) {
                case 1:
                    if (callback != null) {
                        // The status callback runs once the shrink finishes, before the view grows
                        // again.
                        callback.doUpdatePraiseStatus();
                    }
                    view.startAnimation(
                            PraiseAnimation.createStep(2, this)
                    );
                    break;
                case 2:
                    view.startAnimation(
                            PraiseAnimation.createStep(3, this)
                    );
                    break;
                case 3:
                // Step 3 is the last, so nothing follows it.
                default:
                    break;
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
