/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2), which is not served; not the real
 * library: the members that the app calls. Reads a range of an http(s) URI with OkHttp and reports the transfer to its listener.
 */
package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpDataSource implements HttpDataSource {
    private final Call.Factory callFactory;
    private final String userAgent;
    private final TransferListener listener;
    private DataSpec spec;
    private Response response;
    private InputStream stream;

    public OkHttpDataSource(Call.Factory callFactory, String userAgent, TransferListener listener) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        spec = dataSpec;
        if (listener != null) listener.onTransferInitializing(this, dataSpec, true);
        Request.Builder request = new Request.Builder().url(dataSpec.uri.toString()).header("User-Agent", userAgent);
        if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
            request.header("Range", "bytes=" + dataSpec.position + "-"
                    + (dataSpec.length != C.LENGTH_UNSET ? String.valueOf(dataSpec.position + dataSpec.length - 1) : ""));
        }
        response = callFactory.newCall(request.build()).execute();
        if (!response.isSuccessful()) {
            int code = response.code();
            response.close();
            // A failing status gives a plain IOException holding only the code, while ExoPlayer
            // throws HttpDataSource.InvalidResponseCodeException, which also carries the response
            // headers and the DataSpec.
            throw new IOException("Response code: " + code);
        }
        stream = response.body().byteStream();
        long length = response.body().contentLength();
        if (response.code() == 200 && dataSpec.position > 0) {
            // the server sent the whole file: skip to the asked position
            long skip = dataSpec.position;
            while (skip > 0) skip -= stream.skip(skip);
            if (length != C.LENGTH_UNSET) length -= dataSpec.position;
        }
        if (listener != null) listener.onTransferStart(this, dataSpec, true);
        return dataSpec.length != C.LENGTH_UNSET ? dataSpec.length : length;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        // Reads are not capped at dataSpec.length, so after a 200 reply they can run past the
        // asked range; ExoPlayer stops each read at the bytes still to read and then returns
        // C.RESULT_END_OF_INPUT.
        int count = stream.read(buffer, offset, readLength);
        if (count > 0 && listener != null) listener.onBytesTransferred(this, spec, true, count);
        return count;
    }

    @Override
    public Uri getUri() {
        return spec == null ? null : spec.uri;
    }

    @Override
    public void close() throws IOException {
        if (response != null) {
            response.close();
            response = null;
            if (listener != null) listener.onTransferEnd(this, spec, true);
        }
    }
}
