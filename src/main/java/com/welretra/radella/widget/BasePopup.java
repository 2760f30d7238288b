/*
 * Shows a popup window over an activity together with a full-screen dim layer. The layer is added
 * to the activity's decor view and faded in just before the popup opens. When the popup is
 * dismissed, the layer fades out, is removed, and the optional dismiss callback runs. The shared
 * animating flag blocks a new show from the moment one starts until that fade-out ends. atLocation
 * picks between a bottom-anchored popup with a window animation style and a drop-down whose
 * content is revealed top to bottom by clipping.
 */
package com.welretra.radella.widget;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.silkroadpk.meelan.R;

public abstract class BasePopup {
    protected PopupWindow popupWindow;
    protected boolean animating = false;
    private boolean atLocation = true;
    protected final Activity activity;
    private View contentView;
    /**
     * Full-screen layer with a translucent foreground that dims the activity while the popup is
     * open; it lives in the decor view, not in the popup.
     */
    protected FrameLayout container;
    private Runnable dismissCallback;

    public BasePopup(Activity activity) {
        this(activity, true);
    }

    public BasePopup(Activity activity, boolean atLocation) {
        this.atLocation = atLocation;
        this.activity = activity;
        // createContentView is called from this constructor, so a subclass implementation runs
        // before the subclass's own field initializers and constructor body.
        contentView = createContentView();
        container = new FrameLayout(activity);
        container.setForeground(new ColorDrawable(activity.getResources().getColor(R.color.black_alpha_20)));
        // -1 is MATCH_PARENT, so the dim layer covers the whole decor view.
        container.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        createPopupWindow(contentView);

        if(atLocation) {
            popupWindow.setAnimationStyle(R.style.anim_menu_bottom_bar);
        }
        // setAttachedInDecor exists only from API 22, hence the version check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
            popupWindow.setAttachedInDecor(true);
        }
        popupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap) null));
        // Fires however the popup closes, including through dismiss(). The dim layer is removed
        // only after its 200 ms fade ends, and only then does animating clear and the callback
        // run.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                AlphaAnimation alpha = new AlphaAnimation(1F, 0F);
                alpha.setDuration(200);
                alpha.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ((ViewGroup) BasePopup.this.activity.getWindow().getDecorView()).removeView(BasePopup.this.container);
                        animating = false;
                        if (dismissCallback != null) {
                            dismissCallback.run();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                container.startAnimation(alpha);
            }
        });
    }

    private void createPopupWindow(View v) {
        popupWindow = new PopupWindow(v,
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, true);
    }

    public Activity getActivity() {
        return activity;
    }

    protected abstract View createContentView();

    public void show() {
        // Skip when the decor view has no window token yet, since the popup cannot attach before
        // the activity window does, or while a show-to-dismiss cycle is still running.
        if(activity.getWindow().getDecorView().getWindowToken() == null
                || animating) {
            return;
        }

        if(contentView != null) {
            // Copy the decor view's layout direction so right-to-left layouts mirror inside the
            // popup too.
            contentView.setLayoutDirection(activity.getWindow().getDecorView().getLayoutDirection());
        }
        showPopup(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void showPopup(View view, int gravity, int x, int y) {
        animating = true;
        AlphaAnimation alpha = new AlphaAnimation(0F, 1F);
        alpha.setDuration(200);
        container.setAnimation(alpha);
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        // Removing before adding lets this run even if the layer is still in the decor view,
        // because adding a view that already has a parent throws.
        root.removeView(container);
        root.addView(container);

        if(atLocation) {
            popupWindow.showAtLocation(view, gravity, x, y);
        } else {
            popupWindow.showAsDropDown(view, x, y, gravity);
        }


        if(!atLocation) {
            // Posted so the content view has been laid out and getWidth and getHeight are non-zero
            // when the clip rectangles are built.
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    ClipAnimator animator = new ClipAnimator(contentView, 0, contentView.getWidth(), contentView.getHeight(), true);
                    animator.setDuration(300);
                    animator.start();
                }
            });
        }
    }

    public void dismiss() {
        if(popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setDismissCallback(Runnable dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    /**
     * Animates a view's clip bounds between a zero-height and a full-height rectangle of fixed
     * width. With reverse true it reveals downward and clears the clip at the end; with reverse
     * false it hides upward and sets the view GONE. A cancel clears the clip.
     */
    private static class ClipAnimator extends ValueAnimator {

        public ClipAnimator(final View view, int left, int widht, int height, final boolean reverse) {
            Rect start = new Rect();
            start.left = left;
            start.right = widht;
            if (reverse) {
                start.top = 0;
                start.bottom = 0;
            } else {
                start.top = 0;
                start.bottom = height;
            }


            Rect end = new Rect();
            end.left = left;
            end.right = widht;
            if (reverse) {
                end.top = 0;
                end.bottom = height;
            } else {
                end.top = 0;
                end.bottom = 0;
            }

            setObjectValues(start, end);
            setEvaluator(new RectEvaluator());
            addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Rect rect = (Rect) animation.getAnimatedValue();
                    view.setClipBounds(rect);
                }
            });
            addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (reverse) {
                        view.setClipBounds(null);
                    } else {
                        view.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    view.setClipBounds(null);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        //做动画估值处理类，根据fraction计算此刻的值
        private static class RectEvaluator implements TypeEvaluator {
            /**
             * One Rect is reused, so every evaluate returns the same instance with new values, and
             * the update listener applies it at once.
             */
            private Rect tempRect = new Rect();

            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                return interpolate(fraction, (Rect) startValue, (Rect) endValue);
            }

            public Rect interpolate(float fraction, Rect start, Rect end) {
                // Left and right are the same in start and end here, so their average equals
                // either, and only top and bottom move. With fraction 0.5, start bottom 0 and end
                // bottom 400, bottom becomes 200.
                tempRect.left = (start.left + end.left) / 2;
                tempRect.right = (start.right + end.right) / 2;
                tempRect.top = (int) (start.top + (end.top - start.top) * fraction);
                tempRect.bottom = (int) (start.bottom + (end.bottom - start.bottom) * fraction);
                return tempRect;
            }
        }
    }
}
