/*
 * Base for custom fields whose value is picked from a popup rather than typed, so the text box
 * only displays the chosen value. A subclass supplies openPopup and may override formatValue.
 * bindField must run first, because it sets the lateinit field and routes clicks on the view, its
 * input layout and its text box to openPopup. A chosen value goes through setFieldValue, which
 * stores it, shows its formatted text, clears any error and reports it to the onValueChanged
 * callback.
 */
package com.melvinia.beacon.internal.common.widget.customfields

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.widget.EditText
import android.widget.FrameLayout
import com.google.android.material.textfield.TextInputLayout
import com.melvinia.beacon.core.di.inject
import com.melvinia.beacon.di.BeaconKoinAccess
import com.melvinia.beacon.internal.common.BeaconStringResolver
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.model.BeaconCustomField
import com.melvinia.beacon.internal.model.emptyCustomFieldValue
import com.melvinia.beacon.ui.R

internal abstract class AbstractCustomFieldView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    private val onValueChanged: (BeaconCustomField, BeaconCustomFieldValue) -> Unit
) : FrameLayout(context, attrs, defStyleAttr), BeaconKoinAccess, CustomFieldView {

    /**
     * Looked up lazily, so the lookup happens after init has inflated the layout into this view.
     */
    private val inputLayout: TextInputLayout by lazy {
        findViewById<TextInputLayout>(R.id.custom_field_input_layout)
    }

    private val editText: EditText by lazy {
        findViewById<EditText>(R.id.custom_field_popup_text)
    }

    private val stringResolver by inject<BeaconStringResolver>()

    /**
     * Set only by bindField, so setFieldValue and getFieldAndValuePair throw if they are called
     * before it.
     */
    internal lateinit var customField: BeaconCustomField

    private var currentValue: BeaconCustomFieldValue = emptyCustomFieldValue()

    init {
        inflate(context, R.layout.hs_beacon_view_custom_field_popup, this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        inputLayout.hint = stringResolver.popupFieldHint()
    }

    override fun bindField(beaconCustomField: BeaconCustomField) {
        this.customField = beaconCustomField

        setOnClickListener {
            openPopup()
        }

        inputLayout.setOnClickListener {
            openPopup()
        }

        editText.setOnClickListener {
            openPopup()
        }

        // Replaces the generic hint from onFinishInflate with the field's own name, which the
        // resolver marks when the field is required.
        inputLayout.hint = if (customField.required) {
            stringResolver.requiredFieldHint(customField.name)
        } else {
            customField.name
        }
    }

    abstract fun openPopup()

    override fun setFieldValue(customFieldValue: BeaconCustomFieldValue) {
        currentValue = customFieldValue

        val formattedValue: CharSequence = formatValue(customFieldValue)
        editText.text = SpannableStringBuilder(formattedValue)

        // An empty result, such as a cleared selection, leaves any shown error in place.
        if (formattedValue.isNotEmpty()) {
            inputLayout.error = null
        }

        onValueChanged(customField, customFieldValue)
    }

    override fun showError(errorMessage: String) {
        inputLayout.error = errorMessage
    }

    override fun getFieldAndValuePair(): Pair<BeaconCustomField, BeaconCustomFieldValue> {
        return Pair(customField, currentValue)
    }

    /**
     * By default the stored value is shown as it is; subclasses can map it to a display label.
     */
    open fun formatValue(beaconCustomFieldValue: BeaconCustomFieldValue): String {
        return beaconCustomFieldValue.value
    }
}
