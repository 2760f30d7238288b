package com.sytavik.welretra.cache;

import android.content.Context;

import com.sytavik.welretra.AppComponent;
import com.sytavik.welretra.api.WelretraApi;
import com.sytavik.welretra.protocol.model.ObjectActionEvent;

public class GameEvents {
    /**
     * Returns silently when the context is null or no API is available. The logging result is
     * ignored.
     */
    public static void sendGameEvent(Context context, long appId) {
        if (context == null) {
            return;
        }
        AppComponent app = (AppComponent)context.getApplicationContext();
        ObjectActionEvent data = ObjectActionEvent.gameEvent(appId);
        WelretraApi welretraApi = app.getAccountApi();
        if(welretraApi == null) {
            return;
        }
        welretraApi.logObjectAction(data).b(io.b.h.a_2.b()).a(io.b.h.a_2.b()).a(io.b.e.b.a_2.b(),
                io.b.e.b.a_2.b());
    }
}
