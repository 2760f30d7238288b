package com.welretra.radella.im;

import android.arch.lifecycle.LiveData;

import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;

import io.reactivex.Observable;

/**
 * What the IM module needs from the app (set by the application through
 * ImManager.setCallback; helper/ChatDataProvider is the app's implementation): sharing a
 * business card, and the user's block list under the names the IM code reads.
 */
public interface ImService {
    /** Opens the share page for a card of noticeType; returns the page's request code. */
    int showNotice(LoginAwareActivity activity, long userId, int noticeType);

    /** Whether the user is blocked. */
    boolean isNotDisturb(long userId);

    /** Unblocks the user. */
    Observable<SharedInstance> loadQunStatus(long userId);

    /** Blocks the user. */
    Observable<SharedInstance> loadQunInfo(long userId);

    /** The id of each user that gets blocked. */
    LiveData<Long> observeUnreadCount();
}
