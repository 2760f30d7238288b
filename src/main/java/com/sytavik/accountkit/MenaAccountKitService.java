/*
 * Refreshes the session periodically based on start commands. A null intent starts the alarm
 * scheduler, the tick action tries a refresh, and any other intent stops the service.
 */
package com.sytavik.accountkit;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.common.Nothing;
import com.sytavik.accountkit.internal.AccountKit;
import com.sytavik.accountkit.internal.request.AlarmScheduler;
import com.sytavik.accountkit.internal.util.NetworkUtil;

public class MenaAccountKitService extends Service {
    public MenaAccountKitService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            AlarmScheduler.start(this);
        } else if("com.mean.accountkit.service.tick".equals(intent.getAction())){
            startRefreshToken();
        } else {
            stopSelf();
        }
        // Returns the base Service value, which decides whether the system restarts the service
        // with a null intent.
        return super.onStartCommand(intent, flags, startId);
    }

    private void startRefreshToken(){
        // A refresh runs only while the app is in the foreground and online. Otherwise the service
        // stops without scheduling another tick.
        if(!AlarmScheduler.isInForeground(this)) {
            stopSelf();
            return;
        }

        if(!NetworkUtil.isNetworkConnected(this)){
            stopSelf();
            return;
        }

        AccountKit.refreshSession(new Callback<Nothing>() {
            @Override
            public void onResult(int code, String msg, Nothing value) {
                // Only a successful refresh (code 0) schedules the next tick, so a failure ends
                // the cycle until the service is started again.
                if (code == 0){
                    AlarmScheduler.scheduleTick(MenaAccountKitService.this);
                }
                stopSelf();
            }
        });

    }

}
