package com.melvinia.beacon.internal.model

import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue

/** The value of a field nothing was entered in. */
fun emptyCustomFieldValue() = BeaconCustomFieldValue(0, "")
