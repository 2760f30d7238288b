/*
 * Holds one nullable authcode string for the app user.
 */
package com.sytavik.welretra.protocol.model

data class AppUser(val authcode:String?)
