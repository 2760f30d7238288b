/*
 * Holds the list of posts that a browser screen pages through, and grows that list on demand. The
 * browser reads posts through the bridge, and each read schedules a check on the main looper. Near
 * the end of the list, that check asks the subclass's onLoadMore for the next page. Results come
 * back through onLoadFinished or onLoadError and are merged without duplicates off the main
 * thread, and the new count is then pushed to the view as a command. Selecting a post ends the
 * session: the listener gets the post with a snapshot of the list, and the controller closes and
 * detaches from the bridge.
 */
package com.welretra.radella.ui.post;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.sytavik.welretra.link.PostTarget;
import com.sytavik.welretra.protocol.model.PostContent;
import com.welretra.radella.ui.post.PostBrowseMessages.PostBrowseCommand;
import com.welretra.radella.ui.post.PostBrowseMessages.PostBrowseEvent;
import com.welretra.radella.ui.post.PostBrowseMessages.PostBrowseIndex;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Feeds posts to {@link PostBrowserActivity} and loads more of them on demand.
 * */
public abstract class PostBrowseController implements PostBrowseBridge.PostBrowseBridgeListener {

    private int currentIndex = 0;
    private PostContent currentPost;
    private int position = 0;
    private ArrayList<PostContent> posts;
    private PostBrowseBridge bridge;
    /**
     * Set once a merge adds a post that was not already present, and reported as
     * PostBrowseState.changed.
     */
    private boolean listChanged = false;
    private boolean closed = false;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the page cursor of the load in flight, or -1 when no load is running. Compare-and-set
     * on it lets only one request run at a time and drops results whose cursor does not match.
     */
    private AtomicInteger pendingRequest = new AtomicInteger(-1);
    /**
     * The next page to request. It starts at 0 and advances only after a finished load that was
     * not the last page.
     */
    private volatile int pageCursor;
    /**
     * True when the caller disabled loading or the last page has arrived; it is also reported as
     * PostBrowseState.ended.
     */
    private volatile boolean loadingDisabled = false;
    private PostBrowseListener browseListener;
    private Context context;

    public PostBrowseController(Context context,
                                List<? extends PostContent> posts,
                                int currentIndex,
                                PostContent currentPost,
                                int position,
                                boolean loadingEnabled) {
        this.context = context;
        // The caller's list is copied. Later merges replace this.posts with a new list rather than
        // editing it in place.
        this.posts = new ArrayList<>(posts);

        this.bridge = new PostBrowseBridge(this);
        // The controller listens to its own bridge, so a bridge reset closes it and view events
        // reach onBridgeEvent.
        this.bridge.setListener(this);

        this.currentIndex = currentIndex;
        this.currentPost = currentPost;
        this.position = position;
        this.loadingDisabled = !loadingEnabled;
    }

    /**
     * Given a single post.
     *
     * @param context caller context.
     * @param post    the contextual post.
     * @param postId  position handed to the browser.
     **/
    public PostBrowseController(Context context, PostContent post, int postId) {
        // A single post never triggers loading, because loadingEnabled is passed as false.
        this(context, Collections.singletonList(post), 0, post, postId, false);
    }

    /**
     * Given a list of posts.
     *
     * @param context       caller context.
     * @param posts         posts to browse.
     * @param currentIndex  current post to show.
     **/
    public PostBrowseController(Context context, List<? extends PostContent> posts, int currentIndex) {
        // posts must contain currentIndex, because the current post is read from it here.
        this(context, posts, currentIndex, posts.get(currentIndex), 0, true);
    }

    /**
     * Given a list of posts with contextual post specified.
     *
     * @param context       caller context.
     * @param posts         posts to browse.
     * @param currentIndex  current post to show.
     * @param currentPostId position handed to the browser.
     **/
    public PostBrowseController(Context context, List<? extends PostContent> posts, int currentIndex, int currentPostId) {
        this(context, posts, currentIndex, posts.get(currentIndex), currentPostId, true);
    }

    /**
     * Opens the browser for the current post.
     *
     * @param index passed through to the browser.
     **/
    public void openAt(int index) {
        // Hands the browser the bridge, the starting index, the current post and the position;
        // index is passed through as the last argument.
        PostBrowserActivity.start(context, bridge, currentIndex, currentPost, position, null, null, null, index);
    }

    /**
     * Opens the browser with a single url, if it is not empty.
     *
     * @param url the url to hand over.
     **/
    public void openWithUrl(String url) {
        ArrayList<String> urls = new ArrayList<>(1);
        // An empty or null url still opens the browser, just with an empty url list.
        if (!TextUtils.isEmpty(url)) {
            urls.add(url);
        }
        PostBrowserActivity.start(context, bridge, currentIndex, currentPost, position, urls, null, null, 17);
    }

    /**
     * Opens the browser with a single post id.
     *
     * @param postId the post id to hand over.
     **/
    public void openWithPostId(long postId) {
        ArrayList<Long> postIds = new ArrayList<>(1);
        postIds.add(postId);
        PostBrowserActivity.start(context, bridge, currentIndex, currentPost, position, null, postIds, null, 17);
    }

    /**
     * Opens the browser with a single filter id.
     *
     * @param filterId the filter id to hand over.
     **/
    public void openWithFilterId(long filterId) {
        ArrayList<Long> filterIds = new ArrayList<>(1);
        filterIds.add(filterId);
        PostBrowserActivity.start(context, bridge, currentIndex, currentPost, position, null, null, filterIds, 17);
    }

    @Override
    public void onBridgeReset() {
        close();
    }

    public void setBrowseListener(PostBrowseListener listener) {
        browseListener = listener;
    }

    public void addPosts(List<? extends PostContent> posts) {
        if (closed) {
            return;
        }
        mergePosts(posts);
    }

    public void close() {
        closed = true;
        browseListener = null;
        // Stops the bridge from forwarding further events to this controller.
        bridge.clearListener();
    }

    public boolean isClosed() {
        return closed;
    }

    private int getPostCount() {
        return posts.size();
    }

    private PostContent getPost(int index) {
        if (index >= posts.size()) {
            return null;
        }
        return posts.get(index);
    }

    private void reportPostId(int index) {
        PostBrowseListener listener = browseListener;
        if (listener != null) {
            try {
                // Expects the post at index to be a PostTarget. A post of another type, or a
                // missing post, throws inside the try and is only printed.
                listener.onPostIdReported(((PostTarget) getPost(index)).getPostId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyPostResult(int index) {
        try {
            if (browseListener != null) {
                PostBrowseState state = new PostBrowseState();
                state.ended = loadingDisabled;
                state.changed = listChanged;
                // A copy, so the listener can edit the list, for example through
                // PostBrowseState.getPosts, without touching this controller's list.
                state.posts = new ArrayList<>(posts);
                browseListener.onPostResult(getPost(index), state);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closes whether or not a listener was set and whether or not it threw, so a selection
        // always ends the session.
        close();
    }

    PostContent getPostAt(int index) {
        if (getPostCount() <= index) {
            return null;
        }
        // The load-more check is posted rather than run inline, so it happens on the main looper
        // after the read returns. An out-of-range index returns null without scheduling the check.
        mainHandler.post(() -> onPostShown(index));
        return getPost(index);
    }

    private void onPostShown(int index) {
        maybeLoadMore(index);
    }

    int getCount() {
        return getPostCount();
    }

    private void maybeLoadMore(int index) {
        if (loadingDisabled) {
            return;
        }
        // Load more when only 1 unload item remains.
        if (index + 1 >= getPostCount() - 1) {
            // Fails if a load is already in flight, so repeated reads near the end start only one
            // request.
            if (!pendingRequest.compareAndSet(-1, pageCursor)) {
                return;
            }
            onLoadMore(pageCursor);
        }
    }

    /**
     * Runs on the main thread with the cursor to fetch. The subclass must answer with
     * onLoadFinished or onLoadError using that same cursor; until it does, no further load starts.
     */
    protected abstract void onLoadMore(int pageCursor);

    /**
     * A call with a mismatched or already answered cursor is ignored, because the compare-and-set
     * fails.
     */
    protected void onLoadFinished(int pageCursor, boolean lastPage, List<? extends PostContent> posts) {
        if (!pendingRequest.compareAndSet(pageCursor, -1)) {
            return;
        }
        // A lastPage of true turns loading off for the rest of the session.
        loadingDisabled = lastPage;
        if (!loadingDisabled) {
            this.pageCursor++;
        }
        if (posts != null && posts.size() > 0) {
            mergePosts(posts);
        }
    }

    private void mergePosts(List<? extends PostContent> newPosts) {
        // Copy the old posts.
        ArrayList<PostContent> posts = new ArrayList<>(this.posts);

        // On an io thread, the new posts are appended to the copy, skipping any post already
        // present by equals. Duplicates within newPosts itself are skipped too, because each add
        // is visible to the later contains checks.
        Observable.create((ObservableOnSubscribe<Pair<ArrayList<PostContent>, Boolean>>) emitter -> {
            boolean changed = false;
            for (PostContent post : newPosts) {
                if (!posts.contains(post)) {
                    posts.add(post);
                    changed = true;
                }
            }
            if (!emitter.isDisposed()) {
                emitter.onNext(Pair.create(posts, changed));
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<Pair<ArrayList<PostContent>, Boolean>>) theResult -> {
                    // Back on the main thread, the result is folded into the current this.posts
                    // again, so posts added by another merge that finished in between are kept.
                    if (theResult.second) {
                        // Posts changed.
                        listChanged = true;
                        ArrayList<PostContent> merged = new ArrayList<>(this.posts);
                        for (PostContent post : theResult.first) {
                            if (!merged.contains(post)) {
                                merged.add(post);
                            }
                        }
                        this.posts = merged;
                    }
                    // Sent even when nothing changed, carrying the total count. If the view is
                    // gone, this call resets the bridge, which closes the controller.
                    bridge.dispatchCommand(buildIndexCommand(getPostCount()));
                }, io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    /**
     * As in onLoadFinished, only the matching in-flight cursor is accepted. It clears the pending
     * request without advancing pageCursor, so a later read near the end asks for the same page
     * again.
     */
    protected void onLoadError(int pageCursor, String reason) {
        if (!pendingRequest.compareAndSet(pageCursor, -1)) {
            return;
        }
        // Commands are dispatched on the main thread; calls from other threads are posted there.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (!bridge.dispatchCommand(buildErrorCommand(reason))) {
                return;
            }
        } else {
            mainHandler.post(() -> sendError(reason));
        }
    }

    private void sendError(String reason) {
        if (!bridge.dispatchCommand(buildErrorCommand(reason))) {
            return;
        }
    }

    private PostBrowseCommand buildIndexCommand(int newCount) {
        PostBrowseCommand cmd = new PostBrowseCommand();
        cmd.kind = -1;
        PostBrowseIndex index = new PostBrowseIndex();
        // Carries the new total count of posts, not a post position.
        index.index = newCount;
        cmd.index = index;
        return cmd;
    }

    private PostBrowseCommand buildErrorCommand(String reason) {
        PostBrowseCommand cmd = new PostBrowseCommand();
        cmd.kind = -1;
        cmd.errorMessage = reason;
        return cmd;
    }

    @Override
    public void onBridgeEvent(PostBrowseEvent event) {
        // serial doubles as the event type. Select handling is posted to the main thread, while
        // post-id reports run on the caller's thread, and any other serial is ignored.
        if (event.serial == PostBrowseEvent.TYPE_SELECT) {
            mainHandler.post(() -> onPostSelected(event));
            return;
        }
        if (event.serial == PostBrowseEvent.TYPE_POST_ID) {
            reportPostId(event.index);
            return;
        }
    }

    private void onPostSelected(PostBrowseEvent event) {
        notifyPostResult(event.index);
    }

    public interface PostBrowseListener {

        /**
         * Called with the selected post and the browse state when browsing ends.
         * */
        void onPostResult(PostContent post, PostBrowseState result);

        /**
         * Called with the id of a post reported by the browser.
         * */
        void onPostIdReported(long postId);
    }

    public static class SinglePostBrowseController extends PostBrowseController {

        public SinglePostBrowseController(Context context, PostContent post, int position) {
            super(context, post, position);
        }

        @Override
        protected void onLoadMore(int pageCursor) {
            // Answers every request at once as the last page with no posts.
            onLoadFinished(pageCursor, true, Collections.emptyList());
        }
    }

    public static class PostBrowseState {

        public boolean changed = false;
        public boolean ended;
        public List<PostContent> posts;

        /**
         * Ids to filter out of posts. They are set by applyRemovals and applied lazily by
         * getPosts.
         */
        private Set<Long> removedIds;
        private PostContent anchor;
        /**
         * -1 means the index is not yet known, and getAnchorIndex then looks the anchor up in
         * posts.
         */
        private int anchorIndex = -1;

        /**
         * Filters posts in place, walking backwards so that removals do not shift entries not yet
         * visited. Example: posts A, B, C with anchor B and B's id removed: B is removed, the
         * anchor moves to A, and anchorIndex becomes 0. The cast to List<T> is unchecked.
         */
        public <T> List<T> getPosts() {
            if (removedIds == null) {
                return (List<T>) posts;
            }
            PostContent post;
            for (int i = posts.size() - 1; i >= 0; i--) {
                if ((post = posts.get(i)) instanceof PostTarget) {
                    PostTarget target = (PostTarget) post;
                    if (removedIds.contains(target.getPostId())) {
                        posts.remove(post);
                        if (i < anchorIndex) {
                            anchorIndex--;
                        }
                        if (post.equals(anchor) && i >= 1) {
                            anchorIndex = i - 1;
                            anchor = posts.get(anchorIndex);
                        }
                    }
                }
            }
            return (List<T>) posts;
        }

        /**
         * indexOf gives -1 when the anchor is absent, so the lookup repeats on each call until the
         * anchor is found.
         */
        public int getAnchorIndex() {
            if (anchorIndex == -1) {
                anchorIndex = posts.indexOf(anchor);
            }
            return anchorIndex;
        }

        /**
         * The anchor is stored even when the set is empty. Only a non-empty set marks the state as
         * changed, and that set is held as given until getPosts applies it.
         */
        public boolean applyRemovals(Set<Long> posts, PostContent anchor) {
            this.anchor = anchor;
            if (posts != null && posts.size() > 0) {
                this.changed = true;
                this.removedIds = posts;
                return true;
            }
            return false;
        }
    }

    /**
     * Ignores both callbacks.
     */
    public static class EmptyBrowseListener implements PostBrowseListener {

        @Override
        public void onPostResult(PostContent post, PostBrowseState result) {

        }

        @Override
        public void onPostIdReported(long postId) {

        }
    }
}
