/*
 * Uploads one file to the server in fixed-size segments and resumes after failure using a per-file
 * record in the local upload database. startUpload builds an uploader whose observable runs
 * runUpload on the io scheduler. runUpload finds the first pending segment from the stored record,
 * sends segments through uploadSegment and sendSegment, and stops when the server returns data or
 * an error code, or when the last segment yields nothing. After each accepted non-final segment
 * the record is saved, so a retry or later call continues after it; completion or a server error
 * deletes it.
 */
package com.sytavik.welretra.upload;

import android.content.Context;
import android.text.TextUtils;

import com.sytavik.welretra.AppComponent;
import com.sytavik.welretra.api.FileUploadApi;
import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.db.UploadFileDao;
import com.sytavik.welretra.db.UploadFileSegment;
import com.sytavik.welretra.network.CountingRequestBody;
import com.sytavik.welretra.network.InputStreamRequestBody;
import com.sytavik.welretra.network.ProgressTracker;
import com.sytavik.welretra.io.SegmentedFile;
import com.sytavik.welretra.protocol.model.MediaUploadResult;
import com.sytavik.welretra.response.ApiResponse;

import retrofit2.Response;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.concurrent.Callable;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

public class ChunkedFileUploader implements ProgressTracker.ProgressListener {
    private final ProgressTracker.ProgressListener progressListener;
    private Context context;
    /**
     * Created lazily by getProgressBody only when a listener exists, reused across the segments of
     * one run, and cancelled and dropped by initProgress before each run.
     */
    private ProgressTracker<CountingRequestBody> progressBody;
    private File file;
    private String mediaType;
    private String bizKey;
    /**
     * Bytes counted as already sent when a run starts, taken from the stored record; onProgress
     * adds the current request's count to it.
     */
    private long uploadedBytes;

    /**
     * Each call makes a fresh uploader, so no state is shared between uploads; the work starts
     * only when the returned observable is subscribed.
     */
    public static Observable<ApiResponse<MediaUploadResult>> startUpload(final Context context, final String bizkey, final String path, final String mimeType, final ProgressTracker.ProgressListener listener) {
        final ChunkedFileUploader uploader = new ChunkedFileUploader(context, bizkey, path, mimeType, listener);
        return uploader.createUploadObservable();
    }

    /**
     * Removes the stored record for bizkey on the io scheduler without waiting; the result and any
     * error are ignored.
     */
    public static void deleteSegment(final Context context, final String bizkey) {
        Observable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() {
                return deleteSegmentTask(context, bizkey);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    private static Object deleteSegmentTask(final Context context, final String bizkey) {
        try {
            getUploadFileDao(context).delete(bizkey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A non-null value is returned because RxJava's fromCallable treats a null result as an
        // error.
        return SharedInstance.instance;
    }

    public ChunkedFileUploader(Context context, String bizkey, String path, String mimeType, final ProgressTracker.ProgressListener listener) {
        this.context = context.getApplicationContext();
        this.bizKey = bizkey;
        this.file = new File(path);
        this.mediaType = mimeType;
        this.progressListener = listener;
    }

    private ProgressTracker<CountingRequestBody> getProgressBody() {
        if (progressListener != null) {
            if (progressBody == null) {
                progressBody = new ProgressTracker<>(this);
            }
        } else {
            // Without a listener no tracker is kept, so sendSegment sends the plain body.
            progressBody = null;
        }
        return progressBody;
    }

    @Override
    public void onProgress(final long id, final long bytesRead, final long contentLength) {
        if (progressListener == null) {
            return;
        }

        // Progress is reported against the whole file and clamped to its size. Example:
        // uploadedBytes 3000, bytesRead 600, file 3500 bytes gives 3500 of 3500.
        final long totalSize = file.length();
        final long totalTransferedBytes = Math.min(uploadedBytes + bytesRead, totalSize);
        progressListener.onProgress(id, totalTransferedBytes, totalSize);
    }

    private UploadFileSegment loadSegment() {
        try {
            return getDao().getUploadFileSegment(bizKey, file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void removeSegment(UploadFileSegment recorded) {
        if(recorded == null) {
            return;
        }

        try {
            getDao().delete(recorded);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveSegment(UploadFileSegment segment) {
        if(segment == null) {
            return;
        }

        try {
            getDao().insert(segment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A record is reusable only if the file still has the recorded size, the segment size is
     * positive, the recorded segment starts inside the file, and the upload id and sign are
     * present. Example: size 1000, index 2, file 2500 passes because 2000 < 2500.
     */
    private boolean isSegmentValid(UploadFileSegment recorded) {
        return file.exists() && !file.isDirectory() &&
            (file.length() > 0) &&
            (file.length() == recorded.fileSize) &&
            (recorded.uploadSize > 0) &&
            (((long) recorded.uploadSize * (recorded.uploadIndex)) < file.length()) &&
            (!TextUtils.isEmpty(recorded.uploadId)) &&
            (!TextUtils.isEmpty(recorded.uploadSign));
    }

    /**
     * Null means no usable record, so the upload starts from UploadFileSegment.defaultSegment;
     * after the last segment null is returned, which runUpload reports as a file error.
     */
    private UploadFileSegment nextSegment(final UploadFileSegment segment) {
        UploadFileSegment nextSegment = null;
        if (segment == null) {
            nextSegment = UploadFileSegment.defaultSegment(bizKey, file);
        } else if (isLastSegment(segment)) {
            nextSegment = null;
        } else {
            nextSegment = segment.copy();
            nextSegment.uploadIndex = segment.uploadIndex + 1;
        }
        return nextSegment;
    }

    /**
     * Runs at the start of every run, retries included, so progress restarts from the stored
     * record: with saved index 2 and segment size 1000, 3000 bytes count as done. The final
     * onProgress call publishes that starting figure at once.
     */
    private void initProgress() {
        if (progressBody != null) {
            progressBody.cancel();
            progressBody = null;
        }
        if (progressListener == null) {
            return;
        }

        final UploadFileSegment segment = loadSegment();
        if (segment != null) {
            uploadedBytes = (segment.uploadIndex + 1L) * segment.uploadSize;
        } else {
            uploadedBytes = 0L;
        }
        onProgress(0, 0, 0);
    }

    private Observable<ApiResponse<MediaUploadResult>> createUploadObservable() {
        // retried up to three times when a segment request fails
        return Observable.create((ObservableOnSubscribe<ApiResponse<MediaUploadResult>>) emitter -> runUpload(emitter))
                .retry(3L, throwable -> isUploadException(throwable))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * The stored record is read once to find where to resume. Later passes follow on from the
     * segment just sent.
     */
    private void runUpload(ObservableEmitter<ApiResponse<MediaUploadResult>> emitter) {
        initProgress();
        try {
            UploadFileSegment segment = nextPendingSegment();
            for (;;) {
                // A null segment means nothing can be sent from the current state, so it ends the
                // upload as a file error.
                if (segment == null) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(new IOException(String.format("file(%s) error.", file.getAbsolutePath())));
                    }
                    return;
                }

                final ApiResponse<MediaUploadResult> apiResponse = uploadSegment(segment);
                // If the subscriber went away during the request, nothing more is emitted and the
                // loop stops.
                if (emitter.isDisposed()) {
                    return;
                }
                // A server error code ends the upload with a plain IOException, which the retry
                // predicate does not accept.
                if (apiResponse.getCode() != 0) {
                    emitter.onError(new IOException(apiResponse.getMessage()));
                    return;
                }
                // Data in the response marks the upload as finished; segments before it return
                // none.
                if (apiResponse.getData() != null) {
                    emitter.onNext(apiResponse);
                    emitter.onComplete();
                    return;
                }
                // The last segment is expected to carry the result; without it the upload fails.
                if (isLastSegment(segment)) {
                    emitter.onError(new IOException("server no response."));
                    return;
                }
                segment = nextSegment(segment);
            }
        } catch (Throwable e) {
            // An UploadException from sendSegment reaches the emitter here, and the retry in
            // createUploadObservable resubscribes, resuming from the record saved after the last
            // accepted segment.
            e.printStackTrace();
            if (!emitter.isDisposed()) {
                emitter.onError(e);
            }
        }
    }

    private static boolean isUploadException(final Throwable e) {
        return e instanceof UploadException;
    }

    private ApiResponse<MediaUploadResult> uploadSegment(UploadFileSegment segment) throws UploadException, IOException {
        ApiResponse<MediaUploadResult> uploadResp = null;

        uploadResp = sendSegment(segment);
        // A successful reply with no body becomes a plain IOException, so it is not retried.
        if (uploadResp == null) {
            throw new IOException("server no response.");
        } else if (uploadResp.getCode() != 0) {
            // An error code drops the stored record, so a later upload starts over from the
            // default segment.
            removeSegment(segment);
            return uploadResp;
        } else if (uploadResp.getData() != null) {
            removeSegment(segment);
            return uploadResp;
        } else if (!isLastSegment(segment)) {
            saveSegment(segment);
        }

        return uploadResp;
    }

    /**
     * An invalid record is deleted so it is not read again; a valid one is the last accepted
     * segment, so the segment after it is returned.
     */
    private UploadFileSegment nextPendingSegment() {
        final UploadFileSegment recorded = loadSegment();
        final UploadFileSegment pending;
        if ((recorded != null) && isSegmentValid(recorded)) {
            pending = recorded;
        } else {
            removeSegment(recorded);
            pending = null;
        }
        return nextSegment(pending);
    }

    /**
     * True when this segment reaches the end of the file. Example: file 2500 bytes, segment size
     * 1000: index 1 ends at 2000 and is not last, index 2 ends at 3000 and is.
     */
    private boolean isLastSegment(final UploadFileSegment segment) {
        final long totalSize = file.length();
        return totalSize <= Math.min((segment.uploadIndex + 1L) * segment.uploadSize, totalSize);
    }

    /**
     * Returns null if the application context is not an AppComponent or the lookup throws; callers
     * then fail on the null inside their own try blocks, which catch and print the exception.
     */
    private static UploadFileDao getUploadFileDao(final Context context) {
        UploadFileDao dao = null;
        try {
            dao = ((AppComponent) context.getApplicationContext()).getDatabase().getUserDb().uploadFileDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dao;
    }

    private UploadFileDao getDao() {
        return getUploadFileDao(context);
    }

    private ApiResponse<MediaUploadResult> sendSegment(final UploadFileSegment segment) throws UploadException, IOException {
        final String range;
        final InputStream segmentedStream;

        try {
            // A failure opening the segment is rethrown as IOException, which the retry predicate
            // does not accept.
            segmentedStream = new SegmentedFile(file, segment.uploadSize).openSegment(segment.uploadIndex);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        RequestBody requestBody = new InputStreamRequestBody(MediaType.parse(mediaType), segmentedStream);
        // Wrapping the body lets the tracker report bytes as they are written to the request.
        final ProgressTracker<CountingRequestBody> tracker = getProgressBody();
        if (tracker != null) {
            requestBody = new CountingRequestBody(requestBody, tracker);
        }
        try {
            final long totalSize = file.length();
            // Example: index 1, size 1000, file 2500 gives offset 1000 and range "1000-2000/2500";
            // index 2 gives "2000-2500/2500".
            final long offset = (long) segment.uploadIndex * segment.uploadSize;
            // byte range of this segment: "start-end/total"
            range = String.format(Locale.US, "%s-%s/%s", Long.toString(offset), Long.toString(Math.min((segment.uploadIndex + 1L) * segment.uploadSize, totalSize)), Long.toString(totalSize));
            final MultipartBody.Part uploadFile = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
            final String fileName = file.getName();
            final RequestBody fileNamePart = RequestBody.create(MultipartBody.FORM, fileName);
            final Response<ApiResponse<MediaUploadResult>> response = getApi().uploadSlice(fileNamePart, uploadFile, getExtension(), range, Integer.toString(segment.uploadIndex), segment.uploadId, segment.uploadSign).execute();
            // A non-2xx reply becomes an HttpException, which the catch below wraps so it is
            // retried.
            if (!response.isSuccessful()) {
                throw new retrofit2.HttpException(response);
            }
            return response.body();
        } catch (final Throwable e) {
            throw new UploadException(e);
        }
    }

    /**
     * Marks failures of the network request; isUploadException uses this type alone to decide
     * retries.
     */
    private static class UploadException extends Exception {
        UploadException(final Throwable cause) {
            super(cause);
        }
    }

    /**
     * Text after the last dot of the file's name, or empty when there is none.
     */
    private String getExtension() {
        String result = "";
        String filename = file.getName();
        final int pos = filename.lastIndexOf('.');
        // A dot at position 0, as in ".profile", counts as no extension, so that name gives an
        // empty string.
        if (pos > 0) {
            result = filename.substring(pos + 1);
        }
        return result;
    }

    /**
     * Uses the stored application context, which must be an AppComponent or the cast throws.
     */
    private FileUploadApi getApi() {
        return ((AppComponent) context).getFileUploader().getApi();
    }
}
