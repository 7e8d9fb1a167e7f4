/*
 * Hosts either the app settings or the launcher icon chooser in a single fragment container,
 * picked by an int extra that startActivity sets. While the activity lives, it stays bound to
 * VpnStateService and keeps the service in service while connected. It also completes a VPN
 * preparation request: a successful result starts CharonVpnService and a failed one is logged. The
 * action bar's home item closes the screen.
 */
package com.selvolio.android.ui

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.MenuItem
import androidx.fragment.app.FragmentTransaction
import androidx.preference.PreferenceFragmentCompat
import com.selvolio.android.R
import com.selvolio.android.ui.settings.LauncherIconFragment
import com.selvolio.android.ui.settings.SettingsFragment
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.vpn.CharonVpnService
import com.selvolio.android.vpn.VpnStateService

class SettingsActivity : ResultableActivity() {

    var service: VpnStateService? = null

    companion object {

        private const val EXTRA_TYPE = "extra_type"
        const val TYPE_SETTINGS: Int = 1
        const val TYPE_ICON: Int = 2

        private const val FRAGMENT_TAG = "com.selvolio.SETTINGS_FRAGMENT"

        /**
         * Any type other than TYPE_ICON ends up showing SettingsFragment. The default opens plain
         * settings.
         */
        fun startActivity(context: Context, type: Int = TYPE_SETTINGS) {
            val intent = Intent(context, SettingsActivity::class.java)
            intent.putExtra(EXTRA_TYPE, type)
            context.startActivity(intent)
        }
    }

    /**
     * Holds the bound service only between onServiceConnected and onServiceDisconnected; null at
     * all other times. The binding itself lasts from onCreate to onDestroy.
     */
    private val mServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {
            service = null
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The IBinder parameter shadows the field, hence the qualified this. The binder must
            // be a VpnStateService.LocalBinder or the cast throws ClassCastException.
            this@SettingsActivity.service = (service as VpnStateService.LocalBinder).service
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ActionBarHider.apply(this)
        ActionBarHider.setClickableBackButton(this)

        val intent = Intent(this, VpnStateService::class.java)
        // BIND_AUTO_CREATE creates the service if it is not running. The connection callback
        // arrives later on the main thread, so service is still null right after this call.
        bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE)

        setContentView(R.layout.core_activity_settings)
        // A re-created activity gets its fragment back from the saved state.
        if (savedInstanceState == null) applyFragment()
    }

    private fun applyFragment() {
        // A missing extra falls back to TYPE_SETTINGS, so an intent built without startActivity
        // still shows settings.
        val type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_SETTINGS)
        var fragment: PreferenceFragmentCompat?
        if (type == TYPE_ICON)
            fragment = LauncherIconFragment()
        else
            fragment = SettingsFragment()
        try {
            val transaction: FragmentTransaction = getSupportFragmentManager().beginTransaction()
            transaction.add(R.id.fragment_container, fragment, FRAGMENT_TAG).commit()
        } catch (e: InstantiationException) {
            e.printStackTrace()
            finish()
        }

    }

    override fun onStart() {
        super.onStart()

        // Logged in onStart, so it fires every time the screen becomes visible again, not just on
        // first creation.
        AnalyticsHelper.openedSettings(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        // The binding from onCreate is released whether or not the service is connected.
        unbindService(mServiceConnection)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Only the VPN preparation request code is handled here. RESULT_OK starts the VPN
            // service, while a cancel or any other result code is only reported to analytics.
            AbstractMainActivity.PREPARE_VPN_SERVICE_RESULT -> {
                if (resultCode == RESULT_OK)
                    CharonVpnService.start(this)
                else
                    AnalyticsHelper.failedVpnPreparation(this)
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The action bar's up button arrives as android.R.id.home and simply closes this
            // screen. Other items go to the superclass.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
