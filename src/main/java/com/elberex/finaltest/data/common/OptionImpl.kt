package com.elberex.finaltest.data.common

import com.elberex.commonresources.data.api.Image
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** An answer option of a question; an image answer is a picture to choose. */
class OptionImpl(
    val id: Int,
    @SerializedName("image_answer")
    val imageAnswer: Image? = null
) : Serializable
