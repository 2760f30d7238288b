package com.welretra.radella.ui.base;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.au;
import android.view.View;

/**
 * Snap helper that aligns the snapped item with the leading edge of the list
 */
public class PageSnapHelper extends au {
	// Orientation helpers, created lazily
	private OrientationHelper horizontalHelper;
	private OrientationHelper verticalHelper;

	@Override
	public void a(RecyclerView recyclerView) {
		super.a(recyclerView);
	}

	@Override
	public int[] a(RecyclerView.LayoutManager layoutManager, View targetView) {
		// Two-element offset. Each slot stays 0 unless its layout manager check passes.
		int[] out = new int[2];

		if (layoutManager.f()) {
			out[0] = distanceToEdge(targetView, getVerticalHelper(layoutManager));
		} else {
			out[0] = 0;
		}

		if (layoutManager.g()) {
			out[1] = distanceToEdge(targetView, getHorizontalHelper(layoutManager));
		} else {
			out[1] = 0;
		}

		return out;
	}

	@Override
	public View a(RecyclerView.LayoutManager layoutManager) {
		if (layoutManager instanceof LinearLayoutManager) {
			if (layoutManager.f()) {
				return findSnapView(layoutManager, getVerticalHelper(layoutManager));
			} else {
				return findSnapView(layoutManager, getHorizontalHelper(layoutManager));
			}
		} else {
			return super.a(layoutManager);
		}
	}

	private boolean isRtl(View target) {
		return ViewCompat.f(target) == ViewCompat.LAYOUT_DIRECTION_RTL;
	}

	private int distanceToEdge(View targetView, OrientationHelper helper) {
		if (!isRtl(targetView)) {
			return helper.a(targetView) - helper.c();
		} else {
			return helper.b(targetView) - helper.d();
		}
	}

	/**
	 * Returns null when firstChild is -1 or the isLastItem test holds. Otherwise, e(child)/2 is
	 * the threshold: a child measuring 100 stays the target while the compared extent is at least
	 * 50 and positive, else the next child is used.
	 */
	private View findSnapView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
		if (layoutManager instanceof LinearLayoutManager) {
			LinearLayoutManager linearLayoutManager = (LinearLayoutManager)layoutManager;
			int firstChild = linearLayoutManager.n();
			boolean isLastItem = linearLayoutManager.p() == layoutManager.H() - 1;
			if (firstChild == -1 || isLastItem) {
				return null;
			} else {
				View child = layoutManager.c(firstChild);

				if (isRtl(child)) {
					if (helper.f() - helper.a(child) >= helper.e(child) / 2 && helper.a(child) > 0) {
						return child;
					}
				} else if (helper.b(child) >= helper.e(child) / 2 && helper.b(child) > 0) {
					return child;
				}

				if (linearLayoutManager.p() == layoutManager.H() - 1) {
					return null;
				} else {
					return layoutManager.c(firstChild + 1);
				}
			}
		} else {
			return super.a(layoutManager);
		}
	}

	/**
	 * Helpers are cached once and never checked against later layout managers, so each instance
	 * assumes one layout manager for its lifetime.
	 */
	private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
		if (horizontalHelper == null) {
			horizontalHelper = OrientationHelper.b(layoutManager);
		}

		return horizontalHelper;
	}

	private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
		if (verticalHelper == null) {
			verticalHelper = OrientationHelper.a(layoutManager);
		}

		return verticalHelper;
	}
}
