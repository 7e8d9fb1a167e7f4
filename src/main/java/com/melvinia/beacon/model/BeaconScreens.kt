package com.melvinia.beacon.model

/**
 * Screens the host can ask the beacon to open on.
 */
enum class BeaconScreens { DEFAULT, CONTACT_FORM_SCREEN }
