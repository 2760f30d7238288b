/*
 * Retrofit converter factory placed in front of the next response-body converter. It reads the
 * whole body into memory and hands a rebuilt body to the next converter. If that converter throws
 * MalformedJsonException, it sends the raw body text and the exception to Crashlytics before
 * rethrowing. The original response body is closed in every case.
 */
package com.sytavik.welretra.network;

import com.crashlytics.android.Crashlytics;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import okio.Buffer;
import retrofit2.Converter;
import retrofit2.Retrofit;

public class LoggingConverterFactory extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type,
                                                 Annotation[] annotations, Retrofit retrofit) {
        // Looks up the converter registered after this factory, so this factory has to be added
        // earlier in the Retrofit converter list.
        final Converter<ResponseBody, ?> delegate = retrofit.nextResponseBodyConverter(this, type, annotations);
        return responseBody -> convertLogged(delegate, responseBody);
    }

    private static Object convertLogged(Converter<ResponseBody, ?> delegate, ResponseBody response) throws IOException {
        try {
            // reading the body consumes it, so buffer the content and keep a copy to log if parsing fails
            Buffer buffer = new Buffer();
            response.source().readAll(buffer);

            // The rebuilt body reads from buffer, which the delegate drains as it parses. That is
            // why a separate copy is kept for logging.
            ResponseBody newResponse = ResponseBody.create(response.contentType(), response.contentLength(),buffer);
            Buffer bodyCopy = new Buffer();
            buffer.copyTo(bodyCopy,  0, buffer.size());
            try {
                return delegate.convert(newResponse);
            } catch (Exception e) {
                if (e instanceof MalformedJsonException) {
                    // Only malformed-JSON errors log the body; any other exception is rethrown
                    // without logging.
                    Crashlytics.log("MalformedJson:" + bodyCopy.readUtf8());
                    Crashlytics.logException(e);
                }
                throw e;
            }
        } finally {
            // Closes the network response even when conversion fails. The delegate works only on
            // the in-memory copy.
            response.close();
        }
    }
}
