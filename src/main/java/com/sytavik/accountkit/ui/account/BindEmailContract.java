/*
 * Empty marker interface implemented by BindEmailBasePage; it declares no methods.
 */
package com.sytavik.accountkit.ui.account;

public interface BindEmailContract {
}
