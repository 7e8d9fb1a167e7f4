/*
 * Sets the activity's recents-screen task description from the app name, the app icon decoded to a
 * bitmap and the given color. Below API level 21 it does nothing.
 */
package com.selvolio.android.util

import android.app.Activity
import android.app.ActivityManager
import android.graphics.BitmapFactory
import android.os.Build

object RecentsStyleUtils {

    fun updateColor(activity: Activity, color: Int) {
        if (Build.VERSION.SDK_INT >= 21) {
            val resourceProvider = activity.getResourceProvider()
            val bitmap = BitmapFactory.decodeResource(activity.resources, resourceProvider.getIcon())
            val taskDescription = ActivityManager.TaskDescription(resourceProvider.getAppName(), bitmap, color)
            activity.setTaskDescription(taskDescription)
        }
    }
}
