package com.welretra.radella.ui.base;

import android.support.v4.app.Fragment;

public interface TabFragmentProvider {
    /**
     * Implementers also give the string resource of their tab's title.
     */
    Fragment getFragment();

    int getTitleRes();
}
