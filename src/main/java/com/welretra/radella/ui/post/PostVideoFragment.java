/*
 * Shows one post's video in a CardVideoView and starts or releases its playback on request.
 * onCreateView keeps the view in a FragmentScopedValue, and bindVideo sets the view's aspect ratio
 * from the first thumbnail, then hands it the thumbnail, the post's video source and, if the host
 * activity implements PostCallback, that activity's player state. onActivityCreated makes a fresh
 * cancellation flag and onDestroyView sets it, so the prefetch started in bindVideo is given a
 * flag that turns true once the view is gone. playVideo starts only a view that is not playing,
 * and onPause releases only one that is.
 */
package com.welretra.radella.ui.post;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.UrlImgInfo;
import com.sytavik.welretra.util.FragmentScopedValue;
import com.welretra.radella.player.CardVideoView;
import com.welretra.radella.player.PlaybackTracker;
import com.welretra.radella.player.PlayerHelper;
import com.welretra.radella.ui.widget.PostContentAnalyzer;
import com.welretra.radella.widget.UrlImageView;
import com.silkroadpk.meelan.R;

import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.functions.Consumer;

/**
 * Shows one post's video. bindVideo is called from setPost and from onActivityCreated. It returns
 * early until both the post and the video view exist, so whichever of the two comes last does the
 * binding.
 */
public class PostVideoFragment extends Fragment {

    private FragmentScopedValue<CardVideoView> videoHolder;
    private Post post;
    private AtomicBoolean cancelled;

    /**
     * Returns null when there is no activity or it does not implement PostCallback, so callers
     * must check before use.
     */
    private PostCallback getVideoHost() {
        return getActivity() instanceof PostCallback ? (PostCallback) getActivity() : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout depends on whether the container is hardware accelerated; both layouts need a
        // CardVideoView with id video_view, because the result is cast without a check.
        View postContentView = inflater.inflate(container.isHardwareAccelerated() ? R.layout.acclerate_video_view : R.layout.video_view, container, false);
        CardVideoView videoView = (CardVideoView) postContentView.findViewById(R.id.video_view);
        // bindVideo and playVideo treat a null holder, or a holder with a null value, as "no view
        // yet" and return early.
        videoHolder = new FragmentScopedValue<>(this, videoView);
        return postContentView;
    }

    private PlaybackTracker getUrlResolver() {
        return PostContentAnalyzer.getVideoSource(post);
    }

    private UrlImgInfo getThumbInfo() {
        // Only the first thumbnail is used. A missing post, a null list or an empty list all give
        // null, and then updateLayoutRatio leaves the layout unchanged.
        return post != null && post.thumbimgurllist != null && post.thumbimgurllist.size() > 0 ? post.thumbimgurllist.get(0) : null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new flag is made each time this runs. The prefetch started in bindVideo receives it,
        // and onDestroyView sets it to true.
        cancelled = new AtomicBoolean(false);
        bindVideo();
    }

    private void updateLayoutRatio() {
        UrlImgInfo thumbInfo = getThumbInfo();
        if (thumbInfo != null) {
            int width = thumbInfo.width;
            int height = thumbInfo.height;
            // Sizes of zero or below are skipped, so isFullScreenRatio never gets a zero width.
            if (width > 0 && height > 0) {
                if (isFullScreenRatio(width, height)) {
                    videoHolder.getValue().setCropLayout();
                } else {
                    ConstraintLayout.LayoutParams cardLayoutParams =
                            (ConstraintLayout.LayoutParams)videoHolder.getValue().getLayoutParams();
                    // Sets the ConstraintLayout ratio as "width:height", for example 640 by 360
                    // gives "640:360". The view's layout params are cast, so its parent must be a
                    // ConstraintLayout.
                    cardLayoutParams.dimensionRatio = width + ":" + height;
                }
            }
        }
    }

    // true when the image is tall and its ratio is slightly above the screen's
    private boolean isFullScreenRatio(int width, int height) {
        // Image ratio is height over width, but the screen ratio is long side over short side, so
        // the screen's orientation does not matter. Example: a 1080x2400 image gives 2.22; on a
        // 1080x2160 screen (2.0) the delta is 0.22, under 0.3, so it crops; on a 1080x1920 screen
        // (1.78) the delta is 0.44, so it does not.
        float imageRatio = height * 1f / width;
        if (imageRatio < 1.5) {
            return false;
        }
        int screenWidth = com.luck.picture.lib.tools.ScreenUtils.getScreenWidth(getContext());
        int screenHeight = com.luck.picture.lib.tools.ScreenUtils.getScreenHeight(getContext());
        float screenRatio = Math.max(screenWidth, screenHeight) * 1f / Math.min(screenWidth, screenHeight);
        float epsilon = 0.3f;
        float delta = imageRatio - screenRatio;
        return delta >= 0 && delta < epsilon;
    }


    private void bindVideo() {
        if (post == null || videoHolder == null || videoHolder.getValue() == null) {
            return;
        }
        // The layout ratio and image config are set before the view is bound to the thumbnail and
        // source.
        updateLayoutRatio();
        videoHolder.getValue().setImageRes(UrlImageView.UrlImageConfig.createForFragment(this));

        PlaybackTracker.OwnerHolder player = null;
        if (getVideoHost() != null) {
            player = getVideoHost().getPlayerState();
        }
        // player stays null when the host does not implement PostCallback.
        videoHolder.getValue().bindVideo(getThumbInfo(), getUrlResolver(), player);

        PlaybackTracker urlResolver = getUrlResolver();
        final String urlToPlay = urlResolver.getPlayUrl(getContext(), true);
        if (CardVideoView.isNotConnected(getContext())) {
            // The prefetch is given the cancelled flag from onActivityCreated. Errors go to an
            // empty consumer, so a failed prefetch has no visible effect.
            PlayerHelper.preloadVideo(
                    getContext(), urlToPlay, cancelled
            ).subscribe(
                    (Consumer<com.google.android.exoplayer2.upstream.cache.CacheUtil.CachingCounters>) source -> {
                        onVideoReady(urlToPlay, source);
                    },
                    io.reactivex.internal.functions.Functions.emptyConsumer()
            );
        }
    }

    private static void onVideoReady(final String urlToPlay,
                                     final com.google.android.exoplayer2.upstream.cache.CacheUtil.CachingCounters source) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancelled is still null if onActivityCreated never ran for this view.
        if (cancelled != null) {
            cancelled.set(true);
        }
    }

    public void setPost(Post post) {
        this.post = post;
        bindVideo();
    }

    public void playVideo(boolean now) {
        if (videoHolder == null || videoHolder.getValue() == null) {
            return;
        }

        CardVideoView cardVideoView = videoHolder.getValue();
        if (!cardVideoView.isPlaying()) {
            cardVideoView.startPlaybackIfAllowed(now);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (videoHolder != null && videoHolder.getValue() != null
                && videoHolder.getValue().isPlaying()) {
            videoHolder.getValue().release();
        }
    }
}
