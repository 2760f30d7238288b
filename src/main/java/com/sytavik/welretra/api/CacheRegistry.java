/*
 * Keeps one static ServiceClient for each of three API interfaces, all created together by init.
 * init must run before any getter: until then the getters return null, and getPrimaryItem
 * dereferences the primary client directly.
 */
package com.sytavik.welretra.api;

import android.content.Context;

public class CacheRegistry {
    private static ServiceClient<WelretraApi> primaryStore;
    private static ServiceClient<SocialApi> secondaryStore;
    private static ServiceClient<AnalyticsApi> tertiaryStore;

    public static void init(Context ctx) {
        primaryStore = new ServiceClient<>();
        // The boolean passed here is false, while the other two clients pass true.
        primaryStore.init(ctx, WelretraApi.class, false);

        secondaryStore = new ServiceClient<>();
        secondaryStore.init(ctx, SocialApi.class, true);

        tertiaryStore = new ServiceClient<>();
        tertiaryStore.init(ctx, AnalyticsApi.class, true);
    }

    public static ServiceClient<WelretraApi> getPrimaryStore() {
        return primaryStore;
    }
    public static WelretraApi getPrimaryItem() {
        return primaryStore.getService();
    }
    public static ServiceClient<SocialApi> getSecondaryStore() {
        return secondaryStore;
    }
    public static ServiceClient<AnalyticsApi> getTertiaryStore() {
        return tertiaryStore;
    }
}
