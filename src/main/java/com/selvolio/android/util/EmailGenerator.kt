/*
 * Builds the recipient, subject and body of a support email from the resource provider's app name
 * and support address, the Config user id, the app version name and the device maker and model.
 */
package com.selvolio.android.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.selvolio.android.data.Config

class EmailGenerator(private val context: Context) {

    private val provider = getResourceProvider(context)
    private val udid = Config.getInstance(context).userId

    /**
     * Recomputed on each read, so subject and body query the package manager separately; a null
     * versionName becomes empty.
     */
    private val version: String
        get() = try {
            context.packageManager.getPackageInfo(context.applicationContext.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            throw AssertionError(e)
        }

    val to: Array<String> = arrayOf(provider.helpLinks.supportEmail)
    val subject = "" + provider.appName + " Android Support [Account ID: " + udid + ", Build: "+ version +"]"
    val body = """
        Type support request, below:



        ____________________________________________
        DO NOT REMOVE THIS SECTION
        *this is used by our team to help debug issues*
        ${provider.appName} Android: v$version
        Device: ${Build.MANUFACTURER} ${Build.MODEL}
        User ID: $udid
        ____________________________________________
    """.trimIndent()
}
