/*
 * A full-screen dialog for writing a comment on a post, optionally as a reply to a quoted comment,
 * with @mentions of picked contacts. newInstance stores the IDs and quoted comment as arguments.
 * initViews reads them and wires the edit box and buttons, and initData then creates
 * CommentPublishVM, gives it the IDs and observes its result. A TextWatcher caps the text at 280
 * characters, refreshes the counter, drops mentions whose "@nickname" is gone and turns a typed
 * "@" into a contact-picker launch. Picked contacts return through onActivityResult as image-span
 * bubbles, and submitComment sends text, quoted comment and mentions to the view model, whose
 * result handleResult reports through CommentPublishCallback.
 */
package com.welretra.radella.ui.post.postdetail;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.protocol.model.WelretraContactUser;
import com.sytavik.welretra.protocol.model.PostCommentInfo;
import com.sytavik.welretra.protocol.model.QuoteInfo;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.response.Status;
import com.welretra.radella.helper.TextBubbleUtils;
import com.welretra.radella.im.contacts.ContactChoiceModeActivity;
import com.welretra.radella.widget.BaseDialogFragment;
import com.silkroadpk.meelan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 发表评论的Fragment
 */

public class CommentPublishFragment extends BaseDialogFragment {
    // ui
    private View rootView;
    private EditText commentEdit;
    private TextView inputCountView;
    private TextView totalCountView;
    private Button publishButton;

    // data
    private CommentPublishCallback callback;

    private CommentPublishVM viewModel;
    private long postId;
    private long posterUserId;
    /**
     * Caret before the latest edit (set in beforeTextChanged and on focus); with currSelection,
     * the difference is how many characters were just typed.
     */
    private int prevSelection;
    private int currSelection;
    private PostCommentInfo quotedComment; // process comment
    private List<WelretraContactUser> mentionedUsers = new ArrayList<>(); // mentioned users

    public static CommentPublishFragment newInstance(long postId, long posterUserId, PostCommentInfo quotedComment) {
        CommentPublishFragment fragment = new CommentPublishFragment();
        Bundle args = new Bundle();
        args.putLong("postId", postId);
        args.putLong("posterUserId", posterUserId);
        // The quoted comment is stored only when non-null, so readArguments then reads null, and
        // initData picks the plain post hint.
        if (quotedComment != null) {
            args.putParcelable("postCommentInfo", quotedComment);
        }
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected View createContentView() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        rootView = inflater.inflate(R.layout.comment_publish_menu, null, false);
        return rootView;
    }

    private void readArguments() {
        quotedComment = getArguments().getParcelable("postCommentInfo");
        // Both IDs default to 0 when the argument is missing.
        postId = getArguments().getLong("postId", 0);
        posterUserId = getArguments().getLong("posterUserId", 0);
    }

    @Override
    public void initViews() {
        readArguments();

        commentEdit = (EditText) rootView.findViewById(R.id.comment_edit);
        commentEdit.setLongClickable(true);
        commentEdit.addTextChangedListener(new TextWatcher() {
            String lastStr;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                lastStr = s.toString();
                prevSelection = commentEdit.getSelectionStart();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                currSelection = commentEdit.getSelectionStart();
            }

            @Override
            public void afterTextChanged(Editable s) {
                synchronized (s) {
                    // diff is how far the text is over the limit: 283 characters give 3 and get
                    // trimmed, while 280 or fewer give zero or less.
                    int diff = s.length() - 280;
                    // Runs before the "@" check, so mentions deleted by this edit leave the list
                    // even when the edit is consumed below.
                    removeStaleMentions(s);

                    // handle @ in
                    boolean consumed = handleMentionTrigger(diff, currSelection - prevSelection, s);
                    // The replace inside handleMentionTrigger changes s, which calls this watcher
                    // again, and that nested call does the trim and counter update, so they are
                    // skipped here.
                    if (consumed) {
                        return;
                    }

                    // setText inside trimToLimit also calls this watcher again; the nested call
                    // sees a diff of zero, so it does not trim a second time.
                    trimToLimit(diff);
                    updateCounter(commentEdit.getText());
                    currSelection = commentEdit.getSelectionStart();
                }

            }
        });
        commentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Gaining focus resets prevSelection, so the first edit is measured from the
                    // current caret.
                    prevSelection = commentEdit.getSelectionStart();
                }
            }
        });

        // buttons
        (rootView.findViewById(R.id.add_contacts)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 123 is the request code that onActivityResult checks to receive the picked
                // contacts.
                ContactChoiceModeActivity.startChoiceMode(CommentPublishFragment.this, getActivity().getString(R.string.post_tips_contacts), 2, 123);
            }
        });

        publishButton = ((Button) rootView.findViewById(R.id.publishcomment));
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitComment();
            }
        });

        ((Button) rootView.findViewById(R.id.dismiss_btn)).setOnClickListener(this::onDismissClick);

        inputCountView = (TextView) rootView.findViewById(R.id.input_textview);
        totalCountView = (TextView) rootView.findViewById(R.id.total_textview);

    }

    private void onDismissClick(View view) {
        if (callback != null) {
            // Closing the dialog without sending reports a failed publish with a null result.
            callback.onCommentPublished(false, null);
        }
        dismiss();

    }

    private boolean handleMentionTrigger(int diff, int lastInputChars, Editable s) {

        // Fires only when the text is not over the limit and exactly one character, an "@", was
        // just typed. Example: caret moves from 5 to 6 and index 5 holds "@", so it is removed,
        // currSelection goes back to 5 and the picker opens.
        if (diff <= 0 && lastInputChars == 1
                && s.length() >= currSelection
                && s.subSequence(prevSelection, currSelection).toString().equals("@")
                ) {
            // The typed "@" is removed because each picked contact is inserted with its own "@" in
            // insertMention.
            s.replace(prevSelection, currSelection, "");
            currSelection--;
            rootView.findViewById(R.id.add_contacts).callOnClick();
            return true;
        }

        return false;
    }

    /**
     * 按最大限制裁剪内容
     */
    private void trimToLimit(int diff) {
        if (diff > 0) {
            int lastSelectionEnd = commentEdit.getSelectionEnd();
            commentEdit.setText(commentEdit.getText()
                    .subSequence(0, 280));
            // The caret stays where it was if that is inside the trimmed text, otherwise it goes
            // to the end. For example, a caret at 285 after a paste moves to 280. prevSelection
            // follows it so the next edit is measured from there.
            if (lastSelectionEnd < 280) {
                commentEdit.setSelection(lastSelectionEnd);
                prevSelection = lastSelectionEnd;
            } else {
                commentEdit.setSelection(280);
                prevSelection = 280;
            }
        }
    }

    private void updateCounter(Editable s) {
        if (inputCountView != null) {
            // Remaining characters: 250 typed shows "30/280". Above the limit it shows "0/280" and
            // sets the view to selected.
            int n = 280 - s.length();
            if (n >= 0) {
                inputCountView.setText(n + "/280");
            } else {
                inputCountView.setText("0/280");
            }
            inputCountView.setSelected(n < 0);
        }
    }

    private void removeStaleMentions(Editable s) {
        if (mentionedUsers != null && !mentionedUsers.isEmpty()) {
            String sStr = s.toString();
            // Walks backwards so removing by index does not skip the next entry. Matching is by
            // substring, so a mention stays as long as "@" plus its nickname appears anywhere in
            // the text.
            for (int i = mentionedUsers.size() - 1; i > -1; i--) {
                int atNickIndex = sStr.indexOf("@" + mentionedUsers.get(i).getNickname());
                if (atNickIndex == -1) {
                    mentionedUsers.remove(i);
                }
            }
        }
    }


    @Override
    public void initData() {

        // The view model is scoped to this fragment.
        viewModel = ViewModelProviders.of(this).get(CommentPublishVM.class);
        // 设置数据项
        viewModel.setPostIds(postId, posterUserId);

        // 绑定数据发生改变后，做的事情。
        observeResult();

        if (quotedComment == null) {
            commentEdit.setHint(R.string.comment_post_publish_hint);
        } else {
            Resources res = getActivity().getResources();
            String hint = res.getString(R.string.comment_comment_publish_hint, quotedComment.nickname);
            commentEdit.setHint(hint);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard is shown after 100 ms. showKeyboardIfAttached skips it when getContext() returns
        // null.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                showKeyboardIfAttached();
            }
        }, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the contact picker's request code and only a non-null result. The list is
        // read under "WelretraUserList".
        if (requestCode == 123 && data != null) {
            addMentions(data.getParcelableArrayListExtra("WelretraUserList"));
        }
    }

    public void addMentions(List<WelretraContactUser> selectedContacts) {
        if (selectedContacts != null && !selectedContacts.isEmpty()) {
            // Each non-null contact is both listed and inserted. Duplicates are not filtered, so
            // picking the same user twice gives two entries and two bubbles.
            for (WelretraContactUser u : selectedContacts) {
                if (u != null) {
                    mentionedUsers.add(u);
                    String nickname = "@" + u.getNickname();
                    insertMention(nickname);
                }
            }
        }

        // Called even when nothing was picked; toggleSoftInput flips the keyboard's current state.
        showKeyboard();
    }

    public void showKeyboard() {
        InputMethodManager service = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        service.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void insertMention(String nickname) {
        String content = nickname + " ";

        // If no bubble can be drawn nothing is inserted, but addMentions has already listed the
        // user; the next edit's removeStaleMentions then drops that user, because the nickname is
        // not in the text.
        Bitmap bubble = TextBubbleUtils.drawTextBubble(getActivity(), content, 14, R.color.quote_user_color);
        if (bubble == null) {
            return;
        }
        ImageSpan span = new ImageSpan(getActivity(), bubble);
        SpannableString spanString = new SpannableString(content);
        // The span covers the whole "@nickname " text. The bubble image is drawn in its place, but
        // those characters still count toward the 280 limit and are what removeStaleMentions
        // searches for.
        spanString.setSpan(span, 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int pos = commentEdit.getSelectionStart();
        Editable editable = commentEdit.getEditableText();
        // Inserts at the caret when it lies inside the text. A caret at the end, or no caret (-1),
        // appends instead.
        if (pos >= 0 && pos < editable.length()) {
            editable.insert(pos, spanString);
        } else {
            editable.append(spanString);
        }
    }

    /**
     * 发送评论：做条件检测，成功后进入发表中的状态
     */
    private void submitComment() {
        final String content = commentEdit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(getActivity(), R.string.comment_content_null_tips, Toast.LENGTH_LONG).show();
            return;
        }

        // Normally unreachable, since the watcher trims to 280, but the content is checked again
        // before sending.
        if (content.length() > 280) {
            Toast.makeText(getActivity(), R.string.comment_post_maxlength_tips, Toast.LENGTH_LONG).show();
            return;
        }

        // tell parent progress, should be LoginAware activity
        ((LoginAwareActivity) getActivity()).showProgress();

        // tell callback start
        if (callback != null) {
            callback.onPublishStarted();
        }

        // 发送
        viewModel.publishComment(content, quotedComment, buildQuoteList());
    }

    /**
     * 尝试添加@用户
     */
    private List<QuoteInfo> buildQuoteList() {
        if (mentionedUsers == null || mentionedUsers.isEmpty()) {
            return null;
        } else {
            List<QuoteInfo> quoteList = new ArrayList<>();
            for (WelretraContactUser u : mentionedUsers) {
                quoteList.add(new QuoteInfo(u.getNickname(), u.getUserid()));
            }
            return quoteList;
        }
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard() {
        if (getContext() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void showKeyboardIfAttached() {
        if (getContext() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) commentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

    }

    @Override
    public void dismiss() {
        // 隐藏
        hideKeyboard();
        // dismissAllowingStateLoss does not throw when called after the activity has saved its
        // state, for example when a result arrives late.
        super.dismissAllowingStateLoss();
    }


    private void observeResult() {
        // The fragment is the lifecycle owner, so results are delivered only while it is started.
        viewModel.getPublishResult().observe(this, (data) -> handleResult(data));
    }

    private void handleResult(Resource<PostCommentInfo> result) {
        // hide progress
        if (result != null && result.status != Status.LOADING) {
            ((LoginAwareActivity)getActivity()).hideProgress();
            // hides keyboard
            hideKeyboard();
        }

        if (result != null && result.status == Status.SUCCESS) {
            // callback success
            if (callback != null) {
                callback.onCommentPublished(true, result.data);
            }
            // close itself
            dismiss();
        } else if (result != null && result.status == Status.ERROR) {
            if (!TextUtils.isEmpty(result.message)) {
                Toast.makeText(getContext(), result.message, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getContext(), R.string.comment_post_fail, Toast.LENGTH_LONG).show();
            }

            if (callback != null) {
                callback.onCommentPublished(false, null);
            }
        }
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    public void setCallback(CommentPublishCallback callback) {
        this.callback = callback;
    }

    public static interface CommentPublishCallback {
        void onPublishStarted();

        // if failed, result is null
        void onCommentPublished(boolean suc, PostCommentInfo result);

    }

}
