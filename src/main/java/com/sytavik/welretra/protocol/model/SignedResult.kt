/*
 * Holds one Long coin count, which stays zero when unset.
 */
package com.sytavik.welretra.protocol.model

class SignedResult {
    var givecoin: Long = 0  // 签到完成后，领取金币数
}
