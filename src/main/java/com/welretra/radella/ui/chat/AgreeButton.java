/*
 * Binds one group notification item to a button that lets the user accept an invite. A tap moves
 * the item to a pending state and sends the item's notify info through the group notify API. On
 * the main thread, the response becomes a final state on the item. The button is its own click
 * listener and its own RxJava observer, so the result arrives in onNext, which redraws the button
 * from the bound item's state. The item's numeric state drives both visibility and style, and
 * setItem must run before a click does anything.
 */
package com.welretra.radella.ui.chat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.View;

import com.sytavik.welretra.AppComponent;
import com.sytavik.welretra.api.GroupNotifyApi;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.util.ToastUtil;
import com.welretra.radella.helper.ViewActivityUtils;
import com.welretra.radella.ui.chat.ChatGroupNotificationFragment.NotificationItem;
import com.silkroadpk.meelan.R;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AgreeButton extends AppCompatButton implements View.OnClickListener, Observer {
    private NotificationItem item;
    /**
     * Last state drawn. It starts at 0, so when the first item is also in state 0, updateState
     * skips the redraw and setItem's visibility call decides.
     */
    private int state = 0;

    /**
     * Pairs the item captured at click time with the mapped response, carried from the Rx chain
     * into onNext.
     */
    static class ClickResult {
        NotificationItem item;
        ApiResponse<Integer> result;
    }

    public AgreeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnClickListener(this);
    }

    /**
     * Non-invite items and invites in state 0 are hidden. Other invite states are shown here,
     * because updateState only changes visibility for state 0.
     */
    public void setItem(NotificationItem item) {
        this.item = item;
        if (!item.isInvite()) {
            setVisibility(GONE);
        } else {
            setVisibility(item.getState() == 0 ? GONE : VISIBLE);
            updateState(item.getState());
        }
    }

    /**
     * Returns early when the state is unchanged, so styles are applied only on a transition. A
     * value outside 0 to 4 is recorded but leaves text, style and visibility as they were.
     */
    private void updateState(int state) {
        if (this.state == state) {
            return;
        }

        this.state = state;

        // 0 hidden, 1 and 4 can agree, 2 pending, 3 agreed
        switch (this.state) {
            case 0:
                setVisibility(GONE);
                break;
            case 1:
                showAgreeStyle(R.string.agree);
                break;
            case 2:
                showPendingStyle(R.string.search_user_follow_pending);
                break;
            case 3:
                showPendingStyle(R.string.agreed);
                break;
            case 4:
                showAgreeStyle(R.string.agree);
                break;
        }
    }

    /**
     * The application context must implement AppComponent, or the cast throws ClassCastException.
     */
    private GroupNotifyApi getApi() {
        AppComponent appComponent = (AppComponent) getContext().getApplicationContext();
        return appComponent.getGroupNotifyApi();
    }

    /**
     * Grey text with no background, shared by the pending and the agreed labels.
     */
    private void showPendingStyle(int stringRes) {
        setText(stringRes);
        setTextColor(0xFFA0A0A0);
        setBackground(null);
    }

    /**
     * Text color and background come from the follow button resources.
     */
    private void showAgreeStyle(int stringRes) {
        setText(stringRes);
        setTextColor(ColorStateList
                .valueOf(ContextCompat.getColor(getContext(), R.color.follow_button_text)));
        setBackground(ContextCompat.getDrawable(getContext(), R.drawable.follow_button_bg));
    }

    @Override
    public void onClick(View view) {
        // Only a bound invite item in state 1 starts a request. A second tap while pending sees
        // state 2 and returns, so no duplicate request is sent.
        if (item == null) {
            return;
        }

        if (!item.isInvite()) {
            return;
        }

        if (item.getState() != 1) {
            return;
        }

        // The item and the button go to pending before the request, so the UI changes at once.
        item.setState(2, true);
        updateState(2);

        // Captured in a final local so the result lands on the clicked item even if setItem binds
        // another item meanwhile.
        final NotificationItem item = this.item;
        // The call and the first mapping run on the io scheduler, and handleAgreeResult runs on
        // the main thread because it shows toasts. onErrorReturn turns request failures into a
        // response, so onError does not see them.
        getApi().fetchNotify(item.getNotifyInfo())
                .map(AgreeButton::mapResponse)
                .onErrorReturn(AgreeButton::toErrorResult)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(apiResponse -> handleAgreeResult(item, view, apiResponse))
                .subscribe(this);
    }

    /**
     * Code 0 becomes a response whose data is 3, the agreed state, which handleAgreeResult then
     * writes to the item. Any other code carries null data.
     */
    private static ApiResponse<Integer> mapResponse(ApiResponse<Integer> response) {
        if (response.getCode() == 0) {
            return ApiResponse.withData(response, 3);
        }
        return ApiResponse.withData(response, null);
    }

    /**
     * A thrown error becomes code Integer.MIN_VALUE with the error message, which
     * handleAgreeResult treats as failure and resets the item to state 0.
     */
    private static ApiResponse<Integer> toErrorResult(Throwable throwable) {
        return ApiResponse.of(Integer.MIN_VALUE, throwable.getMessage());
    }


    /**
     * Code 0 stores the mapped data (3). Code 32006 shows the message and still stores 3. Any
     * other code shows the message and stores 0, which hides the button. Toasts use the Activity
     * found from the clicked view.
     */
    private static ClickResult handleAgreeResult(NotificationItem item,
            View view, ApiResponse<Integer> response) {
        ClickResult result = new ClickResult();
        result.item = item;
        result.result = response;

        if (response.getCode() == 0) {
            result.item.setState(response.getData(), false);
        } else if (response.getCode() == 32006) {
            // error 32006 still marks the item as agreed
            ToastUtil.showToast(ViewActivityUtils.getActivity(view), response.getMessage());
            result.item.setState(3, false);
        } else {
            ToastUtil.showToast(ViewActivityUtils.getActivity(view), response.getMessage());
            result.item.setState(0, false);
        }
        return result;
    }

    @Override
    public void onNext(Object o) {
        ClickResult res = (ClickResult) o;
        mapAgreeStatus(res);
    }


    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }


    /**
     * Does nothing once the button is detached. It reads this.item rather than result.item, so a
     * button rebound to another item draws that item's current state.
     */
    public void mapAgreeStatus(ClickResult result) {
        if (!isAttachedToWindow()) {
            return;
        }

        updateState(item.getState());
    }
}
