/*
 * Exposes a Fragment and a count through two getters.
 */
package com.welretra.radella.ui.base;

import android.support.v4.app.Fragment;

public interface TabFragmentProvider {
    Fragment getFragment();

    int getCount();
}
