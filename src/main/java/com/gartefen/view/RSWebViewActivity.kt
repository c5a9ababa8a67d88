/*
 * Shows one web page inside the app, taking its URL and toolbar title from the intent extras named
 * in the companion object. onCreate styles the progress bar, turns on script, storage and pinch
 * zoom, and installs a client that shows the bar while a page loads and hides it once loading
 * finishes. That client also toasts load errors and keeps only http and https navigation inside
 * the view. The progress bar must be looked up before the client is installed and the URL is
 * loaded, because the client's callbacks dereference it.
 */
package com.gartefen.view

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast
import com.gartefen.R

class RSWebViewActivity : RSBaseActivity() {

    /**
     * Callers put the URL and the title under these keys when starting this activity.
     */
    companion object {

        const val INTENT_WEB_URL = "webURL"
        const val INTENT_WEB_PAGE_TITLE = "pageTitle"
    }

    private var mWebView: WebView? = null
    private var mProgressView: ProgressBar? = null

    /**
     * Null when the launching intent has no URL extra.
     */
    private var baseURL: String? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.rs_activity_web_view)

        baseURL = intent.getStringExtra(INTENT_WEB_URL)

        setupToolbar(intent.getStringExtra(INTENT_WEB_PAGE_TITLE))

        mProgressView = findViewById(R.id.web_view_loading)

        // If the progress drawables cannot be tinted, the exception is swallowed and the bar keeps
        // its default look.
        try {
            mProgressView!!.indeterminateDrawable.setColorFilter(RSApplication.getActionColor(), PorterDuff.Mode.MULTIPLY)
            mProgressView!!.progressDrawable.setColorFilter(RSApplication.getPrimaryColorStd(), PorterDuff.Mode.MULTIPLY)
            // Stretches the bar to 2.5 times its height.
            mProgressView!!.scaleY = 2.5f
        } catch (e: Exception) {
        }

        mWebView = findViewById(R.id.webViewGeneric)
        mWebView!!.webViewClient = WebViewClient()
        val webSettings = mWebView!!.settings

        // Script, DOM storage and script-opened windows are enabled for pages that depend on them.
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        // Pinch zoom works, but the on-screen zoom buttons stay hidden.
        webSettings.displayZoomControls = false

        mWebView!!.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                mProgressView!!.visibility = View.GONE
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                mProgressView!!.visibility = View.VISIBLE
            }

            // The toast uses the application context and shows the error's description text.
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                Toast.makeText(RSApplication.getInstance(), error?.description, Toast.LENGTH_SHORT).show()
            }

            // Returning false lets the WebView load the URL itself; returning true means the link
            // was handled elsewhere.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url = request!!.url
                if (url.scheme == "http" || url.scheme == "https") {
                    return false
                } else {
                    // Non-web links (phone, mail and the like) are handed to whichever app can view them
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, url)
                        // For example, a tel: link becomes an ACTION_VIEW intent; if no app can
                        // open it, startActivity throws, and the catch returns false so the
                        // WebView handles it.
                        startActivity(intent)
                        return true
                    } catch (e: Exception) {
                        return false
                    }

                }
            }
        }

        // Loading starts only after the client is set, so its onPageStarted callback shows the
        // progress bar for this first page.
        mWebView!!.loadUrl(baseURL)
        // The soft keyboard stays hidden when the screen opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }
}
