/*
 * Registers the app's notification channels with the system NotificationManager on Android O and
 * newer, and does nothing on older releases. The companion holds the channel ID strings that
 * notification builders elsewhere, such as CaCertNotifier, pass in to target a channel.
 * createChannels builds each channel with its name, importance and sometimes sound or badge
 * settings, then registers it.
 */
package com.selvolio.android.util.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build

import com.selvolio.android.R

class NotificationChannelCreator(val context: Context) {

    companion object {
        // Notification Channels IDs
        const val CA_CERT_CHANNEL_ID: String = "ca-cert-channel"
        const val VPN_STATUS_CHANNEL_ID: String = "vpn-status-channel"
        const val UPDATE_CHANNEL_ID: String = "update-available"
        const val FCM_NOTIFICATIONS: String = "fcm-notifications"
        const val WIDGET_CHANNEL_ID: String = "widget-channel"
        const val VPN_DISABLED_CHANNEL_ID: String = "vpn-disabled-channel"
        const val PERSISTENT_VPN_RUNNING: String = "vpn-running-channel"

        /**
         * Points at the same raw sound resource that CaCertNotifier sets on its builder.
         */
        private fun soundUrl(context: Context)
            = Uri.parse(
            "android.resource://${context.packageName}/raw/core_notification_sound")
    }

    /**
     * Resolved on first access, so it is only fetched once createChannels gets past the version
     * check.
     */
    val notificationManager: NotificationManager by lazy {
        context.getSystemService(android.content.Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * Safe to call repeatedly: the platform treats creating an existing channel ID as an update,
     * which can change its name but leaves importance and sound as first set.
     */
    fun createChannels() {
        // Notification channels are available only in Android 8+
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }

        // CA certificate channel
        val cacertchannel = NotificationChannel(
            CA_CERT_CHANNEL_ID,
            context.getString(R.string.core_channel_ca_cert),
            NotificationManager.IMPORTANCE_DEFAULT)

        // Tagging the sound with the notification usage makes it play on the notification audio
        // stream.
        cacertchannel.setSound(soundUrl(context), AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build())
        notificationManager.createNotificationChannel(cacertchannel)

        // VPN status channel
        val vpnchannel = NotificationChannel(
            VPN_STATUS_CHANNEL_ID,
            context.getString(R.string.core_channel_vpn_connected),
            NotificationManager.IMPORTANCE_MIN)

        vpnchannel.setSound(soundUrl(context), AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build())
        notificationManager.createNotificationChannel(vpnchannel)

        // Update channel
        val updateChannel = NotificationChannel(
            UPDATE_CHANNEL_ID,
            context.getString(R.string.core_channel_update_available),
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            // Lets the launcher show a badge for update notifications.
            setShowBadge(true)
        }
        notificationManager.createNotificationChannel(updateChannel)

        // No custom sound is set here, so this channel uses the system default notification sound.
        val fcmnotificationchannel = NotificationChannel (
                FCM_NOTIFICATIONS,
                context.getString(R.string.core_fcm_channel),
                NotificationManager.IMPORTANCE_HIGH)
        notificationManager.createNotificationChannel(fcmnotificationchannel)

        val widgetChannel = NotificationChannel(
            WIDGET_CHANNEL_ID,
            context.getString(R.string.core_channel_pause_widget),
            NotificationManager.IMPORTANCE_MIN
        )
        notificationManager.createNotificationChannel(widgetChannel)

        val vpnDisabledChannel = NotificationChannel(
            VPN_DISABLED_CHANNEL_ID,
            context.getString(R.string.core_channel_vpn_disabled_notification),
            NotificationManager.IMPORTANCE_HIGH
        )
        notificationManager.createNotificationChannel(vpnDisabledChannel)

        val vpnRunningChannel = NotificationChannel(
            PERSISTENT_VPN_RUNNING,
            context.getString(R.string.core_channel_vpn_running),
            NotificationManager.IMPORTANCE_NONE
        )
        // No launcher badge is shown for the persistent VPN-running channel.
        vpnRunningChannel.setShowBadge(false)
        notificationManager.createNotificationChannel(vpnRunningChannel)
    }
}
