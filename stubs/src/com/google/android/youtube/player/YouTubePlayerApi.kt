/*
 * Stand-in for the YouTube Android Player API, which no package registry serves. It plays
 * nothing: the view reports a successful start and shows the id of the video it was asked to load.
 */
package com.google.android.youtube.player

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

open class YouTubeBaseActivity : Activity()

enum class YouTubeInitializationResult { SUCCESS, SERVICE_MISSING, INTERNAL_ERROR }

interface YouTubePlayer {
    enum class PlayerStyle { DEFAULT, MINIMAL, CHROMELESS }

    interface Provider

    interface OnInitializedListener {
        fun onInitializationSuccess(provider: Provider, youTubePlayer: YouTubePlayer, wasRestored: Boolean)
        fun onInitializationFailure(provider: Provider, youTubeInitializationResult: YouTubeInitializationResult)
    }

    fun loadVideo(videoId: String?)
    fun release()
    fun setPlayerStyle(style: PlayerStyle)
}

class YouTubePlayerView(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs), YouTubePlayer.Provider {

    /**
     * The id of the video shown, or null before the first load and after release.
     */
    var videoId: String? = null
        private set

    fun initialize(developerKey: String, listener: YouTubePlayer.OnInitializedListener) {
        listener.onInitializationSuccess(this, object : YouTubePlayer {
            override fun loadVideo(videoId: String?) {
                this@YouTubePlayerView.videoId = videoId
                text = "Video $videoId"
            }

            override fun release() {
                videoId = null
                text = ""
            }

            override fun setPlayerStyle(style: YouTubePlayer.PlayerStyle) {}
        }, false)
    }
}
