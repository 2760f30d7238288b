/*
 * Routes PostOperation items in a multi-type RecyclerView adapter to PostOperationViewHolder.
 * canHandle claims the items, and the typed create and bind methods cast and forward to the
 * holder. bindHolderWithPayloads collapses a batch of partial-update payloads so each kind of
 * refresh runs at most once.
 */
package com.welretra.radella.ui.post.publishpost;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.welretra.radella.background.PostOperation;
import com.welretra.radella.recyclerview.MultiTypeAdapter;

import java.util.List;

public class PostOperationDelegate extends MultiTypeAdapter.ItemDelegate {

  @Override
  public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
    return createHolder(parent);
  }

  @Override
  public void bind(Object item, RecyclerView.ViewHolder holder, int position) {
    bindHolder((PostOperation) item, (PostOperationViewHolder) holder, position);
  }

  @Override
  public void bindWithPayloads(Object item, RecyclerView.ViewHolder holder, int position, List payloads) {
    bindHolderWithPayloads((PostOperation) item, (PostOperationViewHolder) holder, position, payloads);
  }

  @Override
  public boolean canHandle(Object item) {
    return item instanceof PostOperation;
  }

  public PostOperationViewHolder createHolder(ViewGroup parent) {
    return PostOperationViewHolder.create(parent);
  }

  public void bindHolder(PostOperation item, PostOperationViewHolder holder, int position) {
    holder.bind(item);
  }

  /**
   * Bitrate payloads redraw only the speed label and bar width. Every other payload leads to a
   * single bindWithPayload call with the first such payload, which skips the preview reload. A
   * null list means a full rebind, which does reload the preview. For example, [BITRATE_UPDATE, x,
   * BITRATE_UPDATE, y] calls updateBitrate once and bindWithPayload(item, x) once.
   */
  public void bindHolderWithPayloads(PostOperation item, PostOperationViewHolder holder, int position, List payloads) {
    if (payloads != null) {
      boolean barUpdated = false, normalBinded = false;
      for (int i = 0; i < payloads.size(); i ++) {
        Object payload = payloads.get(i);
        if (payload == PostOperation.BITRATE_UPDATE) {
          if (!barUpdated) {
            holder.updateBitrate(item);
            barUpdated = true;
          }
        } else {
          if (!normalBinded) {
            holder.bindWithPayload(item, payload);
            normalBinded = true;
          }
        }
      }
    } else {
      holder.bindWithPayload(item , null);
    }
  }
}
