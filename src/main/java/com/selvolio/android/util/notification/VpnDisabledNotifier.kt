/*
 * Shows a one-off notification that suggests the user turn on the VPN, with separate collapsed and
 * expanded custom layouts built from RemoteViews. notifyDisabled drives everything: it creates a
 * builder wrapper on "vpn-disabled-channel", attaches the content, delete and button
 * PendingIntents and the two layouts, posts the notification under NOTIFICATION_ID, then reports
 * analytics. Both layouts share the lazily loaded icon bitmap, and both choose their body text
 * from the resource provider's app type.
 */
package com.selvolio.android.util.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.widget.RemoteViews
import androidx.annotation.LayoutRes
import androidx.core.app.NotificationManagerCompat
import com.selvolio.android.R
import com.selvolio.android.receiver.NotificationClearedReceiver
import com.selvolio.android.service.EnableVpnService
import com.selvolio.android.util.getResourceProvider
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.wrapper.EnhancedNotificationBuilderWrapper

/**
 * The notification that indicates we suggest to the user they enable Core's VPN
 */
class VpnDisabledNotifier(private val context: Context) {
	/**
	 * Large icon of the notification, loaded lazily from the resource provider's icon.
	 */
	protected val icon: BitmapDrawable by lazy {
		// The cast throws ClassCastException if the provider's icon resource is not a bitmap
		// drawable, such as a vector.
		context.resources.getDrawable(context.getResourceProvider().icon) as BitmapDrawable
	}

	/**
	 * Displays notification to user asking them to enable vpn
	 */
	fun notifyDisabled() {
		// Reading the lazy property once keeps a single BitmapDrawable for the large icon and both
		// layouts.
		val drawable = icon
		createWrapper(context)
			.setContentIntent(createContentIntent())
			.setDeleteIntent(createDeleteIntent())
			.setSmallIcon(R.drawable.core_stat_fire)
			.setLargeIcon(drawable.bitmap)
			.setAutoCancel(true)
			.setCustomContentView(getContentLayout(drawable.bitmap))
			.setCustomBigContentView(getBigContentLayout(drawable.bitmap))
			.setSound("android.resource://${context.packageName}/raw/core_notification_sound")
			.setVibrate(VIBRATE_PATTERN)
			.setPriority(Notification.PRIORITY_MAX).apply {
				// DecoratedCustomViewStyle exists only from API 24 (N), so older devices show the
				// custom views without the system decoration.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					this.setStyle(Notification.DecoratedCustomViewStyle())
				}
				// The fixed ID means a repeat call replaces the earlier notification instead of
				// adding a second one.
				getNotificationManager(context).notify(NOTIFICATION_ID, build())
				// Analytics are sent on every call, right after the notification is posted.
				notifyAnalytics()
			}
	}

	/**
	 * Handles collapsed view
	 */
	protected fun getContentLayout(icon: Bitmap) =
		generateRemoteViews(R.layout.core_notification).apply {
			val appName = context.getResourceProvider().appName
			setImageViewBitmap(R.id.core_notification_icon, icon)
			setTextViewText(R.id.core_notification_title, context.getString(R.string.core_boost_internet))

			// Both branches pass appName as the format argument; only the string resource differs.
			if (context.getResourceProvider().appType.useAdblockStrings) {
				setTextViewText(R.id.core_notification_content, context.getString(R.string.core_not_enabled_notification_adblock, appName))
			}
			else {
				setTextViewText(R.id.core_notification_content, context.getString(R.string.core_not_enabled_notification, appName))
			}
		}

	/**
	 * Handles expanded view
	 */
	protected fun getBigContentLayout(icon: Bitmap) =
		generateRemoteViews(R.layout.core_notification_expanded).apply {
			val appName = context.getResourceProvider().appName

			setImageViewBitmap(R.id.core_notification_icon, icon)
			setTextViewText(R.id.core_notification_title, context.getString(R.string.core_boost_internet))
			setTextViewText(R.id.core_notification_button, context.getString(R.string.core_enabled_notification, appName))
			// Only the expanded layout has this button; it starts EnableVpnService, as tapping the
			// content does.
			setOnClickPendingIntent(R.id.core_notification_button, createButtonIntent())

			if (context.getResourceProvider().appType.useAdblockStrings) {
				setTextViewText(R.id.core_notification_content, context.getString(R.string.core_not_enabled_notification_adblock, appName))
			}
			else {
				setTextViewText(R.id.core_notification_content, context.getString(R.string.core_not_enabled_notification, appName))
			}
		}

	/**
	 * Create a PendingIntent when the notification content is pressed
	 */
	protected fun createContentIntent(): PendingIntent {
		val intent = Intent(context, EnableVpnService::class.java)
		// Request code 55 differs from the button's 56, so the two otherwise identical service
		// intents stay separate PendingIntents and FLAG_UPDATE_CURRENT does not merge them.
		return PendingIntent.getService(context, 55, intent, PendingIntent.FLAG_UPDATE_CURRENT)
	}

	/**
	 * Create a PendingIntent when the notification is cleared
	 */
	protected fun createDeleteIntent(): PendingIntent {
		val intent = Intent(context, NotificationClearedReceiver::class.java)
		// Code 57 marks the broadcast sent when the user dismisses the notification.
		return PendingIntent.getBroadcast(context, 57, intent, PendingIntent.FLAG_UPDATE_CURRENT)
	}

	/**
	 * Create a PendingIntent for when the notification button is tapped
	 */
	protected fun createButtonIntent(): PendingIntent {
		val intent = Intent(context, EnableVpnService::class.java)
		return PendingIntent.getService(context, 56, intent, PendingIntent.FLAG_UPDATE_CURRENT)
	}

	/**
	 * Create the builder object that will be used when creating the notification.
	 */
	protected fun createWrapper(context: Context) = EnhancedNotificationBuilderWrapper(context, "vpn-disabled-channel")

	/**
	 * Uses the context passed in, not the field, so a caller can supply another context.
	 */
	protected fun getNotificationManager(context: Context) = NotificationManagerCompat.from(context)

	/**
	 * Report analytics for when this notification is shown
	 */
	protected fun notifyAnalytics() = AnalyticsHelper.vpnDisabledNotificationShown(context)

	/**
	 * Create a RemoteView object
	 */
	protected fun generateRemoteViews(@LayoutRes layoutId : Int) = RemoteViews(context.packageName, layoutId)

	companion object {
		val NOTIFICATION_ID = 474
		// Android vibrate pattern of delay and on/off pairs: start at once, vibrate 500 ms, pause
		// 300 ms, vibrate 500 ms, for 1300 ms in all.
		val VIBRATE_PATTERN = longArrayOf(0, 500, 300, 500)
	}
}
