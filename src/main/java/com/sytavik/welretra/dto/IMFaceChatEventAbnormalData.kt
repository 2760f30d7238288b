/*
 * Describes one abnormal face-chat event for Gson. Each field is written under the lowercase key
 * in its SerializedName annotation, such as channelid, errcode and errstr.
 * MessageReporter.buildAbnormalEvent fills it positionally.
 */
package com.sytavik.welretra.dto

import com.google.gson.annotations.SerializedName

/**
 * The parameter order must match the positional call in buildAbnormalEvent. errCode and errStr are
 * private, so Kotlin callers cannot read them back, but Gson still serializes them through
 * reflection.
 */
data class IMFaceChatEventAbnormalData(@SerializedName("channelid")
                                 val channelId: String, @SerializedName("fromuserid")
                                 val fromuserId: Long, @SerializedName("touserid")
                                 val touserId: Long, @SerializedName("facetype")
                                 val faceType: Int, @SerializedName("time")
                                 val time: String, @SerializedName("countrycode")
                                 val countryCode: String?, @SerializedName("latitude")
                                 val latitude: Double, @SerializedName("longitude")
                                 val longitude: Double, @SerializedName("location")
                                 val location: String?, @SerializedName("isnetWorkconnected")
                                 val isNetWorkConnected: Boolean, @SerializedName("networktype")
                                 val netWorkType: Int, @SerializedName("errcode")
                                 private val errCode: Int, @SerializedName("errstr")
                                 private val errStr: String?)
