/*
 * Shows a block of text either read-only or editable, configured entirely by the intent extras
 * that the static starters write. In edit mode, a text watcher sets modified on any change. The
 * save menu item returns the trimmed text as modify_content with RESULT_OK. Back and up with
 * unsaved edits go through a discard confirmation. Blank text is refused with a toast unless the
 * empty extra allows it. Read-only mode drops key input and the save menu, and finishes without
 * setting a result.
 */
package com.welretra.radella.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.sytavik.welretra.lib.ui.ConfirmDialogFragment;
import com.sytavik.welretra.util.ToastUtil;
import com.welretra.radella.ui.base.ToolbarActivity;
import com.silkroadpk.meelan.R;

/**
 * mode: false 查看；true编辑
 * title: 标题
 * modified 内容是否更改。true 更改过;false 未更改
 * content 内容；初始内容
 * <p>
 * maxCount: 限制字数
 */
public class ChatGroupEditorActivity extends ToolbarActivity {
    //编辑状态 true 点击保存按钮   false 直接退出
    public boolean editMode = false;

    //title
    public String title;
    //content
    public String content;

    /**
     * Starts from the modified extra, so a caller can open the editor already counted as changed.
     * After that, any edit sets it to true, even one that restores the original text.
     */
    public boolean modified = false;

    /**
     * Requested visible line count; 0 or less keeps the layout's height.
     */
    public int lines;
    /**
     * Character limit, applied only in edit mode; 0 means no limit.
     */
    public int maxCount = 0;

    //内容是否可以为空
    public boolean empty = false;

    //用户输入输入
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_group_editor);

        // When extras are missing, the editor opens read-only and unmodified, with no line or
        // length limit, and blank text is not allowed.
        editMode = getIntent().getBooleanExtra("mode", false);
        content = getIntent().getStringExtra("content");
        modified = getIntent().getBooleanExtra("modified", false);
        title = getIntent().getStringExtra("title");
        lines = getIntent().getIntExtra("lines", 0);
        maxCount = getIntent().getIntExtra("maxCount", 0);
        empty = getIntent().getBooleanExtra("empty", false);

        setupToolbarWithTitle((Toolbar) findViewById(R.id.toolbar), title);

        editText = (EditText) findViewById(R.id.et);
        // The cursor moves to the end of the existing text only when editing.
        if (!TextUtils.isEmpty(content)) {
            editText.setText(content);
            if (editMode) {
                editText.setSelection(content.length());
            }
        }

        //查看模式下不可编辑
        if (!editMode) {
            // A null key listener blocks keyboard input while the text stays visible.
            editText.setKeyListener(null);
        } else {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    modified = true;
                }

                @Override
                public void afterTextChanged(Editable s) {
                    modified = true;
                }
            });
        }

        //设置行数
        if (lines > 0) {
            editText.getLayoutParams().height = (int) (editText.getLineHeight() * lines * 1.5);
            editText.requestLayout();
        }

        //设置内容长度
        if (editMode && maxCount > 0) {
            // Replaces any filters set by the layout with this single length filter.
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(maxCount);
            editText.setFilters(filters);
        }
    }


    /**
     * A result is set only in edit mode: RESULT_OK with the trimmed text when modified,
     * RESULT_CANCELED otherwise. Read-only leaves the result untouched. Calling
     * super.onBackPressed bypasses this class's own back handling, which would ask to discard.
     */
    private void saveAndFinish() {
        //判断是否是编辑对  true 编辑里面检查是否修改过
        if (editMode && modified) {
            //判断是否修改过
            String content = editText.getText().toString().trim();
            Intent intent = new Intent();
            intent.putExtra("modify_content", content);
            setResult(RESULT_OK, intent);
        } else if (editMode) {
            //取消只是编辑不是编辑页面直接退出
            setResult(RESULT_CANCELED);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Read-only mode has no save menu.
        if (!editMode) {
            return super.onCreateOptionsMenu(menu);
        }
        getMenuInflater().inflate(R.menu.menu_setnickname_mine, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!editMode) {
            return super.onPrepareOptionsMenu(menu);
        }

        // The save title is recolored with a fixed ARGB span each time the menu is prepared.
        // Returning false when the item is missing keeps the menu from being shown.
        super.onPrepareOptionsMenu(menu);

        //设置menu的字体颜色
        MenuItem item = menu.findItem(R.id.save);
        if (item == null) {
            return false;
        }

        SpannableString spanString = new SpannableString(item.getTitle());
        spanString.setSpan(new ForegroundColorSpan(0xFF00BA5F), 0, spanString.length(), 0);
        item.setTitle(spanString);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Save is consumed in both modes but only acts in edit mode, and only after the blank
        // check.
        if (item.getItemId() == R.id.save) {
            //编辑模式点击才会有提交操作
            if (editMode) {
                //如果内容是空 提示
                if (isBlankNotAllowed()) {
                    ToastUtil.showToast(this, R.string.chat_group_editor_empty_tip);
                } else {
                    saveAndFinish();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true when the trimmed text is empty and blank content is not allowed.
     * Whitespace-only text counts as blank; three spaces trim to empty.
     */
    private boolean isBlankNotAllowed() {
        if (empty) {
            return false;
        }

        String text = editText.getText().toString().trim();
        if (text.isEmpty()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // With unsaved edits, up navigation either warns about blank text or asks to discard, and
        // returns false so nothing else navigates. Otherwise it leaves like back.
        if (hasUnsavedEdits()) {
            if (isBlankNotAllowed()) {
                ToastUtil.showToast(this, R.string.chat_group_editor_empty_tip);
            } else {
                confirmDiscard();
            }
            return false;
        }
        super.onBackPressed();
        return true;
    }


    //只有进入编辑页面  跟 修改内容 判读用户是否放弃 编辑状态
    private boolean hasUnsavedEdits() {
        return editMode && modified;
    }

    /**
     * Same rule as up navigation: unsaved edits are never dropped without the dialog, and blank
     * text blocks leaving until it is filled.
     */
    @Override
    public void onBackPressed() {
        //用户是否弃权
        if (hasUnsavedEdits()) {
            if (isBlankNotAllowed()) {
                ToastUtil.showToast(this, R.string.chat_group_editor_empty_tip);
            } else {
                confirmDiscard();
            }
            return;
        }
        super.onBackPressed();
    }

    /**
     * The dialog cannot be dismissed by touching outside. Its dismiss event is observed with this
     * activity as lifecycle owner.
     */
    private void confirmDiscard() {
        ConfirmDialogFragment dialog = new ConfirmDialogFragment();

        Bundle args = new Bundle();
        args.putString("desc", getString(R.string.chat_group_setting_edit_drop));
        args.putBoolean("cancel_outside", false);
        dialog.setArguments(args);

        dialog.getDismissEvent().observe(this, this::onDiscardConfirmed);
        dialog.show(getSupportFragmentManager(), ConfirmDialogFragment.class.getSimpleName());
    }

    /**
     * Only a true result leaves, and it goes through super.onBackPressed so the dialog is not
     * asked again. No result is set here, so a caller waiting for one gets RESULT_CANCELED.
     */
    private void onDiscardConfirmed(Boolean result) {
        if (result) {
            super.onBackPressed();
        }
    }


    //只读模式
    public static void startReadOnly(Fragment fragment, String title, String content, int lines) {
        Intent intent = new Intent();
        intent.setClass(fragment.getContext(), ChatGroupEditorActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("mode", false);
        intent.putExtra("modified", false);
        intent.putExtra("lines", lines);
        intent.putExtra("maxCount", 0);
        fragment.startActivity(intent);
    }


    //编辑模式
    public static void startEditForResult(Fragment fragment, int request, String title, String content, boolean modified
            , int lines, int maxCount) {
        startEditForResultAllowEmpty(fragment, request, title, content, modified, false, lines, maxCount);
    }

    /**
     * The request code comes back to the fragment's onActivityResult, with modify_content on
     * success.
     */
    public static void startEditForResultAllowEmpty(Fragment fragment, int request, String title, String content, boolean modified
            , boolean empty, int lines, int maxCount) {
        Intent intent = new Intent();
        intent.setClass(fragment.getContext(), ChatGroupEditorActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("mode", true);
        intent.putExtra("modified", modified);
        intent.putExtra("lines", lines);
        intent.putExtra("maxCount", maxCount);
        intent.putExtra("empty", empty);

        fragment.startActivityForResult(intent, request);
    }
}
