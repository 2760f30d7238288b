/*
 * Drives a floating button that reflects the post publishing queue and opens the queue screen when
 * tapped. The object observes the activity's lifecycle: on create it observes PostPublishManager's
 * count and state data, and every change calls refresh. refresh sets state 0 when logged out;
 * otherwise it computes the state on an io thread and applies it on the main thread. State 0 hides
 * the button, 1 cycles seven upload frames every 150 ms through a Handler, and 2 shows the fail
 * icon. Pause stops the frame loop and resume restarts it.
 */
package com.welretra.radella.ui.post.publishpost;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.lib.ui.ConfirmDialogFragment;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.welretra.radella.background.PostOperation;
import com.welretra.radella.background.PostPublishManager;
import com.welretra.radella.helper.DisplayUtils;
import com.silkroadpk.meelan.R;

import java.util.List;

public class FloatingPublish implements LifecycleObserver {

    /**
     * The frames are shown in order and wrap around through a modulo on frameIndex.
     */
    private static final int[] uploadingFrames = new int[] {
            R.drawable.publish_uploading_0,
            R.drawable.publish_uploading_1,
            R.drawable.publish_uploading_2,
            R.drawable.publish_uploading_3,
            R.drawable.publish_uploading_4,
            R.drawable.publish_uploading_5,
            R.drawable.publish_uploading_6,
    };

    private AppCompatActivity owner;
    private FloatingActionButton button;
    /**
     * 0 means an empty queue or logged out, 1 means uploading, and 2 means every queued operation
     * has failed.
     */
    private int state = 0;
    private int frameIndex = 0;

    private Handler handler = new Handler();

    /**
     * A single Runnable instance, so removeCallbacks can cancel the pending frame.
     */
    private Runnable frameRunnable = () -> onFrameTick();

    public FloatingPublish(LoginAwareActivity activity, FloatingActionButton button) {
        owner = activity;
        this.button = button;
        this.button.setCustomSize(DisplayUtils.getDimenPx(button.getContext(), R.dimen.fab_size));
        this.button.setOnClickListener(view -> onButtonClick(view));
        // If the activity is already past creation, the lifecycle registry delivers the missed
        // events, so onCreate still runs.
        activity.getLifecycle().addObserver(this);
    }

    private void onButtonClick(View view) {
        openPostQueue();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        observeOperations();
        refresh();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        // Clears any pending frame first, so resuming never leaves two frame loops posted.
        stopFrames(false);
        nextFrame();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        stopFrames(false);
    }

    private void openPostQueue() {
        PostQueueActivity.launch();
    }

    private void onCountChanged(Integer integer) {
        refresh();
    }

    private void observeOperations() {
        PostPublishManager.getInstance().getCountData()
                .observe(owner, integer -> onCountChanged(integer));
        PostPublishManager.getInstance()
                .getStateData()
                .observe(owner, postOperation -> onOperationChanged(postOperation));
    }

    private void onOperationChanged(PostOperation postOperation) {
        refresh();
    }

    public void refresh() {
        if (!SessionManager.fromContext((Context) owner).isLoggedIn()) {
            setState(0);
            return;
        }
        loadState();
    }

    private void loadState() {
        // computeState reads the queue off the main thread. The result comes back on the main
        // thread, and the subscription ends when the activity is destroyed.
        io.reactivex.Observable.fromCallable(() -> computeState())
          .subscribeOn(io.reactivex.schedulers.Schedulers.io())
          .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
          .as(((LoginAwareActivity)owner).<Integer>bindUntilDestroy())
          .subscribe(state -> applyState(state));
    }

    private void applyState(Integer state) {
        setState(state);
    }

    /**
     * Returns 0 for a null or empty queue, and 2 only when every operation has processState 2. For
     * example, states [2, 2] give 2, while [2, 1] give 1.
     */
    private int computeState() {
        List<PostOperation> operations = PostPublishManager.getInstance().getOperations();

        if (operations == null || operations.size() <= 0) {
            // nothing in queue
            return 0;
        }

        boolean found = true;
        for (int i = 0; i < operations.size(); ++i) {
            PostOperation operation = operations.get(i);
            if (operation.getProcessState() != 2) {
                found = false;
            }
        }

        return found ? 2 : 1;
    }

    private void setState(int value) {
        // Skips unchanged values, so repeated refreshes while uploading do not restart the
        // animation at frame 0.
        if (state == value) {
            return;
        }
        state = value;
        updateView();
    }

    private void updateView() {
        // Cancels the pending frame before switching, so a fail or hidden state is not overwritten
        // by an upload frame.
        handler.removeCallbacks(frameRunnable);

        if (state == 1) {
            frameIndex = 0;
            nextFrame();
            button.setVisibility(View.VISIBLE);
        } else if (state == 2) {
            // error icon
            button.setImageResource(R.drawable.publish_fail);
            button.setVisibility(View.VISIBLE);
        } else if (state == 0) {
            // disappear
            button.setVisibility(View.INVISIBLE);
        }
    }

    private void onFrameTick() {
        nextFrame();
    }

    private void stopFrames(boolean sync) {
        // With sync true and no upload running, the view is redrawn for the current state; the
        // callers in this file pass false.
        if (state != 1 && sync) {
            updateView();
        }

        handler.removeCallbacks(frameRunnable);
    }

    private void nextFrame() {
        if (state != 1) {
            return;
        }
        // For example, frameIndex 9 with seven frames shows frame 2.
        int index = frameIndex % uploadingFrames.length;
        button.setImageResource(uploadingFrames[index]);
        frameIndex++;

        // Schedules the next tick, and the loop keeps going until state leaves 1 or stopFrames
        // removes the callback.
        handler.postDelayed(frameRunnable,150);
    }

    public boolean isButtonVisible() {
        return button.getVisibility() == View.VISIBLE;
    }

    public void clearCompleted() {
        // Delegates entirely to PostPublishManager.stopPublishing.
        PostPublishManager.getInstance().stopPublishing();
    }

    /**
     * A dialog to confirm exit during publishing operation.
     */
    public static class ExitPublishDialog extends ConfirmDialogFragment {
        /**
         * The description and the "cancel_outside" flag go in the arguments, so outside taps do
         * not dismiss the dialog.
         */
        public static ExitPublishDialog newInstance(Context context) {

            ExitPublishDialog dialog = new ExitPublishDialog();

            Bundle args = new Bundle();
            args.putString("desc", context.getString(R.string.exit_publish_desc));
            args.putBoolean("cancel_outside", false);
            dialog.setArguments(args);

            return dialog;
        }

        @Override
        protected int getOkButtonText() {
            return R.string.exit_ok;
        }
    }
}
