/*
 * Full-screen update screen tinted with the VPN-on color. The background, a darkened status bar
 * and the button tint all come from that color. Starting the presenter's update check is the last
 * step of onCreate.
 */
package com.selvolio.android.ui

import android.content.res.ColorStateList
import android.os.Bundle
import android.widget.Button
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.selvolio.android.R
import com.selvolio.android.VpnApplication
import com.selvolio.android.util.ColorUtils
import com.selvolio.android.util.download_update.DownloadUpdatePresenter

class DownloadUpdateActivity : AppCompatActivity() {

    /**
     * Created with this activity when the instance is constructed, before onCreate runs.
     */
    val presenter = DownloadUpdatePresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.core_activity_download_update)

        val vpnOnColor = VpnApplication.getResourceProvider(this).vpnUiColors.vpnOn
        findViewById<FrameLayout>(R.id.background).setBackgroundColor(vpnOnColor)

        window.statusBarColor = ColorUtils.darkenPrimaryColor(vpnOnColor)

        val button = findViewById<Button>(R.id.button)
        button.backgroundTintList = ColorStateList.valueOf(vpnOnColor)

        presenter.startUpdateCheck()
    }
}
