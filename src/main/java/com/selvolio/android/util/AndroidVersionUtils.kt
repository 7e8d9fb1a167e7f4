package com.selvolio.android.util

import android.os.Build

object AndroidVersionUtils {
    /**
     * True only when SDK_INT is 30 or higher; read once, when the object is first loaded.
     */
    val isAndroidQ = Build.VERSION.SDK_INT > 29
}
