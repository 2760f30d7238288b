/*
 * A linear layout that shows one level's pair of icons with an apply button. bind inflates the
 * layout, labels the button by the set's gift type and wires both icons to a shared click
 * listener. Button visibility compares that level with ImUtils.unreadCount; the check runs on
 * attach and again on each NotifyMarker event. The view is registered on the EventBus only while
 * it is attached to a window.
 */
package com.welretra.radella.im.chat.vip;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welretra.radella.im.R;
import com.welretra.radella.im.ImUtils;
import com.welretra.radella.im.expression.GiftExpressionSet;
import com.welretra.radella.im.notify.NotifyMarker;
import com.welretra.radella.im.easeui.model.BigExpressionBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VipLevelView extends LinearLayout {
    private static final String TAG = "com.welretra.radella.im.chat.a.a";

    private View.OnClickListener clickListener;
    /**
     * Holds the bound set's gift type, which drives button visibility, the button label and the
     * toast index.
     */
    private int level = 1;
    private Button actionButton = null;

    public VipLevelView(Context context) {
        super(context);
    }

    /**
     * The button shows only when the stored level is above the given value: level 3 with value 2
     * shows it, with value 3 hides it. actionButton stays null until bind runs, so bind must come
     * before the view is attached.
     */
    public void setActionVisibility(int newLevel) {
        if (level > newLevel) {
            actionButton.setVisibility(VISIBLE);
        } else {
            actionButton.setVisibility(GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setActionVisibility(ImUtils.unreadCount);
        // Registration is paired with unregister in onDetachedFromWindow, so events reach the view
        // only while it is on screen.
        EventBus.getDefault().register(this);
    }

    /**
     * Runs on the main thread because it changes view visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLevelChange(NotifyMarker notifyMarker) {
        setActionVisibility(ImUtils.unreadCount);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化自定义的表情控件VIP，这里边涉及到申请按钮
     */
    public void bind(GiftExpressionSet vipExpressionSet, final OnClickListener listener) {
        View rootView = inflate(getContext(), R.layout.welretra_vip, this);

        actionButton = (Button) rootView.findViewById(R.id.btn_action);
        // The tag carries the gift type for the click listener, since the same listener is also
        // set on both icons.
        actionButton.setTag(vipExpressionSet.getGiftType());
        level = vipExpressionSet.getGiftType();
        switch (vipExpressionSet.getGiftType()) {
            case 2:
                actionButton.setText(R.string.apply_god);
                break;
            case 3:
                actionButton.setText(R.string.apply_premier);
                break;
            case 4:
                actionButton.setText(R.string.applay_platinum);
                break;
            case 5:
                actionButton.setText(R.string.apply_centurion);
                break;
            // Any other type keeps the label from the layout.
            default:
                break;
        }
        actionButton.setOnClickListener(listener);

        ImageView flowerView = (ImageView) rootView.findViewById(R.id.iv_flower);
        flowerView.setTag(0);
        // A missing item, a wrong item type or an out-of-memory error is caught and printed, which
        // leaves the icon without an image.
        try {
            flowerView.setImageResource(((BigExpressionBean) vipExpressionSet.getItems().get(0)).getIcon());
        } catch (OutOfMemoryError o) {
            o.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Clicks go to the caller's listener only while the button is hidden. Otherwise a toast is
        // shown from the array at index level minus 2, so level 3 uses entry 1. Levels below 2 do
        // nothing.
        clickListener =  new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionButton.getVisibility() == GONE) {
                    listener.onClick(view);
                } else {
                    if (level >= 2) {
                        Toast.makeText(getContext(), getResources().getStringArray(R.array.vip_toast)[level-2], Toast.LENGTH_SHORT).show();
                    }
                }

            }
        };
        flowerView.setOnClickListener(clickListener);

        ImageView carView = (ImageView) rootView.findViewById(R.id.iv_car);
        // Tags 0 and 1 tell the caller's listener which icon was clicked.
        carView.setTag(1);
        try {
            carView.setImageResource(((BigExpressionBean) vipExpressionSet.getItems().get(1)).getIcon());
        } catch (OutOfMemoryError o) {
            o.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


        carView.setOnClickListener(clickListener);
    }


}
