/*
 * A plain model for one settings row: public fields that SettingItemHolder reads, and a click
 * listener that click() invokes. The factory builds items whose title comes from a string
 * resource, with the right icon visible. The listener is either supplied by the caller or one that
 * starts a given activity class with optional extras.
 */
package com.welretra.radella.ui.widget.action;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class SettingItem {

    public interface OnItemClickListener {
        void onClick(SettingItem item);
    }

    public String title;
    public String subtitle;
    public String rightText;
    public String description;
    /**
     * 0 means no icon, and the holder then hides the icon view.
     */
    public int iconRes = 0;
    public boolean showBubble = false;
    public boolean switchVisible = false;
    public boolean switchChecked = false;
    public boolean rightIconVisible = false;

    public OnItemClickListener listener;

    public void click() {
        if (listener != null) {
            listener.onClick(this);
        }
    }

    public static class SettingItemFactory {

        public static SettingItem createItem(Context context, int titleID, final OnItemClickListener listener) {
            SettingItem item = new SettingItem();
            item.title = context.getString(titleID);
            item.listener = listener;
            item.rightIconVisible = true;
            return item;
        }

        public static SettingItem createItem(Context context, int titleID, Class clazz) {
            return createItem(context, titleID, clazz, null);
        }

        /**
         * The created listener keeps this context and starts the activity from it on each click.
         * It builds a fresh intent every time, copying extras only when they are not null.
         */
        public static SettingItem createItem(Context context, int titleID, final Class clazz, final Bundle extras) {
            return createItem(context, titleID, new OnItemClickListener() {
                @Override
                public void onClick(SettingItem i) {
                    Intent intent = new Intent();
                    intent.setClass(context, clazz);
                    if(extras != null) {
                        intent.putExtras(extras);
                    }
                    context.startActivity(intent);
                }
            });
        }
    }

}
