package com.sytavik.welretra.cache

object LatestUserHolder {

    // Sentinel meaning that no stored user was found
    private val EMPTY = LatestUser(null)

    /**
     * Always the same instance, so callers can compare with ===.
     */
    fun getEmpty() = EMPTY

}
