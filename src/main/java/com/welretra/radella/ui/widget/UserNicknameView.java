/*
 * Shows a user's nickname for a uid, falling back to "ID:" plus the uid when no nickname is given,
 * and updates it from BriefUserInfoCache while attached to a window. The nested observer holds the
 * view weakly and applies only updates whose userid matches the view's current uid.
 */
package com.welretra.radella.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.sytavik.welretra.protocol.model.BriefUserInfo;
import com.sytavik.welretra.userinfo.BriefUserInfoCache;
import com.sytavik.welretra.userinfo.BriefUserInfoListener;

import java.lang.ref.WeakReference;

public class UserNicknameView extends AppCompatTextView {
    /**
     * Static, with a weak reference, so the cache's listener entry does not keep the view alive.
     */
    private static class NicknameObserver implements BriefUserInfoListener {
        WeakReference<UserNicknameView> viewRef;

        NicknameObserver(UserNicknameView view) {
            this.viewRef = new WeakReference(view);
        }

        @Override
        public void receiveBriefUserInfo(BriefUserInfo userInfo, int codeRet) {
            UserNicknameView view = this.viewRef != null?this.viewRef.get():null;
            if (view != null && userInfo != null && userInfo.userid == view.uid) {
                view.setNickname(userInfo.nickname);
            }
        }
    }
    /**
     * observedUid 0 means no listener is registered; uid starts at -1 so a first bindUser with 0
     * is not skipped.
     */
    private long observedUid = 0, uid = -1;
    private NicknameObserver observer = new NicknameObserver(this);

    public UserNicknameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Negative uids become 0; the old uid's listener is removed before the new one is added, and
     * only positive uids are registered.
     */
    private void setObserveUid (long obUid) {
        if (obUid < 0) {
            obUid = 0;
        }

        if (this.observedUid != obUid) {
            long oldUid = this.observedUid;
            this.observedUid = obUid;

            BriefUserInfoCache cache = BriefUserInfoCache.getInstance();
            if (oldUid > 0) {
                cache.removeListener(observer, oldUid);
            }

            if (obUid > 0) {
                cache.addListener(observer, obUid);
            }
        }
    }

    public void setUid (long uid) {
        bindUser(uid, null);
    }

    /**
     * A repeat call with the same uid returns early, so a new nickname passed with it is not
     * shown.
     */
    public void bindUser(long uid, String nickname) {
        if (uid < 0) {
            uid = 0;
        }

        if (this.uid == uid) {
            return;
        }

        this.uid = uid;

        setNickname(nickname);
        setObserveUid(uid);
    }

    public long getUid() {
        return uid;
    }

    private void setNickname(String name) {
        if (TextUtils.isEmpty(name)) {
            name = "ID:" + uid;
        }

        setText(name);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again for the current uid, which detaching had cleared.
        setObserveUid(uid);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setObserveUid(0);
    }
}
