/*
 * Retrofit endpoint that posts a list of analytics records as the request body to the analytics
 * path with action id header 7001. The reply payload is typed as SharedInstance.
 */
package com.sytavik.welretra.api;

import com.sytavik.welretra.protocol.model.AnalyticsData;
import com.sytavik.welretra.response.ApiResponse;

import retrofit2.http.Headers;
import retrofit2.http.POST;

import io.reactivex.Observable;

import java.util.List;

public interface AnalyticsApi {
    @Headers("actionid: 7001")
    @POST("analytics")
    Observable<ApiResponse<SharedInstance>> uploadAnalytics(@retrofit2.http.Body List<AnalyticsData> data);

}
