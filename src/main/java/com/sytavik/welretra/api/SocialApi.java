/*
 * Retrofit endpoint that posts role parameters as the body to the social path with action id
 * header 2, returning a Role.
 */
package com.sytavik.welretra.api;

import com.sytavik.welretra.protocol.model.Role;
import com.sytavik.welretra.protocol.model.RoleParam;
import com.sytavik.welretra.response.ApiResponse;

import retrofit2.http.Headers;
import retrofit2.http.POST;

import io.reactivex.Observable;

public interface SocialApi {
    @Headers("actionid: 2")
    @POST("social")
    Observable<ApiResponse<Role>> fetchRole(@retrofit2.http.Body RoleParam roleParam);
}
