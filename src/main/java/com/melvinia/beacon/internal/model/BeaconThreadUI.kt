/*
 * A conversation screen row written to a Parcel by hand. The author's kind is encoded as an
 * integer tag followed by that kind's fields.
 */
package com.melvinia.beacon.internal.model

import android.os.Parcel
import android.os.Parcelable

/**
 * One row of a conversation's screen; Parcelable so the rows survive in the saved instance state.
 */
data class BeaconThreadUI(
    val body: String,
    val author: BeaconThreadAuthor,
    val createdAt: String,
    val attachments: List<BeaconAttachment>
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order is body, createdAt, attachments, then the author tag, and
        // createFromParcel reads them back in that order. The author goes last because only
        // Customer writes more fields after its tag.
        parcel.writeString(body)
        parcel.writeString(createdAt)
        parcel.writeTypedList(attachments)
        when (author) {
            is BeaconThreadAuthor.Customer -> {
                // Tag 2 is followed by initials, fullName and image in that order, and any of them
                // may be null. Self is tag 1 and Unknown is tag 0.
                parcel.writeInt(2)
                parcel.writeString(author.initials)
                parcel.writeString(author.fullName)
                parcel.writeString(author.image)
            }
            is BeaconThreadAuthor.Self -> parcel.writeInt(1)
            is BeaconThreadAuthor.Unknown -> parcel.writeInt(0)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BeaconThreadUI> {
            override fun createFromParcel(parcel: Parcel): BeaconThreadUI {
                // body and createdAt were written from non-null properties, so !! throws only when
                // the parcel does not follow this layout.
                val body = parcel.readString()!!
                val createdAt = parcel.readString()!!
                val attachments = parcel.createTypedArrayList(BeaconAttachment.CREATOR)!!
                // Any tag other than 1 or 2 is read as Unknown. Tag 2 reads three strings back as
                // initials, then fullName, then image, the same order writeToParcel used.
                val author = when (parcel.readInt()) {
                    2 -> BeaconThreadAuthor.Customer(parcel.readString(), parcel.readString(), parcel.readString())
                    1 -> BeaconThreadAuthor.Self
                    else -> BeaconThreadAuthor.Unknown
                }
                return BeaconThreadUI(body, author, createdAt, attachments)
            }

            override fun newArray(size: Int) = arrayOfNulls<BeaconThreadUI>(size)
        }
    }
}
