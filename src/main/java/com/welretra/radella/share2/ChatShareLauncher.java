/*
 * Launches the chat receiver picker for a result, waits on the event bus for the picker's
 * completion event, and then shows a confirmation dialog built from a ShareTarget. The target
 * supplies the dialog's layout, image, texts and extra view binding, and it performs the share
 * itself. The instance subscribes to the bus when it is built and unsubscribes only when onResult
 * is called.
 */
package com.welretra.radella.share2;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.sytavik.welretra.lib.ui.BaseActivity;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.lib.ui.ResultCallback;
import com.welretra.radella.helper.ValueCallback;
import com.welretra.radella.model.ContactItem;
import com.welretra.radella.ui.chat.ChatReceiverPickerActivity;
import com.welretra.radella.ui.widget.MessageDialog;
import com.silkroadpk.meelan.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatShareLauncher implements ResultCallback {

    private int requestCode = 43981;
    /**
     * Sent to the picker as the "SupportType" extra. create sets it to 0, 2 or 3.
     */
    private int supportType = 0;
    private ContactItem selectedItem;
    protected Context context;
    private ShareTarget target;

    /**
     * The constructor is private so that instances come only from create, which sets target right
     * after it. showConfirmDialog depends on target being set.
     */
    private ChatShareLauncher() {
        EventBus.getDefault().register(this);
    }

    @Override
    public int getResultCode() {
        return requestCode;
    }

    public void setSupportType(int supportType) {
        this.supportType = supportType;
    }

    @Override
    public void attach(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ChatReceiverPickerActivity.class);
        intent.putExtra("SupportType", supportType);
        activity.startActivityForResult(intent, requestCode);
        context = activity.getApplicationContext();
    }

    private void unregisterBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResult(int requestCode, Intent data) {
        // Unsubscribes whatever the code or data is, so no later PickCompleteEvent reaches this
        // instance.
        unregisterBus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiverSelected(ChatReceiverPickerActivity.PickCompleteEvent event) {
        this.selectedItem = event.item;
        final ContactItem contact = event.item;
        showConfirmDialog(contact, event.activity);
    }

    protected void showConfirmDialog(final ContactItem item, final LoginAwareActivity activity) {
        final MessageDialog dialog = MessageDialog.create(activity)
                .setLayoutRes(target.getLayoutRes());

        dialog.setImageUrl(target.getThumbUrl(item));
        // Type 0 gets the portrait placeholder. Every other type gets the group placeholder.
        if (item.getType() == 0) {
            dialog.setImageRes(R.mipmap.default_portrait);
        } else {
            dialog.setImageRes(R.mipmap.default_group);
        }

        dialog.setTitle(target.getTitle(item));
        dialog.setSubtitle(target.getDescription(item));

        // resolveItem may swap the picked item. BaseShareTarget returns it unchanged, while the
        // user-card target returns the contact it built for its own id.
        dialog.setReceiver(target.resolveItem(item));
        // Dismissing the dialog both shares and finishes the picker activity, with RESULT_OK.
        dialog.setOnDismiss(new Runnable() {
            @Override
            public void run() {
                target.onShare(item);
                activity.setResult(android.app.Activity.RESULT_OK);
                activity.finish();
            }
        });
        // Binding waits until the layout is inflated, because bindView looks up views inside it.
        dialog.setOnInflated(new ValueCallback<View>() {
            @Override
            public void onResult(View container) {
                target.bindView(container, item);
            }
        });
        dialog.show();
    }

    public static ChatShareLauncher create(final ShareTarget target) {
        ChatShareLauncher launcher = new ChatShareLauncher();
        launcher.target = target;
        // Asks the target with a default of 2 and maps the answer: 1 becomes 2, 2 becomes 3, and
        // anything else becomes 0. The user-card target answers 2, giving 3. BaseShareTarget
        // answers 9, giving 0.
        int supportType = target.getSupportType(2);
        if (supportType == 1) {
            launcher.setSupportType(2);
        } else if (supportType == 2) {
            launcher.setSupportType(3);
        } else {
            launcher.setSupportType(0);
        }
        return launcher;
    }


}
