/*
 * Sealed reward event carrying a post id and its updated reward coin amount.
 */
package com.sytavik.welretra.event

sealed class RewardEvent {
  data class Update(val postId: Long, val rewardCoin: Long) : RewardEvent()

}
