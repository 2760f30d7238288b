/*
 * Empty marker interface implemented by VerifyMobileBasePage; it declares no methods.
 */
package com.sytavik.accountkit.ui.account;

public interface VerifyPage {
}
