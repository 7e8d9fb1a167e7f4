/*
 * A thread row's author: Unknown, Self, or a Customer with optional initials, name and image.
 */
package com.melvinia.beacon.internal.model

sealed class BeaconThreadAuthor {
    object Unknown : BeaconThreadAuthor()
    object Self : BeaconThreadAuthor()
    data class Customer(val initials: String?, val fullName: String?, val image: String?) : BeaconThreadAuthor()
}
