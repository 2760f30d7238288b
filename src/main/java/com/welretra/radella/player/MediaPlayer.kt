/*
 * Reads MediaPlayer.isPlaying, turning any exception into false.
 */
package com.welretra.radella.player

import android.media.MediaPlayer

val MediaPlayer.isPlayingSafely: Boolean  get() {
    return try {
        isPlaying
    } catch (e: Exception) {
        //ignore
        false
    }
}
