/*
 * Builds a share popup for one special topic and sends the user's choice to a copy-link, Facebook,
 * WhatsApp or Messenger share. createShareDialog inflates the layout, fills and wires four rows
 * plus a cancel button, and shows the popup. Each row's handler starts its action and then
 * dismisses the popup. The WhatsApp and Messenger paths show progress, build a share URL on an IO
 * thread, and back on the main thread either launch the share or show a failure toast, hiding
 * progress in both cases. The activity and topic are fixed at construction and shared by every
 * action.
 */
package com.welretra.radella.ui.topic;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.protocol.model.SpecialTopic;
import com.welretra.radella.share.FacebookShareActivity;
import com.welretra.radella.share.LinkSharer;
import com.welretra.radella.share.ShareClipboardKt;
import com.welretra.radella.share.ShareUrlBuilder;
import com.welretra.radella.widget.BasePopup;
import com.silkroadpk.meelan.R;

import io.reactivex.functions.Consumer;

public class SpecialTopicSharer {

    private Activity activity;
    private SpecialTopic topic;

    public SpecialTopicSharer(Activity activity, SpecialTopic topic) {
        this.activity = activity;
        this.topic = topic;
    }

    /**
     * The popup is shown before it is returned, so the caller gets a handle to a visible popup
     * that it can dismiss itself.
     */
    public BasePopup createShareDialog() {
        BasePopup sharePopup = new BasePopup(activity) {
            @Override
            protected View createContentView() {
                LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                View contentView = layoutInflater.inflate(R.layout.special_topic_share_alert, null);

                // Each id names a row view that contains icon_imgview and content_txtview, which
                // setItemContent fills.
                setItemContent(contentView, R.id.fb_item, R.mipmap.post_share_fb, R.string.share_to_fb);
                setItemContent(contentView, R.id.ws_item, R.mipmap.post_share_ws, R.string.share_to_ws);
                setItemContent(contentView, R.id.fb_msger_item, R.mipmap.post_share_fb_msger, R.string.share_to_fb_messenger);

                // The favorite_item row is forced visible and relabelled as the copy-link entry,
                // and its click goes to onCopyLinkClicked.
                contentView.findViewById(R.id.more_layout).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.favorite_item).setVisibility(View.VISIBLE);
                setItemContent(contentView, R.id.favorite_item, R.mipmap.share_copy_link, R.string.special_topic_share_copy);

                contentView.findViewById(R.id.favorite_item).setOnClickListener(v -> onCopyLinkClicked(v));
                contentView.findViewById(R.id.fb_item).setOnClickListener(v -> onFacebookClicked(v));
                contentView.findViewById(R.id.ws_item).setOnClickListener(v -> onWhatsAppClicked(v));
                contentView.findViewById(R.id.fb_msger_item).setOnClickListener(v -> onMessengerClicked(v));

                contentView.findViewById(R.id.cancel_btn).setOnClickListener(v -> onCancelClicked(v));

                return contentView;
            }

            // resId must name a row that holds both child views; a missing child gives a null view
            // and a NullPointerException on the set calls.
            private void setItemContent(View contentView, int resId, int imgRes, int textRes) {
                View rootView = contentView.findViewById(resId);
                ImageView iconImageView = rootView.findViewById(R.id.icon_imgview);
                TextView contentTextView = rootView.findViewById(R.id.content_txtview);

                iconImageView.setImageResource(imgRes);
                contentTextView.setText(textRes);
            }

            // Every handler dismisses right after starting its action, so the asynchronous
            // WhatsApp and Messenger shares finish after the popup has closed and report progress
            // through the activity instead.
            private void onCopyLinkClicked(View v) {
                copyLink(activity, topic);
                dismiss();
            }

            private void onFacebookClicked(View v) {
                shareToFacebook(activity, topic);
                dismiss();
            }

            private void onWhatsAppClicked(View v) {
                shareToWhatsApp(activity, topic);
                dismiss();
            }

            private void onMessengerClicked(View v) {
                shareToMessenger(activity, topic);
                dismiss();
            }

            private void onCancelClicked(View v) {
                dismiss();
            }
        };
        sharePopup.show();
        return sharePopup;
    }

    private void copyLink(Activity activity, SpecialTopic specialTopic) {
        // The activity passed to the constructor must be a LoginAwareActivity, or this cast throws
        // ClassCastException; the WhatsApp and Messenger paths cast it the same way.
        ShareClipboardKt.copyShareUrl(specialTopic, (LoginAwareActivity) activity);
    }

    private void shareToFacebook(Activity activity, SpecialTopic specialTopic) {
        FacebookShareActivity.launch(specialTopic);
    }

    private void shareToWhatsApp(Activity activity, SpecialTopic specialTopic) {
        ((LoginAwareActivity)this.activity).showProgress();
        // The URL is built with subscribeOn(io) and delivered with observeOn(mainThread), so the
        // share launch, the toast and hideProgress all run on the main thread.
        ShareUrlBuilder.create(activity, specialTopic)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe((Consumer<Uri>) url -> {
                            // The success branch hides progress before handing the URL to
                            // LinkSharer.
                            launchWhatsAppShare(activity, url);
                        }
                        , (Consumer<Throwable>) e -> {
                            onWhatsAppShareError(e);
                        });

    }

    private void launchWhatsAppShare(Activity activity, Uri url) {
        ((LoginAwareActivity)this.activity).hideProgress();
        LinkSharer.shareToWhatsApp(activity, url);
    }

    /**
     * The failure branch logs the error, shows share_fail and hides the progress started in
     * shareToWhatsApp, so the indicator does not stay up.
     */
    private void onWhatsAppShareError(java.lang.Throwable e) {
        e.printStackTrace();
        Toast.makeText(activity, R.string.share_fail, Toast.LENGTH_SHORT).show();
        ((LoginAwareActivity)activity).hideProgress();
    }

    /**
     * This follows the same steps as shareToWhatsApp and differs only in the target that
     * LinkSharer opens.
     */
    private void shareToMessenger(Activity activity, SpecialTopic specialTopic) {
        ((LoginAwareActivity)this.activity).showProgress();
        ShareUrlBuilder.create(activity, specialTopic)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<Uri>) url -> {
                            launchMessengerShare(activity, url);
                        }
                        , (Consumer<Throwable>) e -> {
                            onMessengerShareError(e);
                        });
    }

    private void launchMessengerShare(Activity activity, Uri url) {
        ((LoginAwareActivity)this.activity).hideProgress();
        LinkSharer.shareToMessenger(activity, url);
    }


    private void onMessengerShareError(java.lang.Throwable e) {
        e.printStackTrace();
        Toast.makeText(activity, R.string.share_fail, Toast.LENGTH_SHORT).show();
        ((LoginAwareActivity)activity).hideProgress();
    }
}
