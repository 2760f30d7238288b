/*
 * Screen for sending a request to join a group. onCreate fills groupId and groupName from the
 * launch extras through the router, gets JoinGroupApplyMV, sets up the toolbar, prefills the
 * request text and starts observing results. Save sends the non-empty text through the ViewModel
 * and shows progress. The result observer hides progress and, depending on the response code,
 * either closes the screen, opens the group chat, or shows an error and stays open.
 */
package com.welretra.radella.im.chat;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.hyphenate.chat.EMConversation;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.protocol.model.Qun.QunItemInfo;
import com.sytavik.welretra.response.ApiResponse;
import com.welretra.radella.im.R;
import com.welretra.radella.im.ImUtils;
import com.sytavik.welretra.lib.util.StatusBarHelper;

public class JoinGroupApplyActivity extends LoginAwareActivity {


    public long groupId;
    public String groupName;

    private EditText etInput;
    private JoinGroupApplyMV mvJoinGroupApply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_group_apply);
        // Injection must come before initInput, because the prefilled text is formatted with
        // groupName, and before any joinGroup call that uses groupId.
        com.alibaba.android.arouter.launcher.ARouter.getInstance().inject(this);
        mvJoinGroupApply = ViewModelProviders.of(this).get(JoinGroupApplyMV.class);
        initToolbar();
        initInput();
        observeJoinResult();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        StatusBarHelper.applyStatusBarMargin(this, toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getSupportActionBar().setTitle(getString(R.string.im_chat_group_authentication));

    }

    private void initInput() {
        etInput = findViewById(R.id.et);
        // The field starts with a default request text built from the group name. The user can
        // edit it or clear it.
        etInput.setText(getString(R.string.im_chat_group_authentication_format, groupName));
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = etInput.getText().toString();
                // Only an empty string is rejected; text made only of spaces is still sent.
                if (TextUtils.isEmpty(msg)) {
                    Toast.makeText(getBaseContext(), R.string.im_joingroup_content_null_tips, Toast.LENGTH_SHORT).show();
                    return;
                }
                showProgress();
                mvJoinGroupApply.joinGroup(groupId, msg);
            }
        });
    }

    private void observeJoinResult() {
        mvJoinGroupApply.getResultLiveData().observe(this, new Observer<ApiResponse<QunItemInfo>>() {
            @Override
            public void onChanged(ApiResponse<QunItemInfo> resp) {
                // The progress indicator is hidden before the null check, so it clears even when
                // no response body arrives.
                hideProgress();
                if (resp == null) {
                    return;
                }
                String err = getString(R.string.im_msgs_error_inner);
                // Code 32002 shows the server message if there is one and closes the screen. Code
                // 32006 refreshes the group, opens its group chat and closes. Any other code,
                // including the -1 that JoinGroupApplyMV posts on a request error, shows the
                // server message or a generic error and keeps the screen open for another try.
                switch (resp.getCode()) {
                    case 32002:
                        if (!TextUtils.isEmpty(resp.getMessage())) {
                            Toast.makeText(getBaseContext(), resp.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        finish();
                        break;
                    case 32006:
                        ImUtils.refreshQun(groupId);
                        ChatActivity.startChat(getBaseContext(), EMConversation.EMConversationType.GroupChat, groupId);
                        finish();
                        break;
                    default:
                        if (!TextUtils.isEmpty(resp.getMessage())) {
                            err = resp.getMessage();
                        }
                        Toast.makeText(getBaseContext(), err, Toast.LENGTH_SHORT).show();
                        break;
                }
            }

        });
    }

    /**
     * Routes to this activity with the id and name extras that the generated injector reads back
     * in onCreate.
     */
    public static void start(long groupId, String groupName) {
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/im/joingroupapply")
                .withLong("id", groupId)
                .withString("name", groupName)
                .navigation();

    }
}
