package com.elberex.core.services

import com.elberex.downloadable.Downloadable

/** A download that comes in several video qualities ("sd", "hd"); quality is the one chosen. */
interface QualityDownloadable : Downloadable {
    var quality: String
    val qualities: List<String>

    fun getForQuality(quality: String): Downloadable
}
