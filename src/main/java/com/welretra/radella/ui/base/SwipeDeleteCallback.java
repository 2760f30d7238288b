/*
 * Swipe-only ItemTouchHelper callback that paints a red background and a delete icon in the area
 * an item uncovers as it is swiped. Subclasses decide in onSwiped what a finished swipe does.
 */
package com.welretra.radella.ui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.silkroadpk.meelan.R;

public abstract class SwipeDeleteCallback extends ItemTouchHelper.SimpleCallback {
	private Drawable deleteIcon;
	private int backgroundColor;
	private int iconWidth;
	private int iconHeight;
	private ColorDrawable background;
	private int swipeFlags;

	protected SwipeDeleteCallback(Context context, int swipeFlags) {
		// Drag directions are 0, and the swipe flags are masked to START and END; for example,
		// passing UP | START leaves only START.
		super(0, swipeFlags & (ItemTouchHelper.START | ItemTouchHelper.END));
		this.swipeFlags = swipeFlags & (ItemTouchHelper.START | ItemTouchHelper.END);
		deleteIcon = ContextCompat.getDrawable(context, R.drawable.icon_delete);
		backgroundColor = ContextCompat.getColor(context, android.R.color.holo_red_dark);
		iconWidth = deleteIcon.getIntrinsicWidth();
		iconHeight = deleteIcon.getIntrinsicHeight();
		background = new ColorDrawable();
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
		// Dragging is disabled, so a move is never accepted.
		return false;
	}

	private boolean isSwipingLeft(float dX, View view) {
		return dX < 0.0F;
	}

	@Override
	public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
		View view = viewHolder.itemView;
		int itemHeight = view.getBottom() - view.getTop();

		background.setColor(backgroundColor);
		if (isSwipingLeft(dX, recyclerView)) {
			// A negative dX uncovers the right side: with right at 1080 and dX at -200, the
			// background spans 880 to 1080.
			background.setBounds(view.getRight() + (int) dX, view.getTop(), view.getRight(), view.getBottom());
		} else {
			background.setBounds(view.getLeft(), view.getTop(), view.getLeft() + (int) dX, view.getBottom());
		}
		background.draw(canvas);

		// The icon is centered vertically and kept the same distance from the side edge. For
		// example, item height 120 and icon height 48 give a 36 px inset both ways.
		int iconTop = view.getTop() + (itemHeight - iconHeight) / 2;
		int iconMargin = (itemHeight - iconHeight) / 2;
		int iconLeft = isSwipingLeft(dX, recyclerView) ? view.getRight() - iconMargin - iconWidth : view.getLeft() + iconMargin;
		// With that example, swiping left puts the icon between 996 and 1044.
		int iconRight = isSwipingLeft(dX, recyclerView) ? view.getRight() - iconMargin : view.getLeft() + iconMargin + iconWidth;
		int iconBottom = iconTop + iconHeight;

		deleteIcon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
		deleteIcon.draw(canvas);

		// super applies the dX translation to the item view itself.
		super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
	}
}
