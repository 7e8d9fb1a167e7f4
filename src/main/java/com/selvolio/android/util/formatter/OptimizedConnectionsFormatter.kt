/*
 * Builds the localized count text for optimized connections or blocked ads, picking the plural set
 * from the app type and shortening counts of 1000 or more with k, m, b or t.
 */
package com.selvolio.android.util.formatter

import android.content.Context

import com.selvolio.android.R
import com.selvolio.android.util.getResourceProvider

object OptimizedConnectionsFormatter {

    private val arrayOfPostfixes = charArrayOf('k', 'm', 'b', 't')

    fun createFormat(context: Context, optimized: Long): String {
        val useAdblockStrings = getResourceProvider(context).getAppType().getUseAdblockStrings()

        val stringId = if (useAdblockStrings) R.plurals.core_ads_blocked
        else R.plurals.core_optimized_connections

        val number = if (optimized < 1000) optimized else getNumberFormat(optimized, 0)

        // The plural category uses the raw count, while the shown number may be the shortened
        // string.
        return context.resources.getQuantityString(stringId, optimized.toInt(), number)
    }

    private fun getNumberFormat(n: Long, iteration: Int): String {
        var localN = n
        var localIteration = iteration

        // Integer division by 100, then by 10, truncates to one decimal of the next unit: 1234
        // becomes 12, then 1.2.
        val dvalue: Double = (localN / 100).toDouble() / 10.0
        val nonRoundedNumber = (dvalue * 10) % 10

        val isRound = nonRoundedNumber == 0.0 // true if the decimal part is equal to 0 (then it's trimmed anyway)

        return if (dvalue < 1000) {
            // One decimal is kept only below 10 with a nonzero tenth: 1.2k stays, while 15.6
            // becomes 15k.
            val dropDecimal = dvalue > 99.9 || isRound || !isRound && dvalue > 9.99
            //this checks if we should use the ".9" format
            val dec = if (dropDecimal) {
                (dvalue.toInt() * 10 / 10).toString()
            } else {
                dvalue.toString()
            }
            dec + arrayOfPostfixes[localIteration]

        } else {
            //recursively scale to the next unit
            localN = dvalue.toLong()
            localIteration++
            getNumberFormat(localN, localIteration)
        }
    }
}
