package com.selvolio.android.view

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.selvolio.android.R
import com.selvolio.android.data.db.QuickLaunch
import com.selvolio.android.ui.AbstractMainActivity
import com.selvolio.android.util.loadWithGlide
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.util.vpn.VpnConnector

class QuickLaunchTarget(val context: AbstractMainActivity, val target: QuickLaunch) : FrameLayout(context) {

	init {
		// With attachToRoot true the layout joins this frame and the frame itself is returned, so
		// the lookups below search this tile.
		val view = context.layoutInflater.inflate(R.layout.core_item_grid_quick_launch, this, true)
		val label = view.findViewById<TextView>(R.id.target_name)
		val icon = view.findViewById<ImageView>(R.id.target_icon)

		label.text = target.name
		icon.loadWithGlide(target.iconUri)

		setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				VpnConnector.connectVpn(context)

				// A null intent means the package manager found no launcher activity for this
				// package.
				val intent = context.packageManager.getLaunchIntentForPackage(target.packageName)
				if (intent != null) {
					AnalyticsHelper.quickLaunch(context, target.packageName)
					context.startActivity(intent)

				} else {
					val url = target.fallbackUrl
					if (url != null) {
						AnalyticsHelper.quickLaunchToFallback(context, target.packageName, url)
						val fallbackIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
						fallbackIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
						try {
							context.startActivity(fallbackIntent)

						} catch (e: ActivityNotFoundException) { }


					} else {
						val appPageUrl = "market://details?id=${target.packageName}"
						AnalyticsHelper.quickLaunchToFallback(context, target.packageName, appPageUrl)
						val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse(appPageUrl))
						viewIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
						try {
							context.startActivity(viewIntent)

						} catch (e: ActivityNotFoundException) { }
					}
				}
			}
		})
	}
}
