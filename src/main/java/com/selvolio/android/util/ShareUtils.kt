/*
 * Starts a plain-text share of a link, preceded by the app's formatted email-body string, and
 * records an analytics event for each kind of share. When the target package has a launch intent,
 * the share goes straight to that package, and otherwise a chooser is shown. The Facebook and
 * Twitter variants catch ActivityNotFoundException, so their analytics call still runs, while
 * shareGeneric does not catch it.
 */
package com.selvolio.android.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent

import com.selvolio.android.R
import com.selvolio.android.util.logging.AnalyticsHelper

object ShareUtils {
    private const val FACEBOOK_PACKAGE = "com.facebook.katana"
    private const val TWITTER_PACKAGE = "com.twitter.android"

    fun shareToFacebook(context: Context, link: String) {
        try {
            startShareToPackage(context, FACEBOOK_PACKAGE, link)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }

        AnalyticsHelper.shareToFacebook(context)
    }

    fun shareToTwitter(context: Context, link: String) {
        try {
            startShareToPackage(context, TWITTER_PACKAGE, link)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }

        AnalyticsHelper.shareToTwitter(context)
    }

    fun shareGeneric(context: Context, link: String) {
        startShareToPackage(context, "", link)
        AnalyticsHelper.shareGenerically(context)
    }

    private fun startShareToPackage(context: Context, packageName: String, link: String) {
        // Used only to check that the package has a launch entry; the share intent itself is built
        // separately below.
        val intent = context.packageManager.getLaunchIntentForPackage(packageName)
        val appName = context.getResourceProvider().getAppName()
        val share = Intent()
        share.action = Intent.ACTION_SEND
        share.type = "text/plain"
        share.putExtra(Intent.EXTRA_TITLE, "Try $appName!")
        share.putExtra(Intent.EXTRA_TEXT, "${context.getString(R.string.core_email_body, appName)} $link")
        if (intent != null) {
            share.setPackage(packageName)

            try {
                context.startActivity(share)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }

        } else {
            context.startActivity(Intent.createChooser(share, null))
        }
    }

}
