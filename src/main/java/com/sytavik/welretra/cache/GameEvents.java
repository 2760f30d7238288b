/*
 * Sends one game event for the given app id through the account API and discards both the result
 * and any error.
 */
package com.sytavik.welretra.cache;

import android.content.Context;

import com.sytavik.welretra.AppComponent;
import com.sytavik.welretra.api.WelretraApi;
import com.sytavik.welretra.protocol.model.ObjectActionEvent;

public class GameEvents {
    public static void sendGameEvent(Context context, long appId) {
        if (context == null) {
            return;
        }
        // The cast assumes the application object implements AppComponent; any other type throws
        // ClassCastException.
        AppComponent app = (AppComponent)context.getApplicationContext();
        ObjectActionEvent data = ObjectActionEvent.gameEvent(appId);
        WelretraApi welretraApi = app.getAccountApi();
        if(welretraApi == null) {
            return;
        }
        // The empty consumers ignore success and error alike, so callers get no feedback.
        welretraApi.logObjectAction(data).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(),
                io.reactivex.internal.functions.Functions.emptyConsumer());
    }
}
