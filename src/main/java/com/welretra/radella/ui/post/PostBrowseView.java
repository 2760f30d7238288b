/*
 * Browser-side end of the bridge. It registers itself with the bridge, reads posts and counts
 * through it, sends events to it, and hands commands to its own listener. Because the bridge is
 * held weakly, every call first checks that it still exists. If it does not, the call tells the
 * listener once through onBridgeGone and returns null, 0 or false.
 */
package com.welretra.radella.ui.post;

import com.sytavik.welretra.protocol.model.PostContent;
import com.welretra.radella.ui.post.PostBrowseMessages.PostBrowseCommand;
import com.welretra.radella.ui.post.PostBrowseMessages.PostBrowseEvent;

import java.lang.ref.WeakReference;

public class PostBrowseView {

    private WeakReference<PostBrowseBridge> bridge;
    private PostBrowseViewListener listener;

    public PostBrowseView(PostBrowseBridge bridge) {
        bridge.setView(this);
        this.bridge = new WeakReference<>(bridge);
    }

    public void clearListener() {
        listener = null;
    }

    public void setListener(PostBrowseViewListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is cleared right after onBridgeGone, so later calls on a dead bridge return
     * quietly.
     */
    public PostContent getPost(int index) {
        PostBrowseBridge bridge = this.bridge.get();
        if (bridge == null) {
            if (listener != null) {
                listener.onBridgeGone();
            }
            clearListener();
            return null;
        }
        return bridge.getPost(index);
    }

    public int getCount() {
        PostBrowseBridge bridge = this.bridge.get();
        if (bridge == null) {
            if (listener != null) {
                listener.onBridgeGone();
            }
            clearListener();
            return 0;
        }
        return bridge.getCount();
    }

    public boolean dispatchEvent(PostBrowseEvent event) {
        PostBrowseBridge bridge = this.bridge.get();
        if (bridge == null) {
            if (listener != null) {
                listener.onBridgeGone();
            }
            clearListener();
            return false;
        }
        bridge.dispatchEvent(event);
        return true;
    }

    public void dispatchCommand(PostBrowseCommand command) {
        if (listener != null && command != null) {
            try {
                // Exceptions from the listener are printed and swallowed, so a failing command
                // never propagates back to the sender.
                listener.onCommand(command);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface PostBrowseViewListener {

        void onBridgeGone();

        void onCommand(PostBrowseCommand command);
    }
}
