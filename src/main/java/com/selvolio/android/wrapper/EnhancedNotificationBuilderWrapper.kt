/*
 * Collects notification settings through chained setters, each storing one value and returning the
 * same instance, then turns them into a Notification in build(). build() uses the platform
 * Notification.Builder on API 24 and above and NotificationCompat.Builder below that. It copies
 * only the values that were set: null fields and the Int.MIN_VALUE sentinel are skipped, while
 * autoCancel is always applied. build() reads the fields without resetting them, so the same
 * instance can be built more than once.
 */
package com.selvolio.android.wrapper

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

class EnhancedNotificationBuilderWrapper(
    private val context: Context,
    private val notificationChannelId: String
) {
    private var contentIntent: PendingIntent? = null
    private var deleteIntent: PendingIntent? = null
    /**
     * Int.MIN_VALUE marks priority and smallIcon as unset, so build() leaves them at the builder's
     * defaults. Passing Int.MIN_VALUE to a setter has the same effect as never calling it.
     */
    private var priority = Int.MIN_VALUE
    private var smallIcon = Int.MIN_VALUE
    private var largeIcon: Bitmap? = null
    private var customContentView: RemoteViews? = null
    private var customBigContentView: RemoteViews? = null
    /**
     * Unlike the other options, autoCancel has no unset state; build() always passes it, false by
     * default.
     */
    private var autoCancel = false
    private var sound: Uri? = null
    private var vibrate: LongArray? = null
    private var style: Notification.Style? = null

    fun setContentIntent(intent: PendingIntent): EnhancedNotificationBuilderWrapper {
        contentIntent = intent
        return this
    }

    fun setDeleteIntent(intent: PendingIntent): EnhancedNotificationBuilderWrapper {
        deleteIntent = intent
        return this
    }

    fun setPriority(priority: Int): EnhancedNotificationBuilderWrapper {
        this.priority = priority
        return this
    }

    fun setSmallIcon(smallIconRes: Int): EnhancedNotificationBuilderWrapper {
        smallIcon = smallIconRes
        return this
    }

    fun setLargeIcon(icon: Bitmap): EnhancedNotificationBuilderWrapper {
        largeIcon = icon
        return this
    }

    fun setCustomContentView(contentView: RemoteViews): EnhancedNotificationBuilderWrapper {
        customContentView = contentView
        return this
    }

    fun setCustomBigContentView(bigContentView: RemoteViews): EnhancedNotificationBuilderWrapper {
        customBigContentView = bigContentView
        return this
    }

    fun setAutoCancel(autoCancel: Boolean): EnhancedNotificationBuilderWrapper {
        this.autoCancel = autoCancel
        return this
    }

    /**
     * The string is parsed with Uri.parse when this setter is called, not at build time.
     */
    fun setSound(sound: String): EnhancedNotificationBuilderWrapper {
        this.sound = Uri.parse(sound)
        return this
    }

    fun setVibrate(vibrate: LongArray): EnhancedNotificationBuilderWrapper {
        this.vibrate = vibrate
        return this
    }

    fun setStyle(style: Notification.Style): EnhancedNotificationBuilderWrapper {
        this.style = style
        return this
    }

    fun build(): Notification {
        val notification: Notification
        // The platform builder is used from API 24, where setCustomContentView and
        // setCustomBigContentView exist on Notification.Builder.
        if (Build.VERSION.SDK_INT >= 24) {
            val builder = Notification.Builder(
                context
            )
            // Notification channels exist only from API 26, so the channel id is set only there;
            // on API 24 and 25 no channel id is passed.
            if (Build.VERSION.SDK_INT >= 26) {
                builder.setChannelId(notificationChannelId)
            }
            if (contentIntent != null) {
                builder.setContentIntent(contentIntent)
            }
            if (deleteIntent != null) {
                builder.setDeleteIntent(deleteIntent)
            }
            if (smallIcon != Int.MIN_VALUE) {
                builder.setSmallIcon(smallIcon)
            }
            if (priority != Int.MIN_VALUE) {
                builder.setPriority(priority)
            }
            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon)
            }
            if (customContentView != null) {
                builder.setCustomContentView(customContentView)
            }
            if (customBigContentView != null) {
                builder.setCustomBigContentView(customBigContentView)
            }
            if (sound != null) {
                builder.setSound(sound)
            }
            if (vibrate != null) {
                builder.setVibrate(vibrate)
            }
            // The style is applied only in this branch; the NotificationCompat branch below does
            // not pass it on.
            if (style != null) {
                builder.setStyle(style)
            }
            builder.setAutoCancel(autoCancel)
            notification = builder.build()
        } else {
            val builder =
                NotificationCompat.Builder(
                    context
                )
            // NotificationCompat accepts the channel id on every API level, so no version check is
            // needed here.
            builder.setChannelId(notificationChannelId)
            if (contentIntent != null) {
                builder.setContentIntent(contentIntent)
            }
            if (deleteIntent != null) {
                builder.setDeleteIntent(deleteIntent)
            }
            if (smallIcon != Int.MIN_VALUE) {
                builder.setSmallIcon(smallIcon)
            }
            if (priority != Int.MIN_VALUE) {
                // This is Kotlin property syntax for NotificationCompat's setPriority; the stored
                // value goes to the builder unchanged.
                builder.priority = priority
            }
            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon)
            }
            if (customContentView != null) {
                builder.setCustomContentView(customContentView)
            }
            if (customBigContentView != null) {
                builder.setCustomBigContentView(customBigContentView)
            }
            if (sound != null) {
                builder.setSound(sound)
            }
            if (vibrate != null) {
                builder.setVibrate(vibrate)
            }
            builder.setAutoCancel(autoCancel)
            notification = builder.build()
        }
        return notification
    }
}
