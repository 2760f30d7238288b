package com.sytavik.accountkit.internal.request;

/**
 * Sets only action id 8; everything else is inherited.
 */
public class Mode8Request extends AccountRequest {
    public Mode8Request(AccountState kit) {
        super(kit);
        this.actionId = 8;
    }
}
