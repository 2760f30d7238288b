package com.sytavik.welretra.protocol.model

/**
 * Shared default instance, equal to SearchActivityParam() with islottery set to true.
 */
val SearchActivityConfig = SearchActivityParam()
