/*
 * Holds a face chat event record with the same JSON keys as the connected event, minus the
 * join-to-face-time duration. Gson fills and writes the properties by the key in each
 * @SerializedName, and toString gives a fixed log line.
 */
package com.sytavik.welretra.dto

import com.google.gson.annotations.SerializedName

/**
 * Unlike the connected event, channelId is nullable here, so the record can carry an event that
 * has no channel id yet.
 */
data class FaceChatEventData(
    // 频道id
    @SerializedName("channelid")
    val channelId: String?,
    // 发起方id
    @SerializedName("fromuserid")
    val fromUserId: Long,
    // 接收方id
    @SerializedName("touserid")
    val toUserId: Long,
    // 视频频道类型
    @SerializedName("facetype")
    val faceType: Int,
    // 时间
    @SerializedName("time")
    val time: String,
    // 国家编码
    @SerializedName("countrycode")
    val countryCode: String?,
    // 纬度
    @SerializedName("latitude")
    val latitude: Double,
    // 经度
    @SerializedName("longitude")
    val longitude: Double,
    // 所在区域
    @SerializedName("location")
    val location: String?,
    // 是否连接网络
    @SerializedName("isnetWorkconnected")
    val netWorkConnected: Boolean,
    // 网络类型
    @SerializedName("networktype")
    val netWorkType: Int
) {
    /**
     * A null channelId, countryCode or location shows up as the text null in this string.
     */
    override fun toString(): String =
        "IMFaceChatEventData(channelId=$channelId, fromuserId=$fromUserId, touserId=$toUserId, faceType=$faceType" +
            ", time=$time, countryCode=$countryCode, latitude=$latitude, longitude=$longitude" +
            ", location=$location, isNetWorkConnected=$netWorkConnected, netWorkType=$netWorkType)"
}
