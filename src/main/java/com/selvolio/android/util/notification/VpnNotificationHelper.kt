/*
 * Keeps an ongoing VPN status notification in step with VpnStateService. enable binds to the
 * service with a fresh connection object. Once bound, that object registers itself as the
 * service's state listener. On each stateChanged it rebuilds the notification from the current
 * state and error. The notification always goes to "vpn-status-channel" under ID 1, so every
 * update replaces the previous one.
 */
package com.selvolio.android.util.notification

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.selvolio.android.R
import com.selvolio.android.data.resources.NotificationStrings
import com.selvolio.android.util.getResourceProvider
import com.selvolio.android.vpn.VpnErrorState
import com.selvolio.android.vpn.VpnState
import com.selvolio.android.vpn.VpnStateListener
import com.selvolio.android.vpn.VpnStateService

/**
 * Helper for core's vpn notification. The purpose of this is to provide a way to set up the listeners
 * and class to present this notification.
 */
class VpnNotificationHelper {
	fun enable(context: Context) {
		with(context) {
			val listener = VpnStateServiceConnection(this, getResourceProvider().notificationStrings)
			// BIND_AUTO_CREATE starts the service if it is not already running; each call creates
			// and binds a new connection.
			bindService(Intent(this, VpnStateService::class.java), listener, Context.BIND_AUTO_CREATE)
		}
	}

	/**
	 * Allows Core to listen for changes in the service state and change the notification accordingly
	 */
	internal class VpnStateServiceConnection(private val context: Context, private val notificationStrings: NotificationStrings) : ServiceConnection,
		VpnStateListener {
		private var service: VpnStateService? = null

		override fun onServiceDisconnected(name: ComponentName) {
			service = null
		}

		override fun onServiceConnected(name: ComponentName,
		                                service: IBinder) {
			// The cast works only when the binder is VpnStateService.LocalBinder, as for a bind
			// within the same process; any other binder throws.
			this.service = (service as VpnStateService.LocalBinder).service
			this.service?.registerListener(this)
		}

		override fun stateChanged() {
			// The local copy allows a smart cast and keeps a disconnect during this method from
			// nulling the reference partway through.
			val service = service

			if (service != null) {
				val currentState = service.state
				var statusText: String
				val isProgress: Boolean

				// Any error overrides the state: the network-error text is shown with no progress
				// bar, whatever the VpnState.
				if (service.errorState == VpnErrorState.NO_ERROR) {
					when (currentState) {
						VpnState.CONNECTED -> {
							statusText = context.getString(notificationStrings.connected)
							isProgress = false
						}
						VpnState.DISABLED -> {
							statusText = context.getString(notificationStrings.disconnected)
							isProgress = false
						}
						VpnState.CONNECTING -> {
							statusText = context.getString(notificationStrings.connecting)
							isProgress = true
						}
						VpnState.DISCONNECTING -> {
							statusText = context.getString(notificationStrings.disconnecting)
							isProgress = true
						}
						else -> throw AssertionError("Not implemented")
					}
				}
				else {
					statusText = context.getString(R.string.core_error_network_connection)
					isProgress = false
				}

				val appIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
				// Tapping opens the app's launcher activity; request code 0 with
				// FLAG_UPDATE_CURRENT reuses one PendingIntent across updates.
				val contentIntentPI = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT)

				val notification = NotificationCompat.Builder(context, "vpn-status-channel")
					.setContentTitle(context.getResourceProvider().appName)
					.setContentText(statusText)
					.setTicker(statusText)
					.setSmallIcon(notificationStrings.statusBarIcon)
					.setContentIntent(contentIntentPI)

				if (isProgress) {
					// Arguments (0, 0, true) show an indeterminate bar for the CONNECTING and
					// DISCONNECTING states.
					notification.setProgress(0, 0, true)
				}

				val manager = NotificationManagerCompat.from(context)
				manager.notify(1, notification.build())
			}
		}
	}
}
