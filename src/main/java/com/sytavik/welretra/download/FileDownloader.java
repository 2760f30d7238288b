package com.sytavik.welretra.download;

import com.sytavik.welretra.network.HttpClients;

import e.d_2;
import e.e_2;
import e.l;

import io.b.n;
import io.b.p;
import io.b.q;

import java.io.File;
import java.io.IOException;

import okhttp3.aa;
import okhttp3.ac;

/**
 * Downloads request.url to request.path and, on success, hands the caller's extra object back
 * wrapped in a ResultHolder.
 */
public class FileDownloader {

    public n<ResultHolder> download(DownloadRequest request, Object extra) {
        return n.a((q<ResultHolder>) emitter ->
                downloadToFile(request, extra, emitter)).b(io.b.h.a_2.b());
    }

    private void downloadToFile(DownloadRequest request, Object data, p<ResultHolder> emitter) {
        final String path = request.path;
        // Parent folders are made before the file is opened. Errors here are swallowed, so a
        // folder that cannot be made shows up later when the file is opened.
        createParentDirs(path);
        aa request_ = new aa.a_2().a(request.url).a();
        ac response = null;
        d_2 sink = null;
        try {
            response = HttpClients.getDefaultClient().a(request_).a();
            // No file has been opened on the non-success branch, so there is nothing to delete
            // there.
            if (response.c()) {
                e_2 source = response.g().c();
                sink = l.a(l.b(new File(path)));
                sink.a(source);
                if (!emitter.b()) {
                    emitter.a(ResultHolder.wrap(data));
                    emitter.d();
                }
            } else {
                if (!emitter.b()) {
                    emitter.a(new IOException("Unexpected code: " + response.b()));
                }
            }
        } catch (Exception e) {
            if (!emitter.b()) {
                emitter.a(e);
            }
            // The partial file is deleted whether or not the error was emitted, so a failed copy
            // does not leave a truncated file at the path.
            deleteFile(path);
        } finally {
            if (response != null) {
                okhttp3.internal.c_2.a(response);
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
            // A bare file name has no parent, so getParent() returns null and new File(null)
            // throws. The catch swallows this and nothing is created.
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
