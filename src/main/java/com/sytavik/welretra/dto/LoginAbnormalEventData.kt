/*
 * Holds the record of an abnormal IM login: start id, user id, processing time, error code with an
 * optional error text, and the same time, location and network fields as the face chat events.
 * Every property is private, so other Kotlin code gets no getters. The values leave the object
 * only through Gson, the generated equals, hashCode and copy, or toString.
 */
package com.sytavik.welretra.dto

import com.google.gson.annotations.SerializedName

/**
 * Here location is non-null, while the face chat records allow it to be null; errStr and
 * countryCode are the only nullable properties.
 */
data class LoginAbnormalEventData(
    // IM 启动 id
    @SerializedName("imstartid")
    private val imStartId: String,
    // 用户id
    @SerializedName("userid")
    private val userId: Long,
    // 处理时间
    @SerializedName("processtime")
    private val processTime: Long,
    // 错误码
    @SerializedName("errcode")
    private val errCode: Int,
    // 错误字符串
    @SerializedName("errstr")
    private val errStr: String?,
    // 时间
    @SerializedName("time")
    private val time: String,
    // 国家编码
    @SerializedName("countrycode")
    private val countryCode: String?,
    // 纬度
    @SerializedName("latitude")
    private val latitude: Double,
    // 经度
    @SerializedName("longitude")
    private val longitude: Double,
    // 所在区域
    @SerializedName("location")
    private val location: String,
    // 是否连接网络
    @SerializedName("isnetWorkconnected")
    private val netWorkConnected: Boolean,
    // 网络类型
    @SerializedName("networktype")
    private val netWorkType: Int
) {
    /**
     * The label starts with IMLoginAbnormalEventData, so the text names the event even though no
     * field can be read directly.
     */
    override fun toString(): String =
        "IMLoginAbnormalEventData(imStartId=$imStartId, userId=$userId, processTime=$processTime" +
            ", errCode=$errCode, errStr=$errStr, time=$time, countryCode=$countryCode, latitude=$latitude" +
            ", longitude=$longitude, location=$location, isNetWorkConnected=$netWorkConnected" +
            ", netWorkType=$netWorkType)"
}
