/*
 * Wraps one special topic id as a non-null Long.
 */
package com.sytavik.welretra.protocol.model

data class SpecialTopicParam(val specialtopicid:Long)
