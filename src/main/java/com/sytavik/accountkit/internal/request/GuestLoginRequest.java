/*
 * An AccountRequest fixed to action id 8.
 */
package com.sytavik.accountkit.internal.request;

public class GuestLoginRequest extends AccountRequest {
    public GuestLoginRequest(AccountState kit) {
        super(kit);
        this.actionId = 8;
    }
}
