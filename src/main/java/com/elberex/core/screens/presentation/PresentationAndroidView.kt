/*
 * Hosts the WebView that the presentation presenters load package pages into.
 */
package com.elberex.core.screens.presentation

import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.elberex.core.R
import com.elberex.core.bind
import com.elberex.screens.types.base.view.AndroidView

/** A screen of one WebView (web_layout) that shows a web package's pages. */
abstract class PresentationAndroidView<V : PresentationAndroidView<V, P>, P> : AndroidView<P>() {
    private val webView by bind<WebView>(R.id.web_layout)

    override fun getLayoutId() = R.layout.screen_presentation

    override fun bindView(view: View) {
        // A plain WebViewClient keeps the links a page follows inside this WebView instead of
        // handing them to a browser.
        webView.webViewClient = WebViewClient()
    }

    fun openUrl(url: String) = webView.loadUrl(url)
}
