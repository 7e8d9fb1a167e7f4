/*
 * Reacts to a launcher icon switch being flipped by passing its new checked state to the web app's
 * toggleLauncherIcon, then showing a short toast through the owning fragment's activity.
 */
package com.selvolio.android.ui.settings

import android.content.SharedPreferences
import android.widget.Toast
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import com.selvolio.android.R
import com.selvolio.android.data.webapp.WebAppAvailable
import com.selvolio.android.view.preference.MaterialPreferenceCategory

/** Preference listener to handle enabling and disabling launcher icons */
internal class IconToggleListener(
    private val switchPref: SwitchPreference,
    private val webApp: WebAppAvailable,
    private val fragment: LauncherIconFragment,
    private val category: MaterialPreferenceCategory,
    private val preferences: SharedPreferences
) : Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
        val context = switchPref.context
        webApp.toggleLauncherIcon(context, newValue as Boolean)
        Toast.makeText(fragment.fragmentActivity, R.string.core_settings_changed_icon,
            Toast.LENGTH_SHORT).show()
        // Returning true lets the switch keep its new checked state; returning false would leave
        // the switch unchanged.
        return true
    }
}
