/*
 * Implements ImService by turning showNotice into a share launcher registered on the activity and
 * by sending every other call to the BlockManager singleton. isNotDisturb asks isBlockedUser,
 * loadQunStatus calls unblockUser, loadQunInfo calls blockUser, and observeUnreadCount returns the
 * blocked-user change LiveData.
 */
package com.welretra.radella.helper;

import android.arch.lifecycle.LiveData;

import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.welretra.radella.data.BlockManager;
import com.welretra.radella.im.ImService;
import com.welretra.radella.share2.ChatShareLauncher;
import com.welretra.radella.share2.ShareTargets;

import io.reactivex.Observable;

public class ChatDataProvider implements ImService {

    @Override
    public int showNotice(LoginAwareActivity activity, long userId, int noticeType) {
        // noticeType 1 and 2 pass through as the same share type; any other value leaves it at 0.
        int shareType = 0;
        switch (noticeType) {
            case 1:
                shareType = 1;
                break;
            case 2:
                shareType = 2;
                break;
        }

        // The value from activity.addResultCallback is returned to the caller as is.
        int value = activity.addResultCallback(ChatShareLauncher.create(ShareTargets.createUserTarget(userId, shareType)));
        return value;
    }

    @Override
    public boolean isNotDisturb(long userId) {
        return BlockManager.getInstance().isBlockedUser(userId);
    }

    @Override
    public Observable<SharedInstance> loadQunStatus(long groupID) {
        return BlockManager.getInstance().unblockUser(groupID);
    }

    @Override
    public Observable<SharedInstance> loadQunInfo(long targetID) {
        return BlockManager.getInstance().blockUser(targetID);
    }

    @Override
    public LiveData<Long> observeUnreadCount() {
        return BlockManager.getInstance().getBlockedUserChanges();
    }
}
