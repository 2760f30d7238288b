/*
 * Supplies post contents by position through a PostBrowseView fetcher and caches each fetched
 * PostContent in a SparseArray keyed by index. getContent asks the fetcher first, then the cache,
 * and otherwise returns the initial content as a placeholder. On a miss it posts refreshContents
 * to the main looper, which renumbers the cached keys to consecutive positions and reports the new
 * count and current position to the LoaderListener. Fetcher commands and loss of the bridge come
 * back through the PostBrowseViewListener callbacks, and release() detaches both listeners.
 */
package com.welretra.radella.ui.post;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import com.sytavik.welretra.protocol.model.PostContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PostContentLoader implements PostBrowseView.PostBrowseViewListener {
    /**
     * Last known item count, kept at 1 or more: the constructor and refreshContents clamp it, and
     * getItemCount only overwrites it with a positive fetcher count.
     */
    private int totalCount = 1;
    private int currentIndex = 0;
    private int anchorIndex = 0;
    private Context context;
    private PostBrowseView fetcher;
    private SparseArray<PostContent> contents;
    private Handler mainHandler;
    private PostContent initialContent;
    /**
     * Ensures onInvalidated fires at most once per loader.
     */
    private boolean finished;
    private PostContentLoader.LoaderListener listener;

    /**
     * Seeds the cache with the given content at currentIndex, so that position is served even
     * before the fetcher has it; a bridge count of zero or less is clamped to 1.
     */
    public PostContentLoader(Context context, PostBrowseBridge bridge, int currentIndex, PostContent content, int anchorIndex) {
        this.contents = new SparseArray();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.finished = false;
        this.context = context;
        this.totalCount = bridge.getCount();
        if (this.totalCount <= 0) {
            this.totalCount = 1;
        }

        this.contents.put(currentIndex, content);
        this.fetcher = new PostBrowseView(bridge);
        this.fetcher.setListener(this);
        this.initialContent = content;
        this.currentIndex = currentIndex;
        this.anchorIndex = anchorIndex;
    }

    public void requestContent(int index) {
        this.fetcher.dispatchEvent(PostBrowseMessages.PostBrowseEvent.select(index));
    }

    /**
     * After this no callbacks reach the old listener; finished is left as is.
     */
    public void release() {
        this.fetcher.clearListener();
        this.listener = null;
    }

    public void setListener(PostContentLoader.LoaderListener listener2) {
        this.listener = listener2;
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    public int getAnchorIndex() {
        return this.anchorIndex;
    }

    public void setAnchorIndex(int anchorIndex) {
        this.anchorIndex = anchorIndex;
    }

    /**
     * A positive fetcher count also refreshes the cached count; otherwise useCache picks the
     * fallback, e.g. fetcher 0 and cached 5 gives 5 with useCache and 0 without.
     */
    public int getItemCount(boolean useCache) {
        int count = this.fetcher.getCount();
        if (count > 0) {
            this.totalCount = count;
            return count;
        } else {
            return useCache ? this.totalCount : count;
        }
    }

    /**
     * A fetcher hit is cached and reported with reportPostId only the first time its index is
     * cached, so the constructor-seeded index is never reported this way.
     */
    public PostContent getContent(int index) {
        PostContent fi = this.fetcher.getPost(index);
        if (fi != null) {
            if (this.contents.get(index, null) == null) {
                this.contents.put(index, fi);
                PostBrowseMessages.PostBrowseEvent event = PostBrowseMessages.PostBrowseEvent.reportPostId(index);
                this.fetcher.dispatchEvent(event);
            }
        } else {
            fi = contents.get(index);
            if (fi != null) {
                return fi;
            }

            fi = this.initialContent;
            // A refresh counts as forward-moving when index is 0 or below, or when the previous
            // index is already cached; refreshContents uses this to pick the anchor if index is
            // not cached.
            boolean refresh = index <= 0 || this.contents.get(index - 1) != null;
            // Once the cache holds totalCount entries, misses return the placeholder without
            // scheduling any work.
            if (this.totalCount != this.contents.size()) {
                // Posting defers the renumbering and listener calls until after this call returns,
                // so the caller never sees contents or currentIndex change mid-call; each
                // qualifying miss posts its own refresh.
                this.mainHandler.post(() -> {
                    this.postRefresh(index, refresh);
                });
            }
        }

        return fi;
    }

    private void postRefresh(int index, boolean refresh) {
        this.refreshContents(index, refresh);
    }

    // Re-keys the cached contents to consecutive positions in ascending key order.
    private void refreshContents(int index, boolean refresh) {
        // Example: cached keys {5, 2, 9}, old current 5, index 9 become positions 0, 1, 2, giving
        // currentIndex 1 and anchor 2; for an uncached index 7 the anchor is 2 when refresh is
        // true and 0 otherwise.
        this.totalCount = this.contents.size();
        int oldCurrent = this.currentIndex;
        this.currentIndex = 0;
        int anchor = 0;
        if (this.totalCount <= 0) {
            // An empty cache falls back to the initial content at position 0.
            this.contents.put(0, this.initialContent);
            this.totalCount = 1;
        } else {
            List<Integer> keys = new ArrayList(this.totalCount);
            SparseArray<PostContent> fis = new SparseArray(this.totalCount);

            int key;
            int i;
            for (i = 0; i < this.totalCount; ++i) {
                key = this.contents.keyAt(i);
                keys.add(key);
            }

            Collections.sort(keys);

            int found = -1;
            for (i = 0; i < this.totalCount; ++i) {
                key = keys.get(i);
                if (key == oldCurrent) {
                    this.currentIndex = i;
                }

                if (key == index) {
                    found = i;
                }

                fis.put(i, this.contents.get(key));
            }

            this.contents = fis;
            // Afterwards totalCount equals the cache size, so later misses post no refresh until
            // getItemCount raises totalCount from the fetcher.
            this.totalCount = this.contents.size();
            if (found == -1) {
                if (refresh) {
                    anchor = this.totalCount - 1;
                }
            } else {
                anchor = found;
            }
        }

        PostContentLoader.LoaderListener listener2 = this.listener;
        if (listener2 != null) {
            // The count goes out first; onCurrentChanged then gets the requested index and its
            // renumbered position.
            listener2.onCountChanged(this.totalCount, -10);
            this.listener.onCurrentChanged(index, anchor);
        }

    }

    /**
     * Shows any error text as a short toast; a command carrying an index only triggers a count
     * report, falling back to the cached count.
     */
    public void onCommand(PostBrowseMessages.PostBrowseCommand command) {
        if (!TextUtils.isEmpty(command.errorMessage)) {
            Toast.makeText(this.context, command.errorMessage, Toast.LENGTH_SHORT).show();
        }

        if (command.index != null) {
            int index = command.index.index;
            PostContentLoader.LoaderListener listener2 = this.listener;
            if (listener2 != null) {
                listener2.onCountChanged(this.getItemCount(true), -10);
            }
        }

    }

    /**
     * If no listener is set, finished stays false, so a later call after setListener can still
     * notify; a listener exception is printed and swallowed.
     */
    public void onBridgeGone() {
        PostContentLoader.LoaderListener listener2 = this.listener;
        if (listener2 != null && !this.finished) {
            this.finished = true;

            try {
                listener2.onInvalidated();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public interface LoaderListener {
        void onCountChanged(int count, int extra);

        void onCurrentChanged(int index, int position);

        void onInvalidated();
    }
}
