/*
 * Custom field edited by typing directly into a text box, covering the single line, number and
 * multi line field types. bindField sets the hint, fits the keyboard and box layout to the field
 * type, and attaches a listener. After each edit, that listener stores the text as the current
 * value, clears any error once text is present and reports the value through onValueChanged.
 * setFieldValue fills in a value from outside without calling onValueChanged itself, and
 * getFieldAndValuePair reads back the latest value.
 */
package com.melvinia.beacon.internal.common.widget.customfields

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText
import android.widget.FrameLayout
import com.google.android.material.textfield.TextInputLayout
import com.melvinia.beacon.core.di.inject
import com.melvinia.beacon.di.BeaconKoinAccess
import com.melvinia.beacon.internal.common.BeaconStringResolver
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.extensions.afterTextChanged
import com.melvinia.beacon.internal.extensions.toSpannableStringBuilder
import com.melvinia.beacon.internal.model.BeaconCustomField
import com.melvinia.beacon.internal.model.BeaconCustomFieldType
import com.melvinia.beacon.internal.model.emptyCustomFieldValue
import com.melvinia.beacon.ui.R

internal class TextCustomFieldView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    private val onValueChanged: (BeaconCustomField, BeaconCustomFieldValue) -> Unit
) : FrameLayout(context, attrs, defStyleAttr), BeaconKoinAccess, CustomFieldView {

    private val inputLayout: TextInputLayout by lazy {
        findViewById<TextInputLayout>(R.id.custom_field_input_layout)
    }

    private val editText: EditText by lazy {
        findViewById<EditText>(R.id.custom_field_text)
    }

    private val stringResolver by inject<BeaconStringResolver>()

    /**
     * Set by bindField, and the value methods and text listener rely on it being set first.
     */
    private lateinit var customField: BeaconCustomField

    private var currentValue: BeaconCustomFieldValue = emptyCustomFieldValue()

    init {
        inflate(context, R.layout.hs_beacon_view_custom_field_single_line, this)
    }

    override fun bindField(field: BeaconCustomField) {
        this.customField = field

        inputLayout.hint = if (customField.required) {
            stringResolver.requiredFieldHint(customField.name)
        } else {
            customField.name
        }

        with (field) {
            // Other field types keep the input type from the inflated layout.
            when (type) {
                BeaconCustomFieldType.singleline -> editText.inputType = InputType.TYPE_CLASS_TEXT
                BeaconCustomFieldType.number -> editText.inputType = InputType.TYPE_CLASS_NUMBER
                BeaconCustomFieldType.multiline -> {
                    with(editText) {
                        inputType =
                            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE
                        // Gives the box a fixed height in lines, taken from resources.
                        setLines(resources.getInteger(R.integer.hs_beacon_message_number_of_lines))
                        // Replaces any existing filters on the box with a single limit on
                        // character count.
                        filters = arrayOf(
                            InputFilter.LengthFilter(
                                resources.getInteger(R.integer.hs_beacon_message_multi_line_length)
                            )
                        )
                        // Starts text at the top left of the taller box.
                        gravity = Gravity.TOP or Gravity.LEFT
                    }
                }
                else -> {}
            }
        }

        with (editText) {
            // Rebuilds the value from the whole text on every edit, so the stored value matches
            // what the box holds after the last change.
            afterTextChanged { input ->

                currentValue = BeaconCustomFieldValue(customField.id, input.toString())

                // Deleting all the text leaves any shown error in place, and only non-empty text
                // clears it.
                if (text.isNotEmpty()) {
                    clearError()
                }

                onValueChanged(customField, currentValue)
            }
        }
    }

    private fun clearError() {
        inputLayout.error = null
    }

    /**
     * Stores the given value directly instead of reading it back from the box text.
     */
    override fun setFieldValue(customFieldValue: BeaconCustomFieldValue) {
        currentValue = customFieldValue

        editText.text = customFieldValue.value.toSpannableStringBuilder()

        if (editText.text.isNotEmpty()) {
            clearError()
        }
    }

    override fun showError(errorMessage: String) {
        inputLayout.error = errorMessage
    }

    override fun getFieldAndValuePair(): Pair<BeaconCustomField, BeaconCustomFieldValue> {
        return Pair(customField, currentValue)
    }
}
