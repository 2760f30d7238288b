/*
 * Formats a coin count for display, returning an empty string when there is no context.
 */
package com.welretra.radella.helper

import android.content.Context
import com.silkroadpk.meelan.R

object CoinFormatter {

    @JvmStatic
    fun formatCoinCount(context: Context?, count: Long): String {
        return when {
            context == null -> ""
            // Counts of 10,000 or more are divided by 1000 and truncated, e.g. 12345 gives 12,
            // which is inserted into the string resource.
            count >= 1_0000 -> {
                val k = count / 1000
                context.getString(R.string.reward_zhuansi_K_fmt, k.toString())
            }
            else -> count.toString()
        }
    }
}
