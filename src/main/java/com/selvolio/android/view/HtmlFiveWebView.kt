/*
 * Configures WebView for zoomable, script-enabled pages with DOM storage and geolocation, and
 * installs its own chrome and page clients. Links stay inside this view, and page-specific scripts
 * run after each load. Location requests go to a user prompt. An optional listener hears of URL
 * changes and of file chooser openings; URL changes are found by a self-rescheduling poll started
 * in init.
 */
package com.selvolio.android.view

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.KeyEvent
import android.webkit.GeolocationPermissions
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AlertDialog
import com.selvolio.android.R
import com.selvolio.android.util.web_apps.HtmlPageModifier

/**
 * A version of [WebView] with some customizations
 */
class HtmlFiveWebView : WebView {

	/**
	 * Read afresh on every poll tick and file-chooser event, so it can be set or cleared at any
	 * time; while it is null those events are ignored.
	 */
	var onUrlChangedListener: OnUrlChangedListener? = null

	constructor(context: Context) : super(context) {
		init(context)
	}

	constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
		init(context)
	}

	constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
		init(context)
	}

	private fun init(context: Context) {
		webChromeClient = ChromeClient()
		webViewClient = PageClient()

		settings.apply {
			builtInZoomControls = true
			displayZoomControls = false
			useWideViewPort = true
			loadWithOverviewMode = true
			savePassword = true
			saveFormData = true
			javaScriptEnabled = true

			domStorageEnabled = true
			layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
			pluginState = WebSettings.PluginState.OFF
			setAppCacheEnabled(false)

			setGeolocationEnabled(true)
			setGeolocationDatabasePath(context.filesDir.path)
		}

		// Poll the current URL to notify the listener about page changes
		var currentPage: String? = null
		// The view's own queue holds the runnable while the view is detached, so polling pauses until it is attached again.
		postDelayed(object : Runnable {
			override fun run() {
				// currentPage advances even when no listener is set, so a listener added later
				// only hears of the next change.
				if (currentPage != url) {
					onUrlChangedListener?.onUrlChanged(url)
					currentPage = url
				}

				// Re-posting the same runnable repeats the check every 500 ms.
				postDelayed(this, PAGE_CHANGE_TIMEOUT)
			}
		}, PAGE_CHANGE_TIMEOUT)
	}

	private inner class ChromeClient: WebChromeClient() {
		/**
		 * Returning false leaves confirm dialogs to the WebView's default handling.
		 */
		override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
			return false
		}

		override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
			// The user decides for each origin; the answer is not retained.
			AlertDialog.Builder(context)
					.setMessage(context.getString(R.string.core_browser_location_prompt, origin))
					.setPositiveButton(R.string.core_browser_location_allow) { _, _ -> callback.invoke(origin, true, false) }
					.setNegativeButton(R.string.core_browser_location_block) { _, _ -> callback.invoke(origin, false, false) }
					.show()
		}

		override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri?>?>?, fileChooserParams: FileChooserParams?): Boolean {
			onUrlChangedListener?.onFilePickerSelected()
			return super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
		}
	}

	private inner class PageClient: WebViewClient() {
		override fun onPageFinished(view: WebView?, url: String?) {
			super.onPageFinished(view, url)
			// Each HtmlPageModifier whose url occurs inside the finished page URL runs its js, so
			// several may apply to one page; a null view or url runs none.
			HtmlPageModifier.values().filter { view != null && url?.contains(it.url) == true }.forEach { view?.evaluateJavascript(it.js, null) }
		}

		override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
			val url = request?.url?.toString()
			if (url != null && !url.contains("intent:/") && !url.contains("market:/")) {
				view?.loadUrl(url)
			}
			return true
		}
	}

	override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
		// Back walks the page history first; only when none is left does the key reach the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
			goBack()
			return true
		}
		return super.onKeyDown(keyCode, event)
	}

	interface OnUrlChangedListener {
		fun onUrlChanged(newUrl: String)
		fun onFilePickerSelected()
	}
	companion object {
		private const val PAGE_CHANGE_TIMEOUT = 500L
	}

}
