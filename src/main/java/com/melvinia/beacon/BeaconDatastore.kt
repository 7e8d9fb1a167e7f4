/*
 * Declares the contract for the beacon's stored settings and session state. It covers identifiers,
 * the fetched config and its override-applied view, user details, form drafts, feature and
 * override flags, push registration and logging, plus operations to clear forms, set initial
 * values, clear everything, and log in or out. DefaultBeaconRepository writes config after a valid
 * fetch and reads beaconId, configWithOverrides and contactFormOptions from it.
 */
package com.melvinia.beacon

import com.melvinia.beacon.internal.core.model.BeaconAuthType
import com.melvinia.beacon.internal.core.model.BeaconConfig
import com.melvinia.beacon.internal.core.model.BeaconContactForm
import com.melvinia.beacon.internal.core.model.BeaconScreenSelector
import com.melvinia.beacon.internal.core.model.Display
import com.melvinia.beacon.model.BeaconConfigOverrides
import com.melvinia.beacon.model.BeaconUser
import com.melvinia.beacon.model.PreFilledForm
import com.melvinia.beacon.model.SuggestedArticle

import java.io.IOException

internal interface BeaconDatastore {

    var appId: String
    var signature: String
    var beaconId: String
    var config: BeaconConfig
    val isLoggedIn: Boolean
    var isVisitor: Boolean

    var userAttributes: Map<String, String>

    var name: String
    var email: String

    @get:Throws(IOException::class)
    var contactFormDraft: PreFilledForm
    @get:Throws(IOException::class)
    var preFilledForm: PreFilledForm

    @get:Throws(IOException::class)
    var suggestionArticles: List<SuggestedArticle>

    val messagingEnabled: Boolean
    val docsEnabled: Boolean
    val chatEnabled: Boolean

    var shouldIdentifyCustomer: Boolean

    var installId: String
    var pushToken: String
    var pushTokenRegistered: Boolean

    @get:Throws(IOException::class)
    var beaconSelectedScreen: BeaconScreenSelector

    val displayOptions: Display

    var beaconConfigOverrides: BeaconConfigOverrides

    val contactFormOptions: BeaconContactForm

    val beaconUser: BeaconUser

    var overrideMessagingEnabled: Boolean
    var overrideDocsEnabled: Boolean
    var overrideChatEnabled: Boolean

    val configWithOverrides: BeaconConfig

    val authType: BeaconAuthType

    var logsEnabled: Boolean

    fun clearPrefilledForm()
    fun clearContactFormDraft()

    fun setInitialValues()

    fun clear()

    fun login(email: String, signature: String)

    fun logout()
}
