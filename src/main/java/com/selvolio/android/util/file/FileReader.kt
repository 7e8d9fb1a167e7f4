/*
 * Reads back a whole `<name>.txt` file from the app's private files directory; a missing file or
 * any read exception gives null instead of throwing.
 */
package com.selvolio.android.util.file

import android.content.Context

import java.io.File

object FileReader {

    fun read(context: Context, fileName: String): String? {
        try {
            return findFile(context, fileName)?.bufferedReader()?.use { it.readText() }
        } catch (e: Exception) {
            return null
        }
    }

    private fun findFile(context: Context, name: String): File? {
        val file = File(context.filesDir, "$name.txt")

        return if (file.exists()) return file else null
    }

}
