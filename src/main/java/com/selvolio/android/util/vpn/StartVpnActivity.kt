package com.selvolio.android.util.vpn

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.selvolio.android.vpn.CharonVpnService

/**
 * Activity without UI that starts the VPN service and closes itself right away.
 */
class StartVpnActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Zero animations on entry and again after finish keep this UI-less activity from flashing
        // on screen.
        overridePendingTransition(0, 0)
        super.onCreate(savedInstanceState)
        CharonVpnService.start(this)
        finish()
        overridePendingTransition(0, 0)
    }
}
