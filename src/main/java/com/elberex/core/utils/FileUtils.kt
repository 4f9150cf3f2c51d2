/*
 * Turns picked uris into files and reads names and sizes from paths.
 */
package com.elberex.core.utils

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File

object FileUtils {
    /** The file behind a file: or content: uri; content is copied into the cache first. */
    fun getFile(context: Context, uri: Uri): File {
        if (uri.scheme == "file") return File(uri.path!!)
        // The name comes from the provider's DISPLAY_NAME, else the uri's last path segment, else
        // "file"; a later pick with the same name overwrites the earlier copy.
        val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null } ?: uri.lastPathSegment ?: "file"
        val file = File(context.cacheDir, "picked/$name").apply { parentFile?.mkdirs() }
        context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file
    }

    /**
     * "docs/a.pdf" gives "a.pdf"; a path without a slash comes back whole.
     */
    fun getName(path: String): String = path.substringAfterLast('/')

    fun getSizeInBytes(path: String): Long = File(path).length()
}
