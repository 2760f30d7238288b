/*
 * Parses an activity item's JSON extradata into typed id, id-plus-name or url objects using one
 * shared Gson, and trims API responses down to the known activity types. The constants name the
 * type values 0 to 5, and filterActivityType keeps exactly that range. testActivityItem builds
 * sample items by hand, each with a JSONObject extra.
 */
package com.sytavik.welretra.protocol.model

import com.sytavik.welretra.protocol.GsonFactory
import com.sytavik.welretra.response.ApiResponse
import org.json.JSONObject

/**
 * These values and the ActivityItem ones below together run 0 to 5; filterActivityType keeps only
 * that range.
 */
const val ActivityType_SpecialTopic = 0
const val ActivityType_Topic = 1
const val ActivityType_Music = 2
const val ActivityType_Post = 3

const val ActivityItem_Web = 4

const val ActivityItem_Web_Lottery = 5

/**
 * Built once and shared by all three parsers below.
 */
private val gson = GsonFactory.createGson().create()

/**
 * Any parse exception is printed, and an empty ActivityId is returned instead of being thrown.
 */
fun ActivityItem.id(): ActivityId {
    try {
        return gson.fromJson(this.extradata, ActivityId::class.java)
    }catch (exp: Exception) {
        exp.printStackTrace()
        return ActivityId()
    }
}

/**
 * Each extra is a fresh JSONObject serialized to a string, the same form that id(), idPlusName()
 * and url() parse.
 */
fun testActivityItem(): List<ActivityItem> {

    val activities = mutableListOf<ActivityItem>()
    var json: JSONObject
    var extra: String
    json = JSONObject()
    json.put("url", "http://www.163.com")
    extra = json.toString()
    activities.add(ActivityItem(2, "http://cms-bucket.nosdn.127.net/2018/12/17/6ad74403180f41af8b87fc0d9b0dd633.jpeg?imageView&thumbnail=453y225&quality=85", 4, extra))

    json = JSONObject()
    json.put("id", "2018121014573300023")
    extra = json.toString()
    activities.add(ActivityItem(2, "http://cms-bucket.nosdn.127.net/2018/12/17/faaadb7d92e0414da72c2b1181e4f2bc.jpeg?imageView&thumbnail=453y225&quality=85", 2, extra))
    
    json = JSONObject()
    json.put("id", "2018121019224600049")
    extra = json.toString()
    activities.add(ActivityItem(1, "http://cms-bucket.nosdn.127.net/2018/12/18/b1925441d4854d81b7c2ca25be7eb7c2.jpeg?imageView&thumbnail=453y225&quality=85", 3, extra))

    json = JSONObject()
    json.put("id", "2018090715500000001")
    json.put("name", "huahua")
    extra = json.toString()
    activities.add(ActivityItem(2, "http://cms-bucket.nosdn.127.net/2018/12/18/86740e9e73a94e3bb5960ca479b82a08.jpeg?imageView&thumbnail=453y225&quality=85", 1, extra))

    return activities
}

fun ActivityItem.idPlusName(): ActivityIdPlusName {
    try {
        return gson.fromJson(this.extradata, ActivityIdPlusName::class.java)
    }catch (exp: Exception) {
        exp.printStackTrace()
        return ActivityIdPlusName()
    }
}

fun ActivityItem.url(): ActivityUrl {
    try {
        return gson.fromJson(this.extradata, ActivityUrl::class.java)
    }catch (exp: Exception) {
        exp.printStackTrace()
        return ActivityUrl()
    }
}

/**
 * Mutates the receiver and returns that same instance, and a non-zero code passes through
 * unchanged. With code 0, types [1, 7, 5] become [1, 5], and null data becomes an empty list.
 */
fun ApiResponse<List<ActivityItem>>.filterActivityType() : ApiResponse<List<ActivityItem>> {
    if (this.code != 0) return this
    this.data = this.data?.filter{ it.type in 0..5 } ?: emptyList()
    return this
}
