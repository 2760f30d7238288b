/*
 * Shows a subclass-supplied view in a focusable, full-width PopupWindow, above a full-screen
 * FrameLayout that fades in on the activity's decor view. show() places it at the bottom of the
 * decor view, and dropDown() places it just under an anchor view. Both go through the private
 * show, which sets mIsLock so that no new show starts until the dismiss fade has finished.
 * Dismissing the window fades the background out, removes it, clears the lock and then runs the
 * optional dismiss runnable. When the popup is built with bottom false, the content is revealed
 * top-down by animating its clip bounds.
 */
package com.welretra.radella.im.widget;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * 底部弹出Dialog,包含一个背景，支持从底部弹出或从顶部下拉；
 *
 */
public abstract class IMBottomPop {
    protected final Activity mActivity;
    protected PopupWindow mPopupWindow;
    /**
     * Set as soon as showing starts and cleared only at the end of the dismiss fade, so show and
     * dropDown do nothing in between.
     */
    protected boolean mIsLock = false;
    protected FrameLayout mBgLayout;
    /**
     * False turns on the top-down clip reveal after showing; it does not change where the window
     * is placed.
     */
    private boolean bottomUp = true;
    private View contentView;
    private Runnable dismissRunnable;

    public IMBottomPop(Activity context) {
        this(context, true);
    }

    public IMBottomPop(Activity activity, boolean bottom) {
        bottomUp = bottom;
        mActivity = activity;
        // onCreateView runs inside the base constructor, before any subclass field initializers,
        // so it must not rely on subclass fields.
        contentView = onCreateView();

        mBgLayout = new FrameLayout(activity);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mBgLayout.setLayoutParams(params);

        // The window must exist before the calls below, which all configure mPopupWindow.
        newPopWindow(contentView);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            mPopupWindow.setAttachedInDecor(true);
        }

        Bitmap backgroundBitmap = null;
        // The drawable holds no bitmap, so it paints nothing behind the content.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), backgroundBitmap));
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Runs once the window is gone: the 200 ms background fade has to finish before
                // the layout is removed and the lock cleared.
                AlphaAnimation animation = new AlphaAnimation(1f, 0f);
                animation.setDuration(200);
                animation.setAnimationListener(new AlphaAnimation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ViewGroup decodeView = (ViewGroup) mActivity.getWindow().getDecorView();
                        decodeView.removeView(mBgLayout);
                        mIsLock = false;
                        // The caller's runnable runs last, when the background is already removed
                        // and show can succeed again.
                        if (dismissRunnable != null) {
                            dismissRunnable.run();
                        }
                    }
                });
                mBgLayout.startAnimation(animation);
            }
        });
    }

    private void newPopWindow(View pop) {
        mPopupWindow = new PopupWindow(pop, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
    }

    public Activity getActivity() {
        return mActivity;
    }

    protected abstract View onCreateView();

    public void show() {
        // A null window token means the decor view isn't attached to a window yet; a held lock
        // means a show or its dismiss fade is still in progress.
        if (mActivity.getWindow().getDecorView().getWindowToken() == null || mIsLock) {
            return;
        }

        if (contentView != null) {
            // Copies the decor view's layout direction so the content lays out right-to-left or
            // left-to-right like the activity.
            contentView.setLayoutDirection(mActivity.getWindow().getDecorView().getLayoutDirection());
        }

        show(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void dropDown(View anchor) {
        if (mActivity.getWindow().getDecorView().getWindowToken() == null || mIsLock) {
            return;
        }

        int[] pos = calculateDropDownWindowPos(anchor);

        // With START and TOP gravity, the computed x and y act as offsets from the top-start
        // corner.
        show(anchor, Gravity.START | Gravity.TOP, pos[0], pos[1]);
    }

    private int[] calculateDropDownWindowPos(View anchor) {
        int[] ret = new int[2];
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        // x comes from the decor view, y sits just below the anchor
        mActivity.getWindow().getDecorView().getLocationOnScreen(ret);

        // For an anchor whose top is at 120 px on screen and whose height is 48 px, y becomes 168.
        ret[1] = location[1] + anchor.getHeight();

        return ret;
    }

    private void show(View view, int gravity, int x, int y) {
        mIsLock = true;

        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(200);
        // setAnimation only schedules the fade; it plays when the layout is next drawn after being
        // added below.
        mBgLayout.setAnimation(animation);
        ViewGroup decodeView = (ViewGroup) mActivity.getWindow().getDecorView();

        // Removing first keeps addView from failing if the background is still attached from an
        // earlier show; removing a view that is not a child does nothing.
        decodeView.removeView(mBgLayout);

        decodeView.addView(mBgLayout);

        mPopupWindow.showAtLocation(view, gravity, x, y);

        if (!bottomUp) {
            // Posted so the reveal starts after the content is laid out and its width and height
            // are no longer 0.
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    // Grows the clip from zero height to the full height over 300 ms, so the
                    // content appears from its top edge downward.
                    ClipBoundAnimator animator = new ClipBoundAnimator(contentView, 0, contentView.getWidth(), contentView.getHeight(), true);
                    animator.setDuration(300);
                    animator.start();
                }
            });
        }

    }

    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public void setOnDismissRunnable(Runnable r) {
        dismissRunnable = r;
    }

    /**
     * Animates a view's clip rectangle between an empty band at the top and the full band from 0
     * to bottom; expand picks the direction.
     */
    private static class ClipBoundAnimator extends ValueAnimator {

        public ClipBoundAnimator(final View clipView, int lef, int right, int bottom, final boolean expand) {
            Rect start = new Rect();
            start.left = lef;
            start.right = right;
            if (expand) {
                start.top = 0;
                start.bottom = 0;
            } else {
                start.top = 0;
                start.bottom = bottom;
            }

            Rect end = new Rect();
            end.left = lef;
            end.right = right;
            if (expand) {
                end.top = 0;
                end.bottom = bottom;
            } else {
                end.top = 0;
                end.bottom = 0;
            }

            setObjectValues(start, end);
            setEvaluator(new ClipBoundEvaluator());
            addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Rect rect = (Rect) animation.getAnimatedValue();
                    clipView.setClipBounds(rect);
                }
            });
            addListener(new AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // After expanding, the clip is removed so later size changes aren't cut off;
                    // after collapsing, the view is hidden because its clip is empty.
                    if (expand) {
                        clipView.setClipBounds(null);
                    } else {
                        clipView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancelled animation leaves the view fully unclipped in either direction.
                    clipView.setClipBounds(null);
                }
            });
        }

        private static class ClipBoundEvaluator implements TypeEvaluator<Rect> {
            /**
             * A single Rect is reused and returned for every frame, so each value must be used
             * before the next evaluate call.
             */
            private Rect rect = new Rect();

            @Override
            public Rect evaluate(float fraction, Rect startValue, Rect endValue) {
                // Left and right take the midpoint of start and end and stay fixed when both are
                // equal, as here; top and bottom move linearly, e.g. bottom going from 0 to 400 is
                // 100 at fraction 0.25.
                rect.left = (startValue.left + endValue.left) / 2;
                rect.right = (startValue.right + endValue.right) / 2;
                rect.top = (int) (startValue.top + (endValue.top - startValue.top) * fraction);
                rect.bottom = (int) (startValue.bottom + (endValue.bottom - startValue.bottom) * fraction);
                return rect;
            }
        }
    }
}
