/*
 * SearchActivityConfig is a shared default instance with islottery set to true.
 */
package com.sytavik.welretra.protocol.model

data class SearchActivityParam(val islottery: Boolean = true)

val SearchActivityConfig = SearchActivityParam()
