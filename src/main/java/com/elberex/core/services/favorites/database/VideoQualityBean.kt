package com.elberex.core.services.favorites.database

import java.io.Serializable

/** A favorite video's URLs in standard and high definition. */
class VideoQualityBean(val sd: String?, val hd: String?) : Serializable
