/*
 * Holds two nullable Long counts, so absent values stay null.
 */
package com.sytavik.welretra.protocol.model

data class RewardCoinResult(val rewardcoincount: Long?, val givecoin: Long?)
