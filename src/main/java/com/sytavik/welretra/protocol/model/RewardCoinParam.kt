/*
 * Pairs a post id with a reward coin amount, both Long.
 */
package com.sytavik.welretra.protocol.model

data class RewardCoinParam(val postid:Long, val rewardcoin:Long)
