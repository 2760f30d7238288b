/*
 * Builds the chat input in code and routes its events to one ChatInputMenuListener. The send
 * button hands over the field's text, the hold-to-talk button hands over its raw touches, and a
 * tapped expression from the expression menu is passed on. The voice button swaps the text field
 * for the hold-to-talk button. The expression and more buttons switch the shared container below
 * the bar between its two menus. Inserted units go into a list that only a send clears, and
 * getInsertTextObjectList filters that list against the field's current text.
 */
package com.welretra.radella.im.easeui.menu;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welretra.radella.im.R;
import com.welretra.radella.im.easeui.model.BigExpressionBean;
import com.welretra.radella.im.easeui.model.EaseEmoticonSet;
import com.welretra.radella.im.widget.IMTextInsertObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat input: a bar with the text field, the voice toggle and hold-to-talk button, the
 * expression and more buttons and the send button; under it the expression menu or the extra
 * actions. Pieces inserted as units (mentions) are kept while their text stays in the field.
 */
public class EaseChatInputMenu extends LinearLayout {
    public interface ChatInputMenuListener {
        void onSendMessage(String content);

        boolean onPressToSpeakBtnTouch(View v, android.view.MotionEvent event);

        void onBigExpressionClicked(BigExpressionBean expression);
    }

    private final EditText editText;
    private final Button send, speak;
    private final FrameLayout container;
    private final EaseChatExtendMenu extendMenu;
    private final EaseEmojiconMenu emojiconMenu;
    /**
     * Every unit passed to insertTextObject, in insertion order; deleting its text from the field
     * does not remove it here.
     */
    private final List<IMTextInsertObject> inserted = new ArrayList<>();
    private ChatInputMenuListener listener;
    /**
     * Set by the first init call, even when sets is null, so every later call changes nothing.
     */
    private boolean inited;

    public EaseChatInputMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        Button voice = button(R.id.btn_set_mode_voice, R.string.im_input_voice);
        editText = new EditText(context);
        editText.setId(R.id.et_sendmessage);
        editText.setMaxLines(4);
        speak = button(R.id.btn_press_to_speak, R.string.im_input_hold_to_talk);
        speak.setVisibility(GONE);
        Button face = button(R.id.rl_face, R.string.im_input_expression);
        Button more = button(R.id.btn_more, R.string.im_input_more);
        send = button(R.id.btn_send, R.string.im_input_send);
        send.setVisibility(GONE);
        bar.addView(voice);
        // The text field and the hold-to-talk button share one weighted slot; the voice toggle
        // keeps exactly one of them visible.
        bar.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(speak, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(face);
        bar.addView(more);
        bar.addView(send);
        addView(bar);
        container = new FrameLayout(context);
        container.setVisibility(GONE);
        extendMenu = new EaseChatExtendMenu(context);
        emojiconMenu = new EaseEmojiconMenu(context);
        // The lambda reads the listener field at tap time, so a listener set later with
        // setChatInputMenuListener still receives expressions.
        emojiconMenu.setListener(expression -> {
            if (listener != null) {
                listener.onBigExpressionClicked(expression);
            }
        });
        container.addView(extendMenu);
        container.addView(emojiconMenu);
        addView(container);

        voice.setOnClickListener(v -> {
            // Voice mode is entered when the talk button is not visible; each tap also closes any
            // open menu.
            boolean toVoice = speak.getVisibility() != VISIBLE;
            speak.setVisibility(toVoice ? VISIBLE : GONE);
            editText.setVisibility(toVoice ? GONE : VISIBLE);
            hideExtendMenuContainer();
        });
        // Without a listener the touch is not consumed.
        speak.setOnTouchListener((v, event) -> listener != null && listener.onPressToSpeakBtnTouch(v, event));
        face.setOnClickListener(v -> toggle(emojiconMenu));
        more.setOnClickListener(v -> toggle(extendMenu));
        send.setOnClickListener(v -> {
            String text = editText.getText().toString();
            // The trimmed text only decides whether to send; the untrimmed text is what goes out.
            // For "  " nothing is sent, yet the field is still cleared below.
            if (listener != null && !TextUtils.isEmpty(text.trim())) {
                listener.onSendMessage(text);
            }
            editText.setText("");
            // Clearing the field also hides the send button through the text watcher; the unit
            // list is emptied only here.
            inserted.clear();
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change, including setText(""), so the send button follows the
                // field's length.
                send.setVisibility(s.length() > 0 ? VISIBLE : GONE);
            }
        });
    }

    private Button button(int id, int text) {
        Button b = new Button(getContext());
        b.setId(id);
        b.setText(text);
        b.setAllCaps(false);
        // TextView's min width and View's minimum width are separate limits; both are zeroed so
        // the buttons can shrink to their text.
        b.setMinWidth(0);
        b.setMinimumWidth(0);
        return b;
    }

    private void toggle(View menu) {
        // Shows when the container is closed or holds the other menu, and hides only when the
        // requested menu is already shown. Example: with expressions open, tapping more keeps the
        // container and swaps in the extra actions; tapping more again closes it.
        boolean show = container.getVisibility() != VISIBLE || menu.getVisibility() != VISIBLE;
        container.setVisibility(show ? VISIBLE : GONE);
        extendMenu.setVisibility(menu == extendMenu ? VISIBLE : GONE);
        emojiconMenu.setVisibility(menu == emojiconMenu ? VISIBLE : GONE);
    }

    /** Sets up the expression menu with sets (null: none yet); once. */
    public void init(List<EaseEmoticonSet> sets) {
        if (inited) {
            return;
        }
        inited = true;
        if (sets != null) {
            emojiconMenu.addEmojiconGroup(sets);
        }
    }

    public EaseEmojiconMenu getEmojiconMenu() {
        return emojiconMenu;
    }

    public void registerExtendMenuItem(int nameRes, int drawableRes, int itemId, EaseChatExtendMenu.EaseChatExtendMenuItemClickListener listener) {
        extendMenu.registerMenuItem(nameRes, drawableRes, itemId, listener);
    }

    public void setChatInputMenuListener(ChatInputMenuListener listener) {
        this.listener = listener;
    }

    /** Puts text in at the cursor. */
    public void insertText(String text) {
        // getSelectionStart is -1 when the field has no cursor, so the text then goes to the
        // start; a selected range is not replaced, and the text goes before it.
        editText.getText().insert(Math.max(editText.getSelectionStart(), 0), text);
    }

    /** Puts a unit (a mention) in at the cursor, followed by a space. */
    public void insertTextObject(IMTextInsertObject object) {
        insertText(object.getObjectText() + " ");
        inserted.add(object);
    }

    /** The inserted units whose text is still in the field. */
    public List<IMTextInsertObject> getInsertTextObjectList() {
        String text = editText.getText().toString();
        List<IMTextInsertObject> out = new ArrayList<>();
        for (IMTextInsertObject o : inserted) {
            // A unit counts as present when its text appears anywhere in the field, so the same
            // text typed by hand also keeps it; units with null text are dropped.
            if (o.getObjectText() != null && text.contains(o.getObjectText())) {
                out.add(o);
            }
        }
        return out;
    }

    public void hideExtendMenuContainer() {
        container.setVisibility(GONE);
    }

    /** Closes an open menu and returns false; true when nothing was open (the page may close). */
    public boolean onBackPressed() {
        if (container.getVisibility() == VISIBLE) {
            hideExtendMenuContainer();
            return false;
        }
        return true;
    }
}
