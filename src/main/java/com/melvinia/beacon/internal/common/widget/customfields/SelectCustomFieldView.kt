/*
 * Dropdown version of the popup field. bindField turns the field's options into a list of
 * title/value maps headed by a none entry, and openPopup shows that list anchored under the view.
 * Picking an entry calls setFieldValue with the option id, or with an empty value for the none
 * entry. formatValue maps a stored id back to its option label for display.
 */
package com.melvinia.beacon.internal.common.widget.customfields

import android.content.Context
import android.util.AttributeSet
import android.widget.SimpleAdapter
import androidx.appcompat.widget.ListPopupWindow
import com.melvinia.beacon.core.di.inject
import com.melvinia.beacon.di.BeaconKoinAccess
import com.melvinia.beacon.internal.common.BeaconStringResolver
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.model.BeaconCustomField
import com.melvinia.beacon.internal.model.BeaconCustomFieldOption
import com.melvinia.beacon.internal.model.emptyCustomFieldValue
import com.melvinia.beacon.ui.R

internal class SelectCustomFieldView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    dataValueChangedListener: (BeaconCustomField, BeaconCustomFieldValue) -> Unit
) : AbstractCustomFieldView(
    context,
    attrs,
    defStyleAttr,
    dataValueChangedListener
), BeaconKoinAccess {

    private val titleKey = "title"
    private val valueKey = "value"

    private val stringResolver by inject<BeaconStringResolver>()

    /**
     * Each map holds a display title under titleKey and the value to store under valueKey, and
     * list order matches the popup rows.
     */
    private var dropdownItems: MutableList<HashMap<String, Any?>> = mutableListOf()

    private var options: List<BeaconCustomFieldOption> = emptyList()
    /**
     * Declared after stringResolver because this initializer reads it while the object is being
     * constructed.
     */
    private val noneLabel = stringResolver.dropdownNoneLabel()

    override fun bindField(beaconCustomField: BeaconCustomField) {
        super.bindField(beaconCustomField)
        // The field must carry options, or the !! throws.
        options = beaconCustomField.options!!

        // First entry lets the user clear the selection
        dropdownItems.add(
            hashMapOf(
                titleKey to noneLabel,
                valueKey to ""
            )
        )

        options.forEach { option ->
            dropdownItems.add(
                hashMapOf(
                    titleKey to option.label,
                    valueKey to option.id
                )
            )
        }
    }

    override fun openPopup() {
        val popup = ListPopupWindow(context)
        val adapter =
            SimpleAdapter(
                context,
                dropdownItems,
                R.layout.hs_beacon_view_custom_field_dropdown_item,
                arrayOf(titleKey),
                intArrayOf(R.id.custom_field_dropdown_item_text)
            )

        popup.apply {
            anchorView = this@SelectCustomFieldView
            setAdapter(adapter)
            width = resources.getDimensionPixelSize(R.dimen.hs_beacon_custom_field_popup_dialog_width)
            // With options [id 5, label Red], position 0 is the none entry and position 1 stores
            // value "5" under this field's id.
            setOnItemClickListener { _, _, position, _ ->
                val selectedItem = dropdownItems[position][titleKey].toString()
                val value = dropdownItems[position][valueKey].toString()

                // The none entry is recognized by its title, not by its position.
                if (selectedItem == noneLabel) {
                    setFieldValue(emptyCustomFieldValue())
                } else {
                    setFieldValue(BeaconCustomFieldValue(customField.id, value))
                }

                popup.dismiss()
            }
        }.also {
            it.show()
        }
    }

    override fun formatValue(beaconCustomFieldValue: BeaconCustomFieldValue): String {
        // Compared as strings because the stored value is text. A value that matches no option,
        // including the empty value, shows as empty text.
        return options.firstOrNull { it.id.toString() == beaconCustomFieldValue.value }?.label.orEmpty()
    }
}
