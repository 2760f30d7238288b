/*
 * Stand-in for ExoPlayer 2.9's PlayerView (com.google.android.exoplayer2.ui), not the real
 * library: the members that the app calls. It shows the player's video on a TextureView, sized
 * by the resize mode, with the default artwork until the first frame.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoListener;

public class PlayerView extends FrameLayout implements TextureView.SurfaceTextureListener, VideoListener {
    public static final int RESIZE_MODE_FIT = 0, RESIZE_MODE_FIXED_WIDTH = 1, RESIZE_MODE_FIXED_HEIGHT = 2,
            RESIZE_MODE_FILL = 3, RESIZE_MODE_ZOOM = 4;

    private final TextureView textureView;
    private final ImageView artworkView;
    private Player player;
    private Surface surface;
    private int resizeMode;
    private float videoAspect;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        // The attributes go only to FrameLayout, whereas ExoPlayer's PlayerView also reads its own
        // attributes from them, such as resize mode and surface type.
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        artworkView = new ImageView(context);
        artworkView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(artworkView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        if (this.player == player) return;
        if (this.player != null) {
            this.player.getVideoComponent().removeVideoListener(this);
            this.player.getVideoComponent().clearVideoSurface(surface);
        }
        this.player = player;
        if (player != null) {
            player.getVideoComponent().addVideoListener(this);
            if (surface != null) player.getVideoComponent().setVideoSurface(surface);
        }
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
        requestLayout();
    }

    public void setDefaultArtwork(Bitmap artwork) {
        artworkView.setImageBitmap(artwork);
        artworkView.setVisibility(artwork == null ? GONE : VISIBLE);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // The rotation argument is ignored, whereas ExoPlayer's PlayerView swaps the aspect ratio
        // for 90 and 270 degrees on a TextureView and rotates that view to match.
        videoAspect = height == 0 ? 0 : width * pixelWidthHeightRatio / height;
        requestLayout();
    }

    @Override
    public void onRenderedFirstFrame() {
        // Here the artwork covers the video until the first frame, whereas in ExoPlayer it shows
        // only when the selected tracks have no video, and the first frame hides the shutter view.
        artworkView.setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth(), height = getMeasuredHeight();
        if (videoAspect <= 0 || width == 0 || height == 0 || resizeMode == RESIZE_MODE_FILL) return;
        float viewAspect = (float) width / height;
        boolean fitWidth = resizeMode == RESIZE_MODE_FIXED_WIDTH
                || (resizeMode == RESIZE_MODE_FIT && videoAspect > viewAspect)
                || (resizeMode == RESIZE_MODE_ZOOM && videoAspect < viewAspect);
        int w = fitWidth ? width : (int) (height * videoAspect);
        int h = fitWidth ? (int) (width / videoAspect) : height;
        textureView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) player.getVideoComponent().setVideoSurface(surface);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) player.getVideoComponent().clearVideoSurface(surface);
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
