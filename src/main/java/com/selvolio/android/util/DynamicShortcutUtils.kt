/*
 * Publishes one dynamic launcher shortcut that mirrors the VPN state in Config: resume when
 * paused, pause when running, enable when off. buildDynamicShortcuts picks the intent, label and
 * icon, then hands a single ShortcutInfo to the lazily fetched ShortcutManager. Icons come from
 * generateBitmap, which paints a drawable over a solid square; createIcon then wraps that as an
 * adaptive icon on API 26 and up, or clips it to a circle below that.
 */
package com.selvolio.android.util

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build.VERSION.SDK_INT
import com.selvolio.android.R
import com.selvolio.android.data.Config
import com.selvolio.android.ui.PauseVpnActivity
import com.selvolio.android.util.vpn.VpnPauseExpirationCheck

class DynamicShortcutUtils(private val context: Context, private val config: Config) {

    /**
     * Fetched on first use, which only happens after buildDynamicShortcuts has passed its API 25
     * check, the level the shortcut service needs.
     */
    private val manager by lazy { context.getSystemService(Context.SHORTCUT_SERVICE) as ShortcutManager }

    constructor(context: Context) : this(context, Config.getInstance(context))

    fun buildDynamicShortcuts() {
        if (SDK_INT < 25) return
        if (context.packageName == null) return // defensive

        val conversationCategory = HashSet<String>()
        conversationCategory.add(ShortcutInfo.SHORTCUT_CATEGORY_CONVERSATION)

        val packageManager = context.packageManager

        val builder: ShortcutInfo.Builder
        if (config.isVpnOn) {
            // Paused and running states both use PAUSE_SHORTCUT_ID; if the package has no launch
            // intent, the method returns without touching existing shortcuts.
            if (VpnPauseExpirationCheck.isPaused(config)) {
                // if the vpn is paused
                // set shortcut for unpausing by launching the app with the start uri
                val shortcutIntent = packageManager.getLaunchIntentForPackage(context.packageName) ?: return
                shortcutIntent.data = Uri.parse(START_VPN_URI)
                builder = ShortcutInfo.Builder(context, PAUSE_SHORTCUT_ID)
                    .setShortLabel(context.getString(R.string.core_shortcut_unpause_vpn))
                    .setIcon(getIcon(R.drawable.core_ic_shortcut_play))
                    .setIntent(shortcutIntent)
            } else {
                // if the vpn is on and not paused
                // set shortcut for pausing
                val intent = Intent(context, PauseVpnActivity::class.java)
                // Shortcut intents must carry an action; the launch intents used in the other
                // branches already have one.
                intent.action = Intent.ACTION_VIEW
                builder = ShortcutInfo.Builder(context, PAUSE_SHORTCUT_ID)
                    .setShortLabel(context.getString(R.string.core_shortcut_pause_vpn))
                    .setIcon(getIcon(R.drawable.core_ic_shortcut_pause))
                    .setIntent(intent)
            }
        } else {
            // if the vpn is off
            // set shortcut for launching the app with the start uri
            val shortcutIntent = packageManager.getLaunchIntentForPackage(context.packageName) ?: return
            shortcutIntent.data = Uri.parse(START_VPN_URI)
            builder = ShortcutInfo.Builder(context, ENABLE_SHORTCUT_ID)
                .setShortLabel(context.getString(R.string.core_shortcut_enable_vpn))
                .setIcon(getIcon(R.drawable.core_ic_shortcut_enable_vpn))
                .setIntent(shortcutIntent)
        }

        // An exception from building or setting the shortcut is swallowed and the method simply
        // ends.
        try {
            // set the dynamic shortcut
            // this replaces any dynamic shortcuts set before
            manager.dynamicShortcuts = listOf(builder.setRank(1).setCategories(conversationCategory).build())
        } catch (ignored: Exception) {
        }

    }

    private fun getIcon(res: Int): Icon? {
        return if (SDK_INT >= 23) {
            createIcon(generateBitmap(res))
        } else {
            null
        }
    }

    private fun createIcon(bitmap: Bitmap): Icon {
        // On API 26 and up the whole square becomes an adaptive icon that the launcher masks
        // itself; lower levels get a circle-clipped bitmap.
        return if (SDK_INT >= 26) {
            Icon.createWithAdaptiveBitmap(bitmap)
        } else {
            Icon.createWithBitmap(clipToCircle(bitmap))
        }
    }

    /**
     * 72 is read as density pixels and converted to pixels, e.g. 144 by 144 at density 2.0; the
     * decoded drawable is drawn unscaled at the top-left over a fixed background color.
     */
    private fun generateBitmap(res: Int): Bitmap {
        val icon = BitmapFactory.decodeResource(context.resources, res)

        val backgroundColor = Color.parseColor("#f5f5f5")
        val sizePx = 72.toDp(context)

        // If allocation fails, a half-size square is tried once, e.g. 72 instead of 144 pixels; a
        // second failure propagates.
        var adaptiveIcon = try {
            Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
        } catch (ignored: Throwable) {
            // if there's an exception, try with it pre-reduced by half
            Bitmap.createBitmap(sizePx / 2, sizePx / 2, Bitmap.Config.ARGB_8888)
        }

        val canvas = Canvas(adaptiveIcon)
        canvas.drawColor(backgroundColor)

        canvas.drawBitmap(icon, 0f, 0f, Paint())

        return adaptiveIcon
    }

    /**
     * Copies the bitmap through a circular clip path into a new bitmap of the same size, then
     * recycles the input, so callers must not use the bitmap they passed in afterwards.
     */
    private fun clipToCircle(bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height = bitmap.height

        val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        val circlePath = Path()
        circlePath.addCircle((width / 2).toFloat(), (height / 2).toFloat(), Math.min(width, height / 2).toFloat(), Path.Direction.CCW)

        val canvas = Canvas(output)
        canvas.clipPath(circlePath)
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        bitmap.recycle()

        return output
    }

    companion object {

        /**
         * The enable shortcut uses the other id; START_VPN_URI is set as data on the app's launch
         * intent.
         */
        val PAUSE_SHORTCUT_ID = "shortcut-pause"
        val ENABLE_SHORTCUT_ID = "shortcut-enable"
        val START_VPN_URI = "https://vpn-app.example/enable"

    }
}
