package app.util

import java.io.File

fun File.deleteFilesInDirectory() {
    try {
        if (exists() && isDirectory) {
            // Only direct children are touched, and delete results are ignored.
            listFiles()!!.forEach { file ->
                file.delete() // Verwijder elk bestand in de directory
            }
        }
    } catch (e: Exception) {
        // Errors are printed, never thrown to the caller.
        e.printStackTrace()
    }
}
