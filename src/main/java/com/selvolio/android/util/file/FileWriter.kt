package com.selvolio.android.util.file

import android.content.Context

import java.io.File

object FileWriter {

    fun write(context: Context, fileName: String, contents: String) {
        try {
            // Overwrites, so the file holds only the last contents written. Any failure is dropped
            // silently.
            createFile(context, fileName).writeText(contents)
        } catch (ignored: Exception) { }
    }

    private fun createFile(context: Context, name: String): File {
        val path = context.filesDir.apply { mkdirs() }
        val file = File(path, "$name.txt")

        try {
            file.createNewFile()
        } catch (ignored: Exception) { }

        return file
    }
}
