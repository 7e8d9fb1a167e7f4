/*
 * Inflates the attach and send buttons, then wires them again on each render call. bind is the
 * contact form's variant of render: send is always enabled, and the keyboard is closed before the
 * send callback runs.
 */
package com.melvinia.beacon.internal.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.melvinia.beacon.internal.extensions.hideKeyboard
import com.melvinia.beacon.ui.R

/**
 * The bar under a form: attach a file (shown only where attachments are allowed) and send.
 */
internal class BeaconComposerBottomBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val attachButton: Button
    private val sendButton: Button

    init {
        View.inflate(context, R.layout.hs_beacon_view_composer_bottom_bar, this)
        attachButton = findViewById(R.id.beacon_composer_attach)
        sendButton = findViewById(R.id.beacon_composer_send)
    }

    /**
     * The contact form: sending hides the keyboard of the form's input first.
     */
    fun bind(
        allowAttachments: Boolean,
        attachEnabled: Boolean,
        inputView: View,
        onAttachmentClick: () -> Unit,
        onSendClick: () -> Unit
    ) = render(allowAttachments, attachEnabled, true, onAttachmentClick) {
        // Runs before onSendClick, so the keyboard is already closed when the send is handled.
        inputView.hideKeyboard()
        onSendClick()
    }

    fun render(
        allowAttachments: Boolean,
        attachEnabled: Boolean,
        sendEnabled: Boolean,
        onAttachmentClick: () -> Unit,
        onSendClick: () -> Unit
    ) {
        // GONE rather than INVISIBLE, so a form without attachments gives the attach button's
        // space to the rest of the bar.
        attachButton.visibility = if (allowAttachments) View.VISIBLE else View.GONE
        attachButton.isEnabled = attachEnabled
        // setOnClickListener replaces any earlier listener, so the callbacks from the latest
        // render are the only ones that fire.
        attachButton.setOnClickListener { onAttachmentClick() }
        sendButton.isEnabled = sendEnabled
        sendButton.setOnClickListener { onSendClick() }
    }
}
