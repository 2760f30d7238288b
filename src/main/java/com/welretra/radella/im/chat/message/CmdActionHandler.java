/*
 * Parses the JSON action string of an incoming command message and acts on its acttype field: case
 * 2 refreshes contacts, case 3 uploads the compressed IM logs, and case 1 marks the user id in
 * content as a friend and posts it on the EventBus. The log path runs two network calls in
 * sequence. It uploads the archive first, then reports the returned path in a LogEvent, chaining
 * the calls with flatMap on the io scheduler. Both result callbacks are empty.
 */
package com.welretra.radella.im.chat.message;

import android.text.TextUtils;

import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.AppComponent;
import com.sytavik.welretra.api.CacheRegistry;
import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.event.CountedValue;
import com.sytavik.welretra.protocol.model.LogEvent;
import com.sytavik.welretra.protocol.model.MediaUploadResult;
import com.sytavik.welretra.response.ApiResponse;
import com.welretra.radella.common.RxTransformers;
import com.welretra.radella.im.ContactManager;
import com.welretra.radella.im.ImManager;

import io.reactivex.functions.Function;
import io.reactivex.ObservableSource;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class CmdActionHandler {
    /**
     * A missing acttype reads as 0 and falls to default. Any cast, JSON or number-parsing
     * exception is caught and only printed, so a bad command never propagates to the caller.
     */
    public static void handleActionMessage(EMMessage message) {
        try {
            EMCmdMessageBody cmdBody = (EMCmdMessageBody) message.getBody();
            JSONObject action = new JSONObject(cmdBody.action());
            int actionType = action.optInt("acttype", 0);
            switch (actionType) {
                case 2:
                    ContactManager.getInstance().refresh();
                    break;
                case 3:
                    uploadImLog();
                    break;
                case 1: {
                    String content = action.optString("content");
                    if(TextUtils.isEmpty(content)){
                        break;
                    }
                    // content must be a decimal user id. For example "42" marks uid 42 and posts a
                    // CountedValue wrapping 42. "4x" makes Long.valueOf throw before markAsFriend
                    // runs, and the outer catch absorbs it.
                    ContactManager.getInstance().markAsFriend(Long.valueOf(content));
                    CountedValue countedValue = new CountedValue(Long.valueOf(content));
                    EventBus.getDefault().post(countedValue);
                    break;
                }
                default:
                    break;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void uploadImLog() {
        // The IM context is cast to AppComponent to reach its file uploader. compressLogs supplies
        // the archive path, and if no file exists there the upload is skipped silently.
        AppComponent appComponent = (AppComponent) ImManager.getInstance().getContext();
        File logFile = new File(ImManager.getInstance().compressLogs());
        if(!logFile.exists()){
            return;
        }
        // unwrapResponse turns the upload response into its MediaUploadResult. The uploaded path
        // is then stored in the extend field of a LogEvent, so the second call records where the
        // archive went.
        appComponent.getFileUploader().uploadArchive(logFile)
            .compose(RxTransformers.<MediaUploadResult>unwrapResponse(false))
            .flatMap(new Function<MediaUploadResult, ObservableSource<ApiResponse<SharedInstance>>>() {
                @Override
                public ObservableSource<ApiResponse<SharedInstance>> apply(MediaUploadResult uploadResult) {
                    LogEvent logEvent = new LogEvent();
                    logEvent.type = "Get IM Log by CMD Message";
                    logEvent.typename = "";
                    logEvent.extend = uploadResult.imagepath;
                    return CacheRegistry.getPrimaryItem().logEvent(logEvent);
                }
            })
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(response -> onLogUploaded(response), error -> onLogUploadError(error));
    }

    private static void onLogUploaded(ApiResponse response) {

    }

    private static void onLogUploadError(Throwable error) {}
}
