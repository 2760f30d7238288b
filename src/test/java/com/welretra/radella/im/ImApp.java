package com.welretra.radella.im;

import android.arch.lifecycle.LiveData;
import android.text.TextUtils;

import com.sytavik.welretra.ServicesApp;
import com.sytavik.welretra.api.GroupNotifyApi;
import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.api.WelretraContactDao;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.response.RoleSession;
import com.welretra.radella.data.BlockManager;

import io.reactivex.Observable;

/**
 * The app services with IM joined the way WelretraApplication joins them (initImAndPush, the
 * session listener's sendNotify/clear and ContactManager.switchUser; the group cache is the
 * services application's), until the Application itself is in the build. The ImService is the block list, as
 * helper/ChatDataProvider makes it (sharing a card is not in the build yet).
 */
public class ImApp extends ServicesApp {

    @Override
    public void onCreate() {
        super.onCreate();
        ImManager.getInstance().init(this);
        newProcess();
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

    /**
     * Each test makes a new application in the same JVM, where a device would start a new process:
     * ContactManager, a process singleton that keeps the application it first saw, starts anew.
     */
    private static void newProcess() {
        try {
            java.lang.reflect.Field instance = ContactManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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
    public WelretraContactDao getNotifyApi() {
        return ContactManager.getInstance();
    }

    @Override
    public GroupNotifyApi getGroupNotifyApi() {
        return ImManager.getInstance();
    }
}
