/*
 * A list item view that inflates its layout into itself and exposes a circular icon, a title, a
 * download marker and a progress bar. The itemType field drives two things: whether the title is
 * shown, and which backgrounds the selected and unselected methods apply. Type 0 hides the title
 * and uses circle drawables; any other type shows the title, uses a square drawable when selected
 * and a transparent background otherwise. Callers toggle the progress bar and the download marker
 * independently of selection.
 */
package com.welretra.radella.face;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welretra.radella.widget.CircleImageView;
import com.silkroadpk.meelan.R;

public class EffectItemView extends LinearLayout {
    private CircleImageView icon;      //Item的图标
    private TextView  text;            //Item的标题
    private ImageView downImage;
    private ProgressBar progressBar;
    /**
     * Defaults to 0, so a new item starts with its title hidden until setItemType changes it.
     */
    private int      itemType = 0;     //Item类型，0时不显示标题


    public EffectItemView(Context context) {
        super(context);
        this.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the returned view is this item itself and the lookups below
        // search its inflated children.
        View itemView = inflater.inflate(R.layout.face_effect_and_filter_item_view,this,true);

        icon = (CircleImageView) itemView.findViewById(R.id.item_icon);
        text = (TextView) itemView.findViewById(R.id.item_text);
        progressBar = (ProgressBar)itemView.findViewById(R.id.prop_down_progressbar);
        downImage = (ImageView) itemView.findViewById(R.id.down_image);

        updateTextVisibility();
    }

    /**
     * 显示或隐藏Item文字
     */
    private void updateTextVisibility() {
        if (itemType == 0) {
            text.setVisibility(GONE);
        } else {
            text.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置Item未选择状态背景
     */
    public void applyUnselectedBackground() {
        if (itemType == 0) {
            icon.setBackground(getResources().getDrawable(R.drawable.face_effect_item_circle_unselected));
        } else {
            // Eight hex digits with alpha 00 give a fully transparent colour, replacing any
            // selected drawable set earlier.
            icon.setBackgroundColor(Color.parseColor("#00000000"));
        }
    }

    /**
     * 设置Item选择状态背景
     */
    public void applySelectedBackground() {
        if (itemType == 0) {
            icon.setBackground(getResources().getDrawable(R.drawable.face_effect_item_circle_selected));
        } else {
            icon.setBackground(getResources().getDrawable(R.drawable.face_effect_item_square_selected));
        }
    }

    /**
     * 设置Item的展示图标
     * @param id
     */
    public void setItemIcon(int id) {
        icon.setImageDrawable(getResources().getDrawable(id));
    }

    public void showProgress() {
        progressBar.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(GONE);
    }

    public void showDownImage() {
        downImage.setVisibility(VISIBLE);
    }

    public void hideDownImage() {
        downImage.setVisibility(GONE);
    }

    /**
     * Gives callers the icon view so they can load images into it directly instead of through
     * setItemIcon.
     */
    public ImageView getItemIcon() {
        return icon;
    }

    /**
     * 设置Item的文字
     * @param label
     */
    public void setItemText(String label) {
        text.setText(label);
    }

    /**
     * 设置Item的类型
     * @param type
     */
    public void setItemType(int type) {
        this.itemType = type;
        // Only text visibility is refreshed here; call one of the background methods afterwards so
        // the icon matches the new type.
        updateTextVisibility();
    }
}
