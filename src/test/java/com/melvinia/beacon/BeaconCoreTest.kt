/*
 * Checks the SDK's public Beacon object against what it writes to BeaconPreferences. The tests
 * cover the id kept by the builder, the identity, attributes and pre-filled form that logout
 * clears, and how config overrides combine with a stored config. The init method builds the SDK
 * before every test, so each Beacon call runs on the datastore that the manifest's provider made.
 * Stored values are read back through a fresh BeaconPreferences on the application.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // reads the SDK's internal datastore

package com.melvinia.beacon

import com.melvinia.beacon.internal.api.MockBeaconApi
import com.melvinia.beacon.internal.core.data.BeaconPreferences
import com.melvinia.beacon.model.BeaconConfigOverrides
import com.melvinia.beacon.model.PreFilledForm
import com.melvinia.beacon.model.emptyPreFilledForm
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

/** The SDK as VpnApplication sets it up: the manifest's BeaconInitProvider made the datastore. */
@RunWith(ManifestProvidersTestRunner::class)
class BeaconCoreTest {
    /**
     * This is a getter, not a stored value, so each read of stored builds a new BeaconPreferences
     * on the current application.
     */
    private val stored get() = BeaconPreferences(RuntimeEnvironment.getApplication())

    @Before
    fun init() {
        // This runs before every test, so each test starts from the id "beacon-1" whatever id an
        // earlier test built with.
        Beacon.Builder().withBeaconId("beacon-1").build()
    }

    @Test
    fun initKeepsTheIdAndRefusesAnEmptyOne() {
        assertEquals("beacon-1", Beacon.beaconId())
        // An empty id must fail the build with SDKInitException rather than be accepted.
        assertThrows(SDKInitException::class.java) { Beacon.Builder().withBeaconId("").build() }
    }

    @Test
    fun identityAttributesAndFormAreKeptUntilLogout() {
        // Attributes are cleared first so that the count below starts at zero whatever an earlier
        // test left behind.
        Beacon.clearAttributes()
        // The thirty distinct keys "key 0" to "key 29" are all accepted. The thirty-first new key
        // returns false, which puts the cap at 30.
        repeat(30) { assertTrue(Beacon.addAttributeWithKey("key $it", "value")) }
        assertFalse(Beacon.addAttributeWithKey("one too many", "value"))
        Beacon.login("42@users.example", "42")
        Beacon.addPreFilledForm(PreFilledForm("", "Help", "", emptyMap()))

        assertEquals("42@users.example", Beacon.email())
        assertEquals("42", stored.signature)
        assertEquals("", stored.name)
        assertEquals(30, stored.userAttributes.size)
        assertEquals(PreFilledForm("", "Help", "", emptyMap()), stored.preFilledForm)

        // Logout must clear the signature, the attributes and the form together. After logout the
        // form reads back as emptyPreFilledForm, not as null.
        Beacon.logout()
        assertFalse(Beacon.isLoggedIn())
        assertEquals("", stored.signature)
        assertTrue(stored.userAttributes.isEmpty())
        assertEquals(emptyPreFilledForm(), stored.preFilledForm)
    }

    @Test
    fun overridesOnlyTurnOffWhatTheStoredConfigEnables() {
        // The config comes straight from MockBeaconApi.fetchConfig. The color and attachment
        // checks below hold for whatever that call returns.
        Beacon.datastore().config = runBlocking { MockBeaconApi().fetchConfig() }
        // These assertions show how the arguments are read. The null first argument leaves docs
        // alone, true leaves messaging on and false turns chat off; setOverrideDocsEnabled(false)
        // then turns docs off.
        Beacon.setConfigOverrides(BeaconConfigOverrides(null, true, false))
        Beacon.setOverrideDocsEnabled(false)

        assertFalse(Beacon.docsEnabled())
        assertTrue(Beacon.messagingEnabled())
        assertFalse(Beacon.chatEnabled())
        assertEquals("#32a8d9", stored.displayOptions.color)
        assertTrue(stored.contactFormOptions.allowAttachments)

        // All-null overrides bring both docs and chat back to true. This call therefore also drops
        // the docs override set by setOverrideDocsEnabled.
        Beacon.setConfigOverrides(BeaconConfigOverrides(null, null, null))
        assertTrue(Beacon.docsEnabled())
        assertTrue(Beacon.chatEnabled())
    }
}
