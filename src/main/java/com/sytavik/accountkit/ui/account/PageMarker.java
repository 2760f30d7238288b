/*
 * Declares an empty marker interface; ListenerPage is the implementer shown here.
 */
package com.sytavik.accountkit.ui.account;

public interface PageMarker {
}
