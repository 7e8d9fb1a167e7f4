/*
 * Form section that builds one field view per custom field from a loaded contact-form state and
 * reads their values back. bindState fills customFieldViews, keyed by field id, on the first
 * enabled bind. Later binds only mark missing fields. A disabled or empty state clears the views
 * and the map and hides the section, so the next enabled state rebuilds them.
 */
package com.melvinia.beacon.internal.common.widget.customfields

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import com.melvinia.beacon.di.BeaconKoinAccess
import com.melvinia.beacon.internal.common.BeaconStringResolver
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.model.BeaconCustomField
import com.melvinia.beacon.internal.model.BeaconCustomFieldType
import com.melvinia.beacon.internal.store.ContactFormState
import com.melvinia.beacon.internal.store.ViewState

internal class BeaconFormCustomFieldsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(
    context,
    attrs,
    defStyleAttr
), BeaconKoinAccess {

    /**
     * Injected lazily from the view's current Koin scope; used only for the required-field error
     * text.
     */
    private val stringResolver: BeaconStringResolver by currentScope().inject()

    /**
     * Field views keyed by custom field id; whether this map is empty decides if bindState builds
     * views.
     */
    private val customFieldViews = mutableMapOf<Int, CustomFieldView>()

    fun bindState(
        state: ViewState,
        dataValueChanged: (field: BeaconCustomField, value: BeaconCustomFieldValue) -> Unit
    ) {
        // Any state other than a loaded contact form leaves the current views untouched.
        if (state !is ContactFormState.LoadedState) return

        val isCustomFieldsEnabled = state.contactFormOptions.customFieldsEnabled
        val customFields = state.customFields
        val missingFields = state.validation.missingFields

        // Values already entered take precedence. Only when there are none do the initial values
        // act as defaults; for example, an empty map with initial {5 to "x"} prefills field 5 with
        // "x".
        val customFieldValues =
            if (state.customFieldValues.isEmpty()) {
                state.initial.customFieldValues
            } else {
                state.customFieldValues
            }

        if (!isCustomFieldsEnabled || customFields.isEmpty()) {
            removeAllViews()
            customFieldViews.clear()
            hide()
        } else {
            //The field views are created only while none exist yet
            if (customFieldViews.isEmpty()) {

                customFields.forEach { customField ->
                    val defaultValue = customFieldValues[customField.id]

                    // Date and dropdown types get their own views; every other type falls back to
                    // a text field.
                    val field = when (customField.type) {
                        BeaconCustomFieldType.date ->
                            DatePickerFieldView(context, null, 0, dataValueChanged)
                        BeaconCustomFieldType.dropdown ->
                            SelectCustomFieldView(context, null, 0, dataValueChanged)
                        else ->
                            TextCustomFieldView(context, null, 0, dataValueChanged)
                    }.apply {
                        id = ViewCompat.generateViewId()
                    }
                    addView(field)
                    field.bindField(customField)

                    // Missing or blank defaults are skipped, so the !! cannot hit null.
                    if (defaultValue.isNullOrBlank().not()) {
                        field.setFieldValue(BeaconCustomFieldValue(customField.id, defaultValue!!))
                    }

                    customFieldViews[customField.id] = field
                }
            }

            // Missing fields with no matching view are skipped.
            missingFields.forEach { field ->
                customFieldViews[field.id]?.showError(stringResolver.requiredFieldError())
            }

            show()
        }
    }

    /**
     * True when no required field holds an empty value, and also when there are no required fields
     * or no views yet.
     */
    fun isValid(): Boolean {
        val customFields = collectFieldValues()
        val requiredFields = customFields
            .filter { it.key.required }

        //Is there any custom field that is required and does not contain a value?
        return if (requiredFields.isNotEmpty()) {
            !requiredFields.values.any { it.value.isEmpty() }

        } else {
            true
        }
    }

    /**
     * Each view supplies its field and current value; views reporting equal fields keep only the
     * last one.
     */
    fun collectFieldValues(): Map<BeaconCustomField, BeaconCustomFieldValue> {
        val values = mutableMapOf<BeaconCustomField, BeaconCustomFieldValue>()
        customFieldViews.values.forEach { field ->
            field.fieldAndValuePair.also {
                values[it.first] = it.second
            }
        }

        return values
    }
}
