package com.selvolio.android.data.resources

/**
 * Which optional parts of the app a build offers. Every feature is on unless the build turns it off.
 */
data class AppFeatures(
    val referralProgram: Boolean = true,
    val updateSystem: Boolean = true,
    val youtubeSupport: Boolean = true
)
