/*
 * A settings row with a title, an optional "more" icon, and a value shown either as plain text or
 * in an edit box. Only one of the two value views is visible at a time. setEditable swaps them and
 * copies the text across, so the value survives the switch. QunCreatingActivity uses one row per
 * qun field, and toggleKeyboard shows or hides the soft keyboard for the edit box.
 */
package com.welretra.radella.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welretra.radella.helper.ViewActivityUtils;
import com.silkroadpk.meelan.R;

public class QunItemView extends ConstraintLayout {
    public QunItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns this so calls can be chained.
     */
    public QunItemView setTitle(int resId) {
        getTitleView().setText(resId);
        return this;
    }

    public void setSubText(String text) {
        setSubTextEditable(text, false);
    }

    public void setSubTextEditable(String text, boolean editable) {
        // Switches the mode first, so the text lands in whichever view is now visible.
        setEditable(editable);
        TextView textView = editable ? getSubEditView() : getSubTextView();
        textView.setText(text);
    }

    public void setSubTextPlaceHolder(String placeHolder) {
        EditText editText = getSubEditView();
        // Setting a hint also forces edit mode.
        editText.setHint(placeHolder);
        setEditable(true);
    }

    public void setMoreIconVisible(boolean visible) {
        View moreIcon = getMoreIconView();
        // INVISIBLE keeps the icon's space, so the row layout does not shift.
        moreIcon.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void toggleKeyboard(boolean show) {
        EditText editText = getSubEditView();
        // Does nothing unless the edit box is shown and enabled, that is, unless the row is in
        // edit mode.
        if (editText.getVisibility() != VISIBLE
                || !editText.isEnabled()) {
            return;
        }
        if (show) {
            InputMethodManager imm = (InputMethodManager) editText.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, 0);
        } else {
            // Hiding goes through whichever view has focus in the hosting activity, not
            // necessarily this row's edit box; with nothing focused, nothing is hidden.
            Activity activity = ViewActivityUtils.findActivity(this);
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentView = activity.getCurrentFocus();
            if (null != currentView) {
                imm.hideSoftInputFromWindow(currentView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public void addSubTextWatcher(TextWatcher watcher) {
        if (watcher == null) {
            return;
        }
        EditText editText = getSubEditView();
        editText.addTextChangedListener(watcher);
    }

    private void setEditable(boolean editable) {
        EditText editText = getSubEditView();
        // The edit box's visibility is the record of the current mode.
        boolean isEditable = editText.getVisibility() == View.VISIBLE ? true : false;
        if (isEditable == editable) {
            return;
        }
        TextView textView = getSubTextView();
        // Copies from the view being hidden into the one being shown; setting the edit box text
        // fires its TextWatchers.
        if (isEditable) {
            textView.setText(editText.getText());
        } else {
            editText.setText(textView.getText());
        }
        editText.setVisibility(editable ? VISIBLE : GONE);
        textView.setVisibility(editable ? GONE : VISIBLE);
    }

    private EditText getSubEditView() {
        return findViewById(R.id.sub_edit_view);
    }

    private TextView getSubTextView() {
        return findViewById(R.id.sub_text_view);
    }

    private TextView getTitleView() {
        return findViewById(R.id.title_view);
    }

    private View getMoreIconView() {
        return findViewById(R.id.more_icon_view);
    }
}
