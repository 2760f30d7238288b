/*
 * Empty marker interface with no methods; implementing it only adds this type.
 */
package com.sytavik.accountkit.ui.account;

public interface VerifyEmailMarker {

}
