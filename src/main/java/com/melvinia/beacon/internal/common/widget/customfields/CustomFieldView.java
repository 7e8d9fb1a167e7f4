/*
 * Lets the custom fields container handle every field kind alike: bind each one to its field, fill
 * or mark it, and read back the field paired with its current value.
 */
package com.melvinia.beacon.internal.common.widget.customfields;

import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue;
import com.melvinia.beacon.internal.model.BeaconCustomField;
import kotlin.Pair;

/** One custom field of the contact form: bound to its field, set, shown in error and read back. */
interface CustomFieldView {
    void bindField(BeaconCustomField field);

    void setFieldValue(BeaconCustomFieldValue customFieldValue);

    void showError(String errorMessage);

    Pair<BeaconCustomField, BeaconCustomFieldValue> getFieldAndValuePair();
}
