/*
 * Custom field view whose popup is a date picker dialog opened on today's date. A picked date is
 * formatted with zero-padded parts into a string resource and stored as the field's value. The
 * neutral button, labelled through a lazily resolved BeaconStringResolver, clears the value.
 */
package com.melvinia.beacon.internal.common.widget.customfields

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import com.melvinia.beacon.di.BeaconKoinAccess
import com.melvinia.beacon.internal.common.BeaconStringResolver
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.model.BeaconCustomField
import com.melvinia.beacon.internal.model.emptyCustomFieldValue
import com.melvinia.beacon.ui.R
import org.threeten.bp.LocalDateTime
import java.text.DecimalFormat

internal class DatePickerFieldView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    dataValueChangedListener: (field: BeaconCustomField, value: BeaconCustomFieldValue) -> Unit
) : AbstractCustomFieldView(
    context,
    attrs,
    defStyleAttr,
    dataValueChangedListener
), BeaconKoinAccess {

    /**
     * Resolved on first use through Koin, with this view's current scope.
     */
    private val stringResolver: BeaconStringResolver by lazy(
        KoinStringResolverFactoryDate(getKoin(), null, currentScope(), null)
    )

    /**
     * Replaced by a new dialog on every openPopup call.
     */
    private lateinit var datePickerDialog: DatePickerDialog

    override fun openPopup() {
        val now = LocalDateTime.now()

        // The dialog takes a zero-based month, so monthValue is reduced by one.
        datePickerDialog = DatePickerDialog(
            context,
            R.style.hs_beacon_Theme_DatePickerDialogTheme,
            { _, year, month, day ->
                val formatter = DecimalFormat("00")
                // The picker reports a zero-based month, hence month + 1. DecimalFormat("00") pads
                // each part, so month 0 and day 9 become "01" and "09" before filling the resource
                // template.
                val dateLabel = String.format(
                    resources.getString(
                        R.string.hs_beacon_custom_field_date
                    ),
                    formatter.format(year),
                    formatter.format(month + 1),
                    formatter.format(day)
                )
                setFieldValue(BeaconCustomFieldValue(customField.id, dateLabel))
            },
            now.year,
            now.monthValue - 1,
            now.dayOfMonth
        )

        datePickerDialog.setButton(
            DialogInterface.BUTTON_NEUTRAL, stringResolver.clearLabel()
        ) { _, _ ->
            setFieldValue(emptyCustomFieldValue())
        }

        datePickerDialog.show()
    }
}
