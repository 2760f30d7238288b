/*
 * Wraps an activity id, which defaults to 0 when built without arguments.
 */
package com.sytavik.welretra.protocol.model

data class ActivityId(var id:Long = 0)
