/*
 * Connects a PostBrowseController to a PostBrowseView. Reads of posts and counts go straight to
 * the controller, commands go to the view, and events go to the registered listener. The view is
 * held only weakly, so once it is collected the next command reports a reset to the listener and
 * then detaches it.
 */
package com.welretra.radella.ui.post;

import com.sytavik.welretra.protocol.model.PostContent;
import com.welretra.radella.ui.post.PostBrowseMessages.PostBrowseCommand;
import com.welretra.radella.ui.post.PostBrowseMessages.PostBrowseEvent;

import java.lang.ref.WeakReference;

public class PostBrowseBridge {

    /**
     * Weak so that the bridge does not keep the view alive. setView must run before
     * dispatchCommand, because this field stays null until then.
     */
    private WeakReference<PostBrowseView> view;
    private PostBrowseController controller;
    private PostBrowseBridgeListener listener;

    public PostBrowseBridge(PostBrowseController controller) {
        this.controller = controller;
    }

    public void setView(PostBrowseView view) {
        this.view = new WeakReference<>(view);
    }

    public void clearListener() {
        listener = null;
    }

    public void setListener(PostBrowseBridgeListener listener) {
        this.listener = listener;
    }

    public PostContent getPost(int index) {
        return controller.getPostAt(index);
    }

    public int getCount() {
        return controller.getCount();
    }

    /**
     * Returns false when the view is gone. In that case the listener gets one onBridgeReset before
     * it is cleared, so later failed dispatches stay silent.
     */
    public boolean dispatchCommand(PostBrowseCommand command) {
        PostBrowseView view = this.view.get();
        if (view == null) {
            if (listener != null) {
                listener.onBridgeReset();
            }
            clearListener();
            return false;
        }
        view.dispatchCommand(command);
        return true;
    }

    public void dispatchEvent(PostBrowseEvent event) {
        if (listener != null && event != null) {
            listener.onBridgeEvent(event);
        }
    }

    public interface PostBrowseBridgeListener {

        void onBridgeReset();

        void onBridgeEvent(PostBrowseEvent event);
    }
}
