/*
 * Runs one compression at a time on an AsyncTask. compress cancels any running task and wraps the
 * caller's listener. The wrapper routes each callback through dispatch and clears currentTask when
 * a run finishes. The task calls onStart, runs Compressor, then reports exactly one of success,
 * cancel or error.
 */
package com.welretra.compress;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

public class CompressManager {

    /**
     * Created by getInstance on its first call and reused after that.
     */
    private static CompressManager instance = null;
    /**
     * Cleared only when this same task finishes, so a late-ending older task cannot clear a newer
     * one.
     */
    private CompressTask currentTask = null;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public static CompressManager getInstance() {
        if (instance == null) {
            instance = new CompressManager();
        }
        return instance;
    }


    /**
     * Only asks the compressor to stop; the task then reports cancel, success or error according
     * to Compressor.
     */
    public void cancel() {
        if (currentTask != null) {
            currentTask.cancel();
        }
    }

    public void compress(CompressRequest request) {

        // Stops the old run through its compressor and by interrupting the AsyncTask. Its later
        // callbacks still reach its own listener, but clearTask no longer matches it.
        if (currentTask != null) {
            currentTask.cancel();
            currentTask.cancel(true);
            currentTask = null;
        }
        final CompressTask task = new CompressTask();
        // Captured before request.listener is replaced, because the task reads request.listener
        // and must get the wrapper; a null listener fails at the first callback.
        final CompressListener listener = request.listener;
        request.listener = new CompressListener() {
            @Override
            public void onError(final Throwable t) {
                dispatch(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(t);
                    }
                },listener);
                // Runs after dispatch, which may only have posted the callback, so currentTask can
                // be null before the caller's onError runs.
                clearTask(task);
            }

            @Override
            public void onSuccess(final CompressResult result) {
                dispatch(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(result);
                    }
                },listener);
                clearTask(task);
            }

            @Override
            public boolean isCancelled() {
                return listener.isCancelled();
            }

            @Override
            public void onCancel() {
                dispatch(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCancel();
                    }
                },listener);
                clearTask(task);
            }

            @Override
            public void onStart() {
                dispatch(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart();
                    }
                },listener);
            }
        };
        currentTask = task;
        currentTask.execute(request);
    }

    // posts to the main thread when the listener's flag is set, otherwise runs on the calling thread
    private void dispatch(Runnable runnable, CompressListener l){
        if(l.isCancelled()){
            mainHandler.post(runnable);
        }else{
            runnable.run();
        }
    }

    private void clearTask(CompressTask task) {
        if (currentTask == task) {
            currentTask = null;
        }
    }

    /**
     * Each compress call makes a new task, because an AsyncTask can be executed only once; the
     * task owns its Compressor so that cancel can reach the run in progress.
     */
    private class CompressTask extends AsyncTask<CompressRequest, Void, Void> {

        Compressor compressor = new Compressor();


        void cancel() {
            compressor.cancel();
        }

        @Override
        protected Void doInBackground(CompressRequest... params) {

            // Only the first request is used; compress always passes exactly one.
            CompressRequest request = params[0];

            request.listener.onStart();
            compressor.compress(request);

            // Success is checked before cancellation, so a run that succeeds despite a cancel
            // still reports onSuccess.
            if (compressor.isSucceeded()) {
                CompressResult result = new CompressResult();
                result.compressed = compressor.isCompressed();
                result.elapsedTime = compressor.getElapsedTime();
                result.outputSize = compressor.getOutputSize();
                result.sourceSize = compressor.getSourceSize();
                result.targetSize = compressor.getTargetSize();
                request.listener.onSuccess(result);
            } else if (compressor.isCancelled()) {
                request.listener.onCancel();
            } else {
                request.listener.onError(new Throwable("compress fail"));
            }

            return null;
        }

    }

}
