/*
 * Retrofit converter factory that sends a response to the next converter only when its body may
 * have content. It yields null when the declared length rules content out.
 */
package com.sytavik.welretra.network;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

public class  NullSafeConverterFactory extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type,
                                                 Annotation[] annotations, Retrofit retrofit) {
        final Converter<ResponseBody, ?> delegate = retrofit.nextResponseBodyConverter(this, type, annotations);
        return responseBody -> convertIfNotEmpty(delegate, responseBody);
    }

    private static Object convertIfNotEmpty(Converter<ResponseBody, ?> delegate, ResponseBody response) throws IOException {
        // A length of -1 means unknown, so the body is still converted. Only a declared length of
        // 0, or another negative value, returns null and skips parsing.
        if (response.contentLength() > 0 || response.contentLength() == -1) {
            return delegate.convert(response);
        }
        return null;
    }
}
