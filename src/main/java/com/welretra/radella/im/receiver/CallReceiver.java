package com.welretra.radella.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welretra.radella.im.chat.facechat.VideoCallActivity;
import com.welretra.radella.im.chat.facechat.VoiceCallActivity;

/**
 * The IM client's incoming-call broadcast (extras "from", the caller, "type", video or voice,
 * and "channel"): opens the incoming call screen.
 */
public class CallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String from = intent.getStringExtra("from"), channel = intent.getStringExtra("channel");
        long caller;
        try {
            caller = Long.parseLong(from);
        } catch (RuntimeException e) {
            return;
        }
        if ("video".equals(intent.getStringExtra("type"))) {
            VideoCallActivity.startRecCall(caller, channel);
        } else {
            VoiceCallActivity.navigateToRecCall(caller, channel);
        }
    }
}
