/*
 * A mutable holder for an activity URL, empty unless one is given.
 */
package com.sytavik.welretra.protocol.model

data class ActivityUrl(var url: String="")
