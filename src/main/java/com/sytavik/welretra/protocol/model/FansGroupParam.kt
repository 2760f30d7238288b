/*
 * Carries a single user id, held as a non-null Long.
 */
package com.sytavik.welretra.protocol.model

data class FansGroupParam(val userid:Long)
