/*
 * Starts camera, gallery, file and scanner activities and turns their results into a file path or
 * a barcode. A camera capture first creates a cache file and remembers its path, which the result
 * for that request code returns. Gallery and file picks are copied into the cache through
 * FileUtils.getFile, and a scan's text goes to the callback stored by scanBarcode.
 */
package com.elberex.core.utils

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File

/**
 * Gets a file for an answer from the camera, the gallery or the device's files, and a barcode from
 * a scanner app; getActivityResult reads what came back.
 */
class TakeImageHelper {
    /**
     * Only the last capture is remembered, so starting a second before the first returns makes
     * both results give the second path.
     */
    private var capturedPath: String? = null
    private var barcodeCallback: ((String) -> Unit)? = null

    fun takePhoto(activity: Activity) = capture(activity, MediaStore.ACTION_IMAGE_CAPTURE, "jpg", PHOTO)

    fun makeVideo(activity: Activity) = capture(activity, MediaStore.ACTION_VIDEO_CAPTURE, "mp4", VIDEO)

    fun takeFromGallery(activity: Activity) =
        activity.startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), GALLERY)

    fun takeFile(activity: Activity) = activity.startActivityForResult(
        Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), FILE)

    fun scanBarcode(activity: Activity, callback: (String) -> Unit) {
        barcodeCallback = callback
        activity.startActivityForResult(Intent(SCAN_ACTION), SCAN)
    }

    private fun capture(activity: Activity, action: String, extension: String, requestCode: Int) {
        val file = File(activity.cacheDir, "camera/${System.currentTimeMillis()}.$extension")
        file.parentFile?.mkdirs()
        capturedPath = file.path
        // The uri needs a FileProvider with the package name plus ".files" as authority; the write
        // grant lets the camera app fill the file.
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".files", file)
        activity.startActivityForResult(Intent(action).putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), requestCode)
    }

    /** The path of the file that came back; a scanned barcode goes to scanBarcode's callback instead. */
    fun getActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): String? {
        // A cancelled or failed activity gives null whatever the request code.
        if (resultCode != Activity.RESULT_OK) return null
        return when (requestCode) {
            PHOTO, VIDEO -> capturedPath
            GALLERY, FILE -> data?.data?.let { FileUtils.getFile(activity, it).path }
            SCAN -> {
                data?.getStringExtra(SCAN_RESULT)?.let { barcodeCallback?.invoke(it) }
                null
            }
            else -> null
        }
    }

    companion object {
        const val SCAN_ACTION = "com.google.zxing.client.android.SCAN"
        const val SCAN_RESULT = "SCAN_RESULT"
        /**
         * Distinct request codes let getActivityResult tell the five requests apart; any other
         * code gives null.
         */
        private const val PHOTO = 7101
        private const val VIDEO = 7102
        private const val GALLERY = 7103
        private const val FILE = 7104
        private const val SCAN = 7105
    }
}
