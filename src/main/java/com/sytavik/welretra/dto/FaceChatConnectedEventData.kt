/*
 * Holds the record of a face chat whose connection has just been set up: channel id, caller and
 * callee ids, channel type, time, country and coordinates, network state, and the time from
 * joining the channel to the face time. Gson maps each property to the lower-case key in its
 * @SerializedName, so renaming a Kotlin property keeps the JSON format, while changing a key
 * string changes it.
 */
package com.sytavik.welretra.dto

import com.google.gson.annotations.SerializedName

/**
 * 聊天连接建立
 */
data class FaceChatConnectedEventData(
    // 频道id
    @SerializedName("channelid")
    val channelId: String,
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
    val netWorkType: Int,
    // joinchannel到facetime的耗时
    @SerializedName("joinchannel2facetime")
    private val joinChannel2FaceTime: Long
) {
    /**
     * Replaces the generated toString with fixed labels that differ from the JSON keys, such as
     * fromuserId for fromuserid; it is also a plain way to see joinChannel2FaceTime, since that
     * property is private and has no getter.
     */
    override fun toString(): String =
        "IMFaceChatEventConectedData(channelId=$channelId, fromuserId=$fromUserId, touserId=$toUserId" +
            ", faceType=$faceType, time=$time, countryCode=$countryCode, latitude=$latitude, longitude=$longitude" +
            ", location=$location, isNetWorkConnected=$netWorkConnected, netWorkType=$netWorkType" +
            ", joinChannel2FaceTime=$joinChannel2FaceTime)"
}
