/*
 * Builds and shows a popup of share targets for one post, plus favorite, hide and report entries
 * enabled through configure. Each entry runs its action and then dismisses the popup. Favorite,
 * hide and report are only passed on to the PostActionListener, while the share entries do their
 * work in this class. Link-based shares build a share URL on an io thread and finish on the main
 * thread. Shares to contacts and to followers signal completion through the ShareConfirmListener,
 * and configure must run before createDialog for the optional entries to appear.
 */
package com.welretra.radella.ui.post;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sytavik.welretra.AppComponent;
import com.sytavik.welretra.api.CacheRegistry;
import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.lib.ui.BaseActivity;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.PostBriefInfo;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.util.ToastUtil;
import com.welretra.radella.data.PostShareHelper;
import com.welretra.radella.model.ContactItem;
import com.welretra.radella.share.FacebookShareActivity;
import com.welretra.radella.share.LinkSharer;
import com.welretra.radella.share.ShareClipboardKt;
import com.welretra.radella.share.ShareUrlBuilder;
import com.welretra.radella.share2.ChatShareLauncher;
import com.welretra.radella.share2.ShareTargetDelegate;
import com.welretra.radella.share2.ShareTargets;
import com.welretra.radella.widget.BasePopup;
import com.silkroadpk.meelan.R;

import io.reactivex.Observer;

/**
 * Share menu for a post, with optional favorite, hide and report actions.
 * */
public class PostShareMenu {

    private Activity activity;
    private Post post;
    private ShareConfirmListener confirmListener;
    private PostActionListener actionListener;
    /**
     * All three flags default to false, so without configure only the share and copy entries show.
     */
    private boolean allowFavorite;
    private boolean allowReport;
    private boolean allowHide;

    public PostShareMenu(Activity activity, Post post) {
        this.activity = activity;
        this.post = post;
    }

    public void setConfirmListener(ShareConfirmListener listener) {
        confirmListener = listener;
    }

    // Action bits: 1 favorite, 2 hide, 4 report.
    public void configure(int postActions, PostActionListener actionListener) {
        // Example: 5 enables favorite and report but not hide.
        this.allowFavorite = (postActions & 1) != 0;
        this.allowHide = (postActions & 2) != 0;
        this.allowReport = (postActions & 4) != 0;
        // The listener is stored only when at least one bit is set, so passing 0 leaves any
        // earlier listener in place.
        if (allowFavorite || allowReport || allowHide) {
            this.actionListener = actionListener;
        }
    }

    /**
     * Shows the popup before returning it, so callers get a dialog that is already on screen.
     */
    public BasePopup createDialog() {
        BasePopup dialog = new BasePopup(activity) {
            @Override
            protected View createContentView() {
                View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.post_share_alert, null);

                bindItem(dialogView, R.id.fb_item, R.mipmap.post_share_fb, R.string.share_to_fb);
                bindItem(dialogView, R.id.ws_item, R.mipmap.post_share_ws, R.string.share_to_ws);
                bindItem(dialogView, R.id.fb_msger_item, R.mipmap.post_share_fb_msger, R.string.share_to_fb_messenger);
                bindItem(dialogView, R.id.friends_item, R.mipmap.post_share_friends, R.string.menu_title_friend);
                bindItem(dialogView, R.id.followers_item, R.mipmap.post_share_followers, R.string.friend_follower);
                dialogView.findViewById(R.id.more_layout).setVisibility(View.VISIBLE);

                if (allowFavorite) {
                    dialogView.findViewById(R.id.favorite_item).setVisibility(View.VISIBLE);
                    bindItem(dialogView, R.id.favorite_item, R.mipmap.post_share_favorites, R.string.cell_collect_title);
                    dialogView.findViewById(R.id.favorite_item).setOnClickListener(this::onFavoriteClick);
                } else {
                    dialogView.findViewById(R.id.favorite_item).setVisibility(View.GONE);
                }

                dialogView.findViewById(R.id.copy_item).setVisibility(View.VISIBLE);
                bindItem(dialogView, R.id.copy_item, R.mipmap.share_copy_link, R.string.special_topic_share_copy);
                dialogView.findViewById(R.id.copy_item).setOnClickListener(this::onCopyClick);

                if (!allowFavorite) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) dialogView.findViewById(R.id.copy_item).getLayoutParams();
                    lp.setMarginStart(0);
                }
                if (allowHide) {
                    dialogView.findViewById(R.id.hide_item).setVisibility(View.VISIBLE);
                    bindItem(dialogView, R.id.hide_item, R.mipmap.post_share_hide, R.string.cell_block_title);
                    dialogView.findViewById(R.id.hide_item).setOnClickListener(this::onHideClick);
                } else {
                    dialogView.findViewById(R.id.hide_item).setVisibility(View.GONE);
                }
                if (allowReport) {
                    dialogView.findViewById(R.id.report_item).setVisibility(View.VISIBLE);
                    bindItem(dialogView, R.id.report_item, R.mipmap.post_share_report, R.string.cell_report_title);
                    dialogView.findViewById(R.id.report_item).setOnClickListener(this::onReportClick);
                } else {
                    dialogView.findViewById(R.id.report_item).setVisibility(View.GONE);
                }

                dialogView.findViewById(R.id.fb_item).setOnClickListener(this::onFacebookClick);
                dialogView.findViewById(R.id.ws_item).setOnClickListener(this::onWhatsAppClick);
                dialogView.findViewById(R.id.fb_msger_item).setOnClickListener(this::onMessengerClick);
                dialogView.findViewById(R.id.friends_item).setOnClickListener(this::onFriendsClick);
                dialogView.findViewById(R.id.followers_item).setOnClickListener(this::onFollowersClick);
                dialogView.findViewById(R.id.cancel_btn).setOnClickListener(this::onCancelClick);
                // Hides the followers entry when the poster is the current user, as read from the
                // application's user store; a null post leaves the entry visible. The application
                // context must be an AppComponent.
                if (post != null && post.posterUserId
                        == ((AppComponent) dialogView.getContext().getApplicationContext()).getUserStore().getCurrentUid()) {
                    dialogView.findViewById(R.id.followers_item).setVisibility(View.GONE);
                } else {
                    dialogView.findViewById(R.id.followers_item).setVisibility(View.VISIBLE);
                }

                return dialogView;
            }

            private void onFavoriteClick(View pfv) {
                if (actionListener != null) {
                    actionListener.onPost(post, 1);
                }
                dismiss();
            }

            private void onCopyClick(View pcpy) {
                copyLink(activity, post);
                dismiss();
            }

            private void onHideClick(View phd) {
                if (actionListener != null) {
                    actionListener.onPost(post, 2);
                }
                dismiss();
            }

            private void onReportClick(View prt) {
                if (actionListener != null) {
                    actionListener.onPost(post, 4);
                }
                dismiss();
            }

            private void onFacebookClick(View pfb) {
                shareToFacebook(activity, post);
                dismiss();
            }

            private void onWhatsAppClick(View pws) {
                shareToWhatsApp(activity, post);
                dismiss();
            }

            private void onMessengerClick(View pfbm) {
                shareToMessenger(activity, post);
                dismiss();
            }

            private void onFriendsClick(View pf) {
                shareToFriends(activity, post);
                dismiss();
            }

            private void onFollowersClick(View pfl) {
                shareToFollowers(activity, post);
                dismiss();
            }

            private void onCancelClick(View pcl) {
                dismiss();
            }

            // Each item layout must contain icon_imgview and content_txtview children.
            private void bindItem(View dialogView, int id, int icon, int text) {
                View item = dialogView.findViewById(id);
                ImageView img = item.findViewById(R.id.icon_imgview);
                TextView txt = item.findViewById(R.id.content_txtview);
                img.setImageResource(icon);
                txt.setText(text);
            }
        };
        dialog.show();
        return dialog;
    }

    private void copyLink(Activity activity, Post post) {
        // Requires the activity to be a LoginAwareActivity.
        ShareClipboardKt.copyShareUrl(post, (LoginAwareActivity) activity);
    }

    private void shareToFacebook(Activity activity, Post post) {
        FacebookShareActivity.launch(post);
    }

    /**
     * Shows progress while the URL is built, and both the success path and the error path hide it
     * again on the main thread. The activity must be a LoginAwareActivity.
     */
    private void shareToWhatsApp(Activity activity, Post post) {
        ((LoginAwareActivity) this.activity).showProgress();
        ShareUrlBuilder.create(activity, post)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<Uri>) uri -> sendToWhatsApp(activity, post, uri),
                        (io.reactivex.functions.Consumer<Throwable>) this::onWhatsAppError);
    }

    private void sendToWhatsApp(Activity activity, Post post, Uri uri) {
        ((LoginAwareActivity) this.activity).hideProgress();
        LinkSharer.shareToWhatsApp(activity, uri);
        // Each share path passes its own code to sharePost: 39 here, 40 for Messenger and 35 for
        // followers.
        PostShareHelper.sharePost(post, 39);
    }

    private void onWhatsAppError(Throwable error) {
        error.printStackTrace();
        Toast.makeText(activity, R.string.share_fail, Toast.LENGTH_SHORT).show();
        ((LoginAwareActivity) activity).hideProgress();
    }

    /**
     * Follows the same flow as the WhatsApp share, but ends in the Messenger sharer.
     */
    private void shareToMessenger(Activity activity, Post post) {
        ((LoginAwareActivity) this.activity).showProgress();
        ShareUrlBuilder.create(activity, post)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<Uri>) uri -> sendToMessenger(activity, post, uri),
                        (io.reactivex.functions.Consumer<Throwable>) this::onMessengerError);
    }

    private void sendToMessenger(Activity activity, Post post, Uri uri) {
        ((LoginAwareActivity) this.activity).hideProgress();
        LinkSharer.shareToMessenger(activity, uri);
        PostShareHelper.sharePost(post, 40);
    }

    private void onMessengerError(Throwable error) {
        error.printStackTrace();
        Toast.makeText(activity, R.string.share_fail, Toast.LENGTH_SHORT).show();
        ((LoginAwareActivity) activity).hideProgress();
    }

    /**
     * The activity must be a BaseActivity, because the chat share launcher is registered on it as
     * a result callback.
     */
    private void shareToFriends(Activity activity, Post post) {
        // Wraps the post's share target so that a completed share to a contact also fires the
        // confirm listener, after the default onShare runs.
        ShareTargetDelegate shareTo = new ShareTargetDelegate(ShareTargets.createPostTarget(activity, post, post.posterNickName)) {
            @Override
            public void onShare(ContactItem item) {
                super.onShare(item);
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        };
        ((BaseActivity) activity).addResultCallback(ChatShareLauncher.create(shareTo));
    }

    private void shareToFollowers(Activity activity, Post post) {
        // Marks the post and its poster through the primary CacheRegistry item on an io thread,
        // and handles the response on the main thread.
        CacheRegistry.getPrimaryItem().markPostBrief(new PostBriefInfo(post.postId, post.posterUserId))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object response) {
                        // The raw Observer delivers Object, so the value is cast to the expected
                        // response type here.
                        handleResponse((ApiResponse<SharedInstance>) response);
                    }

                    public void handleResponse(ApiResponse<SharedInstance> response) {
                        // A code of 0 means success and leads to a toast and tracking; any other
                        // code shows the server's message instead.
                        if (response.getCode() == 0) {
                            ToastUtil.showToast(activity, R.string.share_success);
                            trackShare(post);
                        } else {
                            ToastUtil.showToast(activity, response.getMessage());
                        }
                    }

                    // Under the RxJava contract, onComplete does not follow onError, so a failed
                    // request never fires the confirm listener.
                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(activity, R.string.share_failed);
                    }

                    @Override
                    public void onComplete() {
                        // Called from onComplete, not from the success branch, so it does not depend on
                        // the response code.
                        if (confirmListener != null) {
                            confirmListener.onConfirm();
                        }
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                    }
                });
    }

    private void trackShare(Post post) {
        PostShareHelper.sharePost(post, 35);
    }

    /**
     * Fired after a share to a contact, or after the followers request completes.
     */
    public interface ShareConfirmListener {

        void onConfirm();
    }

    /**
     * action is 1, 2 or 4, the same bits configure uses for favorite, hide and report.
     */
    public interface PostActionListener {

        void onPost(Post post, int action);
    }
}
