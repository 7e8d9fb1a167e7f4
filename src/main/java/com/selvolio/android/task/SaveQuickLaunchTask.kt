/*
 * Adds an app as the first quick-launch entry on a worker thread. doInBackground moves every
 * stored entry down one rank, renders the app icon to a PNG in the files directory and exposes it
 * through a FileProvider content URI. It then saves a rank-0 entry pointing at that URI, and
 * onPostExecute runs the saved callback. A Context must be the first execute argument.
 */
package com.selvolio.android.task

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.AsyncTask
import androidx.core.content.FileProvider
import com.selvolio.android.data.db.QuickLaunch
import com.selvolio.android.data.db.VpnDatabase
import com.selvolio.android.data.quick_launch.App
import java.io.File
import java.io.FileOutputStream

class SaveQuickLaunchTask(
    private val app: App,
    private val saved: () -> Unit
) : AsyncTask<Context, Void, Boolean>() {

    override fun doInBackground(vararg args: Context): Boolean {
        val context = args[0]
        VpnDatabase.getInstance(context)
            .quickLaunchDao().also {
                // Existing entries move down one rank so the new entry takes rank 0
                it.list().toMutableList().also { entries ->
                    for (entry in entries) {
                        // Ranks 0, 1 and 2 become 1, 2 and 3 before the new entry is saved at 0.
                        entry.rank += 1
                    }

                    it.update(entries)
                }

                createQuickLaunch(context, app)?.let { entry ->
                    it.save(entry)
                }
            }

        // The result is always true.
        return true
    }

    override fun onPostExecute(result: Boolean) {
        saved.invoke()
    }

    private fun createQuickLaunch(context: Context, app: App): QuickLaunch? {
        return try {
            QuickLaunch(
                name = app.label,
                packageName = app.packageName,
                iconUri = saveIcon(context, app.icon).toString(),
                rank = 0,
                fallbackUrl = "https://play.google.com/store/apps/details?id=${app.packageName}"
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        }
    }

    private fun saveIcon(context: Context, icon: Drawable): Uri {
        return try {
            // The bitmap takes the drawable's intrinsic size, and setBounds fits the drawable to
            // that canvas so the whole bitmap is filled.
            val bitmap = Bitmap.createBitmap(
                icon.intrinsicWidth,
                icon.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            ).also {
                Canvas(it).also { canvas ->
                    icon.setBounds(0, 0, canvas.width, canvas.height)
                    icon.draw(canvas)
                }
            }

            // The millisecond timestamp gives each saved icon its own file name.
            val file = File(
                context.filesDir,
                "app-${System.currentTimeMillis()}.png"
            )
            if (!file.exists()) {
                file.createNewFile()
            }

            FileOutputStream(file).use { stream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            }

            createContentUri(context, file)
        } catch (ex: Exception) {
            ex.printStackTrace()

            // Any failure while rendering or writing the icon yields Uri.EMPTY, and the entry is
            // still created with it.
            return Uri.EMPTY
        }
    }

    private fun createContentUri(context: Context, file: File): Uri {
        return try {
            // The authority must match a declared FileProvider whose paths cover this file,
            // otherwise getUriForFile throws IllegalArgumentException.
            FileProvider.getUriForFile(
                context,
                context.packageName + ".provider",
                file
            )
        } catch (ex: IllegalArgumentException) {
            ex.printStackTrace()

            return Uri.EMPTY
        }
    }
}
