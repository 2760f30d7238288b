/*
 * Stand-in for TagCloudView (com.moxun:tagcloudlib), not the real library: the members that the
 * app calls. The cloud lays its tags out on a ring instead of a rotating sphere; a tag of higher
 * popularity sits nearer the centre.
 */
package com.moxun.tagcloudlib.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class TagsAdapter {
    private TagCloudView cloud;

    public abstract int getCount();

    public abstract View getView(Context context, int position, ViewGroup parent);

    /** 0 (least) to 8. */
    public abstract int getPopularity(int position);

    /** Called as a tag turns towards (value 1) or away from (0) the viewer. */
    public abstract void onThemeColorChanged(View child, int position, float value);

    public final void notifyDataSetChanged() {
        if (cloud != null) {
            cloud.rebuild();
        }
    }

    void attach(TagCloudView cloud) {
        this.cloud = cloud;
    }
}
