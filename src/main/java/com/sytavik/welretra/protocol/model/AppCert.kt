package com.sytavik.welretra.protocol.model

import e.c_2
import e.f_2
import java.nio.charset.Charset

class AppCert(appkey : String, val appid: String, val packagename : String?) {
    /**
     * Set before init runs, so sign covers this value; changing timestamp later breaks the match.
     */
    var timestamp: Long? = System.currentTimeMillis()
    var sign : String? = null
    init {
        // 用时间戳和 appkey 生成 sign
        val buffer = c_2()
        try {
            buffer.a(f_2.a(timestamp.toString(), Charset.forName("utf-8")))
            buffer.a(f_2.a(appkey, Charset.forName("utf-8")))
            sign = buffer.u().e()
        } catch (e : Exception) {
            e.printStackTrace()
        }
    }
}
