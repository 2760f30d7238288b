/*
 * Holds one analytics record, and build creates one for the current session user with id 0L. An
 * invalid session uid is stored as 0.
 */
package com.sytavik.welretra.db

import android.content.Context
import com.sytavik.welretra.cache.SessionManager

data class AnalyticsEntity
constructor(val id: Long,
            val userid: Long,
            val type: Long,
            var extinfo: String?):Timestamp() {
  companion object {
    fun build (ctx: Context, type: Long, extinfo: String?): AnalyticsEntity {
      val manager = SessionManager.fromContext(ctx.applicationContext)
      val currentUid = manager.getCurrentUid()
      // Example: a current uid of -1 or Long.MAX_VALUE becomes 0, while 42 is kept as 42.
      val uid = when {
        currentUid < 0 || currentUid == Long.MAX_VALUE -> 0L
        else -> currentUid
      }
      return AnalyticsEntity(0L, uid, type, extinfo)
    }
  }
}
