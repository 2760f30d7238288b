/*
 * Supplies what ChatShareLauncher needs for one kind of shared content: the picker support type,
 * the dialog layout, texts and views, and the share action.
 */
package com.welretra.radella.share2;

import android.view.View;

import com.welretra.radella.model.ContactItem;

public interface ShareTarget {
    int getSupportType(int defaultType);
    int getLayoutRes();
    void bindView(View container, ContactItem item);
    String getTitle(ContactItem item);
    String getDescription(ContactItem item);
    String getThumbUrl(ContactItem item);
    ContactItem resolveItem(ContactItem item);
    void onShare(ContactItem item);
}
