/*
 * A ViewHolder for a common settings row. create inflates the row layout; bindViews caches the
 * child views and wires clicks. bind stores the SettingItem, applies any size overrides, then
 * copies the item's fields into the views. Clicks on the row and on the switch both reach
 * performClick, which flips the switch state when the switch is shown and then calls the item's
 * listener.
 */
package com.welretra.radella.ui.widget.action;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.silkroadpk.meelan.R;

public class SettingItemHolder extends RecyclerView.ViewHolder {

    public static class SettingItemSizes {
        /**
         * A null field keeps the layout's value; a set value is written directly into the padding
         * or layout params.
         */
        public Integer height;
        public Integer paddingStart;
        public Integer marginEnd;
        public Integer marginBottom;
    }

    private View mainArea;
    private ImageView icon;
    private TextView text;
    private TextView subText;
    private TextView rightText;
    private TextView description;
    private ToggleButton switchButton;
    private ImageView rightIcon;
    private TextView bubble;

    /**
     * The last bound item. It stays null until bind, and clicks before then do nothing.
     */
    private SettingItem item;

    private SettingItemHolder(View view) {
        super(view);
        bindViews();
    }

    public static SettingItemHolder create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_common_row, parent, false);
        return new SettingItemHolder(view);
    }

    public void bind(SettingItem item, SettingItemSizes sizes) {
        this.item = item;
        applySizes(sizes);
    }

    public void applySizes(SettingItemSizes sizes) {
        // bind sets item first, so this guard only matters if applySizes is called directly
        // beforehand. sizes itself must be non-null.
        if (item == null) {
            return;
        }

        if (sizes.height != null) {
            ViewGroup.LayoutParams rootParams = mainArea.getLayoutParams();
            rootParams.height = sizes.height;
            mainArea.setLayoutParams(rootParams);
        }

        if (sizes.paddingStart != null) {
            // Replaces only the left padding and keeps the other three sides.
            itemView.setPadding(sizes.paddingStart,
                    itemView.getPaddingTop(),
                    itemView.getPaddingRight(),
                    itemView.getPaddingBottom());
        }

        if (sizes.marginEnd != null) {
            ((ViewGroup.MarginLayoutParams)icon.getLayoutParams()).setMarginEnd(sizes.marginEnd);
        }

        if (sizes.marginBottom != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bubble.getLayoutParams();
            // Only the bottom margin changes; the other three margins are passed back unchanged.
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, sizes.marginBottom);
            bubble.setLayoutParams(params);
        }

        // Every view's text and visibility is reset from the item, so a recycled holder shows
        // nothing left over from its previous item.
        text.setText(item.title);

        if (item.iconRes != 0) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(item.iconRes);
        } else {
            icon.setVisibility(View.GONE);
        }

        // A null or empty string hides the view; the same rule applies to rightText and
        // description below.
        if (item.subtitle == null || item.subtitle.length() == 0) {
            subText.setVisibility(View.GONE);
        } else {
            subText.setVisibility(View.VISIBLE);
            subText.setText(item.subtitle);
        }

        if (item.rightText == null || item.rightText.length() == 0) {
            rightText.setVisibility(View.GONE);
        } else {
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(item.rightText);
        }

        bubble.setVisibility(item.showBubble ? View.VISIBLE : View.GONE);
        rightIcon.setVisibility(item.rightIconVisible ? View.VISIBLE : View.GONE);
        if (item.switchVisible) {
            switchButton.setVisibility(View.VISIBLE);
            switchButton.setChecked(item.switchChecked);
        } else {
            switchButton.setVisibility(View.GONE);
        }

        if (item.description == null || item.description.length() == 0) {
            description.setVisibility(View.GONE);
        } else {
            description.setVisibility(View.VISIBLE);
            description.setText(item.description);
        }
    }

    private void bindViews() {
        mainArea = itemView.findViewById(R.id.main_area);
        // icon, text and right_icon come from the accountkit resource class, so layout_common_row
        // must define those ids as well as the app's own.
        icon = (ImageView) itemView.findViewById(com.sytavik.accountkit.R.id.icon);
        text = (TextView) itemView.findViewById(com.sytavik.accountkit.R.id.text);
        subText = (TextView) itemView.findViewById(R.id.subtext);
        rightText = (TextView) itemView.findViewById(R.id.righttext);
        description = (TextView) itemView.findViewById(R.id.description);
        switchButton = (ToggleButton) itemView.findViewById(R.id.switch_button);
        rightIcon = (ImageView) itemView.findViewById(com.sytavik.accountkit.R.id.right_icon);
        bubble = (TextView) itemView.findViewById(R.id.bubble);
        itemView.setOnClickListener(this::onItemClick);
        switchButton.setOnClickListener(this::onSwitchClick);
    }

    private void onItemClick(View v) {
        performClick();
    }

    private void onSwitchClick(View v) {
        performClick();
    }

    private void performClick() {
        if (item == null) {
            return;
        }

        // The switch view's visibility decides whether to toggle, not item.switchVisible. The item
        // is flipped and the view re-synced through setChecked before the listener runs, so the
        // listener sees the new value whichever way the button toggled itself.
        if (switchButton.getVisibility() == View.VISIBLE) {
            item.switchChecked = !item.switchChecked;
            switchButton.setChecked(item.switchChecked);
        }

        if (item.listener != null) {
            item.listener.onClick(item);
        }
    }

}
