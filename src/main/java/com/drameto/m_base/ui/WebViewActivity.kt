package com.drameto.m_base.ui

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.boost.gametoolboostest.R

/** Shows the page whose address comes in the "url" extra. */
class WebViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        // Without the "url" extra, onCreate returns after setting the layout and the page stays
        // blank.
        findViewById<WebView>(R.id.webView).loadUrl(intent.getStringExtra("url") ?: return)
    }
}
