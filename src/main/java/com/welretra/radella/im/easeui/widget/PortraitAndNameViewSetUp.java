/*
 * Binds a user's avatar, VIP level and, if asked, nickname to an EaseImageView and a TextView.
 * Info already in BriefUserInfoCache is applied at once; otherwise a WeakObserver is registered
 * with the cache and applies the info when it arrives. The image view's tag, keyed by its own view
 * id, holds the user id the view currently stands for, and the observer drops any result whose
 * userid differs, so a reused view never shows a late answer for its previous user. Weak
 * references let the views be collected while a listener is still registered.
 */
package com.welretra.radella.im.easeui.widget;

import com.sytavik.welretra.util.AppUrlUtils;
import android.view.View;
import android.widget.TextView;

import com.sytavik.welretra.lib.GlideApp;
import com.sytavik.welretra.protocol.model.BriefUserInfo;
import com.sytavik.welretra.userinfo.BriefUserInfoCache;
import com.sytavik.welretra.userinfo.BriefUserInfoListener;
import com.welretra.radella.im.R;
import com.welretra.radella.im.ImUtils;

import java.lang.ref.WeakReference;

public class PortraitAndNameViewSetUp {
    public static void setObserveEaseImageView(long userId, EaseImageView imageView, TextView textView, boolean isTextViewShow) {
        BriefUserInfoCache cache = BriefUserInfoCache.getInstance();
        BriefUserInfo briefUserInfo = cache.getBriefUserInfo(userId);

        if (briefUserInfo != null) {
            // Setting the tag here too means an observer still pending for this view's previous
            // user will see a mismatched id and ignore its result.
            setTagInImageVIew(userId, imageView);
            GlideApp.with(imageView.getContext())
                    .load(AppUrlUtils.resolveUrl(briefUserInfo.avatarurl))
                    .placeholder(R.drawable.im_default_portrait)
                    .into(imageView);

            imageView.setViplevel(briefUserInfo.viplevel);

            if (isTextViewShow) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(briefUserInfo.nickname);
            } else {
                textView.setVisibility(View.GONE);
            }

        } else {
            // Constructing the observer already stores the unclamped userId in the view's tag,
            // before that tag is read below.
            WeakObserver observer = new WeakObserver(imageView, textView,userId, isTextViewShow);

            // A negative id is clamped to 0, which registers no listener: for -5 the constructor
            // tags -5, the tag read gives -5, which differs from 0, so the tag becomes 0 and both
            // listener branches are skipped.
            if (userId < 0){
                userId = 0;
            }

            long tagUserid = getTagFromImageVIew(imageView);
            if (tagUserid != userId){
                setTagInImageVIew(userId, imageView);

                // Only positive ids were ever registered, so only they need removing.
                if (tagUserid > 0) {
                    cache.removeListener(observer, tagUserid);
                }
                if (userId > 0) {
                    cache.addListener(observer, userId);
                }
            }else {
                if (userId >0) {
                    cache.addListener(observer, userId);
                }
            }
        }
    }

    private static void setTagInImageVIew(long userId, EaseImageView imageView){
        imageView.setTag(imageView.getId(), userId);
    }

    /**
     * Parses the tag's string form into a long; a missing or non-numeric tag yields 0, which
     * callers treat as "no user".
     */
    private static long getTagFromImageVIew(EaseImageView imageView){
        try{
            Object value = imageView.getTag(imageView.getId());
            if (value == null){
                return 0;
            }
            return Long.valueOf(value.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Cache listener that holds its views weakly and updates them only if the image view still
     * carries the user id of the arriving info.
     */
    private static class WeakObserver implements BriefUserInfoListener {
        WeakReference<EaseImageView> wUserImageView;
        WeakReference<TextView> wUserTextView;



        private boolean isTextViewShow;

        WeakObserver(EaseImageView imageView, TextView textView,long userId, boolean isTextViewShow) {
            imageView.setTag(imageView.getId(), userId);
            this.wUserImageView = new WeakReference<>(imageView);
            this.wUserTextView = new WeakReference<>(textView);

            this.isTextViewShow = isTextViewShow;
        }

        @Override
        public void receiveBriefUserInfo(BriefUserInfo briefUserInfo, int tries) {
            try {
                EaseImageView imageView = null;
                if (wUserImageView != null) {
                    imageView = wUserImageView.get();
                }
                TextView textView = null;
                if (wUserTextView != null) {
                    textView = wUserTextView.get();
                }

                // ignore results for a user the view no longer shows
                if (briefUserInfo == null || imageView == null || briefUserInfo.userid != (long)imageView.getTag(imageView.getId())) {
                    return;
                }
                if ( imageView != null && imageView.getContext() != null) {
                    GlideApp.with(imageView.getContext())
                            .load(AppUrlUtils.resolveUrl(briefUserInfo.avatarurl))
                            .placeholder(R.drawable.im_default_portrait)
                            .into(imageView);

                    imageView.setViplevel(briefUserInfo.viplevel);
                }

                // The text view can be collected on its own; the avatar above is still applied in
                // that case.
                if (textView == null) {
                    return;
                }
                if (isTextViewShow) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(briefUserInfo.nickname);
                } else {
                    textView.setVisibility(View.GONE);
                }
            }catch (Exception e){
                // Any failure during the update, such as a tag that is not a Long, is logged and
                // the views are left as they are.
                e.printStackTrace();
            }
        }
    }
}
