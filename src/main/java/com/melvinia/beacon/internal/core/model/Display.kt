package com.melvinia.beacon.internal.core.model

/**
 * Value holder; as a data class, it compares equal by color and showPoweredBy.
 */
internal data class Display(val color: String, val showPoweredBy: Boolean)
