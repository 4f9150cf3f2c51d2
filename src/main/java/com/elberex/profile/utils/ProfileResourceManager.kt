/*
 * Formats the profile's download status texts from string resources, with one method per state:
 * ready to download, downloading, paused, in the queue and downloaded. Some states have SD and HD
 * variants. Sizes arrive already formatted as text and are only put into the template.
 */
package com.elberex.profile.utils

import android.content.Context
import com.elberex.R
import com.elberex.screens.android.di.AppContext
import javax.inject.Inject

/** The texts of the profile's downloads list; sizes come readable ("2 MB"). */
class ProfileResourceManager @Inject constructor(@AppContext private val context: Context) {
    fun getDownloadString(size: String) = context.getString(R.string.profile_download, size)

    /**
     * Both arguments go into the template in this order: the part downloaded first, then the whole
     * size.
     */
    fun getDownloadingString(downloaded: String, size: String) = context.getString(R.string.profile_downloading, downloaded, size)

    fun getDownloadingHdString(downloaded: String, size: String) = context.getString(R.string.profile_downloading_hd, downloaded, size)

    fun getDownloadPausedSdString(downloaded: String, size: String) = context.getString(R.string.profile_paused, downloaded, size)

    fun getDownloadPausedHdString(downloaded: String, size: String) = context.getString(R.string.profile_paused_hd, downloaded, size)

    fun getDownloadInQueueString(size: String) = context.getString(R.string.profile_in_queue, size)

    fun getDownloadedString(size: String) = context.getString(R.string.profile_downloaded, size)

    fun getDownloadedSdString(size: String) = context.getString(R.string.profile_downloaded_sd, size)

    fun getDownloadedHdString(size: String) = context.getString(R.string.profile_downloaded_hd, size)
}
