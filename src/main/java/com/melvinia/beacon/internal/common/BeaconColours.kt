/*
 * Colours the screens read; update takes a single colour Int, and the getters are read after it.
 */
package com.melvinia.beacon.internal.common

/**
 * The beacon's colours, from its config: the primary colour, a darker shade for the status bar and
 * a text colour readable on the primary one.
 */
interface BeaconColours {
    fun getPrimaryColor(): Int
    fun getPrimaryColorDark(): Int
    fun getPrimaryTextColor(): Int
    fun update(color: Int)
}
