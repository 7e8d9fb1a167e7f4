package com.selvolio.android.util;

import com.selvolio.android.data.resources.ApiKeys;
import com.selvolio.android.data.resources.AppFeatures;
import com.selvolio.android.data.resources.CaCertInformation;
import com.selvolio.android.data.resources.GetHelpLinks;
import com.selvolio.android.data.resources.NotificationStrings;
import com.selvolio.android.data.resources.VpnInformation;
import com.selvolio.android.data.resources.VpnType;
import com.selvolio.android.data.resources.VpnUiAnimations;
import com.selvolio.android.data.resources.VpnUiColors;
import com.selvolio.android.data.resources.VpnUiStrings;

/**
 * An interface to define all the strings/resources/values needed for a VPN client.
 * Java, so that Kotlin callers can read each member both as a property and as a getter.
 */
public interface ResourceProvider {
    /**
     * A flag to tell if the app is running in debug mode or not
     */
    boolean isDebug();

    /**
     * Get the typical string resources used in the app
     */
    VpnUiStrings getVpnUiStrings();

    /**
     * Get the strings provided in a notification
     */
    NotificationStrings getNotificationStrings();

    /**
     * Get the api keys that are defined for use in the app
     */
    ApiKeys getApiKeys();

    /**
     * Provide the color values for the VPN UI components
     */
    VpnUiColors getVpnUiColors();

    /**
     * Provide the animation/lottie resources
     */
    VpnUiAnimations getVpnUiAnimations();

    /**
     * Some information needed to configure the VPN connection according to the server's directed
     * definitions.
     */
    VpnInformation getVpnInformation();

    /**
     * Details such as if the type should receive/display promotional screens
     */
    VpnType getAppType();

    /**
     * Straight forward method to get the app name for use anywhere a string is needed
     */
    String getAppName();

    /**
     * Drawable resource id of the app icon; RecentsStyleUtils decodes it into the bitmap shown in
     * the recents screen.
     */
    int getIcon();

    /**
     * Certificate values for the VPN client, grouped in CaCertInformation.
     */
    CaCertInformation getCertInformation();

    /**
     * Feature settings for this app, grouped in AppFeatures.
     */
    AppFeatures getAppFeatures();

    /**
     * Help link values for this app, grouped in GetHelpLinks.
     */
    GetHelpLinks getHelpLinks();
}
