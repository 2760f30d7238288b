/*
 * Callback pair a page uses to report how the flow ended, passing itself as the controller.
 */
package com.sytavik.accountkit.ui.account;

import com.sytavik.accountkit.ui.ViewController;

public interface SupplementListener {

    void onError(ViewController controller, int code, String message);

    void onSuccess(ViewController controller);

}
