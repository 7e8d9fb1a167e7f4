/*
 * Fills one message layout in three ways: show uses a given icon, showError uses the standard
 * error icon and strings, and showMessage has no icon. All three end in showText, which sets the
 * texts, shows or hides retry, and makes the view visible.
 */
package com.melvinia.beacon.internal.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.store.ViewState
import com.melvinia.beacon.ui.R

/**
 * A message in place of a screen's content: an icon, a title, a text and, for errors that can be
 * retried, a retry button.
 */
internal class BeaconMessageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val icon: ImageView
    private val title: TextView
    private val body: TextView
    private val retry: Button

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.hs_beacon_view_message, this)
        icon = findViewById(R.id.beacon_message_icon)
        title = findViewById(R.id.beacon_message_title)
        body = findViewById(R.id.beacon_message_body)
        retry = findViewById(R.id.beacon_message_retry)
    }

    fun show(title: String, body: String, @DrawableRes icon: Int) {
        this.icon.setImageResource(icon)
        this.icon.show()
        // Passing null hides the retry button, because a plain message offers no action.
        showText(title, body, null)
    }

    fun showError(state: ViewState.ConversationsLoaded, onRetry: (() -> Unit)?) {
        icon.setImageResource(R.drawable.hs_beacon_ic_config_error)
        icon.show()
        // Uses the fixed error texts; a null onRetry shows the error without a retry button.
        showText(context.getString(R.string.hs_beacon_error_title), context.getString(R.string.hs_beacon_error_message), onRetry)
    }

    fun showMessage(title: String, description: String) {
        // The icon is hidden, so the title and text stand alone.
        icon.hide()
        showText(title, description, null)
    }

    private fun showText(titleText: String, bodyText: String, onRetry: (() -> Unit)?) {
        title.text = titleText
        body.text = bodyText
        // With no callback the button is hidden, so a listener left over from an earlier error
        // cannot be tapped.
        if (onRetry == null) {
            retry.hide()
        } else {
            retry.setOnClickListener { onRetry() }
            retry.show()
        }
        // This no-argument show() is the imported extension applied to this view, not the
        // three-argument show above.
        show()
    }
}
