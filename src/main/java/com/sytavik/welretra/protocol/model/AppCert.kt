/*
 * Computes a signature when the object is built: the MD5 hex of the millisecond timestamp's
 * decimal text followed by appkey, both UTF-8 encoded. If this throws, sign stays null.
 */
package com.sytavik.welretra.protocol.model

import okio.Buffer
import okio.ByteString
import java.nio.charset.Charset

class AppCert(appkey : String, val appid: String, val packagename : String?) {
    /**
     * Reassigning timestamp later does not recompute sign.
     */
    var timestamp: Long? = System.currentTimeMillis()
    var sign : String? = null
    init {
        // 用时间戳和 appkey 生成 sign
        val buffer = Buffer()
        try {
            buffer.write(ByteString.encodeString(timestamp.toString(), Charset.forName("utf-8")))
            buffer.write(ByteString.encodeString(appkey, Charset.forName("utf-8")))
            sign = buffer.md5().hex()
        } catch (e : Exception) {
            e.printStackTrace()
        }
    }
}
