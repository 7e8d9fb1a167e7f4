package com.selvolio.android.util

import com.selvolio.android.data.resources.ApiKeys
import com.selvolio.android.data.resources.AppFeatures
import com.selvolio.android.data.resources.CaCertInformation
import com.selvolio.android.data.resources.GetHelpLinks
import com.selvolio.android.data.resources.NotificationStrings
import com.selvolio.android.data.resources.VpnInformation
import com.selvolio.android.data.resources.VpnType
import com.selvolio.android.data.resources.VpnUiAnimations
import com.selvolio.android.data.resources.VpnUiColors
import com.selvolio.android.data.resources.VpnUiStrings

/**
 * An interface to define all the strings/resources/values needed for a VPN client.
 */
interface ResourceProvider {
    /**
     * A flag to tell if the app is running in debug mode or not
     */
    val isDebug : Boolean

    /**
     * Get the typical string resources used in the app
     */
    fun getVpnUiStrings(): VpnUiStrings

    /**
     * Get the strings provided in a notification
     */
    fun getNotificationStrings(): NotificationStrings

    /**
     * Get the api keys that are defined for use in the app
     */
    fun getApiKeys() : ApiKeys

    /**
     * Provide the color values for the VPN UI components
     */
    fun getVpnUiColors() : VpnUiColors

    /**
     * Provide the animation/lottie resources
     */
    fun getVpnUiAnimations() : VpnUiAnimations

    /**
     * Some information needed to configure the VPN connection according to the server's directed
     * definitions.
     */
    fun getVpnInformation() : VpnInformation

    /**
     * Details such as if the type should receive/display promotional screens
     */
    fun getAppType() : VpnType

    /**
     * Straight forward method to get the app name for use anywhere a string is needed
     */
    fun getAppName() : String

    /**
     * Drawable resource id of the app icon; RecentsStyleUtils decodes it into the bitmap shown in
     * the recents screen.
     */
    fun getIcon() : Int

    /**
     * Certificate values for the VPN client, grouped in CaCertInformation.
     */
    fun getCertInformation(): CaCertInformation

    /**
     * Feature settings for this app, grouped in AppFeatures.
     */
    fun getAppFeatures() : AppFeatures

    /**
     * Help link values for this app, grouped in GetHelpLinks.
     */
    fun getHelpLinks() : GetHelpLinks
}
