/*
 * Main-thread callback that receives a brief user info plus change flags; a flag value of 65535
 * means the whole info is being delivered.
 */
package com.sytavik.welretra.userinfo;

import android.support.annotation.UiThread;

import com.sytavik.welretra.protocol.model.BriefUserInfo;

public interface BriefUserInfoListener {

    @UiThread
    void receiveBriefUserInfo(BriefUserInfo briefUserInfo, final int flag);
}
