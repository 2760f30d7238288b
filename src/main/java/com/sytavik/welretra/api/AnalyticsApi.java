package com.sytavik.welretra.api;

import com.sytavik.welretra.protocol.model.AnalyticsData;
import com.sytavik.welretra.response.ApiResponse;

import f.c.k;
import f.c.o;

import io.b.n;

import java.util.List;

public interface AnalyticsApi {
    @k(a = "actionid: 7001")
    @o(a = "analytics")
    n<ApiResponse<SharedInstance>> uploadAnalytics(@f.c.a_2 List<AnalyticsData> data);

}
