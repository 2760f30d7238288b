/*
 * Turns a tap on a URLSpan into navigation to the "/web/op" route, passing the span's url as the
 * "url" string.
 */
package com.welretra.radella.ui.widget

import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter

class UrlClickSpan(private val span: URLSpan) : ClickableSpan() {
    override fun onClick(widget: View) {
        ARouter.getInstance().build("/web/op")
            .withString("url", span.url)
            .navigation()
    }
}
