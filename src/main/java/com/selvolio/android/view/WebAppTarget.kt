/*
 * A grid tile that shows a web app's name and an icon loaded from its URL. Tapping the tile starts
 * the app.
 */
package com.selvolio.android.view

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.selvolio.android.R
import com.selvolio.android.data.webapp.WebAppAvailable
import com.selvolio.android.util.loadWithGlide

class WebAppTarget(private val activity: Activity, private val webApp: WebAppAvailable) : FrameLayout(activity) {


    init {
        // Passing attachToRoot true makes the inflated layout this tile's child, so the lookups
        // below find its views.
        activity.layoutInflater.inflate(R.layout.core_item_grid_quick_launch, this, true)

        val targetName = findViewById<TextView>(R.id.target_name)
        val targetIcon = findViewById<ImageView>(R.id.target_icon)

        targetName.text = webApp.appName

        targetIcon.loadWithGlide(webApp.iconUrl)

        setOnClickListener { webApp.startApp(activity) }
    }
}
