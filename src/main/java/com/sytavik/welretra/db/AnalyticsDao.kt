/*
 * Declares the insert, limited fetch and batch delete for analytics records; subclasses supply the
 * storage.
 */
package com.sytavik.welretra.db

abstract class AnalyticsDao : LimitTimestampDao<AnalyticsEntity>(AnalyticsEntity::class.java) {

  abstract fun addEntity(record: AnalyticsEntity)

  abstract fun getEntityList(limit: Int): List<AnalyticsEntity>

  abstract fun deleteEntityList(deleteList: List<AnalyticsEntity>)

}
