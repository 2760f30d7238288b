/*
 * Callbacks for one compression run; CompressManager also reads isCancelled to pick the thread for
 * each callback.
 */
package com.welretra.compress;

public interface CompressListener {

    void onError(Throwable t);

    void onSuccess(CompressResult result);

    boolean isCancelled();

    void onCancel();

    void onStart();

}
