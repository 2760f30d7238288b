/*
 * Groups a coin count and a sign flag with an optional card array.
 */
package com.sytavik.welretra.protocol.model

class SignedPageInfo {
    var givecoin: Long? = null
    var hassign: Boolean = false  // 签到
    var list: Array<SignedCardInfo> ?= null
}
