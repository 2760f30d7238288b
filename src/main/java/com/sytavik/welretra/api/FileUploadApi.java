package com.sytavik.welretra.api;

import com.sytavik.welretra.protocol.model.MediaUploadResult;
import com.sytavik.welretra.response.ApiResponse;

import f.c.i;
import f.c.l;
import f.c.o;
import f.c.q;
import f.c.t;

import io.b.n;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public interface FileUploadApi {

    @l
    @o(a = "files")
    n<ApiResponse<MediaUploadResult>> uploadFile(@q(a = "description") RequestBody description,
                                                 @q MultipartBody.Part file);

    @l
    @o(a = "files")
    n<ApiResponse<MediaUploadResult>> uploadFileWithType(@q(a = "description") RequestBody description,
                                                 @q MultipartBody.Part file,
                                                 @t(a = "type") String fileType);

    @l
    @o(a = "slicedfiles")
    f.b_2<ApiResponse<MediaUploadResult>> uploadSlice(@q(a = "description") RequestBody description,
                                                      @q MultipartBody.Part file,
                                                      @i(a = "slice-extension") String extension,
                                                      @i(a = "slice-range")  String sliceRange,
                                                      @i(a = "slice-index") String sliceIndex,
                                                      @t(a = "id") String id,
                                                      @t(a = "sign") String sign);
}
