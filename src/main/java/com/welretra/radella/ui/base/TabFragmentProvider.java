package com.welretra.radella.ui.base;

import android.support.v4.app.k;

public interface TabFragmentProvider {
    /**
     * Implementers also report how many tabs they back through getCount.
     */
    k getFragment();

    int getCount();
}
