package com.welretra.radella.im;

import android.arch.lifecycle.LiveData;
import android.text.TextUtils;

import com.sytavik.welretra.ServicesApp;
import com.sytavik.welretra.api.GroupNotifyApi;
import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.api.WelretraContactDao;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.qun.QunCache2;
import com.sytavik.welretra.response.RoleSession;
import com.welretra.radella.data.BlockManager;

import io.reactivex.Observable;

/**
 * The app services with IM joined the way WelretraApplication joins them (initImAndPush, the
 * session listener's sendNotify/clear and ContactManager.switchUser, the group cache on the user
 * database), until the Application itself is in the build. The ImService is the block list, as
 * helper/ChatDataProvider makes it (sharing a card is not in the build yet).
 */
public class ImApp extends ServicesApp {

    @Override
    public void onCreate() {
        super.onCreate();
        ImManager.getInstance().init(this);
        QunCache2.getInstance().init(this, getAccountApi());
        ImManager.getInstance().setCallback(new ImService() {
            @Override
            public int showNotice(LoginAwareActivity activity, long userId, int noticeType) {
                return 0;
            }

            @Override
            public boolean isNotDisturb(long userId) {
                return BlockManager.getInstance().isBlockedUser(userId);
            }

            @Override
            public Observable<SharedInstance> loadQunStatus(long userId) {
                return BlockManager.getInstance().unblockUser(userId);
            }

            @Override
            public Observable<SharedInstance> loadQunInfo(long userId) {
                return BlockManager.getInstance().blockUser(userId);
            }

            @Override
            public LiveData<Long> observeUnreadCount() {
                return BlockManager.getInstance().getBlockedUserChanges();
            }
        });
    }

    @Override
    public void onSessionChanged(RoleSession session) {
        super.onSessionChanged(session);
        long cid = session != null ? session.role.id : getUserStore().getCurrentUid();
        String nickname = session != null ? session.role.nickname : "";
        String password = session != null ? session.role.easemobpassword : "";
        getGroupNotifyApi().sendNotify(cid, TextUtils.isEmpty(password) ? "" : password, nickname);
        ContactManager.getInstance().switchUser(cid);
    }

    @Override
    public void onSessionCleared() {
        super.onSessionCleared();
        getGroupNotifyApi().clear();
        getNotifyApi().clearContacts();
    }

    @Override
    public void onBeforeClose(long cid) {
        super.onBeforeClose(cid);
        QunCache2.getInstance().switchUser(null, cid);
    }

    @Override
    public void onAfterOpen(long cid) {
        super.onAfterOpen(cid);
        QunCache2.getInstance().switchUser(getDatabase().getUserDb(), cid);
    }

    @Override
    public WelretraContactDao getNotifyApi() {
        return ContactManager.getInstance();
    }

    @Override
    public GroupNotifyApi getGroupNotifyApi() {
        return ImManager.getInstance();
    }
}
