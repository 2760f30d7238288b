/*
 * A RecyclerView adapter over a public, mutable list of posts. Cells of the media view type are
 * built through UIPostCell and bound through PostCellView. Cell clicks are mapped back to their
 * index in posts and forwarded, with a copy of the list, to the PostClickListener. Optionally it
 * listens for local "BlockPostAction" broadcasts and removes posts matched by a predicate.
 * setInflater, setGlideResource and setDataBindStrategies must be called before the first holder
 * is created, because onCreateViewHolder reads them.
 */
package com.welretra.radella.ui.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sytavik.welretra.protocol.model.MediaPost;
import com.sytavik.welretra.protocol.model.PostContent;
import com.welretra.radella.widget.UrlImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PostAdapter<T extends PostContent> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PostCellView.CellActionListener<T> {
    /**
     * refreshAll passes this as the payload; any non-empty payload takes the partial bind path
     * instead of a full bind.
     */
    public static Integer updatePayload = 1;

    private LayoutInflater inflater;
    private int mediaViewType;
    private PostCellView.CellEventListener<T> clickListener;
    private PostCellView.DataBindStrategy<T> dataBindStrategy;
    private UrlImageView.UrlImageConfig glideResource = null;

    private boolean blockReceiverRegistered = false;
    private BlockPostPredicate<T> blockFilter;

    /**
     * Each id handled by removeBlockedPost is added here once it passes that method's guard,
     * whether or not a post matched.
     */
    public Set<Long> blockedPostIds = new ArraySet<>(5);

    public interface PostClickListener<T> {
        void onPostClick(List<T> posts, int postIndex, T aPost, int imageIndex);
        void onPostClick(List<T> posts, int postIndex, T aPost);
    }
    private PostClickListener<T> postListener;
    /**
     * Public and directly mutable; anyone changing it outside this class must notify the adapter
     * themselves.
     */
    public ArrayList<T> posts = new ArrayList<>(128);


    public PostAdapter(int mediaType) {
        mediaViewType = mediaType;
    }

    public void clearPosts() {
        posts.clear();
        notifyDataSetChanged();
    }

    public void setGlideResource(UrlImageView.UrlImageConfig glideResource) {
        this.glideResource = glideResource;
    }

    public void setInflater(LayoutInflater i) {
        inflater = i;
    }

    public void setDataBindStrategies(PostCellView.CellEventListener<T> clickListener,
                                       PostCellView.DataBindStrategy<T> strategy) {
        this.clickListener = clickListener;
        this.dataBindStrategy = strategy;
    }

    public void setPostListener(PostClickListener<T> postListener) {
        this.postListener = postListener;
    }

    public void refreshAll() {
        if (posts.isEmpty()) return;
        notifyItemRangeChanged(0, posts.size(), updatePayload);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // create different view holder depending on type
        RecyclerView.ViewHolder holder = null;
        // Only the media view type builds a holder here. getItemViewType returns 0 for
        // non-MediaPost items, and for that type holder stays null.
        if (type == mediaViewType) {
            holder = UIPostCell.createHolder(inflater, parent, type);
            // Cell views created for the media type must implement PostCellView, because every
            // bind casts itemView to it.
            PostCellView cell = (PostCellView)holder.itemView;
            cell.setGlideRes(glideResource);
            cell.bindListeners(clickListener, this);
            cell.setDataBindStrategy(dataBindStrategy);
        }

        return holder;
    }

    @Override
    public void onCellImageClick(UIPostCell cell, T content, List images, int ptr) {
        // indexOf matches by equals, so the first equal post wins. Content no longer in the list,
        // for example after a block removed it, is ignored.
        int postIdx = posts.indexOf(content);
        if (postIdx == -1) return;

        if (postListener != null) {
            // The listener receives a snapshot copy, so later changes to posts do not alter the
            // list it was given.
            postListener.onPostClick(new ArrayList<>(posts), postIdx, posts.get(postIdx), ptr);
        }
    }

    @Override
    public void onCellClick(UIPostCell cell, T content) {
        int postIdx = posts.indexOf(content);
        if (postIdx == -1) return;

        if (postListener != null)
            postListener.onPostClick(new ArrayList<>(posts), postIdx, posts.get(postIdx));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PostCellView cell = (PostCellView)holder.itemView;
        cell.setUserInfo(posts.get(position));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        PostCellView cell = (PostCellView)holder.itemView;
        // Empty or null payloads fall back to the full bind through setUserInfo; any payload only
        // calls setPostIndex(1).
        if (payloads == null || payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            cell.setPostIndex(1);
        }
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object p = posts.get(position);
        // MediaPost items map to mediaViewType, and every other item maps to 0.
        return (p instanceof MediaPost) ? mediaViewType : 0;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        PostCellView cell = (PostCellView)holder.itemView;
        // Runs each time a cell comes on screen, setting its selected state to true again.
        cell.setSelectedState(true);
    }

    public interface BlockPostPredicate<T> {
        boolean isEqualToPostID(T post, long blockID);
    }

    public void setBlockListening(Context context, boolean enableBlockFilter, BlockPostPredicate<T> predFactory) {
        LocalBroadcastManager lbr = LocalBroadcastManager.getInstance(context);
        // The flag keeps registration balanced: enabling twice registers once, and disabling when
        // not registered does nothing. The predicate is replaced on every call, including on
        // disable.
        if (enableBlockFilter && !blockReceiverRegistered) {
            blockReceiverRegistered = true;
            lbr.registerReceiver(blockPostReceiver, new IntentFilter("BlockPostAction"));

        } else if (!enableBlockFilter && blockReceiverRegistered) {
            blockReceiverRegistered = false;
            lbr.unregisterReceiver(blockPostReceiver);
        }
        blockFilter = predFactory;
    }

    private BroadcastReceiver blockPostReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // update member variables and refresh view
            long postIdToBeBlock = intent.getLongExtra("BlockPostIDKey", 0L);
            removeBlockedPost(postIdToBeBlock);
        }
    };

    private void removeBlockedPost(long blockedPostId) {
        int size = posts.size();
        // Returns early for an empty list, a missing predicate or a non-positive id; in those
        // cases the id is not added to blockedPostIds.
        if (size <= 0 || blockFilter == null || blockedPostId <= 0L) return;

        // The index advances only when nothing was removed, so consecutive matches are not
        // skipped. For example, blocking B in [A, B, B, C] removes index 1 twice and leaves [A,
        // C].
        for (int i = 0; i < posts.size();) {
            if (blockFilter.isEqualToPostID(posts.get(i), blockedPostId)) {
                posts.remove(i);
            } else {
                ++i;
            }
        }

        // Compares against the size taken before the loop, so the full refresh happens only when
        // at least one post was removed.
        if (size != posts.size()) {
            notifyDataSetChanged();
        }
        blockedPostIds.add(blockedPostId);
    }
}
