/*
 * Plays one video passed in the intent under "data" in a GSY video player that shows the item's
 * thumbnail, title and a back button. onCreate reads the extras, then init sets up the player,
 * creates the OrientationUtils that back handling and onDestroy rely on, and starts playback. Back
 * in landscape leaves full screen, and any other back releases every video before closing.
 */
package com.cloud.holdon.activity.mine

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.cloud.holdon.R
import com.cloud.holdon.activity.MyActivityManager
import com.cloud.holdon.entity.MineGeneralizeBean
import com.shuyu.gsyvideoplayer.GSYVideoPlayer
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import android.support.v7.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_video.*

class VideoActivity : AppCompatActivity() {

    private lateinit var orientationUtils: OrientationUtils
    private var isTransition: Boolean = false
    private lateinit var video: MineGeneralizeBean

    // Intent key for isTransition; VideoListActivity starts this page without it, so the default
    // of true applies there.
    val TRANSITION: String = "TRANSITION"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)
        MyActivityManager.addActivity(this)
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR)
        isTransition = intent.getBooleanExtra(TRANSITION, true)
        // The cast throws if "data" is absent or is not a MineGeneralizeBean.
        video = intent.getSerializableExtra("data") as MineGeneralizeBean
        init()
    }


    private fun init() {
        // The title passed here is empty because the title is shown through titleTextView below.
        videoPlayer.setUp(video.materialLink, true, "")
        val imageView = ImageView(this)
        // Glide fills this new ImageView asynchronously, so the thumbnail can appear after the
        // player is already showing.
        Glide.with(this).load(video.materialImg).dontAnimate().into(imageView)
        videoPlayer.thumbImageView = imageView
        videoPlayer.titleTextView.visibility = View.VISIBLE
        videoPlayer.titleTextView.text = video.materialTitle
        videoPlayer.backButton.visibility = View.VISIBLE
        // Must be created in init, because the fullscreen click, onBackPressed and onDestroy all
        // read this lateinit field.
        orientationUtils = OrientationUtils(this, videoPlayer)
        videoPlayer.fullscreenButton.setOnClickListener {
            orientationUtils.resolveByClick()
        }
        videoPlayer.setIsTouchWiget(true)
        videoPlayer.backButton.setOnClickListener {
            onBackPressed()
        }
        videoPlayer.startPlayLogic()
    }

    override fun onPause() {
        super.onPause()
        videoPlayer.onVideoPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Relies on init having run in onCreate, or the lateinit field is unset.
        orientationUtils.releaseListener()
        MyActivityManager.removeActivity(this)
    }

    override fun onBackPressed() {
        // In landscape full screen, back leaves full screen instead of closing the page
        if (orientationUtils.screenType == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            videoPlayer.fullscreenButton.performClick()
        } else {
            // Clears the callbacks before releasing all videos, so the release reports nothing
            // back to this closing activity.
            videoPlayer.setStandardVideoAllCallBack(null)
            GSYVideoPlayer.releaseAllVideos()
            if (isTransition && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                super.onBackPressed()
            } else {
                // Waits 500 ms on the main thread, then finishes with a fade instead of the
                // default transition.
                Handler().postDelayed({
                    finish()
                    overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out)
                }, 500)
            }
        }
    }

}
