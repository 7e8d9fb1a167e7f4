package com.selvolio.android.util

import android.os.Build

object AndroidVersionUtils {
    /**
     * True when SDK_INT is 29 (Android Q) or higher; read once, when the object is first loaded.
     */
    val isAndroidQ = Build.VERSION.SDK_INT >= 29
}
