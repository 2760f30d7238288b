/*
 * Streams an HTTP GET into a local file with OkHttp and reports the result through an RxJava
 * Observable on the io scheduler. On success it emits the caller's extra object wrapped in
 * ResultHolder, then completes. A non-2xx reply or any exception is reported as an error instead.
 * Parent directories are created before the transfer, and a transfer that throws deletes the file
 * at the target path.
 */
package com.sytavik.welretra.download;

import com.sytavik.welretra.network.HttpClients;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public class FileDownloader {

    public Observable<ResultHolder> download(DownloadRequest request, Object extra) {
        // Nothing downloads until subscription, and each subscriber triggers its own download.
        return Observable.create((ObservableOnSubscribe<ResultHolder>) emitter ->
                downloadToFile(request, extra, emitter)).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    private void downloadToFile(DownloadRequest request, Object data, ObservableEmitter<ResultHolder> emitter) {
        final String path = request.path;
        createParentDirs(path);
        Request request_ = new Request.Builder().url(request.url).build();
        Response response = null;
        BufferedSink sink = null;
        try {
            response = HttpClients.getDefaultClient().newCall(request_).execute();
            // isSuccessful covers codes 200 to 299. Any other code is reported as an IOException;
            // for example, 404 gives "Unexpected code: 404".
            if (response.isSuccessful()) {
                BufferedSource source = response.body().source();
                sink = Okio.buffer(Okio.sink(new File(path)));
                sink.writeAll(source);
                sink.flush();
                // Skipping emission once the subscriber has disposed avoids delivering events to a
                // cancelled subscriber.
                if (!emitter.isDisposed()) {
                    emitter.onNext(ResultHolder.wrap(data));
                    emitter.onComplete();
                }
            } else {
                if (!emitter.isDisposed()) {
                    emitter.onError(new IOException("Unexpected code: " + response.code()));
                }
            }
        } catch (Exception e) {
            if (!emitter.isDisposed()) {
                emitter.onError(e);
            }
            // Any exception, including one thrown while writing, deletes whatever was written to
            // the path.
            deleteFile(path);
        } finally {
            // The response and the sink are closed on every path, and errors while closing are
            // ignored.
            if (response != null) {
                okhttp3.internal.Util.closeQuietly(response);
            }
            if (sink != null) {
                try {
                    sink.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private void createParentDirs(String path) {
        try {
            File file = new File(path);
            // getParent returns null for a bare file name, so new File(null) throws here. The
            // catch swallows that, and no directories are made.
            File parent = new File(file.getParent());
            if (!parent.exists()) {
                parent.mkdirs();
            }
        } catch (Exception e) {
        }
    }

    private void deleteFile(String path) {
        try {
            new File(path).delete();
        } catch (Exception e) {
        }
    }
}
