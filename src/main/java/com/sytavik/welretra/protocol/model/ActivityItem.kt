/*
 * Describes one activity: its id, image URL, type code and optional extra data.
 */
package com.sytavik.welretra.protocol.model

data class ActivityItem(val activityid:Long, val imageurl:String, val type:Int, val extradata:String?){
}
