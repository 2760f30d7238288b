/*
 * Supplies a login provider for each of two sign-in services.
 */
package com.sytavik.accountkit.internal.thirdparty;

public interface LoginFactory {

    LoginProvider google();

    LoginProvider facebook();
}
