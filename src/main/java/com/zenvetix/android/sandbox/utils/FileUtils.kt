package com.zenvetix.android.sandbox.utils

import java.io.File
import java.io.IOException
import java.util.zip.ZipInputStream

object FileUtils {

    /** Deletes a file or a folder with everything in it; true when nothing is left. */
    fun deleteDir(dir: File?): Boolean {
        return dir == null || !dir.exists() || dir.deleteRecursively()
    }

    /** Renames [file] to [newName] in the same folder; true when it was renamed. */
    fun rename(file: File, newName: String): Boolean {
        return file.renameTo(File(file.parentFile, newName))
    }

    /** Unpacks [zip] into [dir], keeping its folders. */
    @Throws(IOException::class)
    fun unzip(zip: File, dir: File) {
        ZipInputStream(zip.inputStream().buffered()).use { input ->
            var entry = input.nextEntry
            while (entry != null) {
                val target = File(dir, entry.name)
                if (entry.isDirectory) {
                    target.mkdirs()
                } else {
                    target.parentFile?.mkdirs()
                    target.outputStream().use { input.copyTo(it) }
                }
                entry = input.nextEntry
            }
        }
    }
}
