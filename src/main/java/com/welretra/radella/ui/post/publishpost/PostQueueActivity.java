/*
 * Shows the publishing queue as a list opened through the ARouter path "/post/postqueue". onCreate
 * fills a MultiTypeAdapter with PostPublishManager's operations, drawn by PostOperationDelegate,
 * and observes three data streams. State changes redraw the matching row, progress updates redraw
 * only its bitrate, and count changes reload the whole list. A PostOperation delivered to onEvent
 * on the main thread opens a popup offering retry, delete or cancel.
 */
package com.welretra.radella.ui.post.publishpost;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.welretra.radella.background.PostOperation;
import com.welretra.radella.background.PostPublishManager;
import com.welretra.radella.recyclerview.DividerItemDecoration;
import com.welretra.radella.recyclerview.FooterCreator;
import com.welretra.radella.recyclerview.MNRecyclerView;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.base.ToolbarActivity;
import com.welretra.radella.widget.BasePopup;
import com.silkroadpk.meelan.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PostQueueActivity extends ToolbarActivity {
    private MultiTypeAdapter adapter;

    public static void launch() {
        ARouter.getInstance()
                .build("/post/postqueue")
                .navigation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_queue);
        // Injection runs after the layout is set, before any views are configured.
        ARouter.getInstance().inject(this);

        setTitle(R.string.post_box);

        setupToolbar((Toolbar)findViewById(R.id.toolbar));

        PostPublishManager postPublishManager = PostPublishManager.getInstance();

        // setup recycler view
        MNRecyclerView recyclerView = findViewById(R.id.recyclerView);
        adapter = new MultiTypeAdapter();
        adapter.addDelegate(new PostOperationDelegate());
        // There is no footer or load-more, because the list comes entirely from the local queue.
        recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);
        recyclerView.setLoadEnabled(false);

        DividerItemDecoration divider = createDivider();
        recyclerView.getInternalRecyclerView().addItemDecoration(divider);

        adapter.setItems(postPublishManager.getOperations());

        recyclerView.setAdapter(adapter);

        // Tied to this activity, so the updates stop when it is destroyed.
        postPublishManager.getStateData().observe(this, item -> handleOperation(item));
        postPublishManager.getProgressData().observe(this, item -> onOperationUpdated(item));
        postPublishManager.getCountData().observe(this, count -> handleCount(count));
    }

    private void handleOperation(PostOperation item) {
        if (item != null) {
            int index = adapter.positionOf(item);
            if (index >= 0) {
                // The operation is passed as the payload, so the delegate can rebind just that
                // row.
                adapter.notifyItemChanged(index, item);
            }
        }
    }

    private void onOperationUpdated(PostOperation operation) {
        if (operation != null) {
            int index = adapter.positionOf(operation);
            if (index >= 0) {
                // Only an operation in state 1 with sub-state 2 triggers the lighter
                // BITRATE_UPDATE payload; other progress updates are ignored here.
                if (operation.getProcessState() == 1 &&
                        operation.getProcessSubState() == 2) {
                    // update speed
                    adapter.notifyItemChanged(index, PostOperation.BITRATE_UPDATE);
                }
            }
        }
    }

    private void handleCount(Integer count) {
        if (count != null) {
            // Reloads the entire list, since a count change can add or remove rows at any
            // position.
            adapter.setItems(PostPublishManager.getInstance().getOperations());
        }
    }

    private DividerItemDecoration createDivider() {
        int resColor = getResources().getColor(R.color.line_divider_light_white);
        DividerItemDecoration divider = new DividerItemDecoration(this,
                resColor,
                15, -1);
        // Leaves no divider under the final row.
        divider.skipLastDivider();
        return divider;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws every row on return, as the adapter may still hold rows last drawn before the
        // activity was paused.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PostOperation operation) {
        showItemMenu(operation);
    }

    private void showItemMenu(PostOperation operation) {
        // The menu opens only for states 0, 2 and 3; other states return without showing anything.
        if (operation.getProcessState() != 2
                && operation.getProcessState() != 0
                && operation.getProcessState() != 3) {
            return;
        }
        new BasePopup(this) {
            @Override
            protected View createContentView() {
                View view = LayoutInflater.from(getActivity())
                        .inflate(R.layout.layout_post_box_menu_pop, null);
                View retryView = view.findViewById(R.id.retry);
                retryView.setOnClickListener(v -> onRetry(operation, v));
                View deleteView = view.findViewById(R.id.delete);
                deleteView.setOnClickListener(v -> onDelete(operation, v));
                view.findViewById(R.id.cancel).setOnClickListener(v -> onCancel(v));

                // Retry appears only for state 2. For the states that pass the check above, delete
                // is always shown.
                int retryVis = operation.getProcessState() == 2
                        ? View.VISIBLE : View.GONE;
                int deleteVis = operation.getProcessState() == 1
                        ? View.GONE : View.VISIBLE;
                retryView.setVisibility(retryVis);
                deleteView.setVisibility(deleteVis);
                return view;
            }

            // Each action dismisses the popup first and then hands the operation to
            // PostPublishManager.
            private void onRetry(PostOperation item, View v) {
                dismiss();
                PostPublishManager.getInstance().retryOperation(item);
            }

            private void onDelete(PostOperation item, View v) {
                dismiss();
                PostPublishManager.getInstance().deleteOperation(item);
            }

            private void onCancel(View v) {
                dismiss();
            }
        }.show();
    }
}
