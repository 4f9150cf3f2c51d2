package com.elberex.commonresources.views

import android.content.Context
import android.graphics.BitmapFactory
import androidx.appcompat.widget.AppCompatImageView
import com.elberex.commonresources.data.api.Image
import com.elberex.core.R
import java.io.File

/** An image of the platform: a file on the device is shown, anything else shows the document icon. */
class ElberexImageComponentView(context: Context) : AppCompatImageView(context) {
    fun setImage(image: Image) {
        val file = image.origin?.url?.let { File(it) }
        val bitmap = file?.takeIf { it.isFile }?.let { BitmapFactory.decodeFile(it.path) }
        if (bitmap != null) setImageBitmap(bitmap) else setImage(R.drawable.ic_material_document_bg_light)
    }

    fun setImage(resource: Int) = setImageResource(resource)
}
