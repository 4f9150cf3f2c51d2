/*
 * Shows a SCORM package in a WebView and links it to the presenter through a JavaScript object
 * named appInterface. The page reads saved progress with getMessage, reports progress with
 * postMessage and signals the end with onFinish. A back press asks the page to finish rather than
 * closing the screen directly.
 */
package com.elberex.core.screens.presentation.scorm

import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.elberex.core.R
import com.elberex.core.app.BaseApp
import com.elberex.core.providers.ScormStatusProvider
import com.elberex.core.screens.presentation.PresentationAndroidView

class ScormAndroidView : PresentationAndroidView<ScormAndroidView, ScormPresenter>() {

    override fun bindView(view: View) {
        root.findViewById<WebView>(R.id.web_layout).apply {
            // Allow the local content to use file access, JavaScript and DOM storage; its
            // scripts may not read other files or reach other origins
            settings.allowUniversalAccessFromFileURLs = false
            settings.allowFileAccessFromFileURLs = false
            settings.allowFileAccess = true
            settings.allowContentAccess = true
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
        }

        super.bindView(view)
    }

    /**
     * Android makes an added interface visible to page scripts only after the next page load, so
     * this call must come before the content loads.
     */
    fun registerWebListener(data: String?) {
        root.findViewById<WebView>(R.id.web_layout).addJavascriptInterface(
            WebAppInterface(
                data,
                presenter
            ),
            "appInterface"
        )
    }

    class WebAppInterface(
        private val data: String?,
        private val presenter: ScormPresenter
    ) {
        private val scormStatusProvider: ScormStatusProvider

        /**
         * Holds the data field from the latest postMessage, so getMessage returns this session's
         * progress ahead of the initial data.
         */
        private var changedData: String? = null

        init {
            val application = BaseApp.getApplication()
            scormStatusProvider = application.assembly.getInstance(
                ScormStatusProvider::class.java
            )
        }

        @JavascriptInterface
        fun postMessage(message: String) {
            changedData = scormStatusProvider.getDataField(message)
            presenter.onScormProgressChanged(message)
        }

        @JavascriptInterface
        fun getMessage(): String {
            val data = changedData ?: data

            // If nothing has been posted and there is no initial data, the page gets an empty JSON
            // object.
            return data ?: "{}"
        }

        @JavascriptInterface
        fun onFinish() {
            presenter.onFinish()
        }
    }

    /** Back asks the package to finish; its onFinish closes the screen. */
    override fun onBackPressed(): Boolean {
        finishScorm()
        return true
    }

    fun finishScorm() {
        // Runs the page's ssla.finish function; the back press counts as handled even if the page
        // never responds.
        root.findViewById<WebView>(R.id.web_layout).loadUrl(
            "javascript:ssla.finish()"
        )
    }

}
