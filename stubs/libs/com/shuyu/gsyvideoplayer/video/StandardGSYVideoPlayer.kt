// Stand-in for GSYVideoPlayer's standard player view (a video renderer is a device): built on
// Android's own VideoView, with a thumbnail shown until playing and a title, back and full screen
// control made in code.
package com.shuyu.gsyvideoplayer.video

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView
import com.shuyu.gsyvideoplayer.GSYVideoPlayer

class StandardGSYVideoPlayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        FrameLayout(context, attrs) {

    enum class State { NORMAL, PREPARING, PLAYING, PAUSED, COMPLETED, ERROR, RELEASED }

    /** Told how playback goes; all optional. */
    interface VideoAllCallBack {
        fun onPrepared(url: String) {}
        fun onAutoComplete(url: String) {}
        fun onPlayError(url: String) {}
    }

    val videoView = VideoView(context)
    private val thumbLayout = FrameLayout(context)
    val titleTextView = TextView(context)
    val backButton = TextView(context)
    val fullscreenButton = TextView(context)

    var url: String? = null
        private set
    var state = State.NORMAL
        private set
    /** Kept only: the stand-in has no touch gestures on the video. */
    var isTouchWiget = false
        private set
    private var callBack: VideoAllCallBack? = null

    /** Shown over the video until it plays. */
    var thumbImageView: View? = null
        set(value) {
            thumbLayout.removeAllViews()
            value?.let { thumbLayout.addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
            field = value
        }

    init {
        setBackgroundColor(Color.BLACK)
        addView(videoView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        addView(thumbLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val top = LinearLayout(context)
        top.gravity = Gravity.CENTER_VERTICAL
        for (text in listOf(backButton, titleTextView)) {
            text.setTextColor(Color.WHITE)
            text.setPadding(24, 24, 24, 24)
            top.addView(text)
        }
        backButton.text = "返回"
        backButton.visibility = View.GONE
        titleTextView.visibility = View.GONE
        addView(top, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP))
        fullscreenButton.text = "全屏"
        fullscreenButton.setTextColor(Color.WHITE)
        fullscreenButton.setPadding(24, 24, 24, 24)
        addView(fullscreenButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM or Gravity.END))
        videoView.setOnPreparedListener {
            state = State.PLAYING
            thumbLayout.visibility = View.GONE
            url?.let { callBack?.onPrepared(it) }
        }
        videoView.setOnCompletionListener {
            state = State.COMPLETED
            url?.let { callBack?.onAutoComplete(it) }
        }
        videoView.setOnErrorListener { _, _, _ ->
            state = State.ERROR
            url?.let { callBack?.onPlayError(it) }
            true
        }
        GSYVideoPlayer.players.add(this)
    }

    /**
     * Takes the video to play and its title; false when there is no url. There is no cache here,
     * so cacheWithPlay is not used: the video streams from the url.
     */
    fun setUp(url: String?, cacheWithPlay: Boolean, title: String): Boolean {
        if (url.isNullOrEmpty()) return false
        this.url = url
        titleTextView.text = title
        state = State.NORMAL
        return true
    }

    fun setIsTouchWiget(touch: Boolean) {
        isTouchWiget = touch
    }

    fun setStandardVideoAllCallBack(callBack: VideoAllCallBack?) {
        this.callBack = callBack
    }

    /** Starts playing the url given to setUp; the thumbnail stays until the video is prepared. */
    fun startPlayLogic() {
        val url = url ?: return
        state = State.PREPARING
        thumbLayout.visibility = View.VISIBLE
        videoView.setVideoURI(Uri.parse(url))
        videoView.start()
    }

    fun onVideoPause() {
        if (state == State.PLAYING || state == State.PREPARING) {
            videoView.pause()
            state = State.PAUSED
        }
    }

    /** Stops playback and frees the media; the thumbnail shows again. */
    internal fun release() {
        videoView.stopPlayback()
        thumbLayout.visibility = View.VISIBLE
        state = State.RELEASED
    }
}
