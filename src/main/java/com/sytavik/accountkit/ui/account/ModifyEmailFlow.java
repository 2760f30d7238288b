package com.sytavik.accountkit.ui.account;

/**
 * Marker interface for pages of the modify-email flow.
 */
public interface ModifyEmailFlow {
}
