/*
 * Button that follows a given user. setUserId records the target, notes whether it is the
 * session's own user, and shows the state held in the ContactManager cache. A click requires
 * login; if the user is not yet followed and no request is pending, the button marks itself
 * pending and sends a follow request on the io scheduler. Results are observed on the main thread
 * and bound to the host activity's destroy when that host is a LoginAwareActivity. The button is
 * its own Observer: onNext and onError clear pending, re-read the cache and toast any message. It
 * turns INVISIBLE once followed or when it targets the current user.
 */
package com.welretra.radella.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.View;

import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.protocol.model.FollowParam;
import com.sytavik.welretra.protocol.model.FollowResult;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.util.ToastUtil;
import com.welretra.radella.common.LoginHelper;
import com.welretra.radella.helper.ViewActivityUtils;
import com.welretra.radella.im.ContactManager;
import com.silkroadpk.meelan.R;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class FollowButton extends AppCompatButton implements View.OnClickListener, Observer<ApiResponse<FollowResult>> {

    private long userId;
    /**
     * True while a follow request is outstanding. It blocks repeat clicks and selects the
     * in-progress label.
     */
    private boolean pending = false;
    private boolean isSelf;

    public FollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupClickListener();
    }

    private void setupClickListener() {
        setOnClickListener(this);
    }

    public long getUserId() {
        return userId;
    }

    /**
     * Clears pending, so a button switched to another user starts idle.
     */
    public void setUserId(long userId) {
        this.userId = userId;
        this.pending = false;

        this.isSelf = SessionManager.fromContext(getContext()).getCurrentUid() == userId;

        refreshFollowState();
    }

    private void refreshFollowState() {
        boolean followed = displayFollowStateFromContactCache();
        updateButton(followed);
    }

    private boolean displayFollowStateFromContactCache() {
        return ContactManager.getInstance().hasContact(userId);
    }

    /**
     * Label priority is pending, then followed, then follow. INVISIBLE keeps the button's layout
     * space.
     */
    private void updateButton(boolean followed) {
        setSelected(followed);
        setText(pending ? R.string.cell_following : (followed ? R.string.cell_has_followed : R.string.cell_follow));

        setVisibility(followed || isSelf ? INVISIBLE : VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // LoginHelper.requireLogin answers false when the user is not logged in, and the click
        // stops there.
        boolean isLoggedIn = LoginHelper.requireLogin(this, true, null);
        if (!isLoggedIn) {
            return;
        }
        int id = v.getId();
        // Clicks act only when this view's id is follow_button.
        if (id == R.id.follow_button) {
            // Re-reads the cache at click time so an existing follow is shown and not sent again.
            boolean followedNow = displayFollowStateFromContactCache();
            updateButton(followedNow);
            if (!followedNow && !pending) {
                pending = true;
                refreshFollowState();

                LoginAwareActivity activity = getHostActivity();
                // Without a LoginAwareActivity host, the subscription is not tied to any
                // lifecycle.
                if (activity == null) {
                    ContactManager.getInstance().follow(FollowParam.follow(userId))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this);
                } else {
                    ContactManager.getInstance().follow(FollowParam.follow(userId))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .as(activity.<ApiResponse<FollowResult>>bindUntilDestroy())
                            .subscribe(this);
                }
            }
        }
    }

    /**
     * Walks from the view to its activity and returns it only if it is a LoginAwareActivity, else
     * null.
     */
    private LoginAwareActivity getHostActivity() {
        Activity activity = ViewActivityUtils.findActivity(this);
        return activity != null && activity instanceof LoginAwareActivity ? (LoginAwareActivity) activity : null;
    }

    /**
     * Toasts need a LoginAwareActivity host; otherwise the message is dropped.
     */
    private void showToast(String text) {
        LoginAwareActivity activity = getHostActivity();
        if (activity != null) {
            ToastUtil.showToast(activity, text);
        }
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(ApiResponse<FollowResult> resultResponse) {
        onFollowResult(resultResponse);
    }

    /**
     * The shown state comes from the ContactManager cache after the call, not from the result
     * itself. A non-zero response code shows the server's message; a null result only refreshes.
     */
    public void onFollowResult(ApiResponse<FollowResult> result) {
        pending = false;
        refreshFollowState();

        if (result != null && result.getCode() != 0) {
            showToast(result.getMessage());
        }
    }

    /**
     * Same reset as a result, then the exception's localized message is toasted.
     */
    @Override
    public void onError(Throwable e) {
        pending = false;
        refreshFollowState();

        // notify error
        showToast(e.getLocalizedMessage());
    }

    @Override
    public void onComplete() {

    }

}
