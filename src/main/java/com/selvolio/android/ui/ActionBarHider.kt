/*
 * Helpers for an activity's action bar: hiding the framework bar, or making the support bar show
 * an up arrow.
 */
package com.selvolio.android.ui

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity

object ActionBarHider {

    fun apply(activity : Activity) {
        // Does nothing when the activity has no framework action bar.
        activity.actionBar?.hide()
    }

    fun setClickableBackButton(activity : AppCompatActivity) {
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        activity.supportActionBar?.setDisplayShowHomeEnabled(true)
    }
}
