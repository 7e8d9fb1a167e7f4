/*
 * Fills the screen with a WebView loading the embed URL for one video id at a start second;
 * startForVideoId packs both into the intent and onCreate reads them back.
 */
package com.selvolio.android.ui.web_app_launcher

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * Plays one YouTube video full screen in YouTube's embedded player, from the second the in-app
 * browser had reached.
 */
class YouTubePlayerActivity : Activity() {

    private val player by lazy { WebView(this) }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing id throws, so the activity fails before anything loads.
        val videoId = intent.getStringExtra(EXTRA_VIDEO_ID) ?: throw RuntimeException("Video id must not be null.")
        // Fractions are cut off, e.g. 83.9 seconds starts at 83; with no extra it starts at 0.
        val startSeconds = intent.getFloatExtra(EXTRA_START_SECONDS, 0f).toInt()
        player.settings.javaScriptEnabled = true
        // Lets autoplay=1 start playback without a tap.
        player.settings.mediaPlaybackRequiresUserGesture = false
        player.webChromeClient = WebChromeClient()
        setContentView(player)
        // Uri.encode escapes the id so it stays a single path segment.
        player.loadUrl("$EMBED_URL${Uri.encode(videoId)}?autoplay=1&start=$startSeconds")
    }

    override fun onDestroy() {
        super.onDestroy()
        player.destroy()
    }

    companion object {
        private const val EMBED_URL = "https://www.youtube.com/embed/"
        private const val EXTRA_VIDEO_ID = "extra_video_id"
        private const val EXTRA_START_SECONDS = "extra_start_seconds"

        fun startForVideoId(context: Context, videoId: String, startSeconds: Float) {
            context.startActivity(Intent(context, YouTubePlayerActivity::class.java)
                .putExtra(EXTRA_VIDEO_ID, videoId)
                .putExtra(EXTRA_START_SECONDS, startSeconds))
        }
    }
}
