/*
 * Builds the launcher icon settings screen from an XML resource and adjusts it when created. The
 * setup checklist entry is removed when launching is already enabled; otherwise tapping it opens
 * the checklist activity. One switch per WebAppAvailable value goes into the icon category,
 * starting from the stored shared preference and wired to an IconToggleListener that applies each
 * change.
 */
package com.selvolio.android.ui.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import com.selvolio.android.R
import com.selvolio.android.data.Config
import com.selvolio.android.data.webapp.WebAppAvailable
import com.selvolio.android.ui.web_app_launcher.BlockWebAppChecklistActivity
import com.selvolio.android.util.web_apps.BlockWebAppChecklistPresenter
import com.selvolio.android.view.preference.MaterialPreferenceCategory

/** Settings screen to configure launcher app icons */
class LauncherIconFragment : PreferenceFragmentCompat() {

    /** The Fragment's activity (Context) */
    lateinit var fragmentActivity: Activity

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // This must be set first, because the launch check, the checklist intent, the config
        // lookup, the new switches and the listener's toast all use it; a fragment with no
        // activity fails here.
        fragmentActivity = activity ?: throw NullPointerException()
        // Add preferences
        setPreferencesFromResource(R.xml.core_launcher_icons, rootKey)

        // Add the launch window setup checklist where needed
        val youtubeChecklistPref = findPreference<Preference>(getString(
            R.string.core_pref_youtube_setup))
        // The checklist entry is looked up by key, so if the XML lacks it, neither branch has any
        // effect.
        if (BlockWebAppChecklistPresenter.isLaunchEnabled(fragmentActivity)) {
            // launching is already enabled, remove the checklist button
            youtubeChecklistPref?.let {
                preferenceScreen.removePreference(it)
            }
        } else {
            youtubeChecklistPref?.onPreferenceClickListener =
                Preference.OnPreferenceClickListener {
                    val checklistIntent =
                        Intent(fragmentActivity, BlockWebAppChecklistActivity::class.java)
                    startActivity(checklistIntent)
                    true
                }
        }

        val config = Config.getInstance(fragmentActivity)
        val preferences = config.getSharedPreference(fragmentActivity)
        // Add each webapp available to the screen
        val iconCategory =
            findPreference<MaterialPreferenceCategory>(getString(R.string.core_pref_icon_support_category))
        for (webapp in WebAppAvailable.values()) {
            // Without the icon category, the loop adds nothing and the screen shows no icon
            // switches.
            if (iconCategory != null) {
                val iconPref = SwitchPreference(fragmentActivity)
                iconPref.title = webapp.appName
                // The switch starts from the flag stored under the web app's key, and is off when
                // nothing is stored.
                iconPref.isChecked =
                    preferences.getBoolean(getString(webapp.iconPreferenceKey), false)
                iconPref.isIconSpaceReserved = false
                iconPref.onPreferenceChangeListener =
                    IconToggleListener(
                        iconPref,
                        webapp,
                        this,
                        iconCategory,
                        preferences)
                iconCategory.addPreference(iconPref)
            }
        }
    }
}
