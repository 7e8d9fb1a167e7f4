/*
 * The kinds of contact form field; singleline is BeaconCustomField's default.
 */
package com.melvinia.beacon.internal.model

enum class BeaconCustomFieldType { singleline, multiline, number, date, dropdown }
