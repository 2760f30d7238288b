/*
 * Retrofit definitions for multipart uploads to the file server: whole-file uploads to the files
 * path and sliced uploads to the slicedfiles path. Each request carries a description part and a
 * file part.
 */
package com.sytavik.welretra.api;

import com.sytavik.welretra.protocol.model.MediaUploadResult;
import com.sytavik.welretra.response.ApiResponse;

import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public interface FileUploadApi {

    @Multipart
    @POST("files")
    Observable<ApiResponse<MediaUploadResult>> uploadFile(@Part("description") RequestBody description,
                                                 @Part MultipartBody.Part file);

    /**
     * Same upload as uploadFile, plus a type query parameter that tells the server what kind of
     * file it receives.
     */
    @Multipart
    @POST("files")
    Observable<ApiResponse<MediaUploadResult>> uploadFileWithType(@Part("description") RequestBody description,
                                                 @Part MultipartBody.Part file,
                                                 @Query("type") String fileType);

    /**
     * Returns a plain Retrofit Call rather than an Observable, so the caller runs it with execute
     * or enqueue. Slice metadata travels in headers, and id and sign travel as query parameters.
     * Retrofit omits a null query value, so passing a null id lets the signing interceptor add its
     * own id and sign; passing an id keeps the caller's values.
     */
    @Multipart
    @POST("slicedfiles")
    retrofit2.Call<ApiResponse<MediaUploadResult>> uploadSlice(@Part("description") RequestBody description,
                                                      @Part MultipartBody.Part file,
                                                      @Header("slice-extension") String extension,
                                                      @Header("slice-range")  String sliceRange,
                                                      @Header("slice-index") String sliceIndex,
                                                      @Query("id") String id,
                                                      @Query("sign") String sign);
}
