package com.sytavik.welretra.protocol.model

/**
 * 事件参数
 */
data class AnalyticsData(val type : Long,
                         val userid : Long,
                         val extinfo : String?)
