/*
 * Fills a post cell from an item: poster, date, place or distance, an optional follow target,
 * content and counters. bindCell does the full bind. bindCellAt with location 1 refreshes only
 * some parts, and any location other than 0 or 1 does nothing. Each binder takes a unique id from
 * a static counter. It uses that id both as the cell's videoPosition and as the playback owner id
 * set in attachContext.
 */
package com.welretra.radella.ui.widget;

import android.content.Context;
import android.location.Location;

import com.sytavik.welretra.protocol.model.Post;
import com.welretra.radella.helper.FormatUtils;
import com.welretra.radella.player.PlaybackTracker;

public class PostCellBinder<T> implements PostCells.PostDataBinder<T> {
    private PostCells.PostExtractor<T> postExtractor;
    private QuoteText.SpanStyler cellCallback;
    protected boolean bindStats;
    protected boolean showFollowable;
    protected boolean showDistance;
    /**
     * Where distances are measured from; a subclass that sets showDistance sets these too.
     */
    protected double originLat;
    protected double originLng;
    /**
     * Reused output array for Location.distanceBetween, which writes the distance in meters into
     * element 0.
     */
    private float distanceResult[] = new float[1];
    private PlaybackTracker.OwnerHolder playbackState;
    public final int id;

    public PostCellBinder() {
        this.bindStats = true;
        this.showFollowable = false;
        this.showDistance = false;
        this.postExtractor = null;
        this.playbackState = new PlaybackTracker.OwnerHolder();
        this.cellCallback = new NoUnderlineSpanStyler((Context) null);
        // The first binder gets 1, the next 2, and so on, counted per process by sCounter.
        this.id = ++PostCellBinder.sCounter;
    }

    PostCellBinder<T> setBindStats(boolean bindStats) {
        this.bindStats = bindStats;
        return this;
    }

    PostCellBinder<T> setShowFollowable(boolean showFollowable) {
        this.showFollowable = showFollowable;
        return this;
    }

    public PostCellBinder<T> setPostExtractor(PostCells.PostExtractor<T> postExtractor) {
        this.postExtractor = postExtractor;
        return this;
    }

    private float distanceTo(double lat, double lng) {
        Location.distanceBetween(this.originLat, this.originLng, lat, lng, this.distanceResult);
        return this.distanceResult[0];
    }

    private String formatDistance(Post post, Context context) {
        if (post == null) {
            // A null post yields an empty string, so the cell shows no distance.
            return "";
        }
        return FormatUtils.formatDistance(context, this.distanceTo(post.latitude, post.longitude));
    }

    @Override
    public void bindCell(T item, UIPostCell cell) {
        cell.videoPosition = this.id;
        Post post = PostCells.toPost(this.postExtractor, item);
        PostCells.bindUser(post, cell);
        PostCells.bindDate(post, cell);
        // Distance replaces the place text, so a cell shows one or the other.
        if (this.showDistance) {
            String distance = this.formatDistance(post, cell.getContext());
            cell.setDistance(distance);
        } else {
            String place = post.displayLocation();
            cell.setPlace(place);
        }

        if (this.showFollowable) {
            cell.setFollowableUserId(post.posterUserId);
        }

        PostCells.bindContent(post, cell, this.cellCallback, this.playbackState);
        if (this.bindStats) {
            PostCells.bindCounters(post, cell);
        }

    }

    @Override
    public void bindCellAt(T item, UIPostCell cell, int listLocation) {
        switch (listLocation) {
            case 0:
                this.bindCell(item, cell);
                break;
            case 1:
                // Location 1 keeps the user, place and content already bound and updates only the
                // date, counters, follow target and distance.
                Post post = PostCells.toPost(this.postExtractor, item);
                PostCells.bindDate(post, cell);
                if (this.bindStats) {
                    PostCells.bindCounters(post, cell);
                }

                if (this.showFollowable) {
                    cell.setFollowableUserId(post.posterUserId);
                }

                if (this.showDistance) {
                    cell.setDistance(this.formatDistance(post, cell.getContext()));
                }
        }

    }

    @Override
    public void attachContext(Context context) {
        this.playbackState.setState(context, this.id);
    }

    private static int sCounter = 0;


}
