/*
 * Holds the role of the most recently stored user, or null when none was found.
 */
package com.sytavik.welretra.cache

import com.sytavik.welretra.protocol.model.Role

data class LatestUser(val role: Role?)
