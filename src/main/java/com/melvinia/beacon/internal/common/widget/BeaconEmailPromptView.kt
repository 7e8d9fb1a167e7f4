/*
 * Collects an email address through a text field and a submit button, passing the typed text
 * upward as an EmailSubmitted action. It shows missing or invalid errors only when the caller asks
 * for them. The layout is inflated into this view in init, and the child views are looked up
 * lazily on first use, so they resolve only after that inflation. Colours and texts are applied in
 * onFinishInflate, setListener wires the submit paths, and typing clears a shown error.
 */
package com.melvinia.beacon.internal.common.widget

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.melvinia.beacon.di.BeaconKoinAccess
import com.melvinia.beacon.internal.common.BeaconColours
import com.melvinia.beacon.internal.common.BeaconStringResolver
import com.melvinia.beacon.internal.extensions.afterTextChanged
import com.melvinia.beacon.internal.extensions.applyBeaconColor
import com.melvinia.beacon.internal.extensions.applyBeaconTextColour
import com.melvinia.beacon.internal.store.ListAction
import com.melvinia.beacon.ui.R

internal class BeaconEmailPromptView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle),
    BeaconKoinAccess {

    /**
     * Each lookup runs once on first access and is then cached, so none of these may be read
     * before the inflate in init.
     */
    private val saveEmailButton: Button by lazy { findViewById<Button>(R.id.save_email_button) }
    private val emailLayout: TextInputLayout by lazy { findViewById<TextInputLayout>(R.id.email_prompt_layout) }
    private val email: TextInputEditText by lazy { findViewById<TextInputEditText>(R.id.email_prompt_email) }
    private val promptTitle: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.email_prompt_text) }

    private val stringResolver: BeaconStringResolver by currentScope().inject()

    private val colours: BeaconColours by currentScope().inject()

    init {
        LayoutInflater.from(context).inflate(R.layout.hs_beacon_view_email_prompt, this, true)

        // Attached in init so errors clear as soon as typing starts, whether or not setListener is
        // ever called.
        email.afterTextChanged { text ->
            clearErrorIfFilled(email, text)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        saveEmailButton.applyBeaconColor(colours)
        saveEmailButton.applyBeaconTextColour(colours)

        saveEmailButton.text = stringResolver.submitLabel()
        emailLayout.hint = stringResolver.emailHint()
        promptTitle.text = stringResolver.promptTitle()
    }

    fun showEmailMissingError() {
        emailLayout.error = stringResolver.emailMissingError()
    }

    fun showEmailInvalidError() {
        emailLayout.error = stringResolver.emailInvalidError()
    }

    /**
     * The button and the keyboard's Done action send the same action; calling this again replaces
     * both earlier listeners.
     */
    fun setListener(buttonClick: (ListAction) -> Unit) {
        saveEmailButton.setOnClickListener {
            dispatchEmail(buttonClick)
        }

        email.setOnEditorActionListener({ _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                dispatchEmail(buttonClick)
            }
            // Returning false leaves the action unconsumed, so the keyboard's default handling for
            // Done still runs.
            false
        })
    }

    private fun dispatchEmail(buttonClick: (ListAction) -> Unit) {
        // The raw text is sent untrimmed and unchecked; this view does no validation itself.
        buttonClick.invoke(ListAction.EmailSubmitted(email.text.toString()))
    }

    // Removes a shown error as soon as the user has typed something. The error is shown on the
    // field's layout, so that is where it is cleared.
    private fun clearErrorIfFilled(editText: EditText, text: Editable) {
        if (text.isNotEmpty()) {
            emailLayout.error = null
        }
    }
}
