/*
 * Slides a FloatingActionButton down out of view when a vertical nested scroll moves content
 * forward, and slides it back when scrolling reverses. Each behavior tracks in fabHidden whether
 * its button is hidden. showFab, hideFab and the static restoreFab all check and flip that flag,
 * so an animation starts only on a real change of state. The button is laid out as dependent on
 * any sibling that is, or contains among its visible descendants, a RecyclerView or AppBarLayout.
 */
package com.welretra.radella.ui.base;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

public class FabBehavior extends CoordinatorLayout.Behavior<FloatingActionButton> {
	/**
	 * Stays 0 with the no-argument constructor, so there any non-zero scroll delta counts.
	 */
	private int touchSlop = 0;
	private boolean fabHidden = false;
	
	public FabBehavior() {
	}

	public FabBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}
	
	@Override
	public void onStopNestedScroll(CoordinatorLayout parent, FloatingActionButton child, View target, int type) {
		super.onStopNestedScroll(parent, child, target, type);
	}
	
	private <T> boolean containsViewOfType(View view, Class<T> clz) {
		// The root view is tested whatever its visibility; only its descendants are limited to
		// visible ones.
		if (clz.isAssignableFrom(view.getClass())) {
			return true;
		}
		
		ViewGroup vg = (view instanceof ViewGroup) ? (ViewGroup) view : null;
		if (vg == null) {
			return false;
		}
		
		for (int i = 0; i < vg.getChildCount(); i++) {
			View v = vg.getChildAt(i);
			if (v.getVisibility() == View.VISIBLE) {
				if (containsViewOfType(v, clz)) {
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
		return containsViewOfType(dependency, RecyclerView.class) || containsViewOfType(dependency, AppBarLayout.class);
	}
	
	private void showFab(FloatingActionButton child) {
		if (!fabHidden) {
			return;
		}
		
		child.animate()
				.translationY(0.0F)
				.setInterpolator(new LinearInterpolator())
				.start();
		fabHidden = false;
	}
	
	/**
	 * Lets outside code bring a button back through the FabBehavior attached to its layout params.
	 * A button that is not visible, or one with another behavior, is left alone.
	 */
	public static void restoreFab(FloatingActionButton child) {
		if (child.getVisibility() != View.VISIBLE) {
			return;
		}
		
		if (!(child.getLayoutParams() instanceof CoordinatorLayout.LayoutParams)) {
			return;
		}
		
		CoordinatorLayout.Behavior layoutBehavior = ((CoordinatorLayout.LayoutParams) child.getLayoutParams()).getBehavior();
		if (!(layoutBehavior instanceof FabBehavior)) {
			return;
		}
		
		FabBehavior behavior = (FabBehavior) layoutBehavior;
		if (behavior.fabHidden) {
			child.animate()
					.translationY(0.0F)
					.setInterpolator(new LinearInterpolator())
					.start();
			behavior.fabHidden = false;
		}
	}
	
	private void hideFab(final FloatingActionButton child) {
		if (fabHidden) {
			return;
		}
		
		// Moves the button down by its height plus its bottom margin, for example 56 + 16 = 72 px.
		int margin = ((CoordinatorLayout.LayoutParams) child.getLayoutParams()).bottomMargin;
		child.animate()
				.translationY(child.getHeight() + margin)
				.setInterpolator(new LinearInterpolator())
				.start();
		fabHidden = true;
	}
	
	@Override
	public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
		super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
		
		// Deltas smaller than the system touch slop are ignored, so small jitters do not toggle
		// the button.
		if (Math.abs(dyConsumed) < touchSlop) {
			return;
		}
		
		// A positive consumed dy means the content scrolled toward its end.
		if (dyConsumed > 0) {
			// hide
			hideFab(child);
		} else if (dyConsumed < 0) {
			// show
			showFab(child);
		}
	}
	
	@Override
	public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View view, View view1, int nestedScrollAxes, int type) {
		// Only vertical nested scrolls are accepted, so horizontal ones never reach onNestedScroll
		// here.
		return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
	}

}
