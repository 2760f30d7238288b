/*
 * Text field that holds mentions and topics as image spans. insertQuote draws the quote text as a
 * bitmap bubble and lays a QuoteImageSpan, carrying its QuoteInfo and type, over that text. An
 * attached TextWatcher caps content at 280 characters and turns a single typed "@" or "#" into an
 * OnQuoteActionListener callback, deleting the character. When the cursor did not move forward, it
 * removes any quote span touching the cursor as a whole. getQuotes and getTopics read the spans
 * back for publishing. The two selection fields are shared between the watcher callbacks.
 */
package com.welretra.radella.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.Toast;

import com.sytavik.welretra.protocol.model.QuoteInfo;
import com.welretra.radella.helper.TextBubbleUtils;
import com.welretra.radella.ui.post.publishpost.PublishPostActivity;
import com.welretra.radella.ui.topic.TopicPickerActivity;
import com.silkroadpk.meelan.R;

import java.util.ArrayList;
import java.util.List;

public class EditTextQuote extends android.support.v7.widget.AppCompatEditText {

    /**
     * Cursor as read in beforeTextChanged; compared with the next field to see how far an edit
     * advanced the cursor.
     */
    private int selectionStartBeforeChange;
    /**
     * Cursor as read in onTextChanged. Example: typing one character at 5 gives 5 and 6, a
     * difference of 1.
     */
    private int selectionEndAfterChange;

    public void insertQuote(String quoteText, String quoteName, long quoteId, int quoteType) {
        QuoteInfo quoteInfo = new QuoteInfo(quoteName, quoteId);
        insertQuoteSpan(quoteText, quoteInfo, quoteType);
    }

    /**
     * @return [ mentions, topics]
     */
    public Pair<List<QuoteInfo>, List<QuoteInfo>> getQuotes() {
        // A span counts only if its rendered form, hashTag(name) for topics or toMention(name) for
        // mentions, still occurs anywhere in the plain text; the position is not checked. Spans
        // with no info or an empty name, and other types, are dropped. Empty text or no spans
        // yields two empty lists.
        String content = getText().toString();
        List<QuoteInfo> mentions = new ArrayList<>();
        List<QuoteInfo> topics = new ArrayList<>();
        QuoteImageSpan[] imageSpans = getQuoteImageSpans();
        if (imageSpans != null && imageSpans.length > 0 && !TextUtils.isEmpty(content)) {
            List<QuoteImageSpan> removeSpans = new ArrayList<>();
            for (QuoteImageSpan quoteSpan : imageSpans) {
                if (quoteSpan.quoteInfo == null || quoteSpan.quoteInfo.name == null || quoteSpan.quoteInfo.name.isEmpty())
                    continue;
                // type 1 is a topic, type 0 a user mention
                if (quoteSpan.type == 1 && content.indexOf(TopicPickerActivity.hashTag(quoteSpan.quoteInfo.name)) != -1) {
                    topics.add(quoteSpan.quoteInfo);
                } else if (quoteSpan.type == 0 && content.indexOf(PublishPostActivity.toMention(quoteSpan.quoteInfo.name)) != -1) {
                    mentions.add(quoteSpan.quoteInfo);
                }
            }
        }
        return new Pair<>(mentions, topics);
    }

    /**
     * Unlike getQuotes, this returns null rather than an empty list when there are no spans, and
     * it does not check the text or the name.
     */
    public List<QuoteInfo> getTopics() {
        QuoteImageSpan[] imageSpans = getQuoteImageSpans();
        if (imageSpans != null && imageSpans.length > 0) {
            List<QuoteInfo> topics = new ArrayList<>();
            for (QuoteImageSpan quoteSpan : imageSpans) {
                if (quoteSpan.type == 1 && quoteSpan.quoteInfo != null)
                    topics.add(quoteSpan.quoteInfo);
            }
            return topics;
        }
        return null;
    }

    private QuoteImageSpan[] getQuoteImageSpans() {
        return getEditableText().getSpans(0, getText().length(), QuoteImageSpan.class);
    }

    /**
     * Deletes the whole text under every span whose range contains either selection end, bounds
     * included. Example: a span over 4..9 with the cursor left at 9 after a backspace loses all of
     * 4..9. Each replace fires the watcher again.
     */
    private void removeQuotesAtSelection() {
        QuoteImageSpan[] quoteImageSpans = getQuoteImageSpans();
        if (quoteImageSpans != null && quoteImageSpans.length > 0) {
            Editable editable = getEditableText();
            for (QuoteImageSpan qis : quoteImageSpans) {
                int start = editable.getSpanStart(qis);
                int end = editable.getSpanEnd(qis);
                if ((getSelectionStart() >= start && getSelectionStart() <= end) ||
                        (getSelectionEnd() >= start && getSelectionEnd() <= end)) {
                    editable.replace(start, end, "");
                }
            }
        }
    }

    /**
     * Nothing is inserted for empty text or when no bubble bitmap can be drawn.
     */
    private void insertQuoteSpan(String quoteText, QuoteInfo quoteInfo, int quoteType) {
        if (TextUtils.isEmpty(quoteText)) return;

        Bitmap bitmap = TextBubbleUtils.drawTextBubble(getContext(), quoteText, 15, R.color.quote_user_color);
        if (bitmap == null) return;

        QuoteImageSpan imgSpan = new QuoteImageSpan(getContext(), bitmap, quoteInfo, quoteType);
        int selStart = getSelectionStart();
        int selEnd = getSelectionEnd();
        Editable editable = getEditableText();
        int maxSel = editable.length();
        // A negative selection, meaning no cursor, appends at the end of the text.
        if (selStart < 0) selStart = maxSel;
        if (selEnd < 0) selEnd = selStart;

        String preText = "";
        String sufText = " ";
        // Adds a leading space when the preceding character is not whitespace, and a trailing
        // space unless the character after the replaced range already is one. Example: "hi|there"
        // with cursor at 2 and "@bob" gives "hi @bob there", with the span on 3..7.
        if (selStart > 0 && selStart <= maxSel && !Character.isWhitespace(editable.charAt(selStart - 1))) {
            preText = " ";
        }
        int outSel = selStart < selEnd ? selEnd : selStart;
        if (outSel < maxSel && Character.isWhitespace(editable.charAt(outSel))) {
            sufText = "";
        }

        editable.replace(selStart, selEnd, preText + quoteText + sufText);

        int spanStart = selStart + preText.length();
        // Clamped to the text length; EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of
        // the span.
        int spanEnd = Math.min(editable.length(), spanStart + quoteText.length());
        if (spanStart < spanEnd && spanEnd <= editable.length()) {
            editable.setSpan(imgSpan, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

    }

    /**
     * When unset, "@" and "#" are still removed, but no callback follows.
     */
    private OnQuoteActionListener actionListener;

    public void setOnEditTextQuoteActionListener(OnQuoteActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public interface OnQuoteActionListener {
        void onMention();

        void onTopic();
    }

    /**
     * Inner class whose image replaces the drawing of the text it covers. The outer class reads
     * quoteInfo and type directly.
     */
    public class QuoteImageSpan extends ImageSpan {

        private QuoteInfo quoteInfo;
        private int type;

        public QuoteImageSpan(Context context, Bitmap bitmap, QuoteInfo quoteInfo, int quoteType) {
            super(context, bitmap);
            this.quoteInfo = quoteInfo;
            this.type = quoteType;
        }
    }


    /**
     * The watcher is attached in the only constructor, so every instance enforces the limit and
     * the triggers.
     */
    public EditTextQuote(Context context, AttributeSet attrs) {
        super(context, attrs);

        addTextChangedListener(new QuoteTextWatcher());
    }

    /**
     * The start and count fields hold the region reported by the latest onTextChanged, used when
     * trimming overflow.
     */
    private class QuoteTextWatcher implements TextWatcher {

        private int start;
        private int count;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            selectionStartBeforeChange = getSelectionStart();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            this.start = start;
            this.count = count;
            selectionEndAfterChange = getSelectionStart();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // remove is the overflow past 280 characters. Example: 278 characters plus 5 pasted at
            // 10 gives remove = 3, start = 15, so 12..15 is cut and 2 pasted characters stay.
            int remove = s.length() - 280;
            if (remove <= 0) {
                // A forward cursor move means text was inserted, so it may be a trigger character;
                // otherwise the edit is treated as a deletion.
                if (selectionEndAfterChange - selectionStartBeforeChange > 0) {
                    handleTriggerChar(selectionEndAfterChange - selectionStartBeforeChange, s);
                } else {
                    removeQuotesAtSelection();
                }
            } else {
                final int start = this.start + this.count;
                // When the overflow exceeds what was just inserted, or the recorded bounds do not
                // fit, the text is cut back to its first 280 characters. The replace re-enters the
                // watcher, which then sees no overflow.
                if (remove > this.count || this.start < 0 || this.start >= start || start > s.length())
                    s.replace(280, s.length(), "");
                else {
                    s.replace(start - remove, start, "");
                }
                Toast.makeText(getContext(), R.string.comment_post_maxlength_tips, Toast.LENGTH_LONG).show();
            }

        }

        /**
         * Acts only when the cursor advanced by exactly one; the length check keeps subSequence
         * within the text. Example: typing "@" at 7 reads 7..8, removes it and calls onMention.
         * The decrement keeps the stored cursor in step with the shortened text.
         */
        private void handleTriggerChar(int count, Editable s) {
            if (count == 1 && s.length() >= selectionEndAfterChange) {
                String inserted = s.subSequence(selectionStartBeforeChange, selectionEndAfterChange).toString();
                if (inserted.equals("@")) {
                    s.replace(selectionStartBeforeChange, selectionEndAfterChange, "");
                    selectionEndAfterChange -= 1;
                    if (actionListener != null)
                        actionListener.onMention();
                } else if (inserted.equals("#")) {
                    s.replace(selectionStartBeforeChange, selectionEndAfterChange, "");
                    selectionEndAfterChange -= 1;
                    if (actionListener != null)
                        actionListener.onTopic();
                }
            }

        }
    }
}
