/*
 * Generates a random UUID once, stores it in a file under the app's files directory, and returns
 * that file's content on every call.
 */
package com.selvolio.android.data

import android.content.Context
import java.io.File
import java.util.UUID

/**
 * The id of this installation ("udid"): made once, at the first call, and kept in a file of the
 * app's own, so it stays the same across starts until the app is removed.
 */
class Installation private constructor(private val file: File) {
    /** Synchronized on the class, so two first calls cannot write two ids. */
    fun id(): String = synchronized(Installation::class.java) {
        if (!file.exists()) {
            file.writeText(UUID.randomUUID().toString())
        }
        // Always read from the file, even right after writing, so every caller gets the stored
        // text.
        file.readText()
    }

    companion object {
        private const val FILE_NAME = "INSTALLATION"
        @JvmStatic
        fun getInstance(context: Context): Installation = Installation(File(context.applicationContext.filesDir, FILE_NAME))
    }
}
