package com.elberex.core.view.image

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.elberex.commonresources.data.api.Image
import com.elberex.core.R
import com.elberex.core.app.BaseApp
import okhttp3.OkHttpClient
import okhttp3.Request
import kotlin.concurrent.thread

/**
 * Shows an image of the platform, fetched in the background; the placeholder until it comes, and when
 * there is none or it fails. The image that it already shows or is loading is not fetched again.
 */
class ElberexImageView(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    private var url: String? = null
    private var isSet = false

    fun setImage(image: Image?, placeholder: Int = R.drawable.image_placeholder) = setImage(image?.url, placeholder)

    fun setImage(url: String?, placeholder: Int = R.drawable.image_placeholder) {
        if (isSet && url == this.url) return
        this.url = url
        isSet = true
        setImageResource(placeholder)
        url ?: return
        val client = BaseApp.getApplication().assembly.getInstance(OkHttpClient::class.java)
        thread {
            val bitmap = runCatching {
                client.newCall(Request.Builder().url(url).build()).execute().use {
                    BitmapFactory.decodeStream(it.body()!!.byteStream())
                }
            }.getOrNull() ?: return@thread
            post { if (this.url == url) setImageBitmap(bitmap) }
        }
    }
}
