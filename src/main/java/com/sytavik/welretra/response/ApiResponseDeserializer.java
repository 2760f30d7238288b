/*
 * Gson deserializer that turns a JSON object with "resultcode", "result" and "data" members into
 * an ApiResponse. On code 0, "data" is deserialized to the response's type argument. On any other
 * code, the data is ignored and the response goes to the EncryptionInterceptor callback; if that
 * returns true, the response is wrapped with ModelHolder.of and posted on the default EventBus. A
 * static counter tracks how many responses were parsed.
 */
package com.sytavik.welretra.response;

import android.content.Context;
import android.os.SystemClock;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sytavik.welretra.event.ModelHolder;
import com.sytavik.welretra.protocol.EncryptionInterceptor;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ApiResponseDeserializer implements JsonDeserializer {
    private Context context;
    private EncryptionInterceptor callback;
    private static long requestCount = 0;
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return parseResponse(json, typeOfT, context);
    }

    public ApiResponseDeserializer(Context context, EncryptionInterceptor callback) {
        // Keeps the application context rather than the caller's context, so no shorter-lived
        // context is held.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }


    public ApiResponse parseResponse(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        SystemClock.elapsedRealtime();
        // Static, so the count is shared across all instances.
        requestCount++;
        JsonObject jsonResp=json.getAsJsonObject();
        ApiResponse transformed = new ApiResponse<>();
        // Both members must be present: a missing "resultcode" or "result" makes get return null
        // and the following call throw.
        int resultCode = jsonResp.get("resultcode").getAsInt();
        transformed.setCode(jsonResp.get("resultcode").getAsInt());
        transformed.setMessage(jsonResp.get("result").getAsString());
        if (resultCode == 0) {
            JsonElement data = jsonResp.get("data");
            if (data != null) {
                // typeOfT must be parameterized, for example ApiResponse<User>, whose first type
                // argument User is what "data" is parsed as. A raw ApiResponse type fails this
                // cast.
                Object dataObject = context.deserialize(data, ((ParameterizedType) typeOfT).getActualTypeArguments()[0]);
                transformed.setData(dataObject);
            }

        } else {
            if (callback != null) {
                // The callback decides which error responses are broadcast; a response is posted
                // to subscribers only when it returns true.
                if (callback.handleApiResponse(transformed)) {
                    EventBus.getDefault().post(ModelHolder.of(transformed));
                }
            }
        }
        return transformed;
    }

}
