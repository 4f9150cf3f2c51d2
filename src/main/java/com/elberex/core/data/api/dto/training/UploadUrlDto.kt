package com.elberex.core.data.api.dto.training

import com.google.gson.annotations.SerializedName

/** A build of the app that the server offers: the APK's URL and its size in bytes. */
class UploadUrlDto {
    var url: String? = null

    @SerializedName("file_size")
    var fileSize: Long? = null
}
