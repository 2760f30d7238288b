/*
 * Reports each playback milestone of one video to the server at most once, remembering what was
 * sent per URL in the local database. The constructor starts loading the saved flags, and until
 * that finishes report does nothing. A report claims its flag in pendingFlags under the object
 * lock, posts the event, and on success moves the flag into reportedFlags and saves the record.
 * Success or failure then clears the pending bit, so a failed report can be tried again.
 */
package com.welretra.radella.player;

import android.content.Context;

import com.sytavik.welretra.api.CacheRegistry;
import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.db.VideoPlayEntity;
import com.sytavik.welretra.protocol.model.AnalyticsApiKt;
import com.sytavik.welretra.protocol.model.PostEventParam;
import com.sytavik.welretra.response.ApiResponse;
import com.welretra.radella.data.ServiceLocator;

import io.reactivex.Observer;

import java.util.List;

class PlayEventReporter {

    /**
     * Bit set of milestones the server has acknowledged; saved as the record's flags.
     */
    private int reportedFlags;
    /**
     * Bits with a report in flight, plus every bit already reported when loading finished.
     */
    private int pendingFlags;
    /**
     * Chooses insert or update on the next save.
     */
    boolean isNewRecord = false;
    boolean loaded = false;

    private final String url;
    private final long postId;
    private final long userId;

    public void report(Context context, int videoPlay) {
        if (!loaded) {
            return;
        }
        // Only the single bits 1, 2, 4 and 8 map to an event type; any other value, including
        // combined bits, yields 0 and is dropped.
        int eventType = toEventType(videoPlay);
        if (0 == eventType) {
            return;
        }
        synchronized (this) {
            // Checking both sets under the lock stops two callers from posting the same milestone
            // at once.
            if (isFlagUnset(reportedFlags, videoPlay)
                    && isFlagUnset(pendingFlags, videoPlay)) {
                //mark pending
                pendingFlags = pendingFlags | videoPlay;
            } else {
                return;
            }
        }
        PostEventParam post = new PostEventParam();
        post.eventtype = eventType;
        post.targetpostid = this.postId;
        post.targetuserid = this.userId;
        if (videoPlay == 1) {
            AnalyticsApiKt.playVideo(context, this.postId);
        }
        if (videoPlay == 8) {
            AnalyticsApiKt.playVideo90Percent(context, this.postId);
        }

        // No observeOn is applied, so the callbacks run on whatever thread the request emits on,
        // not the caller's.
        CacheRegistry.getPrimaryItem().reportPostEvent(post)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Observer<ApiResponse<SharedInstance>>() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(ApiResponse<SharedInstance> apiResponse) {
                        synchronized (PlayEventReporter.this) {
                            reportedFlags = reportedFlags | videoPlay;
                        }
                        // The flag is set before saving, so the stored record includes this
                        // milestone.
                        saveRecord();
                        clearPending();
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }

                    private void clearPending() {
                        synchronized (PlayEventReporter.this) {
                            pendingFlags = pendingFlags & ~videoPlay;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clearing only the pending bit lets a later report for the same flag try
                        // again.
                        clearPending();
                    }
                });
    }


    public PlayEventReporter(String url, long postId, long userId) {
        this.url = url;
        this.postId = postId;
        this.userId = userId;
        loadInBackground();
    }

    private void loadInBackground() {
        ServiceLocator.runMaybeAsync(this::loadRecord, false);
    }


    private void loadRecord() {
        List<VideoPlayEntity> entities = ServiceLocator.getCommonDb().videoPlayDao().queryByUrl(url);

        // A null or empty result means no saved row, so the first successful report inserts one.
        isNewRecord = (entities == null || entities.isEmpty());
        if (!isNewRecord) {
            reportedFlags = entities.get(0).flags;
        }

        // Seeding pending with the reported bits makes already-sent milestones fail the duplicate
        // check at once.
        pendingFlags = reportedFlags;

        // Set after the flags are filled in; report returns early while this is false.
        loaded = true;
    }

    private void saveRecord() {
        VideoPlayEntity entity = new VideoPlayEntity();
        entity.stringurl = this.url;
        synchronized (this) {
            entity.flags = this.reportedFlags;
        }
        // After the first insert the flag flips, so later saves update the same row.
        if (isNewRecord) {
            isNewRecord = false;
            ServiceLocator.getCommonDb().videoPlayDao().insert(entity);
        } else {
            ServiceLocator.getCommonDb().videoPlayDao().update(entity);
        }
    }

    private int toEventType(int videoFlag) {
        int eventType;
        switch (videoFlag) {
            case 0x01:
                eventType = 30;
                break;
            case 0x02:
                eventType = 31;
                break;
            case 0x04:
                eventType = 32;
                break;
            case 0x08:
                eventType = 33;
                break;
            default:
                return 0;
        }
        return eventType;
    }

    /**
     * True when none of the bits in videoFlag are set in videoFlags.
     */
    private boolean isFlagUnset(int videoFlags, int videoFlag) {
        return (videoFlags & videoFlag) == 0;
    }
}
