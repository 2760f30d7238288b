/*
 * A mutable pair of an activity id and its name, both with defaults.
 */
package com.sytavik.welretra.protocol.model

data class ActivityIdPlusName(var id:Long = 0, var name:String = "")
