/*
 * Persists the SDK's settings, user identity, config and form state in one private
 * SharedPreferences file, each value under its own key: simple values as strings or booleans,
 * structured ones as JSON through a shared Moshi instance. Nothing is cached: every getter reads
 * from storage and every setter writes at once, mostly with asynchronous apply, but with blocking
 * commit for the config and for clear. The effective config is rebuilt on each read by merging the
 * stored config with the stored overrides, and the docs, messaging, chat, auth type, contact form
 * and display getters all read that merged result. Construction, clear and logout all end in
 * setInitialValues, which makes sure an install ID is stored.
 */
package com.melvinia.beacon.internal.core.data

import android.content.Context
import android.content.SharedPreferences
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.core.model.BeaconAuthType
import com.melvinia.beacon.internal.core.model.BeaconConfig
import com.melvinia.beacon.internal.core.model.BeaconContactForm
import com.melvinia.beacon.internal.core.model.BeaconScreenSelector
import com.melvinia.beacon.internal.core.model.Display
import com.melvinia.beacon.internal.core.model.invalidBeacon
import com.melvinia.beacon.model.BeaconConfigOverrides
import com.melvinia.beacon.model.BeaconUser
import com.melvinia.beacon.model.PreFilledForm
import com.melvinia.beacon.model.SuggestedArticle
import com.melvinia.beacon.model.emptyBeaconConfigOverrides
import com.melvinia.beacon.model.emptyPreFilledForm
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.util.HashMap
import java.util.UUID

internal class BeaconPreferences(
    context: Context
) : BeaconDatastore {

    private val prefsName = "com.melvinia.beacon.prefs"
    /**
     * Every key below lives in this one private file, so clear() wipes all of them at once.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
    /**
     * The adapter lets SuggestedArticle, which has two forms, be stored as one flat JSON shape.
     * KotlinModelsAdapter stores the config overrides and the screen selector.
     */
    private val moshi: Moshi = Moshi.Builder()
        .add(SuggestedArticleAdapter())
        .add(KotlinModelsAdapter())
        .build()


    private val beaconIdKey = "com.melvinia.beacon.BEACON_ID"
    /**
     * Each string property here reads a missing key as an empty string, and each simple setter
     * writes with apply, which updates memory at once and saves to disk in the background.
     */
    override var beaconId: String
        get() = prefs.getString(beaconIdKey, "") ?: ""
        set(value) = prefs.edit().putString(beaconIdKey, value).apply()


    private val logsEnabledKey = "com.melvinia.beacon.LOGS_ENABLED"
    override var logsEnabled: Boolean
        get() = prefs.getBoolean(logsEnabledKey, false)
        set(value) = prefs.edit().putBoolean(logsEnabledKey, value).apply()

    private val emailKey = "com.melvinia.beacon.EMAIL"
    override var email: String
        get() = prefs.getString(emailKey, "") ?: ""
        set(value) = prefs.edit().putString(emailKey, value).apply()

    private val nameKey = "com.melvinia.beacon.NAME"
    override var name: String
        get() = prefs.getString(nameKey, "") ?: ""
        set(value) = prefs.edit().putString(nameKey, value).apply()

    private val isVisitorKey = "com.melvinia.beacon.IS_VISITOR"
    /**
     * Defaults to true, so a fresh or cleared store counts as a visitor until login sets it to
     * false.
     */
    override var isVisitor: Boolean
        get() = prefs.getBoolean(isVisitorKey, true)
        set(value) = prefs.edit().putBoolean(isVisitorKey, value).apply()

    /**
     * Depends only on a non-empty stored email, not on isVisitor; logout blanks the email.
     */
    override val isLoggedIn: Boolean
        get() = email.isNotEmpty()

    /**
     * Goes through configWithOverrides, so each read parses both the stored config and the stored
     * overrides.
     */
    override val docsEnabled: Boolean
        get() = configWithOverrides.docsEnabled

    override val messagingEnabled: Boolean
        get() = configWithOverrides.messagingEnabled

    override val chatEnabled: Boolean
        get() = configWithOverrides.messaging.chatEnabled

    /**
     * A null override reads as true.
     */
    override var overrideMessagingEnabled: Boolean
        get() = beaconConfigOverrides.messagingEnabled ?: true
        set(value) {
            // Reads the stored overrides, copies them with one field changed and writes the whole
            // object back as JSON; the other two override setters work the same way.
            beaconConfigOverrides = beaconConfigOverrides.copy(messagingEnabled = value)
        }

    override var overrideChatEnabled: Boolean
        get() = beaconConfigOverrides.chatEnabled ?: true
        set(value) {
            beaconConfigOverrides = beaconConfigOverrides.copy(chatEnabled = value)
        }

    override var overrideDocsEnabled: Boolean
        get() = beaconConfigOverrides.docsEnabled ?: true
        set(value) {
            beaconConfigOverrides = beaconConfigOverrides.copy(docsEnabled = value)
        }

    private val signatureKey = "com.melvinia.beacon.SIGNATURE"
    override var signature: String
        get() = prefs.getString(signatureKey, "") ?: ""
        set(value) = prefs.edit().putString(signatureKey, value).apply()

    private val installIdKey = "com.melvinia.beacon.INSTALL_ID"
    override var installId: String
        get() = prefs.getString(installIdKey, "") ?: ""
        set(value) = prefs.edit().putString(installIdKey, value).apply()

    override fun setInitialValues() {
        // Creates a random UUID only when none is stored, so repeated calls keep the same ID;
        // because logout blanks installId first, it gets a new one there.
        if (installId.isEmpty()) installId = UUID.randomUUID().toString()
    }

    /**
     * Sets isVisitor to false and stores the credentials; name and attributes keep their stored
     * values.
     */
    override fun login(email: String, signature: String) {
        isVisitor = false
        this.signature = signature
        this.email = email
    }

    override val authType: BeaconAuthType
        get() = configWithOverrides.messaging.authType


    private val shouldIdentifyCustomerKey = "com.melvinia.beacon.SHOULD_IDENTIFY_CUSTOMER"
    /**
     * In this class only the userAttributes setter writes it, always as true; clear() drops it
     * back to the default false.
     */
    override var shouldIdentifyCustomer: Boolean
        get() = prefs.getBoolean(shouldIdentifyCustomerKey, false)
        set(value) = prefs.edit().putBoolean(shouldIdentifyCustomerKey, value).apply()

    private val userAttributesKey = "com.melvinia.beacon.USER_ATTRIBUTES"
    override var userAttributes: Map<String, String>
        get() {
            // A missing key gives an empty map; otherwise the JSON object is parsed as string
            // pairs.
            val json = prefs.getString(userAttributesKey, "") ?: ""
            if (json.isEmpty()) {
                return mutableMapOf()
            } else {
                val type = Types.newParameterizedType(
                    MutableMap::class.java,
                    String::class.java,
                    String::class.java
                )
                return moshi.adapter<Map<String, String>>(type).fromJson(json)!!
            }
        }
        set(value) {
            // Every map, even an empty one, is written as a JSON object instead of removing the
            // key.
            val type = Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                String::class.java
            )
            val json = moshi.adapter<Map<String, String>>(type).toJson(value)
            prefs.edit().putString(userAttributesKey, json).apply()
            // The changed attributes reach the help desk with the customer's next identification.
            shouldIdentifyCustomer = true
        }

    private val appIdKey = "com.melvinia.beacon.APP_ID"
    override var appId: String
        get() = prefs.getString(appIdKey, "") ?: ""
        set(value) = prefs.edit().putString(appIdKey, value).apply()

    private val pushTokenKey = "com.melvinia.beacon.PUSH_TOKEN"
    override var pushToken: String
        get() = prefs.getString(pushTokenKey, "") ?: ""
        set(value) = prefs.edit().putString(pushTokenKey, value).apply()

    private val pushTokenRegisteredKey = "com.melvinia.beacon.PUSH_TOKEN_REGISTERED"
    override var pushTokenRegistered: Boolean
        get() = prefs.getBoolean(pushTokenRegisteredKey, false)
        set(value) = prefs.edit().putBoolean(pushTokenRegisteredKey, value).apply()

    private val preFilledFormKey = "com.melvinia.beacon.PREFILL_FORM"
    override var preFilledForm: PreFilledForm
        get() {
            // A missing form reads as emptyPreFilledForm(); a stored one is parsed with the shared
            // Moshi instance.
            val json = prefs.getString(preFilledFormKey, "") ?: ""
            if (json.isEmpty()) {
                return emptyPreFilledForm()
            } else {
                return moshi.adapter(PreFilledForm::class.java).fromJson(json)!!
            }
        }
        set(value) {
            val formJson = moshi.adapter(PreFilledForm::class.java).toJson(value)
            prefs.edit().putString(preFilledFormKey, formJson).apply()
        }

    override fun clearPrefilledForm() {
        preFilledForm = emptyPreFilledForm()
    }

    private val configOverridesKey = "com.melvinia.beacon.CONFIG_OVERRIDES"
    override var beaconConfigOverrides: BeaconConfigOverrides
        get() {
            // The three override properties above read and rewrite this whole object on every
            // access.
            val json = prefs.getString(configOverridesKey, "") ?: ""
            if (json.isEmpty()) {
                return emptyBeaconConfigOverrides()
            } else {
                return moshi.adapter(BeaconConfigOverrides::class.java).fromJson(json)!!
            }
        }
        set(value) {
            val overridesJson = moshi.adapter(BeaconConfigOverrides::class.java).toJson(value)
            prefs.edit().putString(configOverridesKey, overridesJson).apply()
        }

    override fun clear() {
        // commit blocks until the wipe is written; then setInitialValues stores a fresh install
        // ID, since the old one was removed with everything else.
        prefs.edit().clear().commit()
        setInitialValues()
    }

    override fun logout() {
        // Unlike clear, this keeps the beacon ID, app ID, logs flag, config, overrides, article
        // suggestions and screen selector, and resets only user-bound values and both forms.
        // Writing userAttributes here also sets shouldIdentifyCustomer to true.
        email = ""
        signature = ""
        name = ""
        userAttributes = HashMap()
        pushToken = ""
        pushTokenRegistered = false
        preFilledForm = emptyPreFilledForm()
        contactFormDraft = emptyPreFilledForm()
        isVisitor = true
        // Blanking installId first makes the next setInitialValues call create a new UUID.
        installId = ""
        setInitialValues()
    }

    private val configKey = "com.melvinia.beacon.CONFIG"
    override var config: BeaconConfig
        get() {
            val json = prefs.getString(configKey, "") ?: ""
            if (json.isEmpty()) {
                // An empty store yields invalidBeacon() rather than null.
                return invalidBeacon()
            } else {
                return moshi.adapter(BeaconConfig::class.java).fromJson(json)!!
            }
        }
        set(value) {
            val json = moshi.adapter(BeaconConfig::class.java).toJson(value)
            // Uses commit, which blocks until saved, where the other setters use apply.
            prefs.edit().putString(configKey, json).commit()
        }

    override val configWithOverrides: BeaconConfig
        get() {
            // Recomputed on every read: both JSON values are parsed again, then merged by
            // withOverrides.
            return config.withOverrides(beaconConfigOverrides)
        }

    override val contactFormOptions: BeaconContactForm
        get() = configWithOverrides.messaging.contactForm

    override val displayOptions: Display
        get() = configWithOverrides.display

    override val beaconUser: BeaconUser
        get() {
            return BeaconUser(
                name = name,
                email = email,
                signature = signature,
                attributes = userAttributes
            )
        }

    private val articleSuggestionKey = "com.melvinia.beacon.ARTICLE_SUGGESTION_WITH_LINK_SUPPORT_OVERRIDES"

    override var suggestionArticles: List<SuggestedArticle>
        get() {
            val json = prefs.getString(articleSuggestionKey, "") ?: ""
            if (json.isNullOrEmpty()) {
                return emptyList()
            } else {
                // The element type is given so that Moshi can apply SuggestedArticleAdapter to
                // each item.
                val type = Types.newParameterizedType(
                    List::class.java,
                    SuggestedArticle::class.java
                )

                val adapter = moshi.adapter<List<SuggestedArticle>>(type)
                return adapter.fromJson(json)!!
            }
        }
        set(value) {
            val json = moshi.adapter(List::class.java).toJson(value)
            prefs.edit().putString(articleSuggestionKey, json).apply()
        }

    private val beaconSelectedScreenKey = "com.melvinia.beacon.BEACON_SCREEN_SELECTOR"
    override var beaconSelectedScreen: BeaconScreenSelector
        get() {
            val json = prefs.getString(beaconSelectedScreenKey, "") ?: ""
            if (json.isEmpty()) {
                // Without a stored value, falls back to BeaconScreenSelector.default().
                return BeaconScreenSelector.default()
            } else {
                return moshi.adapter<BeaconScreenSelector>(BeaconScreenSelector::class.java).fromJson(json)!!
            }
        }
        set(value) {
            val json = moshi.adapter<BeaconScreenSelector>(BeaconScreenSelector::class.java).toJson(value)
            prefs.edit().putString(beaconSelectedScreenKey, json).apply()
        }

    private val contactFormDraftKey = "com.melvinia.beacon.SAVED_CONTACT_FORM_DRAFT"
    /**
     * Stored under its own key, apart from preFilledForm, though it uses the same type and JSON
     * form; logout and clearContactFormDraft reset it to emptyPreFilledForm().
     */
    override var contactFormDraft: PreFilledForm
        get() {
            val json = prefs.getString(contactFormDraftKey, "") ?: ""
            if (json.isEmpty()) {
                return emptyPreFilledForm()
            } else {
                return moshi.adapter(PreFilledForm::class.java).fromJson(json)!!
            }
        }
        set(value) {
            val formJson = moshi.adapter(PreFilledForm::class.java).toJson(value)
            prefs.edit().putString(contactFormDraftKey, formJson).apply()
        }

    override fun clearContactFormDraft() {
        contactFormDraft = emptyPreFilledForm()
    }

    // Runs after all preference keys above are initialized
    init {
        // Makes sure an install ID is stored as soon as the object is built.
        setInitialValues()
    }
}
