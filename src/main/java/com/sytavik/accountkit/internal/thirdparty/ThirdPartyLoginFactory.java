package com.sytavik.accountkit.internal.thirdparty;

import com.sytavik.accountkit.BuildConfig;

/**
 * Makes the host app's LoginFactory, the class that BuildConfig.LoginFactory names.
 */
public class ThirdPartyLoginFactory {

    public static LoginFactory getInstance() {
        try {
            return (LoginFactory) Class.forName(BuildConfig.LoginFactory).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("login factory " + BuildConfig.LoginFactory, e);
        }
    }
}
