package com.sytavik.accountkit.ui.account;

/**
 * mark this is one verify phone/pass ui
 */
public interface SupplementMarker {

}
