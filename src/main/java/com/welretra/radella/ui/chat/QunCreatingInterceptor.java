/*
 * Intercepts ARouter navigation to "/chat/group/create". For that path it opens the members picker
 * with the context saved in init and interrupts the navigation. Every other path continues
 * unchanged.
 */
package com.welretra.radella.ui.chat;

import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.welretra.radella.ui.members.IntentLauncher;
import com.welretra.radella.ui.members.MembersPickerActivity;

public class QunCreatingInterceptor implements IInterceptor {
    Context context;

    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        if (postcard.getPath().equals("/chat/group/create")) {
            // The uid list is null here, whereas openMembersPicker in QunCreatingActivity passes
            // the current members.
            MembersPickerActivity.startForUserIds(IntentLauncher.forContext(context), true, null);
            callback.onInterrupt(null);
        } else {
            callback.onContinue(postcard);
        }
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }
}
