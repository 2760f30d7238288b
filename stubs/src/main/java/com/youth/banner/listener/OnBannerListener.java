/*
 * Stand-in for youth Banner 1.4 (com.youth.banner:banner, not served): the page click callback.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
