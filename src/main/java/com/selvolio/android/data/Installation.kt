package com.selvolio.android.data

import android.content.Context
import java.io.File
import java.util.UUID

/**
 * The id of this installation ("udid"): made once, at the first call, and kept in a file of the
 * app's own, so it stays the same across starts until the app is removed.
 */
class Installation private constructor(private val file: File) {
    private var id: String? = null

    @Synchronized
    fun id(): String {
        id?.let { return it }
        if (!file.exists()) {
            file.writeText(UUID.randomUUID().toString())
        }
        return file.readText().also { id = it }
    }

    companion object {
        private const val FILE_NAME = "INSTALLATION"
        private var instance: Installation? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): Installation {
            return instance ?: Installation(File(context.applicationContext.filesDir, FILE_NAME)).also { instance = it }
        }
    }
}
