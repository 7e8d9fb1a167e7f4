/*
 * Shows a collapsible list of pending attachments. Once inflated, the view loads its own layout,
 * and a click on the header toggles the list and turns the expand icon. render applies add and
 * remove events keyed by attachment id, keeping a map from id to item view in step with the
 * children of the list container. The title count and the view's own visibility follow that map.
 * The lazy view lookups and render only work after onFinishInflate has run.
 */
package com.melvinia.beacon.internal.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.melvinia.beacon.di.BeaconKoinAccess
import com.melvinia.beacon.core.di.inject
import com.melvinia.beacon.internal.common.BeaconStringResolver
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.store.AttachmentState
import com.melvinia.beacon.internal.store.PendingAttachment
import com.melvinia.beacon.ui.R

internal class BeaconAttachmentsView : LinearLayout, BeaconKoinAccess {

    private val inflater by lazy { LayoutInflater.from(context) }
    private val root by lazy { findViewById<LinearLayout>(R.id.attachments_root) }
    private val expandablePanel by lazy { findViewById<View>(R.id.attachments_header) }
    private val expandableIcon by lazy { findViewById<View>(R.id.attachments_expand_icon) }
    private val attachmentsTitle by lazy { findViewById<TextView>(R.id.attachments_title) }
    /**
     * Keyed by attachment id; each entry is also a child of root, and the map's size drives both
     * the title and attachmentCount.
     */
    private var attachments: MutableMap<String, BeaconAttachmentsItemView> = HashMap()

    private val stringResolver by inject<BeaconStringResolver>()

    val attachmentCount: Int
        get() = attachments.keys.size

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {

    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        View.inflate(context, R.layout.hs_beacon_view_beacon_attachments, this)

        // Each click flips the list between shown and hidden and turns the icon a further 180
        // degrees, so two clicks bring it back to its starting angle.
        expandablePanel.setOnClickListener {
            if (root.visibility == View.VISIBLE) {
                root.hide()
            } else {
                root.show()
            }
            expandableIcon
                .animate()
                .rotationBy(180f)
                .setDuration(ANIMATION_DURATION)
        }

    }

    /**
     * The order follows HashMap iteration, not the order in which attachments were added.
     */
    fun getAttachments(): List<PendingAttachment> {
        return attachments.map { (_, view) ->
            view.attachment
        }
    }

    fun render(
        attachmentState: AttachmentState,
        itemClick: (PendingAttachment) -> Unit,
        deleteClick: (deleteId: String) -> Unit
    ) {
        when (attachmentState) {
            is AttachmentState.AttachmentAdded -> {
                val resultAttachment = attachmentState.attachment
                var itemView =
                    attachments[resultAttachment.id]
                // An id seen before reuses its view and is only rebound below, so a repeated
                // AttachmentAdded never adds a second row.
                if (itemView == null) {
                    itemView =
                        inflater.inflate(R.layout.hs_beacon_view_attachment_item, this, false)
                            as BeaconAttachmentsItemView
                    attachments[resultAttachment.id] = itemView
                    updateTitle()
                    // This is checked before addView, so the whole view is shown only when the
                    // first row arrives, for example when adding id a to an empty list.
                    if (root.childCount == 0) {
                        show()
                    }
                    root.addView(itemView)
                }
                itemView.bind(resultAttachment, deleteClick, itemClick)
            }
            is AttachmentState.AttachmentRemoved -> {
                val attachmentId = attachmentState.attachmentId
                val itemView =
                    attachments[attachmentId]
                // An unknown id changes no views; only the title refresh at the end runs.
                if (itemView != null) {
                    root.removeView(itemView)
                    if (root.childCount == 0) {
                        hide()
                    } else {
                        updateTitle()
                    }
                    attachments.remove(attachmentId)
                }
                // This runs after the map entry is gone, so the title reflects the remaining
                // count, for example 1 after removing one of two attachments.
                updateTitle()
            }
        }
    }

    private fun updateTitle() {
        attachmentsTitle.text = stringResolver.attachmentsTitle(attachments.size)
    }

    companion object {
        private const val ANIMATION_DURATION = 200L
    }
}
