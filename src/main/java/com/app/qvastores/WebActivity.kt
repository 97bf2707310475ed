package com.app.qvastores

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView

/**
 * Loads the "url" extra of the intent that starts it, and of each new intent.
 */
class WebActivity : Activity() {

    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        setContentView(webView)
        cargarUrl(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        cargarUrl(intent)
    }

    private fun cargarUrl(intent: Intent) {
        // An intent without a "url" extra loads nothing, so the page already shown stays.
        intent.getStringExtra("url")?.let { webView.loadUrl(it) }
    }
}
