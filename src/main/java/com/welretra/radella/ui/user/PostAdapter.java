/*
 * Supplies post cells to a multi-type RecyclerView adapter. It claims items that are Post
 * instances and inflates one of two cell layouts, depending on whether a menu was requested. Each
 * cell gets the image options, event strategy and data binder that the constructor builds once.
 * All the convenience constructors funnel into the five-argument one. With a menu, more-menu taps
 * are published as an anchor view and item pair through a LiveData that callers read via
 * getClickLiveData.
 */
package com.welretra.radella.ui.user;

import android.arch.lifecycle.LiveData;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytavik.welretra.protocol.model.Post;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.recyclerview.RecyclerResumer;
import com.welretra.radella.ui.widget.PostCellActions;
import com.welretra.radella.ui.widget.PostCellView;
import com.welretra.radella.ui.widget.PostCells;
import com.welretra.radella.ui.widget.UIPostCell;
import com.welretra.radella.widget.BasePopup;
import com.welretra.radella.widget.UrlImageView;
import com.silkroadpk.meelan.R;

import java.util.List;

public class PostAdapter extends MultiTypeAdapter.ItemDelegate<RecyclerView.ViewHolder, Post> {

    private UrlImageView.UrlImageConfig imageOptions;
    private boolean showMenu = false;
    private PostCellView.CellEventListener cellStrategy;
    /**
     * Created only when the menu layout is requested; otherwise it stays null.
     */
    private android.arch.lifecycle.MutableLiveData<Pair<View, Post>> clickLiveData;
    private PostCellView.DataBindStrategy dataBindStrategy;
    private PostCellView.CellActionListener<Post> postListener;

    /**
     * With a menu, the strategy reports more-menu taps into clickLiveData; without one, it is a
     * type filter built from menuFlags. The like interceptor and topic title are applied only when
     * the strategy is a PostCellActions, and a null interceptor or an empty or null title is
     * skipped.
     */
    public <T> PostAdapter(android.support.v4.app.Fragment fragment, int menuFlags, boolean createMenu, String topicTitle, PostCellActions.LikeInterceptor<T> likeInterceptor) {
        imageOptions = UrlImageView.UrlImageConfig.createForFragment(fragment);
        showMenu = createMenu;

        if (!showMenu) {
            cellStrategy = PostCells.createTypeFilter(menuFlags);
        } else {
            clickLiveData = new android.arch.lifecycle.MutableLiveData<>();
            cellStrategy = createCellStrategy(clickLiveData, menuFlags);
        }

        if (likeInterceptor != null
                && cellStrategy instanceof PostCellActions) {
            ((PostCellActions)cellStrategy).setLikeInterceptor(likeInterceptor);
        }

        if (!TextUtils.isEmpty(topicTitle)
                && cellStrategy instanceof PostCellActions) {
            ((PostCellActions)cellStrategy).setTopicName(topicTitle);
        }

        dataBindStrategy = PostCells.createDataBinder(true, true);
    }

    /**
     * The listener is handed to cells in createViewHolder, so it reaches only cells created after
     * this call.
     */
    public void setPostListener(PostCellView.CellActionListener<Post> postListener) {
        this.postListener = postListener;
    }

    public PostAdapter(android.support.v4.app.Fragment fragment) {
        // Chains through the three-argument constructor, which passes an empty title and a null
        // interceptor, so neither is applied.
        this(fragment, -66, false);
    }

    public <T> PostAdapter(android.support.v4.app.Fragment fragment, int filter, PostCellActions.LikeInterceptor<T> likeInterceptor) {
        this(fragment, filter, false, null, likeInterceptor);
    }

    public PostAdapter(android.support.v4.app.Fragment fragment, int filter) {
        this(fragment, filter, false);
    }

    public PostAdapter(android.support.v4.app.Fragment fragment, String topicTitle) {
        this(fragment, -65, false, topicTitle, null);
    }

    public PostAdapter(android.support.v4.app.Fragment fragment, int filter, boolean createMenu) {
        this(fragment, filter, createMenu, "", null);
    }

    public static <T> PostCellView.CellEventListener<T> createCellStrategy(android.arch.lifecycle.MutableLiveData<Pair<View, T>> clickLiveData, int filter) {
        // Each more-menu tap goes through postClick, with the LiveData captured by the lambda.
        return new PostCellActions<T>().setMenuFlags(filter).setMoreMenuProvider((v, t, post) -> postClick(clickLiveData, v, t, post));
    }

    /**
     * Publishes the anchor view and target item as a Pair, ignores the post argument and returns
     * no popup. LiveData.setValue must be called on the main thread.
     */
    private static BasePopup postClick(android.arch.lifecycle.MutableLiveData liveData, View anchorView, Object targetData, Post postInfo) {
        if (liveData != null) {
            liveData.setValue(Pair.create(anchorView, targetData));
        }
        return null;
    }

    public PostCellView.DataBindStrategy getDataBindStrategy() {
        return dataBindStrategy;
    }

    public LiveData<Pair<View, Post>> getClickLiveData() {
        // Null when the adapter was built without the menu, so callers must check before
        // observing.
        return clickLiveData;
    }

    @Override
    public boolean canHandle(Object o) {
        return o instanceof Post;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        RecyclerView.ViewHolder viewHolder = UIPostCell.createHolder(LayoutInflater.from(parent.getContext()),
                parent,
                showMenu ? R.layout.cell_post_with_menu : R.layout.cell_post_with_follow);
        // The cell layout must produce a PostCellView root view, otherwise this cast throws.
        PostCellView cell = (PostCellView)viewHolder.itemView;
        // These objects are shared by every cell this adapter creates; per-item data arrives later
        // in bind.
        cell.setGlideRes(imageOptions);
        cell.bindListeners(cellStrategy, postListener);
        cell.setDataBindStrategy(dataBindStrategy);
        return viewHolder;
    }

    @Override
    public void bind(Post item, RecyclerView.ViewHolder holder, int position) {
        PostCellView cell = (PostCellView)holder.itemView;
        cell.setUserInfo(item);
    }

    @Override
    public void bindWithPayloads(Post item, RecyclerView.ViewHolder holder, int position, List payloads) {
        // Only the last payload is inspected. A non-empty list whose last entry is not
        // RecyclerResumer.PAYLOAD updates nothing and also skips the full bind.
        if (payloads != null && payloads.size() > 0) {
            Object payload = payloads.get(payloads.size()-1);
            // This is an identity comparison, so only the shared PAYLOAD instance matches.
            if ( RecyclerResumer.PAYLOAD == payload ) {
                PostCellView cellBinder = (PostCellView)holder.itemView;
                cellBinder.setPostIndex(1);
            }
        } else {
            // A null or empty payload list means a full rebind, handled by the base delegate.
            super.bindWithPayloads(item, holder, position, payloads);
        }
    }
}
