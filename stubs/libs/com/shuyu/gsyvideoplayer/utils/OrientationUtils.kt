// Stand-in for GSYVideoPlayer's orientation helper (a video renderer is a device): it turns the
// activity to landscape full screen and back on each click.
package com.shuyu.gsyvideoplayer.utils

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.WindowManager
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class OrientationUtils(private val activity: Activity, private val player: StandardGSYVideoPlayer) {
    /** 0 while in landscape full screen, 1 otherwise. */
    var screenType = 1
        private set

    fun resolveByClick() {
        if (screenType == 1) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            player.fullscreenButton.text = "退出全屏"
            screenType = 0
        } else {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            player.fullscreenButton.text = "全屏"
            screenType = 1
        }
    }

    /** No orientation sensor is listened to here, so there is nothing to release. */
    fun releaseListener() {
    }
}
