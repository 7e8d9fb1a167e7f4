/*
 * Binds one pending attachment to a row. Tapping its name hands the whole attachment to itemClick,
 * and tapping remove hands only its id to deleteClick.
 */
package com.melvinia.beacon.internal.common.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.melvinia.beacon.internal.store.PendingAttachment
import com.melvinia.beacon.ui.R

/**
 * One picked attachment in a BeaconAttachmentsView: its name opens it, its remove button drops it.
 */
internal class BeaconAttachmentsItemView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Set only by bind; because it is lateinit, reading it before the first bind throws.
     */
    lateinit var attachment: PendingAttachment

    fun bind(
        attachment: PendingAttachment,
        deleteClick: (String) -> Unit,
        itemClick: (PendingAttachment) -> Unit
    ) {
        this.attachment = attachment
        // Each bind replaces the previous click listeners, so a reused row reports only its latest
        // attachment.
        findViewById<TextView>(R.id.attachment_item_name).apply {
            text = attachment.filename
            setOnClickListener { itemClick(attachment) }
        }
        findViewById<TextView>(R.id.attachment_item_remove).setOnClickListener { deleteClick(attachment.id) }
    }
}
