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
import com.selvolio.android.ui.web_app_launcher.BlockWebAppChecklistActivity
import com.selvolio.android.util.getResourceProvider
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.wrapper.EnhancedNotificationBuilderWrapper

/**
 * The notification that tells the user about the Youtube integration
 */
class YoutubeIntegrationNotifier(private val context: Context) {
	/**
	 * Large icon of the notification, loaded lazily from the resource provider's icon.
	 */
	protected val icon: BitmapDrawable by lazy {
		// The resource must be a BitmapDrawable, or this cast throws on first access.
		context.resources.getDrawable(context.getResourceProvider().icon) as BitmapDrawable
	}

	/**
	 * Display intermittent notification to users to let them know about Youtube integration
	 */
	fun notifyIntegrationAvailable() {
		// The icon is accessed three times, but lazy decodes the drawable only on the first
		// access.
		createWrapper(context)
			.setContentIntent(createContentIntent())
			.setSmallIcon(R.drawable.core_stat_fire)
			.setLargeIcon(icon.bitmap)
			.setAutoCancel(true)
			.setCustomContentView(getContentLayout(icon.bitmap))
			.setCustomBigContentView(getBigContentLayout(icon.bitmap))
			.setSound("android.resource://${context.packageName}/raw/core_notification_sound")
			.setVibrate(VIBRATE_PATTERN)
			.setPriority(Notification.PRIORITY_MAX).apply {
				// DecoratedCustomViewStyle needs API 24 (N). Below that, the custom layouts are
				// shown undecorated.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					this.setStyle(Notification.DecoratedCustomViewStyle())
				}
				// Notify runs after all setters inside apply, and analytics is logged only after
				// posting.
				getNotificationManager(context).notify(NOTIFICATION_ID, build())
				notifyAnalytics()
			}
	}

	/**
	 * Handles collapsed view
	 */
	protected fun getContentLayout(icon: Bitmap) =
		generateRemoteViews(R.layout.core_notification).apply {
			setImageViewBitmap(R.id.core_notification_icon, icon)
			setTextViewText(R.id.core_notification_title, context.getString(R.string.core_youtube_notification_title))

			if (context.getResourceProvider().appType.useAdblockStrings) {
				setTextViewText(R.id.core_notification_content, context.getString(R.string.core_youtube_notification_content_adblock))
			}
			else {
				setTextViewText(R.id.core_notification_content, context.getString(R.string.core_youtube_notification_content))
			}
		}

	/**
	 * Handles expanded view
	 */
	protected fun getBigContentLayout(icon: Bitmap) =
		generateRemoteViews(R.layout.core_notification_expanded).apply {
			setImageViewBitmap(R.id.core_notification_icon, icon)
			setTextViewText(R.id.core_notification_title, context.getString(R.string.core_youtube_notification_title))

			if (context.getResourceProvider().appType.useAdblockStrings) {
				setTextViewText(R.id.core_notification_content, context.getString(R.string.core_youtube_notification_content_adblock))
			}
			else {
				setTextViewText(R.id.core_notification_content, context.getString(R.string.core_youtube_notification_content))
			}

			// Only the expanded layout gets a button intent. The collapsed view depends on the
			// content intent.
			setOnClickPendingIntent(R.id.core_notification_button, createButtonIntent())
		}

	/**
	 * Create a PendingIntent when the notification content is pressed
	 */
	protected fun createContentIntent(): PendingIntent {
		val intent = Intent(context, BlockWebAppChecklistActivity::class.java)
		// Codes 57 and 58 both open BlockWebAppChecklistActivity. Distinct codes keep the content
		// and button PendingIntents apart. The 57 in VpnDisabledNotifier is a broadcast, so it
		// does not collide.
		return PendingIntent.getActivity(context, 57, intent, PendingIntent.FLAG_UPDATE_CURRENT)
	}

	/**
	 * Create a PendingIntent for when the notification button is tapped
	 */
	protected fun createButtonIntent(): PendingIntent {
		val intent = Intent(context, BlockWebAppChecklistActivity::class.java)
		return PendingIntent.getActivity(context, 58, intent, PendingIntent.FLAG_UPDATE_CURRENT)
	}

	/**
	 * Create the builder object that will be used when creating the notification.
	 */
	protected fun createWrapper(context: Context) = EnhancedNotificationBuilderWrapper(context, "ca-cert-channel")

	protected fun getNotificationManager(context: Context) = NotificationManagerCompat.from(context)

	/**
	 * Report analytics for when this notification is shown
	 */
	protected fun notifyAnalytics() = AnalyticsHelper.youtubeIntegrationNotificationShown(context)

	/**
	 * Create a RemoteView object
	 */
	protected fun generateRemoteViews(@LayoutRes layoutId : Int) = RemoteViews(context.packageName, layoutId)

	companion object {
		// ID 436 differs from VpnDisabledNotifier's 474, so both notifications can be shown at
		// once, while repeats of this one replace each other.
		val NOTIFICATION_ID = 436
		// Waits 0 ms, vibrates 400 ms, pauses 200 ms, then vibrates 400 ms.
		val VIBRATE_PATTERN = longArrayOf(0, 400, 200, 400)
	}
}
