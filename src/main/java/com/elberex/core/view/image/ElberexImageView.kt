package com.elberex.core.view.image

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.elberex.commonresources.data.api.Image
import com.elberex.core.app.BaseApp
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/** An image of the platform, loaded in the background; the layout's drawable shows until then. */
class ElberexImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    fun setImage(image: Image?) {
        val url = image?.origin?.url ?: return
        BaseApp.getApplication().assembly.getInstance(OkHttpClient::class.java)
            .newCall(Request.Builder().url(url).build()).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {}

                override fun onResponse(call: Call, response: Response) {
                    val bitmap = response.body()?.use { BitmapFactory.decodeStream(it.byteStream()) } ?: return
                    post { setImageBitmap(bitmap) }
                }
            })
    }
}
