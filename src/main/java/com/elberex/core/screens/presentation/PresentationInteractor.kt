/*
 * Finds a presentation package's downloaded zip and, on first use, unpacks it into a folder beside
 * the zip.
 */
package com.elberex.core.screens.presentation

import android.content.Context
import com.elberex.core.services.FileDownloadable
import com.elberex.downloadable.AndroidFileHandler
import com.elberex.screens.android.di.AppContext
import com.elberex.screens.types.base.interactor.Interactor
import java.io.File
import java.util.zip.ZipInputStream
import javax.inject.Inject

class PresentationInteractor @Inject constructor(@AppContext private val context: Context) : Interactor() {
    /** The folder the downloaded zip of the package is unpacked to, beside it, once; null when not downloaded. */
    fun unpacked(url: String): File? {
        // Locates the zip where the download handler keeps the file for this URL.
        val zip = AndroidFileHandler.fileOf(context, FileDownloadable(url, 0, ""))
        if (!zip.isFile) return null
        // For example, a zip at .../pkg.zip unpacks to .../pkg.
        val folder = File(zip.parentFile, zip.nameWithoutExtension)
        // An existing folder counts as already unpacked, so it is not extracted again. Directory
        // entries are skipped, and each file's parent folders are made as the file is written.
        if (!folder.exists()) ZipInputStream(zip.inputStream()).use { input ->
            generateSequence { input.nextEntry }.filterNot { it.isDirectory }.forEach {
                File(folder, it.name).apply { parentFile!!.mkdirs() }.outputStream().use { out -> input.copyTo(out) }
            }
        }
        return folder
    }
}
