/*
 * Shows a user's circular avatar with an optional VIP badge drawn over its bottom-right corner.
 * setUserAndVipLevel delays the avatar load by 20 ms. While the view is attached, it also listens
 * to BriefUserInfoCache for that uid, and fresh info from the cache replaces the url and badge at
 * once. Attach and detach add and remove the cache listener, and a uid of 0 means nothing is
 * observed. Badge drawables are cached in static weak references shared by all instances.
 */
package com.welretra.radella.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.sytavik.welretra.protocol.model.BriefUserInfo;
import com.sytavik.welretra.userinfo.BriefUserInfoCache;
import com.sytavik.welretra.userinfo.BriefUserInfoListener;
import com.welretra.radella.widget.CircleUrlImageView;
import com.silkroadpk.meelan.R;

import java.lang.ref.WeakReference;

public class UserPortraitView extends CircleUrlImageView {

    /**
     * Indexes 0 to 2 hold the badges for levels 1 to 3. The references are weak so that unused
     * drawables can be freed.
     */
    private static WeakReference<Drawable>[] sCachedVipIcons = new WeakReference[3];
    private static int[] sVipIconResIds = new int[]{R.mipmap.vip_icon1, R.mipmap.vip_icon2, R.mipmap.vip_icon3};
    private String pendingUrl;
    private Runnable delayedLoadTask;
    private UserPortraitView.InfoReceiver receiver;
    /**
     * -1 differs from every clamped id, so the first setUser call always runs, even with an id of
     * 0.
     */
    private long uid = -1L;
    private long observedUid = 0L;
    private Drawable currentVipIcon = null;

    public UserPortraitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.delayedLoadTask = () -> {
            this.expandBitmap();
        };
        // The receiver holds the view weakly, so the cache's hold on the receiver does not keep
        // the view alive.
        this.receiver = new UserPortraitView.InfoReceiver(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Requests a load with a null url, so the default portrait resource is used.
        this.setStringUrl((String) null);
    }

    private void setObserveUid(long newUid) {
        if (newUid < 0L) {
            newUid = 0L;
        }

        // The old uid is unregistered before the new one is registered, so the view drops one
        // before observing the other.
        if (this.observedUid != newUid) {
            long oldUid = this.observedUid;
            this.observedUid = newUid;
            BriefUserInfoCache cache = BriefUserInfoCache.getInstance();
            if (oldUid > 0L) {
                cache.removeListener(this.receiver, Long.valueOf(oldUid));
            }

            if (newUid > 0L) {
                cache.addListener(this.receiver, Long.valueOf(newUid));
            }

        }
    }

    private void setCurrentVipIcon(Drawable icon) {
        if (this.currentVipIcon != icon) {
            this.currentVipIcon = icon;
            this.invalidate();
        }

    }

    private void setCurrentVipLevel(int level) {
        this.setCurrentVipIcon(this.getVipIcon(level));
    }

    private void expandBitmap() {
        if (!TextUtils.isEmpty(this.pendingUrl)) {
            this.setStringUrl(this.pendingUrl);
            this.pendingUrl = null;
        }
    }

    private void setPendingUrl(String url) {
        // A newer url cancels the load still waiting for the previous one; an empty url leaves
        // nothing scheduled.
        if (!TextUtils.isEmpty(this.pendingUrl)) {
            this.removeCallbacks(this.delayedLoadTask);
        }

        this.pendingUrl = url;
        if (!TextUtils.isEmpty(this.pendingUrl)) {
            this.postDelayed(this.delayedLoadTask, 20L);
        }

    }

    public void setUser(long userId, String url) {
        this.setUserAndVipLevel(userId, url, 0);
    }

    public void setUserAndVipLevel(long userId, String url, int vipLevel) {
        if (userId < 0L) {
            userId = 0L;
        }

        // A repeat call with the same id is ignored, including its url and VIP level.
        if (this.uid != userId) {
            this.uid = userId;
            this.setPendingUrl(url);
            this.setCurrentVipLevel(vipLevel);
            this.setObserveUid(userId);
        }
    }

    public long getUid() {
        return this.uid;
    }

    public void setPortraitUrl(String url, int defaultResId) {
        // Drops the user link first, which removes the badge and stops observing, then loads the
        // url directly. If uid is already 0, that first call changes nothing.
        this.setUserAndVipLevel(0L, null, 0);
        this.loadUrlWithResId(url, defaultResId);
    }

    @Override
    public void setStringUrl(String url) {
        this.loadUrlWithResId(url, R.mipmap.default_portrait);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops listening while detached; onAttachedToWindow registers the stored uid again.
        this.setObserveUid(0L);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.setObserveUid(this.uid);
    }

    private Drawable getVipIcon(int level) {
        // Levels above 3 are shown as level 2. After the shift, level 1 maps to index 0 and level
        // 3 to index 2, and 0 or below gives no badge. Example: level 4 becomes 2, which is index
        // 1.
        if (level > 3) {
            level = 2;
        }

        level += -1;
        if (level >= 0 && 3 > level) {
            Drawable icon = null;
            if (sCachedVipIcons[level] != null) {
                icon = sCachedVipIcons[level].get();
            }

            if (icon != null) {
                return icon;
            } else {
                // The drawable is loaded again only when the cached one has been freed.
                icon = ContextCompat.getDrawable(this.getContext(), sVipIconResIds[level]);
                sCachedVipIcons[level] = new WeakReference<>(icon);
                return icon;
            }
        } else {
            return null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.currentVipIcon != null) {
            int width = this.getWidth();
            int height = this.getHeight();
            // The badge fills the bottom-right third: a 90x90 view gets a 30x30 badge from (60,60)
            // to (90,90).
            int iconWidth = width / 3;
            int iconHeight = height / 3;
            this.currentVipIcon.setBounds(width - iconWidth, height - iconHeight, width, height);
            this.currentVipIcon.draw(canvas);
        }

    }

    private static class InfoReceiver implements BriefUserInfoListener {
        WeakReference<UserPortraitView> viewRef;

        InfoReceiver(UserPortraitView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void receiveBriefUserInfo(BriefUserInfo userInfo, int fieldMask) {
            WeakReference<UserPortraitView> ref = this.viewRef;
            UserPortraitView view = null;
            if (ref != null) {
                view = ref.get();
            }

            // Info for any uid other than the one currently shown is ignored.
            if (view != null && userInfo != null && userInfo.userid == view.uid) {
                // Cancels any delayed load first, so an older url cannot overwrite the fresh
                // avatar.
                view.setPendingUrl(null);
                view.setStringUrl(userInfo.validThumbAvatarUrl());
                view.setCurrentVipLevel(userInfo.viplevel);
            }

        }
    }


}
