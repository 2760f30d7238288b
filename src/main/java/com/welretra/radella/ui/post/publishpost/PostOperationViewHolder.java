/*
 * Draws one pending post upload as a card with a preview of its first content, a content count, a
 * video mark, a status line, an optional upload-speed label and a progress bar. bindWithPayload is
 * the main entry: it remembers the operation and reloads the preview only on a full bind. It then
 * sets text, colours and bar from the process state and sub-state, calling updateBitrate on the
 * way. updateBitrate also runs alone for speed updates, and tapping the card posts the last bound
 * operation on the default EventBus.
 */
package com.welretra.radella.ui.post.publishpost;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welretra.radella.background.PostOperation;
import com.welretra.radella.drawable.DrawableHelper;
import com.sytavik.welretra.lib.GlideApp;
import com.silkroadpk.meelan.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import org.greenrobot.eventbus.EventBus;

public class PostOperationViewHolder extends RecyclerView.ViewHolder {
  private ImageView previewImage;
  private TextView contentCount;
  private SmoothProgressBar progressBar;
  private TextView statusView;
  private TextView bandwidthView;
  private View videoMark;
  private TextView errorView;

  private PostOperation operation;
  /**
   * The current Glide preview target, kept so the next full bind can clear it before loading a new
   * image.
   */
  private SimpleTarget<Drawable> previewTarget;

  private PostOperationViewHolder(View itemView) {
    super(itemView);
    initViews();
  }

  public static PostOperationViewHolder create(ViewGroup parent) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View itemView = inflater.inflate(R.layout.layout_post_operation, parent, false);
    return new PostOperationViewHolder(itemView);
  }

  private void initViews() {
    previewImage = itemView.findViewById(R.id.preview_image);
    contentCount = itemView.findViewById(R.id.content_count);
    progressBar = itemView.findViewById(com.sytavik.accountkit.R.id.progress_bar);
    progressBar.setIndeterminate(true);
    statusView = itemView.findViewById(R.id.status_view);
    bandwidthView = itemView.findViewById(R.id.bandwidth);
    videoMark = itemView.findViewById(R.id.video_mark);
    errorView = itemView.findViewById(R.id.error_desc);

    itemView.setOnClickListener(this::onCardClick);

    // From Lollipop on, the image container is clipped to a 4dp rounded-rectangle outline so the
    // preview gets rounded corners.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      View imageContainer = itemView.findViewById(R.id.image_container);
      Drawable drawable = DrawableHelper.createRoundRectDrawableDp(itemView.getContext(), 4, Color.TRANSPARENT);
      imageContainer.setBackground(drawable);
      imageContainer.setClipToOutline(true);
    }
  }

  private void onCardClick(View v) {
    postOperationEvent();
  }

  public void bind(PostOperation operation) {
    bindWithPayload(operation, null);
  }

  /**
   * The speed label shows only while a video is in state 1 with sub-state 2. Otherwise it is
   * hidden and the bar spans the full width. While the label is shown, the bar's percent width
   * follows uploadPercent, so 45 gives 0.45 of the constrained width.
   */
  public void updateBitrate(PostOperation operation) {
    if (!operation.isVideo()) {
      bandwidthView.setVisibility(View.GONE);
      ((ConstraintLayout.LayoutParams) progressBar.getLayoutParams()).matchConstraintPercentWidth = 1.f;
    } else if (!(operation.getProcessState() == 1 && operation.getProcessSubState() == 2)) {
      bandwidthView.setVisibility(View.GONE);
      ((ConstraintLayout.LayoutParams) progressBar.getLayoutParams()).matchConstraintPercentWidth = 1.f;
    } else {
      bandwidthView.setVisibility(View.VISIBLE);
      if (operation.uploadBitrate <= 0) {
        bandwidthView.setText(R.string.bandwidth_init_fmt);
      } else {
        // Divided by 8 and then by 1024, so an uploadBitrate of 81920 gives 10.0 for the format
        // string.
        float kbs = operation.uploadBitrate / 8 * 1.f / 1024;
        bandwidthView.setText(bandwidthView.getContext().getString(R.string.bandwidth_kb_fmt, kbs));
      }
      ((ConstraintLayout.LayoutParams) progressBar.getLayoutParams()).matchConstraintPercentWidth = operation.uploadPercent * 1.f / 100;
    }
  }

  public void bindWithPayload(PostOperation operation, Object payload) {
    // Stored before the null check, so a null bind also stops the click handler from posting the
    // previous operation.
    this.operation = operation;
    if (operation == null)
      return;
    if (payload == null) {
      // Clearing the previous target cancels this holder's earlier request, so an old preview
      // cannot land in the reused card.
      GlideApp.with(itemView.getContext()).clear(previewTarget);
      previewTarget = GlideApp.with(itemView.getContext())
        .load(operation.getFirstContent()).into(new SimpleTarget<Drawable>() {

        @Override
        public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
          previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
          previewImage.setImageDrawable(drawable);
        }

        // The loading and failure callbacks both show the default box icon centred without
        // cropping; only a loaded preview is center-cropped.
        @Override
        public void onLoadStarted(Drawable drawable) {
          previewImage.setImageResource(R.mipmap.post_box_default);
          previewImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
          previewImage.setImageResource(R.mipmap.post_box_default);
          previewImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
      });
    }

    int count = operation.getContentNumber();
    // A single item shows no count text; three items pass 3 to the count format.
    if (count > 1) {
      contentCount.setText(itemView.getContext().getString(R.string.post_image_count, count));
    } else {
      contentCount.setText("");
    }

    if (operation.isVideo()) {
      videoMark.setVisibility(View.VISIBLE);
    } else {
      videoMark.setVisibility(View.GONE);
    }

    updateBitrate(this.operation);

    // Grey by default; only the failure state overrides it with red.
    int textColor = itemView.getContext().getResources().getColor(R.color.black_999999);
    // States 0 to 4 map to the waiting, processing, failed, paused and succeeded texts; any other
    // value sets no status text here.
    switch (operation.getProcessState()) {
      case 0:
        setProgressColor(true, 0xFFE7E7E7);
        statusView.setText(R.string.post_waiting);
        break;
      case 1:
        showProcessing(operation);
        break;
      case 2:
        showFailure(operation);
        textColor = 0xFFE60004;
        break;
      case 3:
        statusView.setText(R.string.post_pause);
        break;
      case 4:
        statusView.setText(R.string.post_success);
        break;
    }
    statusView.setTextColor(textColor);

    // the error description is only shown for failed operations
    if (operation.getProcessState() == 2) {
      errorView.setText(operation.errorDescription);
      errorView.setVisibility(View.VISIBLE);
    } else {
      errorView.setText("");
      errorView.setVisibility(View.GONE);
    }
  }

  private String uploadingText(PostOperation operation) {
    // The processing index is shown one-based, so index 0 of 3 items formats as 1 and 3.
    return String.format(itemView.getContext().getResources().getString(R.string.post_uploading_image),
      operation.getProcessingIndex() + 1,  operation.getContentNumber());
  }

  /**
   * Acts only in state 1. It starts the green bar animation and picks the text by sub-state; image
   * operations show the per-item uploading text for both sub-states 1 and 2.
   */
  private void showProcessing(PostOperation operation) {
    int state = operation.getProcessState();
    if (state != 1)
      return;
    setProgressColor(false, 0xFF00B154);
    switch (operation.getProcessSubState()) {
      case 1:
        if (operation.isVideo()) {
          statusView.setText(R.string.post_compressing_video);
        } else {
          statusView.setText(uploadingText(operation));
        }
        break;
      case 2:
        if (operation.isVideo()) {
          statusView.setText(R.string.post_uploading_video);
        } else {
          statusView.setText(uploadingText(operation));
        }
        break;
      case 3:
        statusView.setText(R.string.post_param_publishing);
        break;
    }
  }

  /**
   * Stops the bar in red and maps the failure sub-state to a specific message; unlisted sub-states
   * set no text.
   */
  private void showFailure(PostOperation operation) {
    setProgressColor(true, 0xFFE60004);
    switch (operation.getProcessSubState()) {
      case 1:
        statusView.setText(R.string.post_upload_fail);
        break;
      case 4:
        statusView.setText(R.string.post_param_publish_fail);
        break;
      case 2:
        statusView.setText(R.string.post_compress_fail);
        break;
      case 3:
        statusView.setText(R.string.post_file_not_exist);
        break;
      case 99:
        statusView.setText(R.string.post_fail);
        break;
    }
  }

  /**
   * The same colour is used for the stripes and the background, so the bar reads as one solid
   * colour. progressiveStop and progressiveStart stop or start the stripe animation gradually.
   */
  private void setProgressColor(boolean progressiveStop, int color) {
    progressBar.setSmoothProgressDrawableColor(color);
    progressBar.setSmoothProgressDrawableBackgroundDrawable(new ColorDrawable(color));
    if (progressiveStop)
      progressBar.progressiveStop();
    else
      progressBar.progressiveStart();
  }

  /**
   * Subscribers to PostOperation events on the default bus receive the tapped operation; nothing
   * is posted until a non-null operation is bound.
   */
  private void postOperationEvent() {
    if (operation != null) {
      EventBus.getDefault().post(operation);
    }
  }
}
