/*
 * Displays one article as local HTML in a WebView and routes every link tap and every page-load
 * start and finish to callbacks supplied with that article. The settings applied at construction
 * enable scripts and storage, disable file access, and scale text zoom from resource font sizes
 * and the system font scale. loadArticle stores the callbacks before loading, and the inner client
 * reads the current fields, so it reports to them. An optional offscreen bitmap copy of the
 * visible area can be kept while drawing and is released on destroy.
 */
package com.melvinia.beacon.internal.domain.article

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.melvinia.beacon.internal.core.model.BeaconArticle
import com.melvinia.beacon.ui.R

internal class BeaconArticleWebView
constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WebView(context, attrs) {

    // These default to no-op lambdas, so the client can call them before loadArticle has supplied
    // real ones.
    private var linkClickListener: (String) -> Unit = DefaultLinkClickListener.instance
    private var loadingListener: (Boolean) -> Unit = DefaultLoadingListener.instance

    // Relative URLs in the article HTML resolve against this origin.
    private val baseUrl = "https://articles.example"
    private val htmlBuilder = ArticleHtmlBuilder()
    val viewportWidth = resources.getInteger(R.integer.hs_beacon_conversation_webview_viewport_px)

    init {
        setupWebSettings(ArticleWebViewClient())
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun setupWebSettings(client: WebViewClient) {
        settings.run {
            javaScriptEnabled = true
            setAppCacheEnabled(true)
            databaseEnabled = true
            domStorageEnabled = true
            blockNetworkImage = false
            allowFileAccess = false
            layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
            // These values feed the textZoom line below, where the integer part runs first and
            // truncates. With textZoom 100, desired 17 and unstyled 12, 1700 / 12 gives 141; a
            // font scale of 1.15 then yields 162.15, which is stored as 162.
            val systemFontScale =
                resources.configuration.fontScale
            val unstyledArticleFontSize =
                resources.getInteger(
                    R.integer.hs_beacon_conversation_unstyled_font_size_px
                )
            val desiredArticleFontSize =
                resources.getInteger(
                    R.integer.hs_beacon_conversation_desired_font_size_px
                )
            // Scales the text by the desired/unstyled font size ratio and the system font scale
            textZoom = (textZoom * desiredArticleFontSize / unstyledArticleFontSize * systemFontScale).toInt()
            // Mixed content mode exists only from API 21, so older versions keep the WebView
            // default. API 21 and 22 allow all mixed content, while 23 and later use compatibility
            // mode.
            if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 23) {
                mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW

            } else if (Build.VERSION.SDK_INT >= 23) {
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
        }
        webViewClient = client
    }

    fun loadArticle(
        article: BeaconArticle,
        linkClick: (String) -> Unit,
        loading: (Boolean) -> Unit
    ) {
        linkClickListener = linkClick
        loadingListener = loading
        htmlBuilder.buildHtml(article).let { html ->
            loadDataWithBaseURL(
                baseUrl,
                html,
                "text/html",
                "utf-8",
                null
            )
        }
    }

    private var cacheEnabled = false
    private var cacheReady = false
    private var cacheBitmap: Bitmap? = null
    private var cacheCanvas: Canvas? = null

    private fun releaseBitmapCache() {
        if (cacheBitmap != null) {
            cacheBitmap = null
            cacheCanvas = null
        }
    }
    // Turns caching off, drops the bitmap and forces a redraw without it. destroy removes any
    // pending posting of this task.
    private val refreshRunnable = Runnable {
        cacheEnabled = false
        releaseBitmapCache()
        invalidate()
    }

    override fun destroy() {
        releaseBitmapCache()
        removeCallbacks(refreshRunnable)
        super.destroy()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // When caching is on, the page is also drawn into an offscreen bitmap at the current scroll position
        if (cacheEnabled && cacheReady && width > 0 && height > 0) {
            // The bitmap is sized to the view when it is first created. If memory runs out,
            // caching is disabled rather than letting the draw fail.
            if (cacheBitmap == null) {
                try {
                    cacheBitmap = Bitmap.createBitmap(
                        width,
                        height,
                        Bitmap.Config.RGB_565
                    )
                    cacheCanvas = Canvas(cacheBitmap!!)
                } catch (ome: OutOfMemoryError) {
                    cacheBitmap = null
                    cacheCanvas = null
                    cacheEnabled = false
                }
            }

            if (cacheBitmap != null) {
                val sx = scrollX
                val sy = scrollY
                cacheCanvas!!.save()
                // Translating by the negative scroll puts the visible region at the bitmap's
                // origin. Drawing the bitmap back at (scrollX, scrollY) then places it over that
                // same visible area in content coordinates.
                cacheCanvas!!.translate(-sx.toFloat(), -sy.toFloat())
                super.onDraw(cacheCanvas!!)
                cacheCanvas!!.restore()
                canvas.drawBitmap(cacheBitmap!!, sx.toFloat(), sy.toFloat(), null)
            }
        }
    }

    inner class ArticleWebViewClient : WebViewClient() {

        override fun onPageFinished(view: WebView, url: String) {
            loadingListener(false)
            super.onPageFinished(view, url)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            loadingListener(true)
            super.onPageStarted(view, url, favicon)
        }

        /**
         * Returning true cancels every navigation inside the WebView, so tapped links reach only
         * linkClickListener. This overload serves API 24 and later; the deprecated one below
         * serves older versions.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            request?.url?.let {
                linkClickListener(it.toString())
            }!!
            return true
        }

        @Deprecated("Redirecting to the function with WebResourceRequest")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            linkClickListener(url)
            return true
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            // When a second finger touches down, parent views are asked not to intercept, which
            // keeps the multi-touch gesture in the WebView.
            MotionEvent.ACTION_POINTER_DOWN -> {
                requestDisallowInterceptTouchEvent(true)
            }
        }
        return super.onTouchEvent(ev)
    }

    private class DefaultLoadingListener {
        companion object {
            val instance: (Boolean) -> Unit = {}
        }
    }

    private class DefaultLinkClickListener {
        companion object {
            val instance: (String) -> Unit = {}
        }
    }
}
