/*
 * Explains how to disable the YouTube app and, on a tap, opens that app's system details page.
 */
package com.selvolio.android.ui.web_app_launcher

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.selvolio.android.R

/**
 * Tells the user how to disable the YouTube app, so that YouTube links open in the in-app
 * browser, and opens the app's system settings page for it.
 */
class DisableYoutubeTutorialActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.core_activity_disable_youtube_tutorial)
        findViewById<View>(R.id.open_youtube_settings)!!.setOnClickListener {
            // The settings action takes a package: URI naming the app whose details page opens.
            startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$YOUTUBE_PACKAGE")))
            // Finishing right away means back from settings returns past this tutorial.
            finish()
        }
    }

    companion object {
        private const val YOUTUBE_PACKAGE = "com.google.android.youtube"
    }
}
