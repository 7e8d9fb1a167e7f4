/*
 * Lists the web apps the app can open in its own browser, tying each to the launcher activity that
 * opens it, an optional home-screen icon and a preference recording that icon's state. component
 * builds the activity's ComponentName from ACTIVITY_PACKAGE and the constant's activityName, and
 * both startApp and toggleLauncherIcon go through it. toggleLauncherIcon switches the icon alias
 * in the package manager first and then writes the preference. enableInstalledApps runs it for
 * every web app whose Android app is found on the device.
 */
package com.selvolio.android.data.webapp

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.annotation.StringRes

import com.selvolio.android.R
import com.selvolio.android.data.Config
import com.selvolio.android.data.quick_launch.QuickLaunchDefault

/**
 * The web apps the app opens ad-free in its own browser, one per launcher activity in
 * ui/web_app_launcher/types. Each can also have its own launcher icon; whether it shows is kept in
 * Config's preferences under the string iconPreferenceKey names.
 */
enum class WebAppAvailable(
    val appName: String,
    /** Package of the app's own Android app; when that is installed, the web app's icon is offered. */
    val packageName: String,
    val iconUrl: String,
    @StringRes val iconPreferenceKey: Int,
    private val activityName: String
) {
    YouTube("YouTube", "com.google.android.youtube", QuickLaunchDefault.YOUTUBE.iconUrl, R.string.core_pref_icon_youtube, "YoutubeActivity"),
    Facebook("Facebook", "com.facebook.katana", QuickLaunchDefault.FACEBOOK.iconUrl, R.string.core_pref_icon_facebook, "FacebookActivity"),
    Hulu("Hulu", "com.hulu.plus", QuickLaunchDefault.HULU.iconUrl, R.string.core_pref_icon_hulu, "HuluActivity"),
    Instagram("Instagram", "com.instagram.android", QuickLaunchDefault.INSTAGRAM.iconUrl, R.string.core_pref_icon_instagram, "InstagramActivity"),
    NewYorkTimes("New York Times", "com.nytimes.android", "$ICON_HOST/nytimes.png", R.string.core_pref_icon_new_york_times, "NewYorkTimesActivity"),
    Pandora("Pandora", "com.pandora.android", QuickLaunchDefault.PANDORA.iconUrl, R.string.core_pref_icon_pandora, "PandoraActivity"),
    Pinterest("Pinterest", "com.pinterest", "$ICON_HOST/pinterest.png", R.string.core_pref_icon_pinterest, "PinterestActivity"),
    Reddit("Reddit", "com.reddit.frontpage", QuickLaunchDefault.REDDIT.iconUrl, R.string.core_pref_icon_reddit, "RedditActivity"),
    SoundCloud("SoundCloud", "com.soundcloud.android", "$ICON_HOST/soundcloud.png", R.string.core_pref_icon_soundcloud, "SoundCloudActivity"),
    Spotify("Spotify", "com.spotify.music", "$ICON_HOST/spotify.png", R.string.core_pref_icon_spotify, "SpotifyActivity"),
    Twitch("Twitch", "tv.twitch.android.app", "$ICON_HOST/twitch.png", R.string.core_pref_icon_twitch, "TwitchActivity"),
    Twitter("Twitter", "com.twitter.android", QuickLaunchDefault.TWITTER.iconUrl, R.string.core_pref_icon_twitter, "TwitterActivity");

    /**
     * Joins ACTIVITY_PACKAGE and activityName with a dot, so YouTube resolves to the class
     * YoutubeActivity in that package; a wrong activityName only fails when the component is
     * started or toggled.
     */
    fun component(context: Context) = ComponentName(context, "$ACTIVITY_PACKAGE.$activityName")

    /** Opens the web app through its launcher activity. */
    fun startApp(context: Context) {
        context.startActivity(Intent().setComponent(component(context)))
    }

    /** Shows or hides the web app's own launcher icon, and keeps the choice in Config's preferences. */
    fun toggleLauncherIcon(context: Context, enabled: Boolean) {
        // The alias is the activity's class name plus LAUNCHER_SUFFIX, e.g.
        // YoutubeActivityLauncher; DONT_KILL_APP keeps the app's process alive while the component
        // state changes.
        context.packageManager.setComponentEnabledSetting(
            ComponentName(context, component(context).className + LAUNCHER_SUFFIX),
            if (enabled) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP)
        // Written after the package-manager call, so if that call throws, the preference keeps its
        // old value; apply() saves in the background.
        Config.getInstance(context).getSharedPreference(context).edit()
            .putBoolean(context.getString(iconPreferenceKey), enabled)
            .apply()
    }

    companion object {
        private const val ACTIVITY_PACKAGE = "com.selvolio.android.ui.web_app_launcher.types"
        /** The launcher icon is an activity-alias of the activity, so the activity stays startable while the icon is off. */
        private const val LAUNCHER_SUFFIX = "Launcher"

        /** Turns on the launcher icon of every web app whose own Android app is installed. */
        fun enableInstalledApps(context: Context) {
            for (webApp in values()) {
                val installed = try {
                    // Flags 0 asks only for basic package info; the lookup serves just to tell
                    // installed from missing.
                    context.packageManager.getPackageInfo(webApp.packageName, 0)
                    true
                } catch (e: PackageManager.NameNotFoundException) {
                    false
                }
                // Only ever turns icons on: a web app whose Android app is absent keeps whatever
                // icon state it had.
                if (installed) webApp.toggleLauncherIcon(context, true)
            }
        }
    }
}

/**
 * A compile-time constant, so the entries can use it in their constructor arguments even though it
 * is declared after the enum.
 */
private const val ICON_HOST = "https://icons.selvolio.example"
