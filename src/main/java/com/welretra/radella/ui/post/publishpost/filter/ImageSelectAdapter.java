/*
 * Feeds a RecyclerView grid of picked media tiles from a LocalMedia list, followed by an add tile
 * while fewer than maxCount items are picked. Both tile kinds share one layout and holder, and
 * bindImageHolder tells them apart by view type. It wires the add tile to OnAddClickListener and
 * media tiles to delete and item-click handlers. Deleting removes the entry from the list and
 * sends the matching change notifications, bringing the add tile back when a full grid drops below
 * maxCount. Each media tile loads its cropped, compressed or original path and shows a duration
 * badge for timed media.
 */
package com.welretra.radella.ui.post.publishpost.filter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.luck.picture.lib.tools.DateUtils;
import com.luck.picture.lib.tools.StringUtils;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.silkroadpk.meelan.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageSelectAdapter extends RecyclerView.Adapter {
    private List<LocalMedia> images = new ArrayList<>();
    /**
     * Upper bound on picked items; reaching it hides the add tile.
     */
    private int maxCount = 9;
    private LayoutInflater inflater;
    private Context context;
    private int imageSize;
    private OnAddClickListener addListener;
    protected OnItemClickListener itemClickListener;


    public ImageSelectAdapter(Context context, int imageSize, OnAddClickListener addListener) {
        this.context = context;
        this.imageSize = imageSize;
        inflater = LayoutInflater.from(context);
        this.addListener = addListener;
    }

    public void setMaxCount(int count) {
        this.maxCount = count;
    }

    public void setImages(List<LocalMedia> images) {
        // The list is kept by reference, so deletions here also remove entries from the caller's
        // list. No notification is sent, so the caller must refresh the adapter after replacing
        // the list.
        this.images = images;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the add tile while below maxCount: 3 images with maxCount 9 give 4
        // items, while 9 images give 9.
        if (images.size() < maxCount) {
            return images.size() + 1;
        }
        return images.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isAddPosition(position)) {
            return 1;
        }
        return 2;
    }

  public ImageViewHolder inflateHolder(ViewGroup parent, int viewType) {
    View view = inflater.inflate(R.layout.post_publish_filter_image, parent, false);
    return new ImageViewHolder(view);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return inflateHolder(parent, viewType);
  }

  private boolean isAddPosition(int position) {
    // The add tile sits right after the last image, so its position equals the list size: position
    // 3 with 3 images, position 0 with an empty list. When the list is full that position is past
    // the item count, so no add tile is bound.
    return position == (images.size() == 0 ? 0 : images.size());
  }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      ImageViewHolder imageHolder = (ImageViewHolder) viewHolder;
      bindImageHolder(imageHolder, position);
    }

    public void bindImageHolder(final ImageViewHolder holder, int position) {
        if(getItemViewType(position) == 1) {
            holder.imageView.setImageResource(R.mipmap.addimg_1x);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addListener.onAddClick();
                }
            });
            // INVISIBLE keeps the delete area's space in the layout while hiding it.
            holder.deleteLayout.setVisibility(View.INVISIBLE);
        } else {
            holder.deleteLayout.setVisibility(View.VISIBLE);
            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind time,
                    // because earlier deletions shift items. NO_POSITION, which RecyclerView
                    // reports for a holder no longer tied to an item, is ignored.
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        images.remove(position);
                        notifyItemRemoved(position);
                        // A full grid had no add tile; it comes back at the end.
                        if (images.size() == maxCount - 1) {
                            notifyItemInserted(images.size());
                        }
                        // Marks the tiles from the removed position onward as changed so they are
                        // rebound at their new positions.
                        notifyItemRangeChanged(position, images.size());
                    }
                }
            });
            LocalMedia media = images.get(position);
            int mimeType = media.getMimeType();
            String path;
            if (media.isCut() && !media.isCompressed()) {
                // 裁剪过
                path = media.getCutPath();
            } else if (media.isCompressed() || (media.isCut() && media.isCompressed())) {
                // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                path = media.getCompressPath();
            } else {
                // 原图
                path = media.getPath();
            }
            if (media.isCompressed()) {
                Log.i("compress image result:", new File(media.getCompressPath()).length() / 1024 + "k");
                Log.i("压缩地址::", media.getCompressPath());
            }

            Log.i("原图地址::", media.getPath());

            // pictureType 2 makes the badge visible at first, but the duration check below sets
            // the final visibility: the badge shows only when duration is above zero.
            int pictureType = PictureMimeType.isPictureType(media.getPictureType());
            if (media.isCut()) {
                Log.i("裁剪地址::", media.getCutPath());
            }
            long duration = media.getDuration();
            holder.durationView.setVisibility(pictureType == 2
                    ? View.VISIBLE : View.GONE);
            // Audio tiles get the audio icon in the badge; every other type gets the video icon.
            if (mimeType == PictureMimeType.ofAudio()) {
                holder.durationView.setVisibility(View.VISIBLE);
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.picture_audio);
                StringUtils.modifyTextViewDrawable(holder.durationView, drawable, 0);
            } else {
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.video_icon);
                StringUtils.modifyTextViewDrawable(holder.durationView, drawable, 0);
            }
            if (duration > 0) {
                holder.durationView.setVisibility(View.VISIBLE);
                holder.durationView.setText(DateUtils.timeParse(duration));
            } else {
                holder.durationView.setVisibility(View.GONE);
            }
            // Audio tiles show a fixed drawable. Other media load through Glide with center crop,
            // a placeholder while loading, and disk caching of both the source and the transformed
            // image.
            if (mimeType == PictureMimeType.ofAudio()) {
                holder.imageView.setImageResource(R.drawable.audio_placeholder);
            } else {
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .placeholder(R.mipmap.default_welretra)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(holder.itemView.getContext())
                        .load(path)
                        .apply(options)
                        .into(holder.imageView);
            }
            // The click handler is attached only when a listener exists at bind time, so a
            // listener registered later reaches only tiles bound afterwards.
            if (itemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int adapterPosition = holder.getAdapterPosition();
                        itemClickListener.onItemClick(adapterPosition, v);
                    }
                });
            }
        }
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        LinearLayout deleteLayout;
        TextView durationView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.fiv);
            // The minimum width and height of imageSize keep every tile at least that size. The
            // holder is an inner class so it can read imageSize.
            imageView.setMinimumWidth(imageSize);
            imageView.setMinimumHeight(imageSize);
            deleteLayout = (LinearLayout) itemView.findViewById(R.id.ll_del);
            durationView = (TextView) itemView.findViewById(R.id.tv_duration);
        }
    }

    public interface OnAddClickListener{
        void onAddClick();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
