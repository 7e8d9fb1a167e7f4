/*
 * A full-screen share overlay with three share buttons and a background that dismisses it. show()
 * adds the view to the activity's content root and fades it in. hide() fades it out and removes
 * the view only after the fade ends. isShowing stops a second add or remove. The shared link
 * starts as a fixed URL chosen by package name and is replaced whenever the referral callback
 * delivers one.
 */
package com.selvolio.android.view

import android.animation.ObjectAnimator
import android.app.Activity
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.selvolio.android.R
import com.selvolio.android.util.ShareUtils
import com.selvolio.android.util.getResourceProvider
import com.selvolio.android.util.main_activity.ReferralManager

class ShareMenuView(private val activity: Activity) : FrameLayout(activity) {
    private var isShowing = false
    private val facebook: View
    private val twitter: View
    private val share: View
    /**
     * This is resolved at construction, so the activity must already have set its content view.
     */
    private val contentView = activity.findViewById<View>(android.R.id.content) as ViewGroup
    /**
     * It is a var because the referral callback replaces it; taps before that share the fallback
     * URL.
     */
    private var link: String

    init {
        val packageName = activity.applicationContext.packageName
        // For any other package, the store details URL is built from the running package name.
        link = if (packageName == "com.addetect.android") {
            "https://share.example/"
        } else {
            "https://play.google.com/store/apps/details?id=$packageName"
        }
        // Matching the parent makes the overlay cover the whole content area once it is added.
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        activity.layoutInflater.inflate(R.layout.core_view_share_menu, this, true)
        facebook = findViewById(R.id.core_facebook)
        facebook.setOnClickListener {
            ShareUtils.shareToFacebook(activity, link)
            hide()
        }
        twitter = findViewById(R.id.core_twitter)
        twitter.setOnClickListener {
            ShareUtils.shareToTwitter(activity, link)
            hide()
        }
        share = findViewById(R.id.core_share)
        share.setOnClickListener {
            ShareUtils.shareGeneric(activity, link)
            hide()
        }
        // Tapping outside the buttons dismisses the menu.
        findViewById<View>(R.id.core_background).setOnClickListener { hide() }
        if (!getResourceProvider(activity).appFeatures.referralProgram) {
            val referralNote = findViewById<View>(R.id.referral_note)
            referralNote.visibility = View.GONE
        }
        ReferralManager.createShareLink(activity) { s -> link = s }
    }

    fun show() {
        // Returning early keeps the view from being added to contentView twice, which would throw.
        if (isShowing) {
            return
        }
        isShowing = true
        contentView.addView(this)
        val fadeIn = ObjectAnimator.ofFloat(this, View.ALPHA, 0f, 1f)
        fadeIn.setDuration(DEFAULT_FADE_ANIMATION_TIME.toLong())
        fadeIn.start()
        PopAnimator(facebook).expand(200)
        PopAnimator(twitter).expand(400)
        PopAnimator(share).expand(600)
    }

    /**
     * Returns false when nothing was showing and true when a fade-out started.
     */
    fun hide(): Boolean {
        if (!isShowing) {
            return false
        }
        val fadeOut = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0f)
        fadeOut.setDuration(DEFAULT_FADE_ANIMATION_TIME.toLong())
        fadeOut.start()
        PopAnimator(facebook).compress()
        PopAnimator(twitter).compress()
        PopAnimator(share).compress()
        // Removal waits for the fade to finish, and isShowing stays true until then, so show() is
        // ignored during the fade.
        Handler().postDelayed({
            contentView.removeView(this@ShareMenuView)
            isShowing = false
        }, DEFAULT_FADE_ANIMATION_TIME.toLong())
        return true
    }

    companion object {
        /**
         * The fade runs 400 ms in both directions and also sets the removal delay.
         */
        var DEFAULT_FADE_ANIMATION_TIME = 400
            private set
    }
}
