/*
 * Favorites or unfavorites a post through the app's API. favorite and unfavorite pass a delta of 1
 * or -1 into postFavorite, which builds the request and chains handlePostResult onto the response,
 * subscribed on the io scheduler. On success, handlePostResult broadcasts an EventBus message and
 * reports a follow-up post event. Whenever the favorite call returns a response, that response is
 * what the caller receives; the event report's result or error is discarded.
 */
package com.welretra.radella.common;

import android.content.Context;

import com.sytavik.welretra.AppComponent;
import com.sytavik.welretra.api.WelretraApi;
import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.event.DefaultMessage;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.protocol.model.FavoritesPostParam;
import com.sytavik.welretra.protocol.model.PostEventParam;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

public class FavoriteHelper {
    private static WelretraApi getRepository(Context context) {
        // The application object must implement AppComponent, or this cast throws
        // ClassCastException.
        AppComponent component = (AppComponent) context.getApplicationContext();
        WelretraApi accountApi = component.getAccountApi();
        return accountApi;
    }

    private static Observable<ApiResponse<SharedInstance>> postFavorite(Context context,
                                                               long postid, long posterUserId, int deltaFav) {
        FavoritesPostParam param = new FavoritesPostParam();
        param.posteruserid = posterUserId;
        param.postid = postid;
        param.type = deltaFav;
        // The deferred flatMap captures only the application context, so the passed-in context,
        // for example an activity, is not held by the pending request.
        Context appContext = context.getApplicationContext();
        return getRepository(appContext)
                .favoritePost(param)
                .flatMap((resp) -> {
                    return handlePostResult(deltaFav, postid, posterUserId, appContext, resp);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    private static ObservableSource handlePostResult(int deltaFav, long postid, long posterUserId, Context appContext, ApiResponse resp) {
        // Code 0 is the only success. Any other code passes the response straight through, with no
        // message and no event report.
        if (resp.getCode() == 0) {
            // A delta other than 1 or -1 posts no EventBus message but still reports an event.
            if (deltaFav == 1) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new DefaultMessage(1, null));
            } else if(deltaFav == -1) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new DefaultMessage(16,null));
            }

            PostEventParam eventParam = new PostEventParam();
            // Event type 36 is used for a favorite and 37 for any other delta, including -1.
            eventParam.eventtype = deltaFav == 1 ? 36 : 37;
            eventParam.targetpostid = postid;
            eventParam.targetuserid = posterUserId;
            // If the report fails, onErrorReturnItem substitutes the original response, so a
            // reporting error does not fail the favorite.
            return getRepository(appContext).reportPostEvent(eventParam)
                    .map((finalResp) -> keepOriginal(resp, finalResp))
                    .onErrorReturnItem(resp);
        } else {
            return Observable.just(resp);
        }
    }

    public static Observable<ApiResponse<SharedInstance>> favorite(Context context, long postid, long posterUserId) {
        return postFavorite(context, postid, posterUserId, 1);
    }

    public static Observable<ApiResponse<SharedInstance>> unfavorite(Context context, long postid, long posterUserId) {
        return postFavorite(context, postid, posterUserId, -1);
    }

    /**
     * eventResult is ignored; the map step uses this to swap the report's result back for the
     * original favorite response.
     */
    private static ApiResponse keepOriginal(ApiResponse original, ApiResponse eventResult) {
        return original;
    }
}
