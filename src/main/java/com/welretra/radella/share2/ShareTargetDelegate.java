/*
 * Wraps another ShareTarget and forwards every call to it, passing arguments and return values
 * straight through. A subclass can override single methods to change one part of a share while the
 * wrapped target still handles the rest.
 */
package com.welretra.radella.share2;

import android.view.View;

import com.welretra.radella.model.ContactItem;

public class ShareTargetDelegate implements ShareTarget {

    private ShareTarget target;

    /**
     * The target is not checked, so a null one makes every forwarded call throw
     * NullPointerException.
     */
    public ShareTargetDelegate(ShareTarget target) {
        this.target = target;
    }

    @Override
    public int getSupportType(int defaultType) {
        return target.getSupportType(defaultType);
    }

    @Override
    public int getLayoutRes() {
        return target.getLayoutRes();
    }

    @Override
    public void bindView(View container, ContactItem item) {
        target.bindView(container,item);
    }

    @Override
    public String getTitle(ContactItem item) {
        return target.getTitle(item);
    }

    @Override
    public String getDescription(ContactItem item) {
        return target.getDescription(item);
    }

    @Override
    public String getThumbUrl(ContactItem item) {
        return target.getThumbUrl(item);
    }

    @Override
    public ContactItem resolveItem(ContactItem item) {
        return target.resolveItem(item);
    }

    @Override
    public void onShare(ContactItem item) {
        target.onShare(item);
    }
}
