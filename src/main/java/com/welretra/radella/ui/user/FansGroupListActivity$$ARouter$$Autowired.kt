/*
 * Copies the "userId" long extra from the launching intent into FansGroupListActivity.userId,
 * keeping the field's current value when the extra is absent.
 */
package com.welretra.radella.ui.user

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `FansGroupListActivity$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null
    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)

        val substitute = target as FansGroupListActivity

        // The field initializer has already run, so the fallback here is 0.
        substitute.userId = substitute.intent.getLongExtra("userId", substitute.userId!!)
    }
}
