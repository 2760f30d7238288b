/*
 * Layout that configures a tip text, an icon and a button, finding each child by id on every call.
 * For the text and the button, a resource id of 0 hides the view, so callers can switch parts off.
 * The tip_view, icon_view and accountkit button ids must exist among its children.
 */
package com.welretra.radella.ui.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.silkroadpk.meelan.R;

public class IconTipView extends ConstraintLayout {

    public IconTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * With 0 the view is hidden and its previous text is kept.
     */
    public void setText(int stringId) {
        final TextView tipView = getTipView();
        if (stringId != 0) tipView.setText(stringId);

        tipView.setVisibility(stringId == 0 ? GONE : VISIBLE);
    }

    public void setIcon(int drawableId) {
        getIconView().setImageResource(drawableId);
    }

    public void setOnButtonClick(View.OnClickListener listener) {
        getButton().setOnClickListener(listener);
    }

    public void setButtonVisibility(int visibility) {
        Button button = getButton();
        button.setVisibility(visibility);
    }

    /**
     * A 0 id hides the button and keeps its old label; any other id shows it with that text.
     */
    public void setButtonText(int stringId) {
        Button button = getButton();
        button.setVisibility(stringId == 0 ? GONE : VISIBLE);
        if (stringId != 0) {
            button.setText(stringId);
        }
    }

    TextView getTipView() {
        return findViewById(R.id.tip_view);
    }

    /**
     * The button id comes from the accountkit module's resources, not this app's.
     */
    Button getButton() {
        return findViewById(com.sytavik.accountkit.R.id.button);
    }

    ImageView getIconView() {
        return findViewById(R.id.icon_view);
    }

}
