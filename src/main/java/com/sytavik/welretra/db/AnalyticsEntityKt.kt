/*
 * Maps a stored analytics record to AnalyticsData, carrying only type, user id and extra info.
 */
@file:JvmName("AnalyticsEntityKt")

package com.sytavik.welretra.db

import com.sytavik.welretra.protocol.model.AnalyticsData

fun AnalyticsEntity.toDomain(): AnalyticsData {
  val analyticsData = AnalyticsData(this.type, this.userid, this.extinfo)
  return analyticsData
}
