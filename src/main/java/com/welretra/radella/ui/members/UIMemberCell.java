/*
 * A member row that implements Checkable, exposing its checked flag as the android state_checked
 * drawable state and giving access to its portrait and name views by id.
 */
package com.welretra.radella.ui.members;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

import com.welretra.radella.ui.widget.UserPortraitView;
import com.silkroadpk.meelan.R;

public class UIMemberCell<T> extends ConstraintLayout implements Checkable {

    private boolean checked = false;
    public T item;

    public UIMemberCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserPortraitView getPortraitView() {
        return findViewById(R.id.portrait_imgview);
    }

    public TextView getNameView() {
        return findViewById(R.id.name_txtview);
    }

    @Override
    public void setChecked(boolean checked) {
        // Drawable state is refreshed only on a real change, so repeated calls with the same value
        // do nothing.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so that state_checked can be merged into the array the
        // parent returns without running out of room.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

}
