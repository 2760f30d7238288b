/*
 * Plays audio files bundled in the app's assets, one at a time, through a single MediaPlayer that
 * the view model holds. play builds and prepares a new player inside a coroutine, swaps it in for
 * the previous one and starts it. onCleared tears down whichever player is current. releasePlayer
 * is the one teardown path, used after a failed creation, a cancelled coroutine, a finished track
 * and a replacement. A play call for the asset that is already playing does nothing.
 */
package com.welretra.radella.player

import android.app.Application
import android.media.MediaPlayer
import com.sytavik.welretra.link.SchedulerProvider
import com.welretra.radella.ui.AndroidCoroutineViewModel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AudioVM(app: Application) : AndroidCoroutineViewModel(app) {

    private var mediaPlayer: MediaPlayer? = null

    private var currentAsset: String? = null

    fun play(assetFileName: String) {
        val currentPlayer = mediaPlayer
        // Only skip when the same asset is still playing; a finished or different asset goes on to
        // build a fresh player.
        if (assetFileName == currentAsset && currentPlayer != null && currentPlayer.isPlayingSafely) return
        launch {
            try {
                // Holds the player as soon as it exists, so the catch below can release it if
                // openFd, setDataSource or prepare throws.
                var created: MediaPlayer? = null
                val newPlayer = try {
                    withContext(SchedulerProvider.ioScheduler()) {
                        MediaPlayer().also { created = it }.apply {
                            // openFd gives a descriptor plus offset and length into the packed
                            // asset; use closes it once setDataSource has taken them.
                            getApplication<Application>().assets.openFd(assetFileName).use {
                                setDataSource(it.fileDescriptor, it.startOffset, it.length)
                            }
                            prepare()
                        }
                    }
                } catch (e: Exception) {
                    releasePlayer(created)
                    throw e
                }
                // If the coroutine was cancelled while the player was being prepared, for example
                // by clearing the view model, the new player is released instead of adopted.
                if (!isActive) {
                    //如果已经取消了
                    releasePlayer(newPlayer)
                    return@launch
                }
                // The old player is released before the field is overwritten, so only one player
                // is held.
                releasePlayer(mediaPlayer)
                mediaPlayer = newPlayer
                newPlayer.start()
                // The lambda parameter shadows the field, so the player that finished is the one
                // released.
                newPlayer.setOnCompletionListener { mediaPlayer -> releasePlayer(mediaPlayer) }
                currentAsset = assetFileName
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        releasePlayer(mediaPlayer)
    }

    /**
     * A null player is a no-op; stop is called only while playing, release for any non-null
     * player, and errors are printed, not rethrown.
     */
    private fun releasePlayer(player: MediaPlayer?) {
        try {
            if (player != null && player.isPlayingSafely) {
                player.stop()
            }
            player?.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
