package com.welretra.radella.ui.base;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSnapHelper;
import android.view.View;

/**
 * Snap helper that aligns the snapped item with the leading edge of the list
 */
public class PageSnapHelper extends LinearSnapHelper {
	// Orientation helpers, created lazily
	private OrientationHelper horizontalHelper;
	private OrientationHelper verticalHelper;

	/**
	 * Only delegates to LinearSnapHelper.
	 */
	@Override
	public void attachToRecyclerView(RecyclerView recyclerView) {
		super.attachToRecyclerView(recyclerView);
	}

	@Override
	public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
		// out[0] is the horizontal and out[1] the vertical distance to scroll; an axis the layout
		// manager cannot scroll gets 0.
		int[] out = new int[2];

		if (layoutManager.canScrollHorizontally()) {
			// getVerticalHelper builds a horizontal OrientationHelper, so this measures along the
			// x axis.
			out[0] = distanceToEdge(targetView, getVerticalHelper(layoutManager));
		} else {
			out[0] = 0;
		}

		if (layoutManager.canScrollVertically()) {
			// getHorizontalHelper builds a vertical OrientationHelper, so this measures along the
			// y axis.
			out[1] = distanceToEdge(targetView, getHorizontalHelper(layoutManager));
		} else {
			out[1] = 0;
		}

		return out;
	}

	@Override
	public View findSnapView(RecyclerView.LayoutManager layoutManager) {
		// Only a LinearLayoutManager gets the leading-edge search; other layout managers keep
		// LinearSnapHelper's center-based choice.
		if (layoutManager instanceof LinearLayoutManager) {
			if (layoutManager.canScrollHorizontally()) {
				return findSnapView(layoutManager, getVerticalHelper(layoutManager));
			} else {
				return findSnapView(layoutManager, getHorizontalHelper(layoutManager));
			}
		} else {
			return super.findSnapView(layoutManager);
		}
	}

	private boolean isRtl(View target) {
		return ViewCompat.getLayoutDirection(target) == ViewCompat.LAYOUT_DIRECTION_RTL;
	}

	private int distanceToEdge(View targetView, OrientationHelper helper) {
		if (!isRtl(targetView)) {
			// Left to right, this is the gap from the start padding to the item's decorated start.
			// For example, start 30 and padding 10 give 20 px to scroll so the item sits at the
			// leading edge; a negative value scrolls back.
			return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
		} else {
			// Right to left, the end edges are compared instead, so the item lines up with the
			// right-hand edge.
			return helper.getDecoratedEnd(targetView) - helper.getEndAfterPadding();
		}
	}

	/**
	 * Returns null when firstChild is -1 or the isLastItem test holds. Otherwise, getDecoratedMeasurement(child)/2 is
	 * the threshold: a child measuring 100 stays the target while the compared extent is at least
	 * 50 and positive, else the next child is used.
	 */
	private View findSnapView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
		if (layoutManager instanceof LinearLayoutManager) {
			LinearLayoutManager linearLayoutManager = (LinearLayoutManager)layoutManager;
			int firstChild = linearLayoutManager.findFirstVisibleItemPosition();
			// When the last item is already in view, null is returned and no snap happens, so the
			// list stays where the scroll left it.
			boolean isLastItem = linearLayoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1;
			if (firstChild == -1 || isLastItem) {
				return null;
			} else {
				// The first visible item stays the target if enough of it still shows; otherwise
				// the following item is used.
				View child = layoutManager.findViewByPosition(firstChild);

				if (isRtl(child)) {
					if (helper.getTotalSpace() - helper.getDecoratedStart(child) >= helper.getDecoratedMeasurement(child) / 2 && helper.getDecoratedStart(child) > 0) {
						return child;
					}
				} else if (helper.getDecoratedEnd(child) >= helper.getDecoratedMeasurement(child) / 2 && helper.getDecoratedEnd(child) > 0) {
					return child;
				}

				if (linearLayoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
					return null;
				} else {
					return layoutManager.findViewByPosition(firstChild + 1);
				}
			}
		} else {
			return super.findSnapView(layoutManager);
		}
	}

	private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
		if (horizontalHelper == null) {
			// Built from the first layout manager passed in and reused for later calls.
			horizontalHelper = OrientationHelper.createVerticalHelper(layoutManager);
		}

		return horizontalHelper;
	}

	private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
		if (verticalHelper == null) {
			// Built from the first layout manager passed in and reused for later calls.
			verticalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
		}

		return verticalHelper;
	}
}
