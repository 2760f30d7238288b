/*
 * A mutable holder whose three fields all default to null.
 */
package com.sytavik.welretra.protocol.model

class SignedCardInfo {
    var day: String? = null  // 签到日期
    var number: Int? = null
    var receivestatus: Int? = null
}
